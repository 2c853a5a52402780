/*
 * Shows one day of step, sleep or all-day heart-rate detail in a scrollable
 * DynamicDetailChartView, picked by the "mode" argument. onCreateView reads mode, span and the
 * base date and chooses a layout. onActivityCreated then wires the chart to a loader whose
 * callback turns an offset from the base date into chart data through requestStepData,
 * requestSleepData or requestHeartRateData. Touch callbacks fill the info text views, or go to an
 * OnTouchItemCallback in heart-rate mode when one is set. requestSleepData leaves the sleep start
 * and stop indexes in fields that updateChartRange and showSleepInfo read later.
 */
package com.normezo.watch.companion.health;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.chart.DynamicDetailChartView;
import com.normezo.watch.dataflow.chart.base.BarChart;
import com.normezo.watch.dataflow.chart.data.AsyncChartDataLoader;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;
import com.normezo.watch.dataflow.model.health.process.DaySportData;
import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;
import com.normezo.watch.dataflow.model.health.process.SleepInfo;
import com.normezo.watch.dataflow.model.health.process.SportData;
import com.normezo.watch.dataflow.model.health.process.StageSleep;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HealthChartFragment extends Fragment {
    // 1 = steps, 16 = sleep, 4096 = all-day heart rate
    private int mode = 1;

    /**
     * Set in onCreateView; loadData compares against it to label today and yesterday, and
     * showHeartRateInfo uses it to decide whether to show the recent rate.
     */
    private DateDay today;

    /**
     * current base date
     */
    private DateDay date = DateDay.today();

    /**
     * Width of one chart slot. A touched slot at offset covers offset*span up to offset*span+span.
     * In heart-rate mode, span 1 also selects regulated data and keeps the empty text hidden.
     */
    private int span = 1;
    /**
     * chartScale and chartScaleStep are stored so the post() in initViews can reapply a scale that
     * was set before the chart existed.
     */
    private float chartScale;
    private int chartScaleStep;
    /**
     * Float.MAX_VALUE marks that the unscaled chart bottom has not been captured yet.
     */
    private float baseChartBottom = Float.MAX_VALUE;

    private DynamicDetailChartView chart;
    private TextView infoText;
    private TextView secondInfoText;
    private TextView emptyText;

    /**
     * Written by requestSleepData for the last day it loaded; used to narrow the chart range and
     * to label active stages at the edges.
     */
    private int sleepStartIndex, sleepStopIndex;
    private Consumer<String> dataLoadCallback;
    private OnTouchItemCallback touchItemCallback;

    /**
     * Lets a host take over feedback: onDataLoaded fires in every mode, while onTouchItem,
     * onTouchNothing and onTouchEnd are forwarded only in heart-rate mode.
     */
    public interface OnTouchItemCallback {

        void onTouchItem(int offset, BarChart.BarItem item);

        void onDataLoaded(boolean isEmpty);

        void onTouchEnd();

        void onTouchNothing();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the root from onCreateView, so views can be looked up only from this
        // point on.
        View view = getView();
        initViews(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        today = DateDay.today();
        if (args != null) {
            // Without a "mode" key, Bundle.getInt returns 0, which matches none of the mode
            // branches in this class, so the step layout is used.
            mode = args.getInt("mode");
            // Keeps the current span of 1 when the argument is absent.
            span = args.getInt("span", span);
            date = DateDay.from(args.getString("date"));
        }

        View root;

        // Heart rate has its own layout; every other mode shares the step layout.
        if (mode == 4096) {
            root = inflater.inflate(com.normezo.watch.hmwatchmanager.R.layout.fragment_detail_chart_hr, container, false);
        } else {
            root = inflater.inflate(com.normezo.watch.hmwatchmanager.R.layout.fragment_detail_chart_step, container, false);
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (chart != null) {
            // After detach, the loader callbacks that check chart.isAttached() return early.
            chart.detach();
        }
    }

    private void initViews(View root) {
        infoText = (TextView) root.findViewById(R.id.info);
        secondInfoText = (TextView) root.findViewById(com.normezo.watch.hmwatchmanager.R.id.second_info);
        emptyText = (TextView) root.findViewById(com.normezo.watch.hmwatchmanager.R.id.empty_text);
        chart = (DynamicDetailChartView) root.findViewById(com.normezo.watch.hmwatchmanager.R.id.chart);

        // The chart must know mode and span before the loader is attached and loading starts.
        chart.initMode(mode, span);

        // A mode with no case here leaves the empty text at its layout default.
        switch (mode) {
            case 1:
                emptyText.setText(getString(com.normezo.watch.hmwatchmanager.R.string.data_empty_step));
                break;
            case 16:
                emptyText.setText(getString(com.normezo.watch.hmwatchmanager.R.string.data_empty_sleep));
                break;
            case 4096:
                emptyText.setText(getString(com.normezo.watch.hmwatchmanager.R.string.data_empty_hr));
                break;
        }

        ChartDataLoader dataLoader = new AsyncChartDataLoader();
        dataLoader.setLoadCallback(createChartLoadCallback());
        chart.setDataLoader(dataLoader);
        chart.setScrollable(true);
        chart.setDisallowParentInterceptTouchEvent(false);
        // Bars stay hidden until the first onDataLoaded turns drawing on and runs the refresh
        // animation.
        chart.setNotDrawBars(true);
        chart.attach();
        // Any pending load is cancelled and old data cleared, so loadDynamicData(0) starts from
        // the base date with an empty chart.
        chart.getDataLoader().cancel();
        chart.clearData();

        chart.loadDynamicData(0);
        // Posted so it runs after layout, when getChartRectF has real bounds.
        chart.post(new Runnable() {
            @Override
            public void run() {
                setChartScaleY(chartScale, chartScaleStep);
            }
        });
    }

    private ChartDataLoader.LoadCallback createChartLoadCallback() {
        return new DynamicDetailChartView.DynamicDetailChartLoadCallback() {
            // Lets the touch hint appear once per gesture; onTouchNothing clears it and onTouchEnd
            // sets it again.
            boolean showTips = true;

            @Override
            public boolean hasData(int offset) {
                // Every offset counts as loadable, so scrolling is never limited by data
                // availability.
                return true;
            }

            @Override
            public ChartDataLoader.ItemData loadData(int offset, boolean dynamic) {
                // Offset 0 is the base date and -1 the day before; this local hides the fragment
                // field inside loadData.
                DateDay date = HealthChartFragment.this.date.add(offset);
                DynamicDetailChartView.DynamicDetailChartData data = new DynamicDetailChartView.DynamicDetailChartData();

                // The fragment is checked before the request and again after it, because getString
                // below throws when no activity is attached.
                if (getActivity() == null) {
                    return data;
                }

                if (mode == 1) {
                    data = requestStepData(date);
                } else if (mode == 16) {
                    data = requestSleepData(date);
                } else if (mode == 4096) {
                    data = requestHeartRateData(date);
                }

                if (getActivity() == null) {
                    return data;
                }

                String dateStr;
                // Today gets current_day, the day before today gets yesterday, and any other day
                // gets the numeric month.day label.
                if (date.equals(today)) {
                    dateStr = getString(R.string.current_day);
                } else if (date.add(1).equals(today)) {
                    dateStr = getString(R.string.yesterday);
                } else {
                    dateStr = formatDate(HealthChartFragment.this.date.add(offset));
                }
                data.date = dateStr;
                // The previous day is always given as month.day, even when it is today or
                // yesterday.
                data.prevDate = formatDate(HealthChartFragment.this.date.add(offset - 1));
                return data;
            }

            @Override
            public void onTouchItem(int offset, BarChart.BarItem item, int deviceWidth, float chartLeft, float chartRight) {
                switch (mode) {
                    case 1:
                        showStepInterval(offset, item);
                        break;

                    case 16:
                        showSleepInfo(item);
                        break;

                    case 4096:
                        if (touchItemCallback != null) {
                            touchItemCallback.onTouchItem(offset, item);
                        } else {
                            showSpanTitle(offset, item);
                        }
                        break;
                }
            }

            @Override
            public void onTouchNothing(float baseX, float intervalX) {
                // Sleep mode shows nothing when no item is touched; steps use infoText, and heart
                // rate uses secondInfoText unless a host callback is set.
                if (mode == 1) {
                    if (showTips) {
                        infoText.setVisibility(View.VISIBLE);
                        infoText.setText(com.normezo.watch.hmwatchmanager.R.string.move_touch_tips);
                        showTips = false;
                    }
                } else if (mode == 4096 && showTips) {
                    if (touchItemCallback != null) {
                        touchItemCallback.onTouchNothing();
                    } else {
                        secondInfoText.setVisibility(View.VISIBLE);
                        secondInfoText.setText(com.normezo.watch.hmwatchmanager.R.string.move_touch_tips);
                    }
                    showTips = false;
                }
            }

            @Override
            public void onTouchEnd() {
                showTips = true;

                // In heart-rate mode infoText is left as is, so the recent-rate text from
                // showHeartRateInfo stays visible.
                secondInfoText.setVisibility(View.GONE);

                if (mode == 4096) {
                    if (touchItemCallback != null) {
                        touchItemCallback.onTouchEnd();
                    }
                } else {
                    infoText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onToItem(int offset) {
                // Inside this callback, date is the fragment's base date, so the consumer always
                // gets the base date string and not the date at offset.
                if (chart == null || !chart.isAttached()) return;
                updateChartRange();
                try {
                    if (dataLoadCallback != null) {
                        dataLoadCallback.accept(date.str());
                    }
                } catch (Exception e) {
                    // Consumer.accept may throw a checked exception; it is printed here and not
                    // passed to the chart.
                    e.printStackTrace();
                }

                // When the heart-rate span is not 1, only cached detail for the day at offset is
                // read here, with no new request.
                if (mode == 4096 && span != 1) {
                    DateDay day = date.add(offset);
                    HeartRateDetailsInfo info = HealthData.getCachedAllDayHRDetail(day.str());
                    showHeartRateInfo(info);
                }
            }

            @Override
            public void onDataLoaded(ChartDataLoader.ItemData data, boolean fromWidth) {
                if (chart == null || !chart.isAttached()) return;
                // Turns bar drawing on, which initViews had switched off.
                chart.setNotDrawBars(false);
                chart.animRefresh().start();

                if (touchItemCallback != null) {
                    touchItemCallback.onDataLoaded(data.isAllZeroData);
                }

                if (data.isAllZeroData) {
                    // Heart-rate mode with span 1 never shows the empty text, even when all rates
                    // are zero.
                    boolean isTodayHR = mode == 4096 && span == 1;
                    if (isTodayHR) {
                        emptyText.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Month and day, so 5 January gives "1.5".
     */
    private String formatDate(DateDay dateDay) {
        StringBuilder sb = new StringBuilder();
        sb.append(dateDay.month()).append(".").append(dateDay.day());
        return sb.toString();
    }

    private void showSpanTitle(int offset, BarChart.BarItem item) {
        secondInfoText.setVisibility(View.VISIBLE);
        // Example: span 10 and offset 3 give start 30 and end 40, both passed to formatTime.
        int startTime = offset * span;
        String start = TimeUtil.Chart.formatTime(getContext(), startTime, true);
        String end = TimeUtil.Chart.formatTime(getContext(), startTime + span, true);

        // A zero or negative value shows the empty_value placeholder instead of a number.
        if (item.value <= 0) {
            secondInfoText.setText(getString(com.normezo.watch.hmwatchmanager.R.string.hr_date_span_title, start, end, getString(R.string.empty_value)));
        } else {
            secondInfoText.setText(getString(com.normezo.watch.hmwatchmanager.R.string.hr_date_span_title, start, end, String.valueOf(item.value)));
        }
    }

    private void updateChartRange() {
        // Only sleep narrows the range, using the indexes from the most recent requestSleepData
        // call.
        if (mode == 16) {
            chart.setStartEndTimeIndex(sleepStartIndex, sleepStopIndex);
        }
    }

    private void showSleepInfo(BarChart.BarItem item) {
        infoText.setVisibility(View.VISIBLE);

        Context context = getActivity();

        String start = TimeUtil.Chart.formatTime(context, item.index, true);
        String end = TimeUtil.Chart.formatTime(context, item.index + item.scope, true);

        StringBuffer stringBuffer = new StringBuffer();
        // Cases 3, 2, 1 and 4 match the chart modes set in requestSleepData: deep, light, active
        // and not worn. An active segment that begins at sleepStartIndex or ends at sleepStopIndex
        // gets the start or end wording.
        switch (item.value) {
            case 3:
                stringBuffer.append(context.getString(com.normezo.watch.hmwatchmanager.R.string.dynamic_sleep_deep));
                break;

            case 2:
                stringBuffer.append(context.getString(com.normezo.watch.hmwatchmanager.R.string.dynamic_sleep_shallow));
                break;

            case 1:
                if (item.index == sleepStartIndex) {
                    stringBuffer.append(context.getString(com.normezo.watch.hmwatchmanager.R.string.dynamic_sleep_active_start));
                } else if (item.index + item.scope == sleepStopIndex) {
                    stringBuffer.append(context.getString(com.normezo.watch.hmwatchmanager.R.string.dynamic_sleep_active_end));
                } else {
                    stringBuffer.append(context.getString(com.normezo.watch.hmwatchmanager.R.string.dynamic_sleep_active));
                }
                break;

            case 4:
                stringBuffer.append(context.getString(com.normezo.watch.hmwatchmanager.R.string.no_wear_user_modified));
                break;
        }

        // Gives "stage start-end"; a value with no case leaves only " start-end".
        stringBuffer.append(" " + start);
        stringBuffer.append("-" + end);

        infoText.setText(stringBuffer.toString());
    }

    private void showHeartRateInfo(HeartRateDetailsInfo info) {
        if (info != null) {
            // The recent rate appears only when the base date is today; null info or another date
            // hides infoText.
            if (date.equals(today)) {
                infoText.setVisibility(View.VISIBLE);

                int heartRate = info.getRecentRate().heartRate;
                if (heartRate <= 0) {
                    infoText.setText(getString(com.normezo.watch.hmwatchmanager.R.string.allday_heart_rate_recent_text, getString(R.string.empty_value)));
                } else {
                    infoText.setText(getString(com.normezo.watch.hmwatchmanager.R.string.allday_heart_rate_recent_text, String.valueOf(heartRate)));
                }
            } else {
                infoText.setVisibility(View.GONE);
            }
        } else {
            infoText.setVisibility(View.GONE);
        }
    }

    private void showStepInterval(int offset, BarChart.BarItem item) {
        // Zero-step slots leave infoText unchanged, so any hint already shown stays visible.
        if (item.value > 0) {
            infoText.setVisibility(View.VISIBLE);

            Context context = getActivity();
            int startTime = offset * span;
            String start = TimeUtil.Chart.formatTime(context, startTime, true);
            String end = TimeUtil.Chart.formatTime(context, startTime + span, true);

            infoText.setText(getString(com.normezo.watch.hmwatchmanager.R.string.interval_step_info, start, end, String.valueOf(item.value)));
        }
    }

    private DynamicDetailChartView.DynamicDetailChartData requestStepData(DateDay dateDay) {
        DynamicDetailChartView.DynamicDetailChartData data = new DynamicDetailChartView.DynamicDetailChartData();

        List<DynamicDetailChartView.StepDetailItem> result = new ArrayList<>();

        // A null detail is filled with zero slots. A detail whose list is null or empty yields an
        // empty list, and isAllZeroData is not set here.
        DaySportData d = HealthData.requestDetail(getActivity(), dateDay.str());
        if (d != null) {
            List<SportData> steps = d.getStepsPer10Min();
            if (steps != null && !steps.isEmpty()) {
                boolean isAllZero = true;
                for (SportData s : steps) {
                    DynamicDetailChartView.StepDetailItem item = new DynamicDetailChartView.StepDetailItem();
                    item.index = s.getTimeIndex();
                    item.step = s.getStep();
                    // The flag clears at the first positive step; for example, steps 0, 0, 12
                    // leave isAllZeroData false.
                    if (isAllZero && item.step > 0) {
                        isAllZero = false;
                    }
                    result.add(item);
                }
                data.isAllZeroData = isAllZero;
            }
        } else {
            // no data: 144 empty ten-minute slots
            for (int i = 0; i < 144; i++) {
                DynamicDetailChartView.StepDetailItem item = new DynamicDetailChartView.StepDetailItem();
                item.index = i;
                item.step = 0;
                result.add(item);
            }
            data.isAllZeroData = true;
        }

        data.stepData = result;
        return data;
    }

    private DynamicDetailChartView.DynamicDetailChartData requestSleepData(DateDay dateDay) {
        DynamicDetailChartView.DynamicDetailChartData data = new DynamicDetailChartView.DynamicDetailChartData();

        DaySportData sportData = HealthData.requestDetail(getActivity(), dateDay.str());
        if (sportData != null) {
            SleepInfo sleepInfo = sportData.getSleepInfo();
            // A missing SleepInfo is replaced by a new one for the same day, so the indexes and
            // stages come from that object.
            if (sleepInfo == null) {
                sleepInfo = new SleepInfo(dateDay.str());
            }

            // These fields change only when detail exists; a null detail keeps the values from the
            // day loaded before.
            sleepStartIndex = sleepInfo.getStartIndex();
            sleepStopIndex = sleepInfo.getStopIndex();

            ArrayList<StageSleep> stageSleeps = sleepInfo.getStageSleep();
            List<DynamicDetailChartView.SleepDetailItem> result = new ArrayList<>();
            boolean isAllZero = true;
            for (StageSleep s : stageSleeps) {
                DynamicDetailChartView.SleepDetailItem item = new DynamicDetailChartView.SleepDetailItem();
                // Index is start minus 1440 and length counts both ends. For example, start 1500
                // and stop 1529 give index 60 and length 30.
                item.index = s.start - 1440;
                item.length = s.stop - s.start + 1;
                // stage mode -> chart mode: 7 active, 5 deep, 4 light, 100 not worn
                switch (s.mode) {
                    case 7:
                        item.mode = 1;
                        break;
                    case 5:
                        item.mode = 3;
                        break;
                    case 4:
                        item.mode = 2;
                        break;
                    case 100:
                        item.mode = 4;
                        break;
                }
                // Stage modes outside the mapping leave item.mode as it was; only a positive
                // item.mode clears isAllZero.
                if (isAllZero && item.mode > 0) {
                    isAllZero = false;
                }
                result.add(item);
            }
            data.isAllZeroData = isAllZero;
            data.sleepData = result;
        } else {
            data.isAllZeroData = true;
            data.sleepData = new ArrayList<>();
        }
        return data;
    }

    private DynamicDetailChartView.DynamicDetailChartData requestHeartRateData(DateDay dateDay) {
        DynamicDetailChartView.DynamicDetailChartData data = new DynamicDetailChartView.DynamicDetailChartData();
        List<DynamicDetailChartView.FullDayHRDetailItem> result = new ArrayList<>();
        // Stays true unless a positive rate is found, including when info or its array is null.
        data.isAllZeroData = true;
        HeartRateDetailsInfo info = HealthData.requestAllDayHRDetail(getActivity(), dateDay.str());
        if (info != null) {
            byte[] heartRates;
            // Span 1 uses the regulated array; any other span uses the generated one.
            if (span == 1) {
                heartRates = info.getRegulateHeartRate();
            } else {
                heartRates = info.getGenerateHeartRate();
            }

            if (heartRates != null) {
                boolean isAllZero = true;
                // pairs of (mode, heart rate) bytes
                for (int i = 0; i < heartRates.length; i += 2) {
                    DynamicDetailChartView.FullDayHRDetailItem item = new DynamicDetailChartView.FullDayHRDetailItem();
                    item.index = i / 2;

                    // Masking reads the byte as unsigned, so byte -56 becomes 200.
                    item.heartRate = (heartRates[i + 1] & 0xff);
                    if (isAllZero && item.heartRate > 0) {
                        isAllZero = false;
                    }

                    // The mode byte is kept signed.
                    item.mode = heartRates[i];
                    result.add(item);
                }
                data.isAllZeroData = isAllZero;
            }
        }
        data.heartRateData = result;
        return data;
    }

    public DynamicDetailChartView getChart() {
        return chart;
    }

    public void setChartScaleY(float scale, int factor) {
        chartScale = scale;
        chartScaleStep = factor;

        if (chart == null) return;

        // With no chart or no rect yet, only the stored values change, and the post() in initViews
        // applies them later.
        RectF chartRect = chart.getChartRectF();
        if (chartRect == null) return;

        // The bottom is captured once, so repeated calls scale from the original edge instead of
        // stacking.
        if (baseChartBottom == Float.MAX_VALUE) {
            baseChartBottom = chartRect.bottom;
        }

        // Example: base bottom 800, factor 2 and scale 50 give a bottom of 700; the bottom is
        // never raised above top.
        float scaledHeight = factor * scale;
        chartRect.bottom = baseChartBottom - scaledHeight;

        if (chartRect.bottom < chartRect.top) {
            chartRect.bottom = chartRect.top;
        }

        chart.setChartRectF(chartRect);

        // Moves the empty text up by a third of the removed height, 33.3 in the example above.
        emptyText.setTranslationY(-scaledHeight / 3.0f);
    }


    /**
     * The consumer gets the base date string each time the chart settles on an item.
     */
    public void setOnDataLoadCallback(Consumer<String> loadCallback) {
        dataLoadCallback = loadCallback;
    }

    public void setOnTouchItemCallback(OnTouchItemCallback touchItemCallback) {
        this.touchItemCallback = touchItemCallback;
    }
}
