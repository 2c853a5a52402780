/*
 * Shows one sport track's chart full screen. show() packs the track id, source, sport type, chart
 * type and unit flag into an Intent, and onCreate reads them back. onCreate then fetches the
 * summary and cached track data and builds a SportChartHelper, which supplies chart attributes and
 * data. initViews wires a DynamicDetailChartView to an async loader whose callback loads the main
 * series and, while the user touches a bar, writes a formatted readout into infoText. Tapping the
 * second-chart control opens a MenuFragment of other supported chart types; picking one sets
 * secondChartType, overlays that series and refreshes the title.
 */
package com.normezo.watch.companion.sport.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.ui.fragment.MenuFragment;
import com.normezo.watch.companion.sport.utils.SportChartHelper;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.chart.DynamicDetailChart;
import com.normezo.watch.dataflow.chart.DynamicDetailChartView;
import com.normezo.watch.dataflow.chart.base.BarChart;
import com.normezo.watch.dataflow.chart.data.AsyncChartDataLoader;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;
import com.normezo.watch.dataflow.chart.util.ChartUtil;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏的图表界面
 */
public class SportDetailChartLandscapeActivity extends FragmentActivity
		implements MenuFragment.MenuClickListener {

	protected String mSportSource;
	protected int mSportType;
	private long trackId;
	private int chartType;
	/**
	 * -1 means no overlay chart has been picked; onTouchItem and updateTitle both test for it, and
	 * only onClickMenu changes it.
	 */
	private int secondChartType = -1;

	/**
	 * When false, speed, pace and altitude readouts are converted to miles or feet instead of
	 * kilometres or metres.
	 */
	private boolean useMetric;

	private ActionbarLayout actionbar;
	private TextView infoText;
	private View secondChartContainer;
	private DynamicDetailChartView chartView;
	private SportChartHelper chartHelper;

	private MenuFragment menuFragment;

	/**
	 * The extra keys here must match the ones onCreate reads; flag becomes useMetric.
	 */
	public static void show(Context context, long trackid, String source, int sportType, int chartType, boolean flag) {
		Intent intent = new Intent(context, SportDetailChartLandscapeActivity.class);
		intent.putExtra("trackid", trackid);
		intent.putExtra("source", source);
		intent.putExtra("sport_type", sportType);
		intent.putExtra("chart_type", chartType);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_horizon_chart);
		DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

		Intent intent = getIntent();
		if (intent != null) {
			// With a missing extra the defaults are track -1, chart type 0 (speed), sport type 1
			// and metric units; with no intent at all the fields keep Java's zero, null and false
			// values.
			trackId = intent.getLongExtra("trackid", -1L);
			chartType = intent.getIntExtra("chart_type", 0);
			mSportType = intent.getIntExtra("sport_type", 1);
			mSportSource = intent.getStringExtra("source");
			useMetric = intent.getBooleanExtra("flag", true);
		}

		// The helper must exist before initViews, because initViews asks it for the main chart's
		// attributes.
		SportSummary summary = SportSummaryManager.getManager().get(trackId, mSportSource, mSportType);
		TrackData trackData = SportDataHelper.getCacheTrackData(trackId, mSportSource, mSportType);
		chartHelper = new SportChartHelper(getApplicationContext(), trackData, summary);

		initViews();
	}


	/**
	 * Builds the touch readout for one chart value. For the main chart it starts with the bar's
	 * scope as a duration; for the second chart that prefix is skipped because onTouchItem has
	 * already written the time. Types without a case here, such as 4, yield an empty string.
	 */
	private String formatChartValue(BarChart.BarItem bar, float value, boolean isSecondChart) {
		StringBuffer buffer = new StringBuffer();
		int chartType = isSecondChart ? secondChartType : this.chartType;

		switch (chartType) {
			case 0:
				if (!isSecondChart) {
					buffer.append(TimeUtil.getFormatDurationTime(bar.scope));
				}
				buffer.append(" " + getString(R.string
						.speed_title_short));
				buffer.append(" ");
				if (useMetric) {
					buffer.append(" " + NumberFormatter.formatFloat2String(value, 2));
					buffer.append(" " + getString(R.string.speed_unit_name));
				} else {
					buffer.append(" " + NumberFormatter.formatFloat2String(UnitUtil.kmToMi(value), 2));
					buffer.append(" " + getString(R.string.speed_miles_unit_name));
				}

				break;
			case 6:
				if (!isSecondChart) {
					buffer.append(TimeUtil.getFormatDurationTime(bar.scope));
				}
				buffer.append(" " + getString(R.string.running_swim_thrash_speed_desc));
				buffer.append(" " + (int) value);
				buffer.append(" " + getString(R.string.hr_unit_name));
				break;
			case 5:
				if (!isSecondChart) {
					buffer.append(TimeUtil.getFormatDurationTime(bar.scope));
				}

				buffer.append(" " + getString(R.string.step_frequency_title_short));
				buffer.append(" " + (int) value);
				buffer.append(" " + getString(R.string.hr_unit_name));
				break;
			case 7:
				if (!isSecondChart) {
					buffer.append(TimeUtil.getFormatDurationTime(bar.scope));
				}
				buffer.append(" " + getString(R.string.stride_title_short));
				buffer.append(" " + (int) value);
				buffer.append(" " + getString(R.string.unit_cm));
				break;
			case 1:
				if (!isSecondChart) {
					buffer.append(TimeUtil.getFormatDurationTime(bar.scope));
				}
				buffer.append(" " + getString(R.string.pace_title_short));
				DynamicDetailChart.SportChartAttr attr = isSecondChart ? chartView.getSecondSportChartAttr() : chartView.getSportChartAttr();
				// Pace is plotted mirrored inside the attribute's min/max range, so this maps it
				// back: with max 600, min 200 and plotted value 500, the pace is 600 - 500 + 200 =
				// 300.
				long finalValue = (long) (attr.maxSportValue - value + attr.minSportValue);
				//游泳时单位可能是码，按码换算后显示
				if (SportType.isShowSwim(mSportType)) {
					SportSummary sportSummary = SportSummaryManager.getManager().get(trackId, mSportSource, mSportType);
					// A swim summary with unit 1 is scaled by 0.9144, turning 120 into 109.
					if (sportSummary != null && sportSummary.getUnit() == 1) {
						finalValue = (long) (finalValue * 0.9144f);
					}
				} else {
					if (!useMetric) {
						// Dividing by miles-per-kilometre gives the time per mile, so 300 becomes
						// 482.
						finalValue = (long) (finalValue / 0.6213712f);
					}
				}
				buffer.append(" " + SportFormatUtils.formatTimeInSportForm(finalValue));
				break;
			case 3:
				if (!isSecondChart) {
					buffer.append(TimeUtil.getFormatDurationTime(bar.scope));
				}
				buffer.append(" " + getString(R.string.altitude_title_short));
				if (useMetric) {
					buffer.append(" " + Math.round(value));
					buffer.append(" " + getString(R.string.altitude_unit_name));
				} else {
					buffer.append(" " + Math.round(UnitUtil.mToFt(value)));
					buffer.append(" " + getString(R.string.unit_ft));
				}
				break;
			case 2:
				if (!isSecondChart) {
					buffer.append(TimeUtil.getFormatDurationTime(bar.scope));
				}
				buffer.append(" " + getString(R.string.hr_title_short));
				buffer.append(" " + (int) value);
				buffer.append(" " + getString(R.string.hr_unit_name));
				break;
			case 8:
				// Reads bar.sportValue rather than the value argument, so this case needs a
				// non-null bar. The menu never offers type 8 as a second chart, so here it is
				// always the main chart.
				buffer.append(bar.scope/60 + " " + getString(R.string.unit_kilometer));
				buffer.append(" " + getString(R.string.body_state_title_short));
				buffer.append(" " + (int) bar.sportValue);
				String info[] = getResources().getStringArray(R.array.body_stats_info);
				// The body-state region returned by ChartUtil indexes the body_stats_info string
				// array.
				buffer.append(" " + info[ChartUtil.getBodyStateRegion((int) bar.sportValue)]);
				break;
			default:
				break;
		}

		return buffer.toString();

	}

	/**
	 * The loader calls back here. loadData ignores the index and always returns the whole main
	 * series, and hasData reports data for every index.
	 */
	private DynamicDetailChartView.DynamicDetailChartLoadCallback chartLoadCallback = new DynamicDetailChartView.DynamicDetailChartLoadCallback() {
		@Override
		public ChartDataLoader.ItemData loadData(int index, boolean isNewLoaderData) {
			return chartHelper.loadData(chartType, mSportType);
		}

		@Override
		public boolean hasData(int index) {
			return true;
		}

		@Override
		public void onDataLoaded(ChartDataLoader.ItemData itemData, boolean isNewLoaderData) {
			// Bars are switched off in initViews until this first load arrives, then shown with
			// the refresh animation.
			chartView.setNotDrawBars(false);
			chartView.animRefresh().start();
		}

		/**
		 * 短按事件
		 */
		@Override
		public void onTouchItem(int barIndex, BarChart.BarItem barItem, int index, float chartValue, float secondChartValue) {
			infoText.setVisibility(View.VISIBLE);
			StringBuffer buffer = new StringBuffer();
			if (barItem != null) {
				buffer.append(formatChartValue(barItem, barItem.sportValue, false));
			}
			// The second value is skipped when it equals the sentinel -2.1474836E9f or when no
			// second chart has been chosen. Without a bar, the touched index is formatted as the
			// time prefix instead.
			if (secondChartValue != -2.1474836E9f && secondChartType != -1) {
				if (barItem == null) {
					buffer.append(TimeUtil.getFormatDurationTime(index));
				}
				buffer.append(" " + formatChartValue(barItem, secondChartValue, true));
			}
			infoText.setText(buffer.toString());
		}

		@Override
		public void onTouchNothing(float downX, float downY) {

		}

		@Override
		public void onToItem(int index) {

		}

		@Override
		public void onTouchEnd() {
			// INVISIBLE rather than GONE keeps the text's layout space, so the chart does not
			// shift between touches.
			infoText.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Maps a chart type to its short title; any type without a case keeps the speed title.
	 */
	private String getChartTitle(int chartType) {
		int titleRes = R.string.speed_title_short;
		switch (chartType) {
			case 3:
				titleRes = R.string.altitude_title_short;
				break;
			case 1:
				titleRes = R.string.pace_title_short;
				break;
			case 2:
				titleRes = R.string.hr_title_short;
				break;
			case 5:
				titleRes = R.string.step_frequency_title_short;
				break;
			case 6:
				titleRes = R.string.running_swim_thrash_speed_desc;
				break;
			case 0:
				titleRes = R.string.speed_title_short;
				break;
			case 7:
				titleRes = R.string.stride_title_short;
				break;
			case 4:
				titleRes = R.string.cadence_text_title_short;
				break;
			case 8:
				titleRes = R.string.body_state_title_short;
				break;
		}

		return getString(titleRes);

	}

	private void initViews() {
		infoText = (TextView) findViewById(R.id.info);
		chartView = (DynamicDetailChartView) findViewById(R.id.chart);
		actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
		updateTitle();

		actionbar.setBackArrowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		secondChartContainer = findViewById(R.id.second_chart);
		secondChartContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});

		List<Integer> charts = SportChartHelper.getSupportChart(trackId, mSportType, mSportSource);
		//没有足够的图标切换，就隐藏掉切换图表功能，或者是主表是身体状态也没办法切换图表
		if ( charts.size() < 2 || chartType == 8) {
			secondChartContainer.setVisibility(View.GONE);
		}

		DynamicDetailChart.SportChartAttr attr = chartHelper.getSportChartAttr(chartType, mSportType, useMetric);
		// Set before initSportChart so the view reserves room for an overlay that may be chosen
		// later.
		attr.supportSecondChart = true;

		ChartDataLoader defaultChartDataLoader = new AsyncChartDataLoader();
		defaultChartDataLoader.setLoadCallback(chartLoadCallback);
		chartView.initSportChart(attr);
		// An empty attribute stands in until updateSecondChart supplies the real one.
		chartView.setSecondSportChartAttr(new DynamicDetailChart.SportChartAttr());
		chartView.setDataLoader(defaultChartDataLoader);
		chartView.setScrollable(true);
		chartView.setDisallowParentInterceptTouchEvent(false);
		chartView.setNotDrawBars(true);
		chartView.attach();

		// Cancelling pending loads and clearing old data before loading index 0 ensures the first
		// loadData/onDataLoaded pass fills the freshly attached chart.
		chartView.getDataLoader().cancel();
		chartView.clearData();
		chartView.loadDynamicData(0);

	}

	/**
	 * The menu is built only on first use, listing every supported type except the current main
	 * chart and body state. Later taps reuse that list, and the isAdded check keeps the dialog
	 * from being shown twice.
	 */
	private void showMenu() {
		if (menuFragment == null) {
			menuFragment = new MenuFragment();
			List<MenuFragment.MenuInfo> menuInfos = new ArrayList<>();
			List<Integer> supportCharts = SportChartHelper.getSupportChart(trackId, mSportType, mSportSource);
			int size = supportCharts.size();
			for (int i = 0; i < size; i++) {
				int itemChartType = supportCharts.get(i);
				//当前的图表和身体状态图表不显示
				if (itemChartType == chartType || itemChartType == 8) {
					continue;
				}
				menuInfos.add(new MenuFragment.MenuInfo(itemChartType, SportChartHelper.getChartNameResID(itemChartType)));
			}
			menuFragment.setMenuInfoList(menuInfos);
			menuFragment.setMenuClickListener(this);
		}
		if (!menuFragment.isAdded()) {
			menuFragment.show(getSupportFragmentManager(), "Menu");
		}
	}

	private void updateSecondChart() {
		// The raw series is converted for the given sport type, and the attributes are then
		// replaced and the view invalidated so the overlay redraws at once.
		DynamicDetailChart.SportChartAttr sportChartAttr = chartHelper.getSportChartAttr(secondChartType, mSportType, useMetric);
		chartView.setSecondSportChartData(chartHelper.convert(chartHelper.getSportChartData(secondChartType), secondChartType, mSportType));
		chartView.setSecondSportChartAttr(sportChartAttr);
		chartView.invalidate();
		updateTitle();
	}

	/**
	 * The title becomes "main + second" once a second chart is chosen; if the second title is
	 * empty, the existing title is left unchanged.
	 */
	private void updateTitle() {
		String secondTitle = "";
		if (secondChartType > -1) {
			secondTitle = getChartTitle(secondChartType);
			if (!TextUtils.isEmpty(secondTitle)) {
				actionbar.setTitleText(getChartTitle(chartType) + " + " + secondTitle);
			}
		} else {
			actionbar.setTitleText(getChartTitle(chartType));
		}
	}


	@Override
	public void onClickMenu(int chartType) {
		secondChartType = chartType;
		updateSecondChart();
		menuFragment.dismissAllowingStateLoss();
	}
}
