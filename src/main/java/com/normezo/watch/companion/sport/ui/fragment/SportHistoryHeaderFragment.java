/*
 * Shows a sport's history header in one of two forms, picked in onCreateView from the "mode"
 * argument. Mode 0 loads overall totals for the sport through Rx.io into a SportStatisticsView.
 * The day, week and month modes inflate a scrollable bar chart whose HistoryChartLoader builds one
 * bar per period, counting back from the stop day, and fills the distance, calorie, time and count
 * fields for whichever bar the chart moves to. Both forms reload when a SportHistoryRefreshUIEvent
 * arrives on RxBus. onDestroy disposes the subscriptions and cancels the chart loader.
 */
package com.normezo.watch.companion.sport.ui.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.event.SportHistoryRefreshUIEvent;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.ui.view.SportStatisticsView;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.ui.view.NormeZoFontTextView;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.chart.StatisticChart;
import com.normezo.watch.dataflow.chart.StatisticChartView;
import com.normezo.watch.dataflow.chart.data.AsyncChartDataLoader;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportStatistics;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;

public class SportHistoryHeaderFragment extends Fragment {

    /**
     * Values of the "mode" argument; mode 0 shows plain totals, and the others pick the period
     * each chart bar covers.
     */
    public static final int HISTORY_STATISTICS_MODE_ALL = 0;
    public static final int HISTORY_STATISTICS_MODE_DAY = 1;
    public static final int HISTORY_STATISTICS_MODE_WEEK = 2;
    public static final int HISTORY_STATISTICS_MODE_MONTH = 3;

    /**
     * Number of bars passed to updateBarItemCount for the day, week and month modes.
     */
    public static final int HISTORY_LEVEL_DAILY_BAR_ITEM_COUNT = 11;
    public static final int HISTORY_LEVEL_WEEKLY_BAR_ITEM_COUNT = 7;
    public static final int HISTORY_LEVEL_MONTHLY_BAR_ITEM_COUNT = 5;

    /**
     * Read from the "sportType" and "mode" arguments; with no arguments both stay 0, which selects
     * mode 0.
     */
    private int sportType;
    private int historyMode;

    /**
     * Range bounds filled by reloadChart; hasData, buildChartData and onToItem read them, and bar
     * offsets count from stopDay.
     */
    private DateDay startDay;
    private DateDay stopDay;

    private View statView;
    private View disContainer;
    private NormeZoFontTextView disText;
    private NormeZoFontTextView calText;
    private NormeZoFontTextView timeText;
    private NormeZoFontTextView countText;
    private TextView disUnitText;

    /**
     * Unit choice read from UnitUtil when the view is built and again on every bus event; it
     * controls km or mile output.
     */
    private boolean isDistanceKm = true;

    private Disposable eventDisposable;
    private Disposable statDisposable;
    private StatisticChartView chartView;
    private HistoryChartLoader chartLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reads the unit setting before any loading starts, so the first render uses it.
        isDistanceKm = UnitUtil.isDistanceKM();
        Bundle args = getArguments();
        if (args != null) {
            sportType = args.getInt("sportType");
            historyMode = args.getInt("mode");
        }
        // In mode 0 no chart is built and chartLoader stays null, so chart methods must only run
        // in the other modes.
        if (historyMode == HISTORY_STATISTICS_MODE_ALL) {
            statView = new SportStatisticsView(getActivity());
            ((SportStatisticsView) statView).initLayout(sportType);
            loadStatistics();
        } else {
            statView = inflater.inflate(R.layout.fragment_sport_history_statistics, null);
            // bindViews creates chartView and chartLoader through initChart, and reloadChart uses
            // both, so this order is required.
            bindViews(statView);
            reloadChart(false);
        }
        subscribeRefreshEvent();
        return statView;
    }

    /**
     * Releases both Rx subscriptions and stops pending chart loads; chartLoader is null in mode 0,
     * hence the check.
     */
    @Override
    public void onDestroy() {
        if (statDisposable != null) {
            statDisposable.dispose();
            statDisposable = null;
        }
        if (eventDisposable != null) {
            eventDisposable.dispose();
            eventDisposable = null;
        }
        if (chartLoader != null) {
            chartLoader.cancel();
        }
        super.onDestroy();
    }

    /**
     * Any earlier bus subscription is disposed first, so repeated calls keep only one listener.
     */
    private void subscribeRefreshEvent() {
        if (eventDisposable != null) {
            eventDisposable.dispose();
        }
        eventDisposable = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object event) {
                // The unit setting is refreshed for every bus event, even ones that are not
                // refresh events.
                isDistanceKm = UnitUtil.isDistanceKM();
                if (event instanceof SportHistoryRefreshUIEvent) {
                    if (historyMode == HISTORY_STATISTICS_MODE_ALL) {
                        loadStatistics();
                    } else {
                        reloadChart(true);
                    }
                }
            }
        });
    }

	/**
	 * Looks up the summary fields, then builds the chart; the distance row is shown only when
	 * SportType.isShowMileage allows it or the sport type is 11.
	 */
	private void bindViews(View view) {
        disContainer = view.findViewById(R.id.llyt_statistic_dis);
        disText = (NormeZoFontTextView) view.findViewById(R.id.stat_dis);
        calText = (NormeZoFontTextView) view.findViewById(R.id.stat_cal);
        timeText = (NormeZoFontTextView) view.findViewById(R.id.stat_time);
        countText = (NormeZoFontTextView) view.findViewById(R.id.stat_count);
        disUnitText = (TextView) view.findViewById(R.id.stat_dis_unit);
        disContainer.setVisibility(SportType.isShowMileage(sportType) || sportType == 11 ? View.VISIBLE : View.GONE);
        initChart(view);
	}


    /**
     * Cancels pending loads, then after the chart view's queued post recomputes the date range via
     * Rx.io. On completion it clears the chart, loads from offset 0 (the stop day's period) and
     * scrolls there. The animated flag is false on first build and true for refresh events.
     */
    private void reloadChart(final boolean animated) {
        chartLoader.cancel();
        chartView.post(new Runnable() {
            @Override
            public void run() {
                Rx.io(new Runnable() {
                    @Override
                    public void run() {
                        startDay = DateDay.from(SportDataHelper.getStartDay(sportType));
                        stopDay = DateDay.from(SportDataHelper.getStopDay());
                    }
                }).subscribe(new Action() {
                    @Override
                    public void run() {
                        chartView.clearData();
                        chartView.loadStatisticData(0, animated);
                        chartView.offsetTo(0);
                    }
                });
            }
        });
    }

    /**
     * Restarts the chart's refresh animator. Its start listener turns bar drawing back on and
     * redraws, so the bars reappear as the 300 ms animation runs.
     */
    private void playRefreshAnimation() {
        final Animator animator = chartView.animRefresh();
        animator.cancel();
        if (!animator.isStarted()) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    chartView.setNotDrawBars(false);
                    chartView.refresh();
                }
                @Override
                public void onAnimationEnd(Animator animator) {}
                @Override
                public void onAnimationCancel(Animator animator) {}
                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Fetches overall totals for the sport through Rx.io. A null result becomes an empty
     * SportStatistics, so the view still receives a value and can clear its fields.
     */
    private void loadStatistics() {
        statDisposable = Rx.io(new ObservableOnSubscribe<SportStatistics>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<SportStatistics> emitter) {
                SportStatistics statistics = SportSummaryManager.getManager().getStat(sportType);
                if (statistics == null) {
                    statistics = new SportStatistics();
                }
                emitter.onNext(statistics);
            }
        }).safeSubscribe(new Consumer<SportStatistics>() {
            @Override
            public void accept(@NonNull SportStatistics statistics) {
                // The instanceof check also excludes null, and it keeps the cast valid when the
                // fragment is in a chart mode.
                if (statView != null && statView instanceof SportStatisticsView) {
                    ((SportStatisticsView) statView).setStat(statistics, sportType, isDistanceKm);
                }
            }
        });
    }

    /**
     * Configures the bar chart and attaches it. The loader must be set before attach so the chart
     * has a data source when it starts loading.
     */
    private void initChart(View view) {
        chartView = (StatisticChartView) view.findViewById(R.id.chart);
        StatisticChart.StatisticChartAttr chartAttr = new StatisticChart.StatisticChartAttr();
        chartAttr.mode = 1;
        chartAttr.linearChange = true;
        // Sport type 0 takes its bar colors from type 8's palette.
        int chartType = sportType != 0 ? sportType : 8;
        chartAttr.normalColor = SportType.getNormalColor(chartType);
        chartAttr.focusColor = SportType.getFocusColor(chartType);
        chartView.setChartAttr(chartAttr);
        chartView.setInterceptable(false);
        chartView.setNotDrawBars(false);
        chartView.setScrollable(true);
        chartView.setShowGoalLine(false);
        // Mode 0 never reaches here. Any other unlisted mode leaves the chart's own bar count
        // unchanged.
        switch (historyMode) {
            case HISTORY_STATISTICS_MODE_DAY:
                chartView.updateBarItemCount(HISTORY_LEVEL_DAILY_BAR_ITEM_COUNT);
                break;
            case HISTORY_STATISTICS_MODE_WEEK:
                chartView.updateBarItemCount(HISTORY_LEVEL_WEEKLY_BAR_ITEM_COUNT);
                break;
            case HISTORY_STATISTICS_MODE_MONTH:
                chartView.updateBarItemCount(HISTORY_LEVEL_MONTHLY_BAR_ITEM_COUNT);
                break;
        }
        // The goal is passed in even though the goal line is hidden above.
        chartView.setStepGoal(getStepGoal(), false);
        chartLoader = new HistoryChartLoader();
        chartView.setDataLoader(chartLoader);
        chartView.attach();
    }

    /**
     * Looks up a per-sport, per-period goal. Any sport type or mode not listed keeps 8000; for
     * example, type 6 in day mode and type 15 in week mode both return 8000, while type 9 in month
     * mode returns 600000.
     */
    private int getStepGoal() {
        int goal = 8000;
        switch (sportType) {
            case 0:
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        goal = 40000;
                        break;
                    case HISTORY_STATISTICS_MODE_WEEK:
                        goal = 100000;
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        goal = 300000;
                        break;
                }
                break;
            case 1:
            case 7:
            case 11:
            case 13:
            case 18:
            case 2001:
            case 2002:
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        goal = 20000;
                        break;
                    case HISTORY_STATISTICS_MODE_WEEK:
                        goal = 50000;
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        goal = 150000;
                        break;
                }
                break;
            case 6:
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_WEEK:
                        goal = 20000;
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        goal = 60000;
                        break;
                }
                break;
            case 8:
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        goal = 10000;
                        break;
                    case HISTORY_STATISTICS_MODE_WEEK:
                        goal = 30000;
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        goal = 90000;
                        break;
                }
                break;
            case 9:
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        goal = 80000;
                        break;
                    case HISTORY_STATISTICS_MODE_WEEK:
                        goal = 200000;
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        goal = 600000;
                        break;
                }
                break;
            case 10:
            case 12:
            case 17:
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        goal = 50000;
                        break;
                    case HISTORY_STATISTICS_MODE_WEEK:
                        goal = 120000;
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        goal = 500000;
                        break;
                }
                break;
            case 14:
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        goal = 2000;
                        break;
                    case HISTORY_STATISTICS_MODE_WEEK:
                        goal = 7000;
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        goal = 20000;
                        break;
                }
                break;
            case 15:
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        goal = 2000;
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        goal = 20000;
                        break;
                }
                break;
        }
        return goal;
    }

    /**
     * Each call returns a new empty chart item, so bars never share state; being protected, it can
     * be overridden to supply a richer item.
     */
    protected StatisticChartView.StatisticChartData loadStatisticChartData() {
        return new StatisticChartView.StatisticChartData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Feeds the chart one item per offset: 0 is the stop day's period and negative offsets step
     * back in time. It also updates the summary fields when the chart settles on a bar.
     */
    class HistoryChartLoader extends AsyncChartDataLoader {

        /**
         * True until the first item arrives; it is never reset, so the refresh animation plays
         * once per loader instance.
         */
        private boolean awaitingFirstLoad = true;

        private ChartDataLoader.LoadCallback loadCallback = new ChartDataLoader.LoadCallback() {
            // Positive offsets would be after the stop day and have no data. Otherwise an offset
            // has data when it is at or above startDay's day, week or month offset to stopDay. For
            // example, if that offset is -30, offsets 0 through -30 qualify and -31 does not. In
            // mode 0 the bound stays 0, so only offset 0 qualifies.
            @Override
            public boolean hasData(int offset) {
                if (offset > 0) {
                    return false;
                }
                int offsetToStartDay = 0;
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        offsetToStartDay = startDay.offsetDay(stopDay);
                        break;
                    case HISTORY_STATISTICS_MODE_WEEK:
                        offsetToStartDay = startDay.offsetWeek(stopDay);
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        offsetToStartDay = startDay.offsetMonth(stopDay);
                        break;
                }
                return offset >= offsetToStartDay;
            }

            @Override
            public ChartDataLoader.ItemData loadData(int i, boolean async) {
				return buildChartData(i, async);
            }

            // Maps offset i to a period: stopDay plus i days, the start of the week i weeks away,
            // or the month i months away. It labels the item and fetches that period's statistics.
            // The item keeps its default value when no statistics are found.
            private StatisticChartView.StatisticChartData buildChartData(int i, boolean async) {
                SportStatistics perStat = null;
                StatisticChartView.StatisticChartData chartData = null;
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        DateDay currentDay = stopDay.add(i);
                        chartData = loadStatisticChartData();
                        chartData.date = TimeUtil.formatDateForDayMode(getActivity(), currentDay);
                        perStat = SportDataHelper.requestSportStatData(sportType, currentDay.str());
                        break;
                    case HISTORY_STATISTICS_MODE_WEEK:
                        currentDay = stopDay.addWeek(i).getWeekStartDay();
                        chartData = loadStatisticChartData();
                        chartData.date = TimeUtil.formatDateForWeekMode(getActivity(), currentDay);
                        perStat = SportDataHelper.requestStatWeeklyMonthly(sportType, currentDay.str(), true);
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        currentDay = stopDay.addMonth(i);
                        DateDay start = currentDay.getMonthStartDay();
                        DateDay end = currentDay.getMonthEndDay();
                        chartData = loadStatisticChartData();
                        String date = TimeUtil.formatDateForMonthMode(getActivity(), start, end);
                        // When the month formatter returns null, the label falls back to
                        // month_titles, indexed by month minus one, so month 1 uses the first
                        // entry.
                        if (date != null) {
                            chartData.date = date;
                        } else {
                            int month = start.month();
                            chartData.date = getResources().getStringArray(R.array.month_titles)[month - 1];
                        }
                        perStat = SportDataHelper.requestStatWeeklyMonthly(sportType, start.str(), false);
                        break;
                }
                // Bar height is calories times 100, truncated, for sport types 10, 12 and 17
                // (12.345 gives 1234); every other type uses the distance truncated to an int.
                if (perStat != null) {
                    switch (sportType) {
                        case 10:
                        case 12:
                        case 17:
                            chartData.stepValue = (int) (perStat.getCalorie() * 100.0);
                            break;
                        default:
                            chartData.stepValue = (int) perStat.getDis();
                            break;
                    }
                }
                return chartData;
            }

            // Only the first loaded item starts the refresh animation; later loads, even after a
            // reloadChart, do not replay it.
            @Override
            public void onDataLoaded(ChartDataLoader.ItemData data, boolean async) {
                if (awaitingFirstLoad) {
                    awaitingFirstLoad = false;
                    playRefreshAnimation();
                }
            }

            // Runs when the chart moves to bar i. It resolves the same period as buildChartData,
            // except month mode uses the month's start day directly, then writes that period's
            // figures into the summary fields. If no statistics are found, the fields keep their
            // previous text.
            @Override
            public void onToItem(int i) {
                SportStatistics perStat = null;
                switch (historyMode) {
                    case HISTORY_STATISTICS_MODE_DAY:
                        DateDay currentDay = stopDay.add(i);
                        perStat = SportDataHelper.requestSportStatData(sportType, currentDay.str());
                        break;
                    case HISTORY_STATISTICS_MODE_WEEK:
                        currentDay = stopDay.addWeek(i).getWeekStartDay();
                        perStat = SportDataHelper.requestStatWeeklyMonthly(sportType, currentDay.str(), true);
                        break;
                    case HISTORY_STATISTICS_MODE_MONTH:
                        currentDay = stopDay.addMonth(i).getMonthStartDay();
                        perStat = SportDataHelper.requestStatWeeklyMonthly(sportType, currentDay.str(), false);
                        break;
                }
                if (perStat != null) {
                    // The distance is divided by 1000 and, for miles, converted with kmToMi; for
                    // example, 5230 becomes 5.23 km before formatting to two decimals.
                    double dis = perStat.getDis() / 1000.0;
                    int resId = R.string.run_distance_km;
                    if (!isDistanceKm) {
                        dis = UnitUtil.kmToMi(dis);
                        resId = R.string.run_distance_mile;
                    }

                    // Sport type 11 keeps the converted number but uses its own km or mile unit
                    // strings.
                    if (sportType == 11) {
                        if (isDistanceKm) {
                            resId = R.string.running_downhill_total_mileage_km;
                        } else {
                            resId = R.string.running_downhill_total_mileage_mile;
                        }
                    }

                    // Sport type 17 shows the raw getDis value as a whole number, using the
                    // strokes unit string, rather than the scaled distance.
                    if(sportType == 17) {
                        resId = R.string.tennis_strokes_unit;
                        disText.setText(SportFormatUtils.format((int) perStat.getDis()));
                    } else {
                        disText.setText(NumberFormatter.formatDouble2String(dis, 2));
                    }

                    // Calories are rounded half-up to a whole number, so 12.5 shows as 13 and 12.4
                    // as 12.
                    calText.setText(String.valueOf((int) new BigDecimal(perStat.getCalorie()).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue()));
                    timeText.setText(TimeUtil.getFormatDurationTime(perStat.getRuntime()));
                    countText.setText(String.valueOf(perStat.getCount()));
                    disUnitText.setText(resId);
                }
            }
        };

        /**
         * Registers the callback, so every load and scroll event from the chart goes through the
         * logic above.
         */
        public HistoryChartLoader() {
            setLoadCallback(loadCallback);
        }
    }
}
