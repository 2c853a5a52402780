/*
 * Shows the share of heart rate time spent in each of seven fixed zones as progress rows, with an
 * optional header view above them and footer view below. initSections fixes the zones' order,
 * names and colors. update copies percentages from HeartRateDetailsInfo into the zones by index
 * and rebinds. Because the header and footer shift positions, getItemViewType and getRealPosition
 * translate adapter positions into zone indexes.
 */
package com.normezo.watch.companion.health.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.ui.view.HeartrateProgressItem;
import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;

import java.util.ArrayList;
import java.util.List;

public class HeartRateProgressAdapter extends RecyclerView.Adapter<HeartRateProgressAdapter.ProgressViewHolder> {
    private Context context;
    private View headerView;
    private View footerView;
    private List<Section> sections;
    private LayoutInflater inflater;

    public HeartRateProgressAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initSections();
    }

    /**
     * The order here is the order in which update assigns percentages: index 0 of the percent
     * array goes to the first section added, and so on down the list.
     */
    private void initSections() {
        Section strong = new Section();
        strong.stringResId = R.string.heart_section0;
        strong.colorResId = R.color.piv_fore_high_strength;

        Section aerobic = new Section();
        aerobic.stringResId = R.string.heart_section1;
        aerobic.colorResId = R.color.piv_fore_aerobic;

        Section cardio = new Section();
        cardio.stringResId = R.string.heart_section2;
        cardio.colorResId = R.color.piv_fore_cardio;

        Section fat = new Section();
        fat.stringResId = R.string.heart_section3;
        fat.colorResId = R.color.piv_fore_burning_fat;

        Section warmUp = new Section();
        warmUp.stringResId = R.string.heart_section4;
        warmUp.colorResId = R.color.piv_fore_warm_up;

        Section nonMovement = new Section();
        nonMovement.stringResId = R.string.heart_section5;
        nonMovement.colorResId = R.color.piv_fore_non_movement;

        Section sleep = new Section();
        sleep.stringResId = R.string.heart_section6;
        sleep.colorResId = R.color.piv_fore_sleep;

        sections = new ArrayList<>();
        sections.add(strong);
        sections.add(aerobic);
        sections.add(cardio);
        sections.add(fat);
        sections.add(warmUp);
        sections.add(nonMovement);
        sections.add(sleep);
    }

    public void setFooterView(View view) {
        this.footerView = view;
        // Read after the footer is set, so this is the footer's own slot; e.g. a header, seven
        // sections and a footer give 9 items and position 8.
        int position = getItemCount() - 1;
        if(position < 0)  {
            position = 0;
        }
        notifyItemInserted(position);
    }

    /**
     * Setting a header shifts every zone row down by one.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
        notifyItemInserted(0);
    }

    // view types: 0 = header, 1 = normal, 2 = footer
    @Override
    public int getItemViewType(int position) {
        // Without a header only the last position can be special; with a header, position 0 is
        // checked before the footer.
        if(headerView == null) {
            return (footerView != null && position == getItemCount() - 1) ? 2 : 1;
        } else {
            if(position == 0) {
                return 0;
            } else if(footerView != null && position == getItemCount() - 1) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Maps an adapter position to a section index; e.g. with a header, position 1 is section 0.
     */
    public int getRealPosition(int position) {
        return headerView == null ? position : position -1;
    }

    @Override
    public int getItemCount() {
        // The count is the number of sections plus one each for a header and a footer when they
        // are set.
        int count = sections != null ? sections.size() : 0;
        if(headerView != null) {
            count ++;
        }
        if(footerView != null) {
            count ++;
        }
        return count;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer reuse the single view supplied rather than inflating a new one, so
        // each is expected to appear only once in the list.
        if(headerView != null && viewType == 0) {
            return new ProgressViewHolder(headerView);
        }

        if(footerView != null && viewType == 2) {
            return new ProgressViewHolder(footerView);
        }

        View root = inflater.inflate(com.normezo.watch.hmwatchmanager.R.layout.health_heart_rate_progress_item, parent, false);
        return new ProgressViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder, int position) {
        // Header and footer rows have no progressItem, so binding skips them.
        if(getItemViewType(position) == 0) {
            return;
        } else if(getItemViewType(position) == 2) {
            return;
        } else {
            if(sections != null) {
                Section section = sections.get(getRealPosition(position));
                if(section != null) {
                    Resources res = context.getResources();
                    // Color and label are resolved from resources on each bind, while percent is
                    // whatever update last stored.
                    holder.progressItem.setProgressColor(res.getColor(section.colorResId));
                    holder.progressItem.setProgressAndName(section.percent, res.getString(section.stringResId));
                }
            }
        }
    }

    public void update(HeartRateDetailsInfo heartRateDetailsInfo) {
        int sectionSize = sections.size();
        // Percentages beyond the seventh are ignored, and if the array is shorter the remaining
        // sections keep their earlier values; a null info resets every zone to 0.
        if(heartRateDetailsInfo != null) {
            int[] percents = heartRateDetailsInfo.getHeartRateIntervalPercent();
            for(int i = 0; i < percents.length && i < sectionSize; i++) {
                sections.get(i).percent = percents[i];
            }
        } else {
            for(int i = 0 ; i < sectionSize; i++) {
                sections.get(i).percent = 0;
            }
        }
        notifyDataSetChanged();
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        HeartrateProgressItem progressItem;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            // Header and footer holders keep progressItem null.
            if(itemView == headerView || itemView == footerView) {
                return;
            }
            progressItem = (HeartrateProgressItem) itemView.findViewById(com.normezo.watch.hmwatchmanager.R.id.progress);
        }
    }

    /**
     * Per-zone state: the label and color resource ids are set once in initSections, and percent
     * is overwritten by update.
     */
    class Section {
        int stringResId;
        int colorResId;
        int percent;
    }
}
