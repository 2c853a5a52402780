/*
 * Lists a day's activity records, newest first, under an optional header view. Each row shows the
 * activity type name looked up by mode in a string array, the steps and calories with the number
 * styled larger than the unit, the duration, and the start–stop time range. setDataList replaces
 * and sorts the list but does not notify, so callers must refresh the adapter afterwards.
 */
package com.normezo.watch.companion.health.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.health.process.ActiveItem;
import com.normezo.watch.hmwatchmanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StepDetailActivityAdapter extends RecyclerView.Adapter<StepDetailActivityAdapter.ActivityViewHolder> {
    private ArrayList<ActiveItem> activeItems;
    private Context context;
    private View headerView;
    private String[] typeNames;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    public StepDetailActivityAdapter(Context context) {
        this.context = context;
        this.activeItems = new ArrayList<>();
        typeNames = context.getResources().getStringArray(R.array.timeline_type);
    }

    /**
     * Appends the item without notifying and without re-sorting.
     */
    public void addData(ActiveItem item) {
        if(activeItems == null) {
            activeItems = new ArrayList<>();
        }
        activeItems.add(item);
    }

    /**
     * The sort runs in place on the caller's list, and that same list object becomes this
     * adapter's list; a null list leaves only the header.
     */
    public void setDataList(ArrayList<ActiveItem> items) {
        if(items != null) {
            // newest activity first
            Collections.sort(items, new Comparator<ActiveItem>() {
                @Override
                public int compare(ActiveItem o1, ActiveItem o2) {
                    // Start times are compared in reverse; e.g. starts 300 and 100 give a result
                    // of 200, returned as -1, so 300 sorts ahead.
                    int result = o1.getStart() - o2.getStart();
                    return result > 0 ? -1 : (result < 0 ? 1 : 0);
                }
            });
        }
        this.activeItems = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header, and only when a header view is set.
        if(headerView == null) {
            return TYPE_NORMAL;
        } else {
            if(position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_NORMAL;
            }
        }
    }

    public void setHeaderView(View view) {
        this.headerView = view;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Takes the holder's layout position and subtracts one when there is a header, giving the
     * index into activeItems.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView == null ? position : position - 1;
    }

    @Override
    public StepDetailActivityAdapter.ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ActivityViewHolder viewHolder;
        // The header holder wraps the supplied view itself, so the header is expected to appear
        // only once.
        if(headerView != null && viewType == TYPE_HEADER) {
            viewHolder = new ActivityViewHolder(headerView);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            viewHolder = new ActivityViewHolder(inflater.inflate(R.layout.health_step_detail_activity_list_item, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StepDetailActivityAdapter.ActivityViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        int realPos = getRealPosition(holder);
        // realPos comes from the holder's layout position, not from the position argument.
        ActiveItem item = activeItems.get(realPos);
        // getMode indexes the timeline type array directly, so every mode must fall within that
        // array's length.
        showType(holder, typeNames[item.getMode()]);
        showSteps(holder, item.getSteps());
        showEnergy(holder, item.getSportCalories());
        int start = item.getStart();
        int stop = item.getStop();
        // Duration is stop minus start, in the same units as the two times, and is formatted with
        // the false flag while the endpoints use true.
        int duration = stop - start;
        showDuration(holder, TimeUtil.Chart.formatTime(context, duration, false));
        String timeRange = TimeUtil.Chart.formatTime(context, start, true)
                + " - " + TimeUtil.Chart.formatTime(context, stop, true);
        showTimeRange(holder, timeRange);
    }

    private void showType(ActivityViewHolder holder, String typeName) {
        holder.typeView.setText(typeName);
    }

    private void showTimeRange(ActivityViewHolder holder, String timeRange) {
        holder.timeView.setText(timeRange);
    }

    private void showDuration(ActivityViewHolder holder, String duration) {
        holder.durationView.setText(duration);
    }

    private void showSteps(ActivityViewHolder holder, int steps) {
        String unit = context.getString(R.string.step_unit);
        String value = steps + " " + unit;
        SpannableString span = new SpannableString(value);
        // The larger style covers the number and the space after it, ending where the unit begins;
        // e.g. 1200 followed by a space gives index 5.
        int index = value.indexOf(unit);
        span.setSpan(new TextAppearanceSpan(context, R.style.StepAdapterTitleLarge),
                0, index, 33);
        holder.stepsView.setText(span, TextView.BufferType.SPANNABLE);
    }

    private void showEnergy(ActivityViewHolder holder, int sportCalories) {
        String unit = context.getString(R.string.energy_unit);
        String value = sportCalories + " " + unit;
        SpannableString span = new SpannableString(value);
        int index = value.indexOf(unit);
        // Uses the same split as showSteps: the number is enlarged and the unit keeps the view's
        // own style.
        span.setSpan(new TextAppearanceSpan(context, R.style.StepAdapterTitleLarge),
                0, index, 33);
        holder.energyView.setText(span, TextView.BufferType.SPANNABLE);
    }

    @Override
    public int getItemCount() {
        // The count is the number of items plus one for a header, and a null list counts as empty.
        return (activeItems == null ? 0 : activeItems.size()) + (headerView != null ? 1 : 0);
    }

    class ActivityViewHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView timeView;
        TextView stepsView;
        TextView energyView;
        TextView durationView;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            // Header holders leave every TextView null, and onBindViewHolder returns before
            // touching them.
            if(itemView == headerView) {
                return;
            }
            typeView = (TextView) itemView.findViewById(R.id.type);
            timeView = (TextView) itemView.findViewById(com.normezo.watch.companion.R.id.time);
            stepsView = (TextView) itemView.findViewById(R.id.step_value);
            durationView = (TextView) itemView.findViewById(R.id.duration_value);
            energyView = (TextView) itemView.findViewById(R.id.energy_value);
        }
    }
}
