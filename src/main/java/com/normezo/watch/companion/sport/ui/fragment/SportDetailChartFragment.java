/*
 * Builds a vertical list of charts for one sport track, with one item per chart type that
 * SportChartHelper.getSupportChart reports for the track id, sport type and source.
 * onActivityCreated loads the SportSummary and the cached TrackData and wraps them in one shared
 * SportChartHelper. It then inflates each item into rootLayout, so initViews must already have set
 * that container. Each item gets its header texts from fillChartItemTexts and a
 * DynamicDetailChartView fed by an asynchronous loader; the loader's callback asks the helper for
 * the whole series and then shows either the chart actions or an empty-data tip. Tapping an item
 * opens the landscape chart activity for that chart type with the current unit setting.
 */
package com.normezo.watch.companion.sport.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.map.RunUtils;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.ui.SportDetailChartLandscapeActivity;
import com.normezo.watch.companion.sport.utils.SportChartHelper;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.NumUtil;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.chart.DynamicDetailChart;
import com.normezo.watch.dataflow.chart.DynamicDetailChartView;
import com.normezo.watch.dataflow.chart.base.BarChart;
import com.normezo.watch.dataflow.chart.data.AsyncChartDataLoader;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.List;

public class SportDetailChartFragment extends BaseSportDetailFragment {

    /**
     * Container found by initViews; every chart item is appended to it in the order returned by
     * getSupportChart.
     */
    private LinearLayout rootLayout;
    /**
     * Created in onActivityCreated from the fragment context and reused to inflate every item.
     */
    private LayoutInflater layoutInflater;
    /**
     * Holds the summary and track data used by both text filling and chart loading, so it must be
     * set before the first addChartItem call.
     */
    private SportChartHelper chartHelper;

    @Override
    protected int getLayout() {
        return R.layout.fragment_sport_chart;
    }

    @Override
    protected void initViews(View rootView) {
        // Must run before onActivityCreated adds items, because addChartItem calls addView on this
        // field.
        rootLayout = rootView.findViewById(R.id.root_view);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layoutInflater = LayoutInflater.from(getContext());
        // Summary and track data are looked up by the same id, source and type that the base
        // fragment holds, and are handed to the helper as returned.
        SportSummary summary = SportSummaryManager.getManager().get(mTrackId,mSportSource,mSportType);
        TrackData trackData = SportDataHelper.getCacheTrackData(mTrackId,mSportSource,mSportType);
        chartHelper = new SportChartHelper(getContext(),trackData,summary);
        // The order of this list fixes the on-screen order of the items.
        List<Integer> supportCharts = SportChartHelper.getSupportChart(mTrackId, mSportType,mSportSource);
        int length = supportCharts.size();
        // Only the first item (j == 0) hides its divider line, so a list of three types gives
        // GONE, VISIBLE, VISIBLE; an empty list adds no items at all.
        for (int j = 0; j < length; j++) {
            addChartItem(supportCharts.get(j), (j != 0));
        }
    }

    /**
     * Inflates one chart item for chartType, appends it to rootLayout, fills its header texts and
     * starts loading its series; showLine controls the divider at its top.
     */
    private void addChartItem(final int chartType, boolean showLine) {
        // Inflated with a null parent, so the item is attached only by the addView call below.
        View chartView = layoutInflater.inflate(R.layout.sport_chart_item, null);
        final View lineView = chartView.findViewById(R.id.line);
        final View fullScreenView = chartView.findViewById(R.id.full_screen);
        final View clickAreaView = chartView.findViewById(R.id.chart_click_area);
        final TextView tipsView = chartView.findViewById(R.id.tips);
        if (showLine) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
        // One listener serves both the full-screen icon and the click area, passing chartType and
        // the current mIsKM to the landscape activity.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SportDetailChartLandscapeActivity.show(getActivity(),mTrackId,mSportSource,mSportType,chartType,mIsKM);
            }
        };
        fullScreenView.setOnClickListener(clickListener);
        clickAreaView.setOnClickListener(clickListener);
        rootLayout.addView(chartView);

        fillChartItemTexts(chartView, chartType);

        final DynamicDetailChartView chart = chartView.findViewById(R.id.chart);
        // The attributes depend on chart type, sport type and unit; their tips string is reused as
        // the empty-data message in onDataLoaded.
        final DynamicDetailChart.SportChartAttr chartAttr = chartHelper.getSportChartAttr(chartType,mSportType,mIsKM);

        chart.initSportChart(chartAttr);
        ChartDataLoader dataLoader = new AsyncChartDataLoader();
        // The callback captures this item's final chart, tipsView, fullScreenView and
        // clickAreaView, so each item's loader updates only its own views.
        dataLoader.setLoadCallback(new DynamicDetailChartView.DynamicDetailChartLoadCallback() {
            @Override
            public boolean hasData(int index) {
                return true;
            }

            // The whole chart is loaded at once, regardless of the requested index
            public DynamicDetailChartView.DynamicDetailChartData loadChartData(int startIndex, boolean load) {
                return chartHelper.loadData(chartType, mSportType);
            }

            @Override
            public void onDataLoaded(ChartDataLoader.ItemData dynamicData, boolean append) {
                // Bars stay hidden from setup (setNotDrawBars(true) below) until data arrives,
                // then appear through an animated refresh.
                chart.setNotDrawBars(false);
                chart.animRefresh().start();
                // When every value is zero the tip replaces the chart actions: the full-screen
                // icon and click area become INVISIBLE, keeping their layout space, so the
                // landscape view cannot be opened for an empty chart.
                if (dynamicData.isAllZeroData) {
                    tipsView.setText(chartAttr.tips);
                    tipsView.setVisibility(View.VISIBLE);
                    fullScreenView.setVisibility(View.INVISIBLE);
                    clickAreaView.setVisibility(View.INVISIBLE);
                } else {
                    tipsView.setVisibility(View.GONE);
                    fullScreenView.setVisibility(View.VISIBLE);
                    clickAreaView.setVisibility(View.VISIBLE);
                }
            }

            // Touch callbacks do nothing; the chart is also made non-scrollable below.
            @Override
            public void onTouchNothing(float touchX, float touchY) {
            }

            @Override
            public void onTouchItem(int itemIndex, BarChart.BarItem barItem, int touchIndex, float touchX, float touchY) {
            }

            @Override
            public void onToItem(int itemIndex) {

            }

            @Override
            public void onTouchEnd() {

            }

            @Override
            public ChartDataLoader.ItemData loadData(int startIndex, boolean append) {
                return loadChartData(startIndex, append);
            }
        });
        // The setup order is: attach the loader, disable scrolling, hide bars, attach, clear any
        // old data, then request index 0, which drives the callback above.
        chart.setDataLoader(dataLoader);
        chart.setScrollable(false);
        chart.setNotDrawBars(true);
        chart.attach();
        chart.clearData();
        chart.loadDynamicData(0);
    }

    /**
     * Sets the title, the unit and two summary lines for chartType; a value that fails its check
     * shows a placeholder, and a chart type that no case matches leaves the views as inflated.
     */
    private void fillChartItemTexts(View chartView, int chartType) {

        SportSummary summary = chartHelper.getSummary();
        TrackData data = chartHelper.getTrackData();
        TextView titleView = chartView.findViewById(R.id.title);
        TextView unitView = chartView.findViewById(R.id.unit);
        TextView firstTitleView = chartView.findViewById(R.id.first_title);
        TextView secondTitleView = chartView.findViewById(R.id.second_title);
        // Placeholder shared by all cases except altitude, which uses a literal "--".
        String emptyString = getString(R.string.empty_value);
        switch (chartType) {
            case 2: {
                titleView.setText(R.string.chart_hr_title);

                unitView.setText("(" + getString(R.string.hr_unit_name) + ")");
                // Heart-rate figures come from TrackData, while most other cases read the
                // SportSummary.
                int ave = data.getAveHeartRate();
                int max = data.getMaxHeartRate();

                // Zero or a negative value counts as no reading, e.g. a max of 0 shows the
                // placeholder instead of "0".
                if (ave > 0) {
                    firstTitleView.setText(getString(R.string.average, String.valueOf(ave)));
                } else {
                    firstTitleView.setText(getString(R.string.average, emptyString));
                }
                if (max > 0) {
                    secondTitleView.setText(getString(R.string.highest, String.valueOf(max)));
                } else {
                    secondTitleView.setText(getString(R.string.highest, emptyString));
                }
                break;
            }
            case 0: {
                titleView.setText(R.string.chart_speed_title);
                String unit;
                // mIsKM picks only the unit label here; formatSpeed receives the inverse flag
                // !mIsKM as its imperial switch.
                if (mIsKM) {
                    unit = getString(R.string.speed_unit_name);
                } else {
                    unit = getString(R.string.speed_miles_unit_name);
                }
                unitView.setText("(" + unit + ")");

                float avg = summary.getAvgPace();
                float max = summary.getMaxPace();

                // Both values are checked with RunUtils.isValid, unlike the pace case, which
                // checks the maximum with isPaceValid.
                boolean validAvg = RunUtils.isValid(avg);
                boolean validMax = RunUtils.isValid(max);
                if (validAvg) {
                    firstTitleView.setText(getString(R.string.average, SportFormatUtils.formatSpeed(summary.getAvgPace(),!mIsKM)));
                } else {
                    firstTitleView.setText(getString(R.string.average, emptyString));
                }
                if (validMax) {
                    secondTitleView.setText(getString(R.string.top_speed, SportFormatUtils.formatSpeed(summary.getMaxPace(), !mIsKM)));
                } else {
                    secondTitleView.setText(getString(R.string.top_speed, emptyString));
                }
                break;
            }
            case 1: {
                titleView.setText(R.string.chart_pace_title);
                boolean isShowSwim = SportType.isShowSwim(mSportType);
                // isImperial starts true and is cleared for swim types and for metric units, so
                // only the non-swim, non-KM path formats pace as imperial.
                boolean isImperial = true;
                float avg = summary.getAvgPace();
                float max = summary.getMaxPace();
                if (isShowSwim) {
                    // swim
                    int unit = summary.getUnit();
                    boolean yardUnit = unit == 1;
                    // Swim values are divided by 10 with NumUtil.div; for summary unit 1 they are
                    // then scaled by 0.9144, e.g. a stored 1000 becomes 100 and then 91.44.
                    avg = NumUtil.div(avg,10f);
                    max = NumUtil.div(max,10f);
                    if (yardUnit) {
                        avg = avg * 0.9144f;
                        max = max * 0.9144f;

                        unitView.setText("(" + getString(R.string.pace_yard_unit_name) + ")");
                    } else {
                        unitView.setText("(" + getString(R.string.pace_swimming_unit_name) + ")");
                    }
                    // Swim pace is always formatted with isImperial false, whichever swim unit
                    // label is shown.
                    isImperial = false;
                } else {
                    if (mIsKM) {
                        unitView.setText("(" + getString(R.string.pace_unit_name) + ")");
                        isImperial = false;
                    } else {
                        unitView.setText("(" + getString(R.string.pace_miles_unit_name) + ")");
                    }
                }

                boolean validAvg = RunUtils.isValid(avg);
                // The average uses isValid and the maximum uses isPaceValid, so either line can
                // fall back to the placeholder on its own.
                boolean validMax = RunUtils.isPaceValid(max);
                if (validAvg) {
                    firstTitleView.setText(getString(R.string.average, SportFormatUtils.formatPace(avg, isImperial)));
                } else {
                    firstTitleView.setText(getString(R.string.average, emptyString));
                }
                if (validMax) {
                    secondTitleView.setText(getString(R.string.fastest, SportFormatUtils.formatPace(max, isImperial)));
                } else {
                    secondTitleView.setText(getString(R.string.fastest, emptyString));
                }
                break;
            }
            case 3: {
                titleView.setText(R.string.chart_altitude_title);
                String unitContent = getString(R.string.altitude_unit_name);
                if (!mIsKM) {
                    unitContent = getString(R.string.unit_ft);
                }
                unitView.setText("(" + unitContent + ")");

                // Integer altitudes from the summary; the validity check receives them multiplied
                // by 100, e.g. 35 becomes 3500.
                int max = summary.getMaxAltitude();
                int min = summary.getMinAltitude();

                if (RunUtils.isAltiValid(min*100)) {
                    // When mIsKM is false the shown value goes through UnitUtil.mToFt, to match
                    // the unit_ft label set above.
                    int showMin = mIsKM?min:UnitUtil.mToFt(min);
                    firstTitleView.setText(getString(R.string.lowest, String.valueOf(showMin)));
                } else {
                    firstTitleView.setText(getString(R.string.lowest, "--"));
                }

                if (RunUtils.isAltiValid(max*100)) {
                    int showMax = mIsKM?max:UnitUtil.mToFt(max);
                    secondTitleView.setText(getString(R.string.highest, String.valueOf(showMax)));
                } else {
                    secondTitleView.setText(getString(R.string.highest, "--"));
                }


                break;
            }
            case 7: {
                titleView.setText(R.string.chart_stride_title);
                unitView.setText("(" + getString(R.string.unit_cm) + ")");

                // The average stride comes from the summary but the maximum comes from TrackData;
                // both go through formatStride and show only when positive.
                int ave = summary.getAvgStrideLength();
                int max = data.getMaxStride();

                if (ave > 0) {
                    firstTitleView.setText(getString(R.string.average, SportFormatUtils.formatStride(ave)));
                } else {
                    firstTitleView.setText(getString(R.string.average, emptyString));
                }
                if (max > 0) {
                    secondTitleView.setText(getString(R.string.max, SportFormatUtils.formatStride(max)));
                } else {
                    secondTitleView.setText(getString(R.string.max, emptyString));
                }
                break;
            }
            case 5: {
                titleView.setText(R.string.chart_step_frequency_title);
                unitView.setText("(" + getString(R.string.hr_unit_name) + ")");
                int ave = summary.getAvgFrequency();
                int max = summary.getMaxFrequency();
                if (ave > 0) {
                    firstTitleView.setText(getString(R.string.average, String.valueOf(ave)));
                } else {
                    firstTitleView.setText(getString(R.string.average, emptyString));
                }
                if (max > 0) {
                    secondTitleView.setText(getString(R.string.fastest, String.valueOf(max)));
                } else {
                    secondTitleView.setText(getString(R.string.fastest, emptyString));
                }
                break;
            }
            case 6: {
                titleView.setText(R.string.running_swim_thrash_speed_desc);
                unitView.setText("(" + getString(R.string.hr_unit_name) + ")");
                // The summary's stroke rates are multiplied by 60 and rounded, e.g. 0.52 gives
                // 31.2 and shows 31; a value that rounds to 0 shows the placeholder.
                int ave = Math.round(summary.getSwimAvgStrokeSpeed() * 60);
                int max = Math.round(summary.getSwimMaxStrokeSpeed() * 60);
                if (ave > 0) {
                    firstTitleView.setText(getString(R.string.average, String.valueOf(ave)));
                } else {
                    firstTitleView.setText(getString(R.string.average, emptyString));
                }
                if (max > 0) {
                    secondTitleView.setText(getString(R.string.fastest, String.valueOf(max)));
                } else {
                    secondTitleView.setText(getString(R.string.fastest, emptyString));
                }
                break;
            }
            case 4: {
                titleView.setText(R.string.cadence_text);
                unitView.setText("(" + getString(R.string.cadence_unit) + ")");
                int ave = summary.getAvgCadence();
                int max = summary.getMaxCadence();

                if (ave > 0) {
                    firstTitleView.setText(getString(R.string.average, String.valueOf(ave)));
                } else {
                    firstTitleView.setText(getString(R.string.average, emptyString));
                }
                if (max > 0) {
                    secondTitleView.setText(getString(R.string.fastest, String.valueOf(max)));
                } else {
                    secondTitleView.setText(getString(R.string.fastest, emptyString));
                }
                break;
            }
            case 8: {
                // This type has no average or extreme: the unit text is cleared and both summary
                // lines are made INVISIBLE, so the header keeps its height.
                titleView.setText(R.string.body_state_title_short);
                unitView.setText("");
                firstTitleView.setVisibility(View.INVISIBLE);
                secondTitleView.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }
}
