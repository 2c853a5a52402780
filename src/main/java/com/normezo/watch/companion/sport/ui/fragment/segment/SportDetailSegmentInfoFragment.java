/*
 * Shows one page of a track's segment table: a header row of up to five column titles and one row
 * per segment, each filled with that segment's values for the same five columns. onCreateView
 * reads the track, sport type, source, segment kind and page number from the arguments.
 * onActivityCreated then loads the cached track data and the matching title list before attaching
 * the adapter, so the adapter reads lists that are already set or left null. The page number picks
 * which five entries of titleList both the header and the rows show, and getShareBitmap captures
 * the built list.
 */
package com.normezo.watch.companion.sport.ui.fragment.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.model.SportSegmentData;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.utils.ShareUtil;
import com.normezo.watch.companion.sport.utils.SportSegmentDataHelper;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.List;

public class SportDetailSegmentInfoFragment extends Fragment {
    /**
     * Rows of the table, taken from the track's manual or automatic segments; stays null when no
     * cached track data is found.
     */
    private List<SportSegmentData> segmentDataList;
    /**
     * Column codes for the whole table; each page shows five consecutive entries, and the same
     * code fetches both the header title and each row's value.
     */
    private List<Integer> titleList;
    private RecyclerView recyclerView;
    private SegmentInfoAdapter adapter;
    /**
     * Zero-based page number; page 1 shows titleList entries 5 to 9.
     */
    private int pageIndex = 0;

    private long trackId;
    private int sportType;
    private String sportSource;
    private int segmentType = 0;    // 0--手动分段 1--自动分段
    private boolean isDistanceKm;
    /**
     * Set only for swim sport types whose summary reports unit 1; it is passed to the helper for
     * both titles and values.
     */
    private boolean isSwimUnitYard = false;

    class SegmentInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One header row plus one row per segment; with no list the table shows only the
            // header.
            return segmentDataList == null ? 1 : 1 + segmentDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (viewType == 0) {
                return new HeaderViewHolder(inflater.inflate(R.layout.sport_detail_segment_info_header, parent, false));
            }
            return new ItemViewHolder(inflater.inflate(R.layout.sport_detail_segment_info_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                int size = titleList == null ? 0 : titleList.size();
                // The header sits at position 0, so the first segment is at position 1 and list
                // index 0.
                SportSegmentData segmentData = segmentDataList.get(position - 1);
                Context context = getContext();
                // The five fixed text views map to titleList entries pageIndex*5 to pageIndex*5+4.
                // With 7 titles and pageIndex 1, views 0 and 1 get entries 5 and 6, and views 2 to
                // 4 are cleared.
                for (int i = 0; i < 5; i++) {
                    int index = pageIndex * 5 + i;
                    TextView tv = ((ItemViewHolder) holder).titleViews[i];
                    if (index < size) {
                        String value = SportSegmentDataHelper.getSegmentInfoValue(segmentData, titleList.get(index), isDistanceKm, isSwimUnitYard);
                        if (!TextUtils.isEmpty(value)) {
                            // A single leading minus is removed and shown as the minus icon in the
                            // down colour; a value starting with two dashes is shown as it stands,
                            // so a "--" placeholder keeps its text.
                            if (value.startsWith("-") && !value.startsWith("--")) {
                                value = value.substring(1);
                                tv.setTextColor(ContextCompat.getColor(context, R.color.cost_time_down));
                                tv.setText(value);
                                tv.setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(context, R.drawable.ic_minus),
                                        null, null, null);
                            } else if (value.startsWith("+")) {
                                // A leading plus is likewise removed and shown as the add icon in
                                // the up colour.
                                value = value.substring(1);
                                tv.setTextColor(ContextCompat.getColor(context, R.color.cost_time_up));
                                tv.setText(value);
                                tv.setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(context, R.drawable.ic_add),
                                        null, null, null);
                            } else {
                                tv.setText(value);
                                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }
                        }else {
                            // Every branch sets both the text and the left drawable, so a recycled
                            // row never keeps a value or icon from the segment it showed before.
                            tv.setText("");
                            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    } else {
                        tv.setText("");
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }
        }

        /**
         * Titles are filled once, when the header is created, from pageIndex and titleList as they
         * stand then; onBindViewHolder does nothing for the header.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
                TextView[] titleViews = new TextView[5];
                titleViews[0] = (TextView) itemView.findViewById(R.id.first_title);
                titleViews[1] = (TextView) itemView.findViewById(R.id.second_title);
                titleViews[2] = (TextView) itemView.findViewById(R.id.third_title);
                titleViews[3] = (TextView) itemView.findViewById(R.id.fourth_title);
                titleViews[4] = (TextView) itemView.findViewById(R.id.fifth_title);
                Context context = getContext();
                int size = titleList == null ? 0 : titleList.size();
                for (int i = 0; i < 5; i++) {
                    int index = pageIndex * 5 + i;
                    if (index < size) {
                        titleViews[i].setText(SportSegmentDataHelper.getSegmentInfoTitle(context, titleList.get(index), isSwimUnitYard));
                    } else {
                        titleViews[i].setText("");
                    }
                }
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView[] titleViews = new TextView[5];

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleViews[0] = (TextView) itemView.findViewById(R.id.first_title);
                titleViews[1] = (TextView) itemView.findViewById(R.id.second_title);
                titleViews[2] = (TextView) itemView.findViewById(R.id.third_title);
                titleViews[3] = (TextView) itemView.findViewById(R.id.fourth_title);
                titleViews[4] = (TextView) itemView.findViewById(R.id.fifth_title);
            }
        }
    }

    private void loadSegmentData() {
        // The unit is read on each load, and isDistanceKm goes to the value helper for every row.
        isDistanceKm = UnitUtil.isDistanceKM();
        TrackData trackData = SportDataHelper.getCacheTrackData(trackId, sportSource, sportType);
        if (trackData != null) {
            if (SportType.isShowSwim(sportType)) {
                SportSummary sportSummary = SportSummaryManager.getManager().get(trackId, sportSource, sportType);
                if (sportSummary != null) {
                    isSwimUnitYard = sportSummary.getUnit() == 1;
                }
            }
            // segmentType 0 reads manual segments and any other value reads automatic ones; the
            // title list is built for the same kind, so columns and values stay paired.
            if (segmentType == 0) {
                segmentDataList = trackData.getManualSegmentDataList();
                titleList = SportSegmentDataHelper.initSegmentTitleList(sportType, 0);
            } else {
                segmentDataList = trackData.getAutoSegmentDataList();
                titleList = SportSegmentDataHelper.initSegmentTitleList(sportType, 1);
            }
        }
    }

    private void initRecyclerView(View parentView) {
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SportDetailSegmentInfoFragment.SegmentInfoAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * recyclerView is set only once onActivityCreated has run.
     */
    public Bitmap getShareBitmap() {
        return ShareUtil.shotRecyclerView(recyclerView);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data must load before the adapter is created, because the adapter reads segmentDataList
        // and titleList directly when counting and binding rows.
        loadSegmentData();
        initRecyclerView(getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            trackId = bundle.getLong("trackid");
            sportType = bundle.getInt("sport_type", 1);
            sportSource = bundle.getString("source", "run.watch.normezo.com");
            // A missing segment_type gives 0, the manual segments; a missing index gives the first
            // page.
            segmentType = bundle.getInt("segment_type");
            pageIndex = bundle.getInt("index", 0);
        }
        return inflater.inflate(R.layout.fragment_sport_detail_segment_info, container, false);
    }
}
