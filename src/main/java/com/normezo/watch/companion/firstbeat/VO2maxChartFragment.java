/*
 * Shows one sport's VO2max history as a scrollable bar chart in day, week or month buckets, chosen
 * by the mode argument. onActivityCreated reads the mode and sport type arguments and resolves the
 * date range and month titles. It then finds the views, configures the chart and posts its first
 * load, in that order. The chart pulls bars through VO2maxDataLoader, whose callback maps each
 * index to a bucket counted back from endDay and queries FirstbeatData for it. Moving to a bar
 * fills the level and value texts, and the first delivered batch plays the refresh animation once.
 */
package com.normezo.watch.companion.firstbeat;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.dataflow.FirstbeatData;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.chart.StatisticChart;
import com.normezo.watch.dataflow.chart.StatisticChartView;
import com.normezo.watch.dataflow.chart.data.AsyncChartDataLoader;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.hmwatchmanager.R;

import unnamed.Vo2MaxLevels;

public class VO2maxChartFragment extends Fragment {

    /**
     * mode 0, 1 and 2 select day, week and month buckets; sportType picks the value read from each
     * item: 1 reads getVo2maxRun and 6 reads getVo2maxWalk.
     */
    private int mode, sportType;
    
    /**
     * Range of the chart; index 0 is the bucket holding endDay, and negative indices step back
     * from it.
     */
    private DateDay startDay, endDay;

    private VO2maxDataLoader dataLoader;

    private StatisticChartView statisticChartView;
    private TextView statusInfoView;
    private TextView statusValueView;
    
    /**
     * Fallback month labels, used by loadData when TimeUtil returns no month text.
     */
    private String[] monthTitles;

    private void initChart() {
        StatisticChart.StatisticChartAttr attr = new StatisticChart.StatisticChartAttr();
        attr.mode = 256;
        attr.drawLineX = true;
        attr.valueArrayY = new int[]{20, 40, 60, 80, 100};
        // 105 is the same upper limit that correctionVO2maxChartData clamps to, so no bar from
        // loadData can exceed the scale.
        attr.maxValue = 105;
        attr.minValue = 0;
        statisticChartView.setInterceptable(false);
        statisticChartView.setChartAttr(attr);
        statisticChartView.setNotDrawBars(false);
        statisticChartView.setScrollable(true);
        dataLoader = new VO2maxDataLoader();
        statisticChartView.setDataLoader(dataLoader);
        // Visible bar count per mode is 11 days, 7 weeks or 5 months; any other mode keeps the
        // chart's own count.
        switch (mode) {
            case 0:
                statisticChartView.updateBarItemCount(11);
                break;
            case 1:
                statisticChartView.updateBarItemCount(7);
                break;
            case 2:
                statisticChartView.updateBarItemCount(5);
                break;
            default:
                break;
        }
        statisticChartView.attach();
    }

    private void initViews(View view) {
        statisticChartView = (StatisticChartView) view.findViewById(R.id.chart);
        statusInfoView = (TextView) view.findViewById(R.id.status_info);
        statusValueView = (TextView) view.findViewById(R.id.status_value);
    }

    private void refreshChart() {
        // Cancels pending loads, then posts the reset so it runs on the chart's UI thread after
        // onActivityCreated returns, reloading from index 0.
        dataLoader.cancel();
        statisticChartView.post(new Runnable() {

            @Override
            public void run() {
                statisticChartView.clearData();
                statisticChartView.loadStatisticData(0, true);
                statisticChartView.offsetTo(0);
            }
        });
    }

    /**
     * Called only from the first onDataLoaded; the animator is cancelled so it can be started
     * again over 300 ms, and its start turns bar drawing on and redraws the chart.
     */
    private void playRefreshAnimation() {
        Animator animator = statisticChartView.animRefresh();
        animator.cancel();
        if (!animator.isStarted()) {
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    statisticChartView.setNotDrawBars(false);
                    statisticChartView.refresh();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    class VO2maxDataLoader extends AsyncChartDataLoader {

        private boolean isFirstLoad = true;

        private ChartDataLoader.LoadCallback loadCallback = new ChartDataLoader.LoadCallback() {

            @Override
            public boolean hasData(int index) {
                if (index > 0) {
                    return false;
                }
                // The lowest valid index is the offset from startDay to endDay in the unit of the
                // current mode; an unknown mode leaves it at 0, so only index 0 has data.
                int longIndex = 0;
                switch (mode) {
                    case 0:
                        longIndex = startDay.offsetDay(endDay);
                        break;
                    case 1:
                        longIndex = startDay.offsetWeek(endDay);
                        break;
                    case 2:
                        longIndex = startDay.offsetMonth(endDay);
                        break;
                    default:
                        break;
                }
                if (index < longIndex) {
                    return false;
                }
                return true;
            }

            @Override
            public ChartDataLoader.ItemData loadData(int index, boolean top) {
                StatisticChartView.StatisticChartData data = newChartData();
                DateDay day;
                // These locals shadow the fragment's startDay field; endDay below is still the
                // field.
                DateDay startDay, stopDay;
                VO2maxDataItem item = null;
                switch (VO2maxChartFragment.this.mode) {
                    case 0:
                        day = endDay.add(index);
                        data.date = TimeUtil.formatDateForDayMode(getContext(), day);
                        item = FirstbeatData.requestVO2maxData(day.str());
                        break;
                    case 1:
                        day = endDay.addWeek(index);
                        // A week bucket is keyed by its first day, both for the label and for the
                        // weekly maximum query.
                        DateDay weekFirstDay = day.getWeekStartDay();
                        data.date = TimeUtil.formatDateForWeekMode(getContext(), weekFirstDay);
                        item = FirstbeatData.requestVO2maxWeekMonthMax(sportType, weekFirstDay.str(), true);
                        break;
                    case 2:
                        // A month bucket is the month of endDay shifted by index; the label spans
                        // its first to last day, and the query uses its first day.
                        stopDay = endDay.addMonth(index);
                        startDay = stopDay.getMonthStartDay();
                        stopDay = stopDay.getMonthEndDay();
                        String monthStr = TimeUtil.formatDateForMonthMode(getActivity(), startDay, stopDay);
                        if (monthStr != null) {
                            data.date = monthStr;
                        } else {
                            // Indexing with month - 1 maps month 3 to monthTitles[2].
                            final int month = startDay.month();

                            data.date = monthTitles[month - 1];
                        }
                        item = FirstbeatData.requestVO2maxWeekMonthMax(sportType, startDay.str(), false);
                        break;
                    default:
                        // An unknown mode gets an empty label and, with no item, a 0 bar.
                        endDay.add(index);
                        data.date = "";
                        break;
                }
                if (item != null) {
                    // Clamps the item itself to 0..105 before reading it, then the chosen value
                    // goes through NumberFormatter and is cast to int.
                    correctionVO2maxChartData(item);
                    if (sportType == 1) {
                        data.hrValue = (int) NumberFormatter.format(item.getVo2maxRun(), 0, new int[]{4});
                    } else if (sportType == 6) {
                        data.hrValue = (int) NumberFormatter.format(item.getVo2maxWalk(), 0, new int[]{4});
                    }
                } else {
                    data.hrValue = 0;
                }
                return data;
            }

            @Override
            public void onDataLoaded(ChartDataLoader.ItemData data, boolean needScroll) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    playRefreshAnimation();
                }
            }

            @Override
            public void onToItem(int index) {
                VO2maxDataItem item = null;
                int value;
                switch (VO2maxChartFragment.this.mode) {
                    case 0:
                        item = FirstbeatData.requestVO2maxData(endDay.add(index).str());
                        break;
                    case 1:
                        DateDay weekFirstDay = endDay.addWeek(index).getWeekStartDay();
                        item = FirstbeatData.requestVO2maxWeekMonthMax(sportType, weekFirstDay.str(), true);
                        break;
                    case 2:
                        DateDay stopDay = endDay.addMonth(index);
                        DateDay startDay = stopDay.getMonthStartDay();
                        item = FirstbeatData.requestVO2maxWeekMonthMax(sportType, startDay.str(), false);
                        break;
                    default:
                        break;
                }
                if (item != null) {
                    if (sportType == 1) {
                        value = (int) NumberFormatter.format(item.getVo2maxRun(), 0, new int[]{4});
                    } else if (sportType == 6) {
                        value = (int) NumberFormatter.format(item.getVo2maxWalk(), 0, new int[]{4});
                    } else {
                        value = 0;
                    }
                } else {
                    value = 0;
                }

                String[] statusArray = getResources().getStringArray(R.array.vo2_max_level_status);
                final int level = Vo2MaxLevels.levelOf(value);
                // Levels 1 to 7 index the status array from 0, so level 1 reads statusArray[0];
                // any other level, or a negative value, shows the empty-value text.
                if (level < 1 || level > 7 || value < 0){
                    statusInfoView.setText(com.normezo.watch.companion.R.string.empty_value);
                }else {
                    statusInfoView.setText(statusArray[level - 1]);
                }
                // A value of -1 is shown as the empty-value text instead of a number.
                if (value != -1) {
                    statusValueView.setText(String.valueOf(value));
                } else {
                    statusValueView.setText(com.normezo.watch.companion.R.string.empty_value);
                }
            }
        };

        public VO2maxDataLoader() {
            setLoadCallback(loadCallback);
        }
    }

    private StatisticChartView.StatisticChartData newChartData() {
        return new StatisticChartView.StatisticChartData();
    }

    /**
     * Clamps both values of the item to 0..105 by changing the item itself; a null item is
     * ignored. For example, a run value of 112.5 becomes 105, and -2 becomes 0.
     */
    public static void correctionVO2maxChartData(final VO2maxDataItem item) {
        if (item == null) {
            return;
        }
        if (item.getVo2maxRun() < 0.0F) {
            item.setVo2maxRun(0.0F);
        } else if (item.getVo2maxRun() > 105.0F) {
            item.setVo2maxRun(105.0F);
        }
        if (item.getVo2maxWalk() < 0.0F) {
            item.setVo2maxWalk(0.0F);
        } else if (item.getVo2maxWalk() > 105.0F) {
            item.setVo2maxWalk(105.0F);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, mode and sportType keep their field default of 0.
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode", 0);
            sportType = args.getInt("sport_type", 1);
        }
        monthTitles = getResources().getStringArray(com.normezo.watch.companion.R.array.month_titles);
        // The dates and month titles are set before initChart, because the loader callbacks read
        // them once the first load runs.
        startDay = DateDay.from(FirstbeatData.getVO2MaxStartDay(sportType));
        endDay = DateDay.from(FirstbeatData.getStopDay());
        // getView returns the layout inflated in onCreateView, which the fragment lifecycle calls
        // before this method.
        View view = getView();
        initViews(view);
        initChart();
        refreshChart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_vo2max_chart, container, false);
    }
}
