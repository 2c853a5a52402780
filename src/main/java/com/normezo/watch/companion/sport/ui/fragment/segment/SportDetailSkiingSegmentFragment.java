/*
 * Lists a ski track's segments under a fixed header, one row per segment showing its index, time,
 * top speed, a bar comparing that speed with fastestPace, and a signed time difference.
 * onCreateView reads the track identity from the arguments and the distance unit.
 * onActivityCreated then loads the cached segment list and computes fastestPace, and only after
 * that attaches the adapter, since rows scale their bars by fastestPace. getShareBitmap captures
 * the built list.
 */
package com.normezo.watch.companion.sport.ui.fragment.segment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.model.SportSegmentData;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.utils.ShareUtil;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;

import java.util.List;

public class SportDetailSkiingSegmentFragment extends Fragment {
    protected int mSportType;
    protected String mSportSource;
    protected long mTrackId;
    private List<SportSegmentData> segmentDataList;

    private RecyclerView recyclerView;
    private SkiingSegmentAdapter adapter;

    /**
     * Starts at Float.MAX_VALUE so the first nonzero segment value replaces it; it stays there if
     * every segment reports 0.
     */
    private float fastestPace = Float.MAX_VALUE; // 最快配速
    private boolean isDistanceKm;   // 是否以公里为单位

    class SkiingSegmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One header row plus one row per segment; with no list only the header shows.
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
                // The header uses one fixed layout whatever the distance unit; only the row speeds
                // follow isDistanceKm.
                return new SkiingHeaderViewHolder(inflater.inflate(R.layout.sport_detail_segment_skiing_header_km, parent, false));
            }
            return new SkiingItemViewHolder(inflater.inflate(R.layout.sport_detail_segment_skiing_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the header, so row position n shows list entry n-1.
            if (holder instanceof SkiingItemViewHolder) {
                ((SkiingItemViewHolder) holder).bindData(segmentDataList.get(position - 1));
            }
        }

        class SkiingHeaderViewHolder extends RecyclerView.ViewHolder {
            public SkiingHeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        class SkiingItemViewHolder extends RecyclerView.ViewHolder {
            TextView indexView;
            TextView timeView;
            TextView speedView;
            TextView changeView;
            ProgressBar speedProgress;
            ImageView flagIcon;

            public SkiingItemViewHolder(View itemView) {
                super(itemView);
                indexView = (TextView) itemView.findViewById(R.id.index);
                timeView = (TextView) itemView.findViewById(R.id.time);
                speedView = (TextView) itemView.findViewById(R.id.speed);
                changeView = (TextView) itemView.findViewById(R.id.change);
                speedProgress = (ProgressBar) itemView.findViewById(R.id.speed_progress);
                flagIcon = (ImageView) itemView.findViewById(R.id.flag_icon);
            }

            public void bindData(SportSegmentData segmentData) {
                int timeChange = segmentData.getTimeDifference();
                float maxSpeed = segmentData.getMaxPace();
                indexView.setText(String.valueOf(segmentData.getIndex()));
                timeView.setText(TimeUtil.getShortConsumeTime(segmentData.getOffsetTime()));
                // formatSpeed receives true when the unit is not kilometres.
                speedView.setText(SportFormatUtils.formatSpeed(maxSpeed, !isDistanceKm));
                speedProgress.setMax(100);
                // The bar shows fastestPace as a percentage of this segment's value. With
                // fastestPace 4 and a segment value of 5, the bar shows 80, and the segment
                // holding fastestPace shows 100. A zero value gives an empty bar instead of
                // dividing by zero.
                float progress = maxSpeed == 0 ? 0 : (fastestPace * 100 / maxSpeed);
                speedProgress.setProgress((int) progress);
                // Exact float equality picks out the segments whose value was copied into
                // fastestPace; more than one segment can match and get the fastest drawable.
                if (maxSpeed == fastestPace) {
                    speedProgress.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.running_detail_speedpace_fastest_progress_drawable));
                } else {
                    speedProgress.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.running_detail_speedpace_progress_drawable));
                }

                // Integer.MIN_VALUE and 0 both mean nothing to show; excluding MIN_VALUE also
                // keeps the negation below from overflowing.
                if (timeChange == Integer.MIN_VALUE || timeChange == 0) {
                    changeView.setText("");
                    flagIcon.setVisibility(View.INVISIBLE);
                } else if (timeChange > 0) {
                    changeView.setTextColor(ContextCompat.getColor(getContext(), R.color.cost_time_up));
                    changeView.setText(TimeUtil.getShortConsumeTime(timeChange));
                    flagIcon.setImageResource(R.drawable.ic_add);
                    flagIcon.setVisibility(View.VISIBLE);
                } else if (timeChange < 0) {
                    changeView.setTextColor(ContextCompat.getColor(getContext(), R.color.cost_time_down));
                    changeView.setText(TimeUtil.getShortConsumeTime(-timeChange));
                    flagIcon.setImageResource(R.drawable.ic_minus);
                    flagIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Also assigns segmentDataList, so the adapter has rows only after this runs. fastestPace ends
     * as the smallest nonzero getMaxPace across all segments.
     */
    private void loadFastestPace() {
        TrackData trackData = SportDataHelper.getCacheTrackData(mTrackId, mSportSource, mSportType);
        if (trackData != null) {
            // When no cached track exists, segmentDataList stays null and the list shows only the
            // header.
            segmentDataList = trackData.getSkiingSegmentDataList();
            int size = segmentDataList == null ? 0 : segmentDataList.size();
            for (int i = 0; i < size; i++) {
                SportSegmentData segmentData = segmentDataList.get(i);
                if (segmentData.getMaxPace() != 0 && fastestPace > segmentData.getMaxPace()) {
                    fastestPace = segmentData.getMaxPace();
                }
            }
        }
    }

    private void initRecyclerView(View parentView) {
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SkiingSegmentAdapter();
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
        // fastestPace and segmentDataList must be ready before the adapter is attached, since
        // every bound row reads them.
        loadFastestPace();
        initRecyclerView(getView());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments give trackId -1 and an empty source for the cache lookup.
            mTrackId = bundle.getLong("trackid", -1);
            mSportSource = bundle.getString("source", "");
            mSportType = bundle.getInt("sport_type", 1);
        }
        // This is read on every view creation, before onActivityCreated builds the rows that use
        // it.
        isDistanceKm = UnitUtil.isDistanceKM();
        return inflater.inflate(R.layout.fragment_sport_detail_skiing_segment, container, false);
    }
}
