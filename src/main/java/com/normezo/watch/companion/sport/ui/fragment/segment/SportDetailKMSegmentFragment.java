/*
 * Builds a table of split times for one recorded track, one row per whole kilometre or mile and
 * one per block of five, chosen by the user's distance unit. loadSegments reads the cached track's
 * per-unit markers and the track summary, fills both segment lists and records the per-list
 * maximum speed and duration. initViews labels the two tabs and attaches SegmentAdapter. The
 * adapter shows a header followed by the rows of whichever list showOneKm selects, and scales each
 * row's bar against those maxima. loadSegments must run before initViews, because initViews reads
 * the loaded summary to choose the starting tab.
 */
package com.normezo.watch.companion.sport.ui.fragment.segment;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.utils.ShareUtil;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.NumUtil;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.ArrayList;
import java.util.List;

public class SportDetailKMSegmentFragment extends Fragment {

    /**
     * Filled from the fragment arguments; the track id defaults to -1, which makes loadSegments
     * return with both lists empty.
     */
    protected long mTrackId;
    protected String mSportSource;
    protected int mSportType;
    private RecyclerView recyclerView;
    private SegmentAdapter adapter;
    /**
     * Set by loadSegments from showPace. It stays false if loading stops before that point. When
     * true, rows show seconds per unit and bars scale by duration rather than by speed.
     */
    private boolean paceMode = false; //速度还是配速
    /**
     * Selects which list the adapter counts and binds. The tab clicks and initViews change it, and
     * each change must be followed by notifyDataSetChanged.
     */
    private boolean showOneKm = true;
    private List<SegmentData> oneKmSegments = new ArrayList<>();
    private List<SegmentData> fiveKmSegments = new ArrayList<>();
    /**
     * Largest rounded speed and duration among whole segments, kept separately for the one-unit
     * and five-unit lists. Partial trailing rows are never counted. These reset to zero on every
     * load.
     */
    private double maxSpeed;
    private double maxFiveSpeed;
    private int maxSeconds;
    private double maxFiveSeconds;

    /**
     * Read once in onCreateView. It picks the kilometre or mile marker list, the
     * remaining-distance conversion and every unit label.
     */
    private boolean isKm;

    private SportSummary summary;
    private TextView indicatorTitle;
    private TextView oneTitle;
    private TextView fiveTitle;
    private View oneTitleLine;
    private View fiveTitleLine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTrackId = bundle.getLong("trackid", -1);
            mSportSource = bundle.getString("source", "");
            mSportType = bundle.getInt("sport_type", 1);
        }

        isKm = UnitUtil.isDistanceKM();

        return inflater.inflate(R.layout.fragment_sport_detail_km_segment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSegments();
        initViews(getView());
    }

    public boolean showPace(int sportType) {
        // child sport types are offset by 1000 from their parent type
        if (SportType.isChildSportType(sportType)) {
            sportType = sportType - 1000;
        }
        switch (sportType) {
            case 1:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    private void updateTabSelection() {
        if (showOneKm) {
            oneTitle.setSelected(true);
            fiveTitle.setSelected(false);
            oneTitleLine.setVisibility(View.VISIBLE);
            fiveTitleLine.setVisibility(View.GONE);
        } else {
            oneTitle.setSelected(false);
            fiveTitle.setSelected(true);
            oneTitleLine.setVisibility(View.GONE);
            fiveTitleLine.setVisibility(View.VISIBLE);
        }
    }


    private void initViews(View container) {
        indicatorTitle = container.findViewById(R.id.indicator_title);
        oneTitle = container.findViewById(R.id.one_title);
        fiveTitle = container.findViewById(R.id.five_title);
        oneTitleLine = container.findViewById(R.id.one_title_line);
        fiveTitleLine = container.findViewById(R.id.five_title_line);

        if (isKm) {
            indicatorTitle.setText(R.string.segment_fastest_km);
            oneTitle.setText(1 +  getString(R.string.unit_kilometer));
            fiveTitle.setText(5 + getString(R.string.unit_kilometer));
        } else {
            indicatorTitle.setText(R.string.segment_fastest_miles);
            oneTitle.setText(1 + getString(R.string.unit_mile));
            fiveTitle.setText(5 + getString(R.string.unit_mile));
        }

        // Summary distance above 20000 opens on the five-unit tab. A null summary, such as after a
        // failed load, keeps the one-unit tab. The comparison uses the raw summary distance in
        // both unit modes.
        if (summary != null && summary.getDis() > 20000) {
            showOneKm = false;
        } else {
            showOneKm = true;
        }

        updateTabSelection();

        recyclerView = container.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter  = new SegmentAdapter();
        recyclerView.setAdapter(adapter);

        // Both tab listeners only flip showOneKm, restyle the tabs and rebind. The data is not
        // reloaded, because loadSegments already built both lists.
        oneTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOneKm = true;
                updateTabSelection();
                adapter.notifyDataSetChanged();
            }
        });

        fiveTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOneKm = false;
                updateTabSelection();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clearing and zeroing first means an early return leaves empty lists and zero maxima, so the
     * adapter shows only the header row.
     */
    private void loadSegments() {
        oneKmSegments.clear();
        fiveKmSegments.clear();
        maxSpeed = 0;
        maxFiveSpeed = 0;
        maxSeconds = 0;
        maxFiveSeconds = 0;
        if (mTrackId < 0) {
            return;
        }
        TrackData trackData = SportDataHelper.getCacheTrackData(mTrackId, mSportSource, mSportType);
        if (trackData == null) {
            return;
        }
        paceMode = showPace(mSportType);
        summary = SportSummaryManager.getManager().get(mTrackId, mSportSource, mSportType);
        if (summary == null) {
            return;
        }

        List<TrackData.Marked> markedList = isKm ? trackData.getKiloMarkedList() : trackData.getMileMarkedList();
        if (markedList == null || markedList.isEmpty()) {
            return;
        }

        int size = markedList.size();
        int loopTotal = 0;
        int fiveTotal = 0;
        int fiveSpeedSpendTime = 0;
        int loopTimeDiff = -1;
        int fiveTimeDiff = -1;
        for (int i = 0; i < size; i++) {
            TrackData.Marked marked = markedList.get(i);
            // Each marker's duration feeds the running total and the open five-unit block. Rounded
            // speed is units per hour: a marker with 300 seconds gives 3600 / 300 = 12.00.
            fiveSpeedSpendTime += marked.getCt();
            loopTotal += marked.getCt();
            SegmentData segmentData = new SegmentData();
            segmentData.km = marked.getDis();
            segmentData.spendSeconds = marked.getCt();
            segmentData.totalSeconds = loopTotal;
            // A zero-second marker keeps speed 0. Binding later shows "--" for it.
            if (segmentData.spendSeconds > 0) {
                segmentData.speed = NumberFormatter.format(3600.0 / segmentData.spendSeconds, 2);
            }
            if (maxSpeed < segmentData.speed) {
                maxSpeed = segmentData.speed;
            }
            if (maxSeconds < segmentData.spendSeconds) {
                maxSeconds = segmentData.spendSeconds;
            }
            // loopTimeDiff starts at -1, so the first row keeps the Integer.MIN_VALUE sentinel in
            // timeDiff and no change is shown. Every later row holds its duration minus the
            // previous row's, so 310 after 300 stores +10.
            if (loopTimeDiff != -1) {
                segmentData.timeDiff = segmentData.spendSeconds - loopTimeDiff;
            }
            loopTimeDiff = segmentData.spendSeconds;
            oneKmSegments.add(segmentData);

            // Every fifth marker closes a block labelled 5, 10, 15 and so on. Its speed is 5 ×
            // 3600 / block seconds: 1500 seconds gives 18000 / 1500 = 12.00. The block's own
            // timeDiff compares it with the previous block's duration.
            if ((i + 1) % 5 == 0) {
                segmentData = new SegmentData();
                segmentData.km = i + 1;
                segmentData.spendSeconds = fiveSpeedSpendTime;
                if (fiveSpeedSpendTime > 0) {
                    segmentData.speed = NumberFormatter.format(18000.0 / fiveSpeedSpendTime, 2);
                }
                segmentData.totalSeconds = loopTotal;
                if (fiveTimeDiff != -1) {
                    segmentData.timeDiff = fiveSpeedSpendTime - fiveTimeDiff;
                }
                fiveTimeDiff = fiveSpeedSpendTime;
                // fiveTotal keeps the elapsed time at the last closed block, so the partial
                // five-unit row can subtract it from the total runtime.
                fiveTotal = loopTotal;
                fiveSpeedSpendTime = 0;

                if (maxFiveSpeed < segmentData.speed) {
                    maxFiveSpeed = segmentData.speed;
                }
                if (maxFiveSeconds < segmentData.spendSeconds) {
                    maxFiveSeconds = segmentData.spendSeconds;
                }
                fiveKmSegments.add(segmentData);
            }
        }

        int fiveKmCount = fiveKmSegments.size();

        // Whatever distance lies beyond the counted whole units and blocks becomes one trailing
        // partial row per list.
        double remainDistance;
        double remainDistanceFive;
        if (isKm) {
            // Summary distance is divided by 1000 and compared with the counted units. For a
            // distance of 5300 with 5 markers, remainDistance is 0.3 and remainDistanceFive is 5.3
            // − 5 = 0.3.
            remainDistance = summary.getDis() / 1000.0 - size;
            remainDistanceFive = summary.getDis() / 1000.0 - fiveKmCount * 5;
        } else {
            // In mile mode, the kilometre distance is converted to miles and rounded to two
            // decimals before the whole miles and blocks are subtracted.
            double dis = NumberFormatter.format(UnitUtil.kmToMi(summary.getDis() / 1000.0), 2);
            remainDistance = NumUtil.sub(dis, size);
            remainDistanceFive = NumUtil.sub(dis, fiveKmCount * 5);
        }

        if (remainDistance > 0) {

            // The partial row's time is whatever runtime the whole markers did not account for.
            // With 0.3 left and spend = 90 seconds, speed = 0.3 × 3600 / 90 = 12.00. It is
            // labelled size + 1, for example 6.
            int spend = summary.getRuntime() - loopTotal;
            SegmentData segmentData = new SegmentData();
            segmentData.km = size + 1;
            segmentData.spendSeconds = spend;
            segmentData.totalSeconds = summary.getRuntime();
            if (spend > 0) {
                segmentData.speed = NumberFormatter.format(remainDistance * 3600.0 / spend, 2);
            }
            // Partial rows keep the timeDiff sentinel and never update the maxima, so they show a
            // tip instead of a bar.
            segmentData.isPartial = true;
            oneKmSegments.add(segmentData);
        }

        if (remainDistanceFive > 0) {
            int spend = summary.getRuntime() - fiveTotal;
            SegmentData segmentData = new SegmentData();
            // The partial block is labelled by the next multiple of five. With one full block
            // counted, it becomes 10, and its time runs from fiveTotal to the end of the runtime.
            segmentData.km = (fiveKmCount + 1) * 5;
            segmentData.spendSeconds = spend;
            segmentData.totalSeconds =  summary.getRuntime();
            if (spend > 0) {
                segmentData.speed = NumberFormatter.format(remainDistanceFive * 3600.0 / spend, 2);
            }
            segmentData.isPartial = true;
            fiveKmSegments.add(segmentData);
        }
    }

    public Bitmap getShareBitmap() {
        // recyclerView is assigned only in initViews, so this capture depends on the view having
        // been set up.
        return ShareUtil.shotRecyclerView(recyclerView);
    }

    /**
     * Position 0 is the header. Every other position p shows row p − 1 of the selected list, so
     * the item count is that list's size plus one.
     */
    class SegmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            if (showOneKm) {
                return 1 + (oneKmSegments == null ? 0 : oneKmSegments.size());
            } else {
                return 1 + (fiveKmSegments == null ? 0 : fiveKmSegments.size());
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            // The header needs no binding; its texts are set once in its constructor.
            if (type == 1) {
                SegmentData data;
                if (showOneKm) {
                    data = oneKmSegments.get(position - 1);
                } else {
                    data = fiveKmSegments.get(position - 1);
                }
                ((ItemViewHolder) holder).bind(data);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (viewType == 0) {
                return new HeaderViewHolder(inflater.inflate(R.layout.sport_detail_segment_header_km, parent, false));
            }
            return new ItemViewHolder(inflater.inflate(R.layout.sport_detail_segment_km_item, parent, false));
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView paceTitle;
            TextView kmTitle;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                paceTitle = itemView.findViewById(R.id.pace_title);
                kmTitle = itemView.findViewById(R.id.km_title);


                // The header label checks the sport type directly rather than paceMode, so it
                // reflects the sport even when loading stopped early.
                if (showPace(mSportType)) {
                    paceTitle.setText(getString(R.string.running_detail_tab_pace));
                } else {
                    paceTitle.setText(getString(R.string.running_detail_tab_speed));
                }
                if (isKm) {
                    kmTitle.setText(R.string.unit_km_has_space);
                } else {
                    kmTitle.setText(R.string.unit_miles_has_space);
                }
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView kmText;
            TextView spendTimeText;
            TextView speedMinText;
            TextView changeText;
            TextView tipsText;
            ProgressBar speedProgress;
            ImageView flagIcon;

            public ItemViewHolder(View itemView) {
                super(itemView);
                kmText = itemView.findViewById(R.id.km_text);
                spendTimeText = itemView.findViewById(R.id.spendtime_text);
                speedMinText = itemView.findViewById(R.id.speed_min_text);
                changeText = itemView.findViewById(R.id.change);
                speedProgress = itemView.findViewById(R.id.speed_progress);
                tipsText = itemView.findViewById(R.id.tips);
                flagIcon = itemView.findViewById(R.id.flag_icon);
            }

            public void bind(SegmentData data) {
                kmText.setText(String.valueOf(data.km));
                // The time column shows cumulative elapsed seconds at the end of the segment, not
                // the segment's own duration.
                spendTimeText.setText(TimeUtil.getFormatDurationTime(data.totalSeconds));
                // Rows with no speed show "--" and skip the change, tip and bar updates.
                if (data.speed <= 0) {
                    speedMinText.setText("--");
                    return;
                }
                if (paceMode) {
                    // Pace is recovered from the rounded speed: 12.00 units per hour gives 3600 /
                    // 12 = 300 seconds per unit.
                    speedMinText.setText(SportFormatUtils.formatTimeInSportForm((long) (3600 / data.speed)));
                } else {
                    speedMinText.setText(SportFormatUtils.format(data.speed));
                }
                if (data.timeDiff == Integer.MIN_VALUE) {
                    changeText.setText("");
                    flagIcon.setVisibility(View.INVISIBLE);
                } else if (data.timeDiff > 0) {
                    changeText.setTextColor(ContextCompat.getColor(getContext(), R.color.cost_time_up));
                    changeText.setText(TimeUtil.getShortConsumeTime(data.timeDiff));
                    flagIcon.setImageResource(R.drawable.ic_add);
                    flagIcon.setVisibility(View.VISIBLE);
                } else if (data.timeDiff < 0) {
                    changeText.setTextColor(ContextCompat.getColor(getContext(), R.color.cost_time_down));
                    changeText.setText(TimeUtil.getShortConsumeTime(-data.timeDiff));
                    flagIcon.setImageResource(R.drawable.ic_minus);
                    flagIcon.setVisibility(View.VISIBLE);
                } else {
                    changeText.setText("");
                    flagIcon.setVisibility(View.INVISIBLE);
                }

                speedProgress.setMax(100);
                // Partial rows pick a tip by unit and tab, and force the bar to 0 instead of
                // scaling it against whole segments.
                if (data.isPartial) {
                    if (isKm) {
                        if (showOneKm) {
                            tipsText.setText(R.string.mileage_less_tips);
                        } else {
                            tipsText.setText(R.string.mileage_less_tips_five);
                        }
                    } else {
                        if (showOneKm) {
                            tipsText.setText(R.string.mileage_less_tips_miles);
                        } else {
                            tipsText.setText(R.string.mileage_less_tips_five_miles);
                        }
                    }
                    tipsText.setVisibility(View.VISIBLE);
                    speedProgress.setProgress(0);
                } else {
                    tipsText.setVisibility(View.GONE);
                    double progress;
                    // In pace mode the longest segment fills the bar (spendSeconds over the
                    // maximum seconds). In speed mode the fastest one does. A 290-second row
                    // against a 300-second maximum gives 0.9667, truncated to 96.
                    if (paceMode) {
                        progress = (showOneKm ? maxSeconds : maxFiveSeconds) <= 0 ? 0 : (double) data.spendSeconds / (showOneKm ? maxSeconds : maxFiveSeconds);
                    } else {
                        progress = maxSpeed <= 0 ? 0 : data.speed / (showOneKm ? maxSpeed : maxFiveSpeed);
                    }

                    int amount = (int) (progress * 100 + 0.f);
                    // Rows at or above the list's maximum speed get the highlighted drawable,
                    // which marks the fastest segment.
                    if (data.speed >= (showOneKm ? maxSpeed : maxFiveSpeed)) {
                        speedProgress.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.running_detail_speedpace_fastest_progress_drawable));
                    } else {
                        speedProgress.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.running_detail_speedpace_progress_drawable));
                    }

                    speedProgress.setProgress(amount);
                }
            }
        }
    }

    class SegmentData {
        /**
         * One table row. timeDiff keeps Integer.MIN_VALUE when there is no earlier segment to
         * compare with. speed is units per hour rounded to two decimals, and isPartial marks the
         * trailing row shorter than a full unit or block.
         */
        int km;
        int spendSeconds;
        int totalSeconds;
        int timeDiff = Integer.MIN_VALUE;
        double speed;
        boolean isPartial = false;
    }
}
