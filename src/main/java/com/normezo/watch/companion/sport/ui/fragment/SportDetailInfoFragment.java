/*
 * Builds the summary screen for one recorded workout. Once the activity is created, it loads the
 * summary record and the cached track data for the fragment's track id, source and sport type. It
 * then fills the header (title, total, moving and pause times, and the TE value) and picks one of
 * four card sequences by sport type. Each sequence calls add* builders, which read the shared
 * sportSummary and trackData fields, skip themselves when the type or data calls for it, and
 * append a card to infoViewArea, so call order is display order. Chart-capable cards open the
 * landscape chart activity with a chart type code, and the two entry cards launch an external app
 * by intent action, with a store-page fallback.
 */
package com.normezo.watch.companion.sport.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.passport.AccountManager;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.map.RunUtils;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.ui.SportDetailChartLandscapeActivity;
import com.normezo.watch.companion.sport.ui.view.SportInfoAreaView;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.ui.view.HeartrateProgressItem;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.companion.util.NumUtil;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.chart.CirclePieChartView;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.ArrayList;
import java.util.List;

public class SportDetailInfoFragment extends BaseSportDetailFragment {
    /**
     * Header and TE views, looked up once in initViews; the TE ones are changed only when a TE
     * value is shown.
     */
    private TextView sportTitle;
    /**
     * Container that every card builder appends to, so the order of builder calls is the order on
     * screen.
     */
    private LinearLayout infoViewArea;
    private TextView watermarkDate;
    private TextView deviceName;
    private TextView teValue;
    private TextView teInfo;
    private TextView teSecondInfo;
    private TextView teTitle;
    private ImageView teExplainIcon;
    /**
     * Created in onActivityCreated and used by the heart-rate-zone and slope builders to inflate
     * layouts without a parent, which are then added to infoViewArea explicitly.
     */
    private LayoutInflater inflater;

    /**
     * Loaded in onActivityCreated before the header or any builder runs; the header and every
     * builder read it directly, so the load must come first.
     */
    private SportSummary sportSummary;
    /**
     * Cached track data that may be null; only the heart-rate and heart-rate-zone builders read
     * it, and both skip their card when it is null.
     */
    private TrackData trackData;

    @Override
    protected int getLayout() {
        return R.layout.fragment_sport_detail;
    }

    /**
     * Looks up the header and TE views that later binders write to; the three duration views are
     * instead found in bindSummaryHeader through getView().
     */
    @Override
    protected void initViews(View view) {
        sportTitle = (TextView) view.findViewById(R.id.sport_title);
        infoViewArea = (LinearLayout) view.findViewById(R.id.info_view_area);
        watermarkDate = (TextView) view.findViewById(R.id.watermark_date);
        deviceName = (TextView) view.findViewById(R.id.device_name);
        teValue = (TextView) view.findViewById(R.id.te_value);
        teInfo = (TextView) view.findViewById(R.id.te_info);
        teSecondInfo = (TextView) view.findViewById(R.id.te_second_info);
        teTitle = (TextView) view.findViewById(R.id.te_title);
        teExplainIcon = (ImageView) view.findViewById(R.id.te_explain_icon);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = LayoutInflater.from(getContext());
        // Both data sources must be loaded before bindSummaryHeader and the layout builders below,
        // which all read these fields.
        sportSummary = SportSummaryManager.getManager().get(mTrackId, mSportSource, mSportType);
        trackData = SportDataHelper.getCacheTrackData(mTrackId, mSportSource, mSportType);
        bindSummaryHeader();
        // Sport types 11, 18 and 17 each get a dedicated card sequence; every other type uses the
        // default sequence, whose builders filter themselves through SportType checks.
        switch (mSportType) {
            case 11:
                populateMountainLayout();
                break;
            case 18:
                populateSoccerLayout();
                break;
            case 17:
                populateTennisLayout();
                break;
            default:
                populateDefaultLayout();
                break;
        }

    }

    /**
     * Sequence for type 11: downhill card (which carries calories), pace/speed, heart rate without
     * calories, zones, the altitude card in its downhill variant, then the footer.
     */
    private void populateMountainLayout() {
        addDownhillInfo();
        addPaceAndSpeedInfo();
        addHeartRateInfo(false);
        addHeartRateZoneInfo();
        addAltitudeInfo();
        bindDeviceAndDate();
    }

    /**
     * Sequence for type 17: stroke counts, then heart rate with calories folded in, since no other
     * card in this sequence shows calories, then zones, the external-app entry and the footer.
     */
    private void populateTennisLayout() {
        addTennisStrokeInfo();
        addHeartRateInfo(true);
        addHeartRateZoneInfo();
        addZeppTennisEntry();
        bindDeviceAndDate();
    }

    /**
     * Sequence for type 18: the speed card already carries calories, so heart rate is added
     * without them.
     */
    private void populateSoccerLayout() {
        addSpeedInfo();
        addHeartRateInfo(false);
        addHeartRateZoneInfo();
        addZeppSoccerEntry();
        bindDeviceAndDate();
    }

    /**
     * Tries every generic card; most builders here return early when SportType says the current
     * type does not show them, so the resulting set of cards varies by type, while the distance
     * card is always added.
     */
    private void populateDefaultLayout() {
        addDistanceInfo();
        addPaceAndSpeedInfo();
        addHeartRateInfo(false);
        addHeartRateZoneInfo();
        addStrideInfo();
        addSwimInfo();
        addAltitudeInfo();
        addSlopeInfo();
        addCadenceInfo();
        bindDeviceAndDate();
    }

    /**
     * Fills the footer with the device name resolved from the source and a date formatted from
     * trackid multiplied by 1000, the same trackid that bindSummaryHeader treats as the start
     * time.
     */
    private void bindDeviceAndDate() {
        deviceName.setText(getDeviceName(mSportSource));
        watermarkDate.setText(SportFormatUtils.formatDate(getContext(), sportSummary.getTrackid() * 1000L));
    }

    private void bindSummaryHeader() {
        sportTitle.setText(getSportTitle(sportSummary.getSportMode()));

        // getView() is non-null here because this runs from onActivityCreated, after the
        // fragment's view has been created.
        final View view = getView();
        TextView totalTime = (TextView) view.findViewById(R.id.total_time);
        TextView moveTime = (TextView) view.findViewById(R.id.move_time);
        TextView pauseTime = (TextView) view.findViewById(R.id.pause_time);
        long total;
        long move;
        // trackid serves as the start time, so total = endtime - trackid and pause is whatever
        // part of total is not runtime. Example: trackid 1000, endtime 4600 and runtime 3000 give
        // total 3600, move 3000 and pause 600.
        total = sportSummary.getEndtime() - sportSummary.getTrackid();
        move = sportSummary.getRuntime();
        totalTime.setText(TimeUtil.getFormatDurationTime(total));
        moveTime.setText(TimeUtil.getFormatDurationTime(move));
        pauseTime.setText(TimeUtil.getFormatDurationTime(total - move));
        int value = sportSummary.getTeValue();
        // A value below 0 means no TE value; for types SportType excludes, the TE views also keep
        // their layout-default state.
        if (value > -1 && SportType.isShowTE(mSportType)) {
            int focusColor = SportType.getFocusColor(mSportType);
            teValue.setTextColor(focusColor);
            teInfo.setTextColor(focusColor);

            // The stored value is ten times the displayed one, and the integer part picks the
            // array row: 35 gives index 3 and text "3.5", while 40 gives index 4 and "4.0".
            int index = value / 10;
            float teValue1 = (value + 0f) / 10;
            String[] supplementArr = getResources().getStringArray(R.array.te_info);
            String[] teInfoArr = getResources().getStringArray(R.array.te_supplement);
            // Zero is written as "0" rather than "0.0".
            if (teValue1 == 0) {
                teValue.setText("0");
            } else {
                teValue.setText(String.valueOf(teValue1));
            }
            teValue.setVisibility(View.VISIBLE);

            // When index reaches supplementArr's length, neither info line is touched. Otherwise
            // an empty first entry hides teInfo, and an empty second entry leaves teSecondInfo in
            // whatever state it already had.
            if (index < supplementArr.length) {
                if (!TextUtils.isEmpty(supplementArr[index])) {
                    teInfo.setText(supplementArr[index]);
                    teInfo.setVisibility(View.VISIBLE);
                } else {
                    teInfo.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(teInfoArr[index])) {
                    teSecondInfo.setText(teInfoArr[index]);
                    teSecondInfo.setVisibility(View.VISIBLE);
                }
            }
            // The title is shown and the explain icon hidden only on this path, where a TE value
            // is displayed.
            teTitle.setVisibility(View.VISIBLE);
            teExplainIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 距离info
     */
    private void addDistanceInfo() {
        boolean isSwimming = SportType.isShowSwim(mSportType);
        boolean isShowMileage = SportType.isShowMileage(mSportType);

        SportInfoAreaView paceAreaView = new SportInfoAreaView(getContext());

        // The title names distance only when mileage is shown, joined to the energy label by the
        // short "and" mark; otherwise it is just the energy label.
        StringBuffer title = new StringBuffer();
        if (isShowMileage) {
            if (isSwimming) {
                title.append(getString(R.string.unit_distance));
            } else {
                title.append(getString(R.string.distance_title_short));
            }
            title.append(getString(R.string.and_mark_short));
        }
        title.append(getString(R.string.running_energy_desc));

        paceAreaView.setTitle(title.toString());
        paceAreaView.showChartIcon(false);
        List<SportInfoAreaView.DataItem> dataItems = new ArrayList<>();
        if (isShowMileage) {
            // Swim distance follows the record's own unit field (0 shows meters, any other value
            // yards) rather than mIsKM, which only decides km or miles for the other types.
            if (isSwimming) {
                if (sportSummary.getUnit() == 0) {
                    dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.run_distance_m),
                            SportFormatUtils.format(sportSummary.getDis())));
                } else {
                    dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.run_distance_yard),
                            SportFormatUtils.formatDistanceWithYard(sportSummary.getDis())));
                }
            } else {
                if (mIsKM) {
                    dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.run_distance_km),
                            SportFormatUtils.formatDistance(sportSummary.getDis())));
                } else {
                    dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.run_distance_mile),
                            SportFormatUtils.formatDistance(sportSummary.getDis(), true)));
                }
            }
        }
        // Calories are added in every case, so the card holds at least one row even when mileage
        // is hidden.
        dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.run_total_cal),
                SportFormatUtils.format(sportSummary.getCal())));
        paceAreaView.setDataList(dataItems);
        infoViewArea.addView(paceAreaView);

    }

    /**
     * Maps a swim style code to its label resource: codes 1, 2, 3, 4 and 6 have labels, and any
     * other code, 5 included, falls back to the empty-value string.
     */
    public static int getSwimmingStyleResID(int activityStyle) {
        int swimType = R.string.empty_value;
        switch (activityStyle) {
            case 3:
                swimType = R.string.swim_style_backstroke;
                break;
            case 1:
                swimType = R.string.swim_style_breaststroke;
                break;
            case 6:
                swimType = R.string.swim_style_butterfly;
                break;
            case 2:
                swimType = R.string.swim_style_crawl;
                break;
            case 4:
                swimType = R.string.swim_style_medley;
        }
        return swimType;
    }

    /**
     * 下坡info
     */
    private void addDownhillInfo() {
        // Builds a card with the number of downhill runs, the accumulated descending distance in
        // km or miles per mIsKM, and calories; it has no chart icon.
        final StringBuffer title = new StringBuffer();

        title.append(getString(R.string.running_downhill_title));
        title.append(getString(R.string.and_mark_short));
        title.append(getString(R.string.running_energy_desc));

        SportInfoAreaView downhill = new SportInfoAreaView(getContext());
        downhill.setTitle(title.toString());
        downhill.showChartIcon(false);
        List<SportInfoAreaView.DataItem> dataItems = new ArrayList<>();
        dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_downhill_number),
                SportFormatUtils.format(sportSummary.getDownhillNumber())));
        if (mIsKM) {
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_downhill_accumulated_mileage_km),
                    SportFormatUtils.formatDistance(sportSummary.getClimbDisDescend())));
        } else {
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_downhill_accumulated_mileage_mile),
                    SportFormatUtils.formatDistance(sportSummary.getClimbDisDescend(), true)));
        }
        dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.run_total_cal),
                SportFormatUtils.format(sportSummary.getCal())));
        downhill.setDataList(dataItems);

        infoViewArea.addView(downhill);
    }

    /**
     * 心率info and卡路里
     */
    private void addHeartRateInfo(boolean isShowCal) {
        // Both checks are needed because the average comes from the summary but the maximum comes
        // from trackData.
        if (!SportType.isShowHR(mSportType)) {
            return;
        }

        if (trackData == null) {
            return;
        }

        StringBuffer title = new StringBuffer();
        title.append(getString(R.string.hr_title_short));
        SportInfoAreaView hrView = new SportInfoAreaView(getContext());
        List<SportInfoAreaView.DataItem> dataList = new ArrayList<>();
        dataList.add(new SportInfoAreaView.DataItem(getString(R.string.running_detail_avg_hr_desc),
                SportFormatUtils.formatHR(sportSummary.getAvgHr())));
        dataList.add(new SportInfoAreaView.DataItem(getString(R.string.running_detail_max_hr_desc),
                SportFormatUtils.formatHR(trackData.getMaxHeartRate())));
        // isShowCal adds calories both as a row and to the title, for sequences that have no other
        // calorie card.
        if (isShowCal) {
            dataList.add(new SportInfoAreaView.DataItem(getString(R.string.run_total_cal),
                    SportFormatUtils.format(sportSummary.getCal())));
            title.append(getString(R.string.and_mark_short));
            title.append(getString(R.string.running_energy_desc));
        }
        hrView.setTitle(title.toString());
        hrView.setDataList(dataList);
        // Tapping the chart icon opens the landscape chart activity with chart type 2 for this
        // track.
        hrView.setShowChartListener(new SportInfoAreaView.ShowChartListener() {
            @Override
            public void showChart() {
                SportDetailChartLandscapeActivity.show(getContext(), mTrackId, mSportSource, mSportType,
                        2, mIsKM);
            }
        });

        infoViewArea.addView(hrView);
    }

    /**
     * 网球击球次数
     */
    private void addTennisStrokeInfo() {
        // Builds a switchable card whose first row set holds raw stroke counts and whose second
        // holds percentages of all strokes.
        SportInfoAreaView strikeView = new SportInfoAreaView(getContext());
        strikeView.setTitle(getString(R.string.tennis_number_strokes));
        strikeView.setSecondTitle(getString(R.string.tennis_percent_strokes));
        strikeView.showChartIcon(false);
        strikeView.enableSwitch();

        int forehand = sportSummary.getTennisForeHand();
        int backhand = sportSummary.getTennisBackHand();
        int serve = sportSummary.getTennisServe();
        List<SportInfoAreaView.DataItem> dataItems = new ArrayList<>();
        dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.tennis_forehand),
                SportFormatUtils.format(forehand)));
        dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.tennis_backhand),
                SportFormatUtils.format(backhand)));
        dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.tennis_serve),
                SportFormatUtils.format(serve)));
        strikeView.setDataList(dataItems);

        // The percentages are built to sum to 100: forehand is truncated, backhand takes its share
        // of what is left, and serve gets the remainder. Example: 1, 1, 1 gives f = 33, b = 67 *
        // 0.5 truncated to 33, and s = 34. 50, 30, 20 gives 50, 30, 20, and with no strokes all
        // three stay 0.
        int c = forehand + backhand + serve;
        int f = 0, b = 0, s = 0;
        if (c > 0) {
            f = forehand * 100 / c;
            // The clamps keep each percentage at 0 or above whatever the counts are.
            if (f < 0) {
                f = 0;
            }

            int c1 = backhand + serve;
            if (c1 > 0) {
                b = (int) ((100 - f) * (backhand / (float) c1));
            }
            if (b < 0) {
                b = 0;
            }

            s = 100 - f - b;
            if (s < 0) {
                s = 0;
            }
        }

        List<SportInfoAreaView.DataItem> dataItemList = new ArrayList<>();
        dataItemList.add(new SportInfoAreaView.DataItem(getString(R.string.tennis_forehand),
                SportFormatUtils.format(f, "%")));
        dataItemList.add(new SportInfoAreaView.DataItem(getString(R.string.tennis_backhand),
                SportFormatUtils.format(b, "%")));
        dataItemList.add(new SportInfoAreaView.DataItem(getString(R.string.tennis_serve),
                SportFormatUtils.format(s, "%")));
        strikeView.setSecondDataList(dataItemList);

        infoViewArea.addView(strikeView);
    }

    /**
     * 游泳info
     */
    private void addSwimInfo() {
        // For swim types, adds three cards in turn: laps and style, stroke count and distance per
        // stroke, and stroke rates with SWOLF.
        if (!SportType.isShowSwim(mSportType)) {
            return;
        }

        // Type 15, or 15 offset by 1000, drops the laps row and the turn part of the title.
        boolean v2SportType = mSportType == 15 || mSportType - 1000 == 15;

        StringBuffer swimTitle = new StringBuffer();
        if (!v2SportType) {
            swimTitle.append(getString(R.string.running_swim_turn_desc));
            swimTitle.append(getString(R.string.and_mark_short));
        }
        swimTitle.append(getString(R.string.running_swim_style_desc));
        SportInfoAreaView swimInfoView = new SportInfoAreaView(getContext());
        swimInfoView.setTitle(swimTitle.toString());
        swimInfoView.showChartIcon(false);
        List<SportInfoAreaView.DataItem> swimDataItems = new ArrayList<>();
        if (!v2SportType) {
            swimDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_swim_total_laps_desc),
                    SportFormatUtils.format(sportSummary.getSwimTurns())));
        }

        // Style code 4, which getSwimmingStyleResID maps to the medley label, uses the plain style
        // row title; every other code uses the "master" style row title.
        if (sportSummary.getSwimStyle() == 4) {
            swimDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_swim_style_desc),
                    getString(getSwimmingStyleResID(sportSummary.getSwimStyle())), true));
        } else {
            swimDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_swim_style_master_desc),
                    getString(getSwimmingStyleResID(sportSummary.getSwimStyle())), true));
        }
        swimInfoView.setDataList(swimDataItems);

        infoViewArea.addView(swimInfoView);

        SportInfoAreaView swimThrashInfoView = new SportInfoAreaView(getContext());
        swimThrashInfoView.setTitle(getString(R.string.running_swim_thrash_desc));
        swimThrashInfoView.showChartIcon(false);

        // Here only unit 1 switches distance per stroke to yards.
        boolean isDisYard = sportSummary.getUnit() == 1;
        List<SportInfoAreaView.DataItem> swimThrashDataItems = new ArrayList<>();
        swimThrashDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.run_total_times),
                SportFormatUtils.format(sportSummary.getSwimStrokes())));
        float distancePerStroke = sportSummary.getSwimDistancePerStroke();
        int distanceTitleRes = R.string.running_swim_thrash_distance_desc;
        if (isDisYard) {
            // 0.9144 is meters per yard, so dividing converts the value: 1.8 becomes about 1.9685,
            // which is shown as "1.97".
            distancePerStroke = distancePerStroke / 0.9144f;
            distanceTitleRes = R.string.running_swim_thrash_distance_yard_desc;
        }
        String distancePerStrokeText;
        // A zero or negative distance per stroke shows the empty placeholder instead of a number.
        if (distancePerStroke <= 0) {
            distancePerStrokeText = getString(R.string.empty_value);
        } else {
            distancePerStrokeText = NumberFormatter.formatFloat2String(distancePerStroke, 2);
        }
        swimThrashDataItems.add(new SportInfoAreaView.DataItem(getString(distanceTitleRes),
                distancePerStrokeText));

        swimThrashInfoView.setDataList(swimThrashDataItems);

        infoViewArea.addView(swimThrashInfoView);

        StringBuffer swimmingThrashSpeed = new StringBuffer();
        swimmingThrashSpeed.append(getString(R.string.running_swim_thrash_speed_desc));
        swimmingThrashSpeed.append(getString(R.string.and_mark_short));
        swimmingThrashSpeed.append(getString(R.string.running_swim_thrash_efficiency_desc));

        SportInfoAreaView swimSpeedInfoView = new SportInfoAreaView(getContext());

        swimSpeedInfoView.showChartIcon(false);
        swimSpeedInfoView.setTitle(swimmingThrashSpeed.toString());

        // Stroke speeds are multiplied by 60 and rounded to an int, so 0.47 becomes 28.2 and is
        // shown as 28.
        int avg = Math.round(sportSummary.getSwimAvgStrokeSpeed() * 60);
        int best = Math.round(sportSummary.getSwimMaxStrokeSpeed() * 60);

        List<SportInfoAreaView.DataItem> swimThrashSpeedDataItems = new ArrayList<>();

        swimThrashSpeedDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_swim_avg_thrash_speed_desc),
                SportFormatUtils.format(avg)));
        swimThrashSpeedDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_swim_best_thrash_speed_desc),
                SportFormatUtils.format(best)));
        swimThrashSpeedDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_swim_swoif_thrash_speed_desc),
                SportFormatUtils.format(sportSummary.getSwimSWOLF())));
        swimSpeedInfoView.setDataList(swimThrashSpeedDataItems);

        infoViewArea.addView(swimSpeedInfoView);
    }

    /**
     * 机智足球入口
     */
    private void addZeppSoccerEntry() {
        // Inflating with a root attaches the layout to infoViewArea and returns infoViewArea
        // itself, so the lookups below search the whole area and find the first view with each id.
        View soccerview = LayoutInflater.from(getContext()).inflate(R.layout.sport_detail_zepp_info, infoViewArea);
        TextView soccertextView = (TextView) soccerview.findViewById(R.id.zepp_info);
        ImageView soccerzeppsoccerimage = (ImageView) soccerview.findViewById(R.id.zepp_icon);
        soccertextView.setText(R.string.zepp_soccer_title);
        soccerzeppsoccerimage.setImageResource(R.drawable.ic_zepp_soccer);
        // Only the text view gets the click listener; the icon does not.
        soccertextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external app is started through a custom intent action in a new task, with
                // the current account uid passed as the user_id extra.
                final String zeppSoccerUri = "com.zepp.soccer.action.start_soccer";
                Intent intent = new Intent(zeppSoccerUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                AccountManager accountManager = AccountManager.getDefault(getContext());
                intent.putExtra("user_id",  accountManager.getCurrentUid());

                try {

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (AppUtil.isAppExists(getContext(), "com.zepp.soccer")) {
                        Toast.makeText(getContext(), R.string.zepp_soccer_upgrade_tips,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.zepp_soccer_not_install, Toast.LENGTH_SHORT).show();
                    }

                    openZeppPlay(getContext(), mSportType);
                }
            }
        });
    }

    /**
     * 机智网球入口
     */
    private void addZeppTennisEntry() {
        // Follows the same flow as the soccer entry builder, using the tennis action, package,
        // strings and icon; openZeppPlay picks the tennis store page because this sequence runs
        // only for type 17.
        View tennisview = LayoutInflater.from(getContext()).inflate(R.layout.sport_detail_zepp_info, infoViewArea);
        TextView tennistextView = (TextView) tennisview.findViewById(R.id.zepp_info);
        ImageView tennisimage = (ImageView) tennisview.findViewById(R.id.zepp_icon);
        tennistextView.setText(R.string.zepp_tennis_title);
        tennisimage.setImageResource(R.drawable.ic_zepp_tennis);
        tennistextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final String zeppTennisUri = "com.zepp.zepp_tennis.action.start_tennis";
                Intent intent = new Intent(zeppTennisUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                AccountManager accountManager = AccountManager.getDefault(getContext());
                intent.putExtra("user_id",  accountManager.getCurrentUid());

                try {

                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    if (AppUtil.isAppExists(getContext(), "com.zepp.zepp_tennis")) {
                        Toast.makeText(getContext(), R.string.zepp_tennis_upgrade_tips,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.zepp_tennis_not_install, Toast.LENGTH_SHORT).show();
                    }
                    openZeppPlay(getContext(), mSportType);
                }
            }
        });
    }

    /**
     * 足球训练info
     */
    private void addSpeedInfo() {
        // Builds a speed card with calories; both speeds are formatted from the summary's pace
        // fields, in km or mile form per mIsKM, and the chart icon opens chart type 0.
        SportInfoAreaView soccerspeedAreaView = new SportInfoAreaView(getContext());
        soccerspeedAreaView.showChartIcon(true);
        StringBuffer soccerspeedTitle = new StringBuffer();
        soccerspeedTitle.append(getString(R.string.speed_title_short));
        soccerspeedTitle.append(getString(R.string.and_mark_short));
        soccerspeedTitle.append(getString(R.string.running_energy_desc));
        soccerspeedAreaView.setTitle(soccerspeedTitle.toString());
        List<SportInfoAreaView.DataItem> soccerspeedItems = new ArrayList<>();
        if (mIsKM) {
            soccerspeedItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_avg_speed_short_desc),
                    SportFormatUtils.formatSpeed(sportSummary.getAvgPace())));
            soccerspeedItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_best_speed_short_desc),
                    SportFormatUtils.formatSpeed(sportSummary.getMaxPace())));
        } else {
            soccerspeedItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_avg_speed_short_desc_miles),
                    SportFormatUtils.formatSpeed(sportSummary.getAvgPace(), true)));
            soccerspeedItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_best_speed_short_desc_miles),
                    SportFormatUtils.formatSpeed(sportSummary.getMaxPace(), true)));
        }

        soccerspeedItems.add(new SportInfoAreaView.DataItem(getString(R.string.run_total_cal),
                SportFormatUtils.format(sportSummary.getCal())));
        soccerspeedAreaView.setDataList(soccerspeedItems);
        soccerspeedAreaView.setShowChartListener(new SportInfoAreaView.ShowChartListener() {
            @Override
            public void showChart() {
                SportDetailChartLandscapeActivity.show(getContext(), mTrackId, mSportSource, mSportType,
                        0, mIsKM);
            }
        });


        infoViewArea.addView(soccerspeedAreaView);
    }

    /**
     * 配速and速度info
     */
    private void addPaceAndSpeedInfo() {
        // One card serves pace, speed or both. With both, pace fills the first row set and speed
        // the switchable second set; with speed only, speed takes the first set. The card is added
        // only if at least one kind is shown.
        final boolean showPace = SportType.isShowPace(mSportType);
        final boolean showSpeed = SportType.isShowSpeed(mSportType);

        final SportInfoAreaView paceAreaView = new SportInfoAreaView(getContext());
        if (showPace) {
            paceAreaView.setTitle(getString(R.string.pace_title_short));

            List<SportInfoAreaView.DataItem> dataItems = new ArrayList<>();
            boolean isMileUnit = !mIsKM;

            String distanceUnit = mIsKM ? getString(R.string.pace_unit_name) : getString(R.string.pace_miles_unit_name);
            float avgPace = sportSummary.getAvgPace();
            float maxPace = sportSummary.getMaxPace();

            // Swim pace is divided by 10 first and always uses non-mile formatting; its label
            // follows the record's unit, with 1 giving the yard label and anything else the
            // swimming label.
            if (SportType.isShowSwim(mSportType)) {
                avgPace = NumUtil.div(avgPace, 10f);
                maxPace = NumUtil.div(maxPace, 10f);

                isMileUnit = false;

                boolean unitSwitchYard = sportSummary.getUnit() == 1;
                if (unitSwitchYard) {
                    distanceUnit = getString(R.string.pace_yard_unit_name);
                    // Multiplying by 0.9144 rescales the pace to the yard label chosen above.
                    avgPace = avgPace * 0.9144f;
                    maxPace = maxPace * 0.9144f;
                } else {
                    distanceUnit = getString(R.string.pace_swimming_unit_name);
                }
            }

            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_avg_pace_short_desc, distanceUnit),
                    SportFormatUtils.formatPace(avgPace, isMileUnit)));
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_best_pace_short_desc, distanceUnit),
                    SportFormatUtils.formatPace(maxPace, isMileUnit)));
            paceAreaView.setDataList(dataItems);
            paceAreaView.showFirstRowView(true);
        }
        if (showSpeed) {
            List<SportInfoAreaView.DataItem> dataItemList = new ArrayList<>();
            if (mIsKM) {
                // Speed rows are formatted from the same avg/max pace fields as the pace rows,
                // with formatSpeed doing the conversion.
                dataItemList.add(new SportInfoAreaView.DataItem(getString(R.string.running_avg_speed_short_desc),
                        SportFormatUtils.formatSpeed(sportSummary.getAvgPace())));
                dataItemList.add(new SportInfoAreaView.DataItem(getString(R.string.running_best_speed_short_desc),
                        SportFormatUtils.formatSpeed(sportSummary.getMaxPace())));
            } else {
                dataItemList.add(new SportInfoAreaView.DataItem(getString(R.string.running_avg_speed_short_desc_miles),
                        SportFormatUtils.formatSpeed(sportSummary.getAvgPace(), true)));
                dataItemList.add(new SportInfoAreaView.DataItem(getString(R.string.running_best_speed_short_desc_miles),
                        SportFormatUtils.formatSpeed(sportSummary.getMaxPace(), true)));
            }
            if (showPace) {
                paceAreaView.setSecondTitle(getString(R.string.speed_title_short));
                paceAreaView.setSecondDataList(dataItemList);
                // The second row set is hidden and the switch enabled only in the combined case,
                // where speed sits behind the switch.
                paceAreaView.showSecondRowView(false);
                paceAreaView.enableSwitch();
            } else {
                paceAreaView.setTitle(getString(R.string.speed_title_short));
                paceAreaView.setDataList(dataItemList);
                paceAreaView.showFirstRowView(true);
            }
        }
        paceAreaView.setShowChartListener(new SportInfoAreaView.ShowChartListener() {
            @Override
            public void showChart() {
                // 1 = pace chart, 0 = speed chart
                int chartType;
                // With both kinds, the switch position picks the chart: selected index 0 (pace)
                // opens type 1 and any other index opens 0. With a single kind, pace opens 1 and
                // speed-only opens 0.
                if (showPace && showSpeed) {
                    chartType = paceAreaView.getSelectedIndex() == 0 ? 1 : 0;
                } else {
                    chartType = (showPace || !showSpeed) ? 1 : 0;
                }
                SportDetailChartLandscapeActivity.show(getContext(), mTrackId, mSportSource, mSportType,
                        chartType, mIsKM);
            }
        });

        if (showPace || showSpeed) {
            infoViewArea.addView(paceAreaView);
        }
    }

    /**
     * 海拔info
     */
    private void addAltitudeInfo() {
        // Builds an altitude card with max, min and average in meters or feet, plus a second row
        // set. For type 11 that set holds descent figures; for other types it holds climb, rise
        // and fall totals.
        if (!SportType.isShowAltitude(mSportType)) {
            return;
        }
        String unit = getString(R.string.unit_meter_short);
        if (!mIsKM) {
            unit = getString(R.string.unit_ft);
        }

        final boolean showDownhill = mSportType == 11;
        SportInfoAreaView altitudeAreaView = new SportInfoAreaView(getContext());
        StringBuffer altitudeTitle = new StringBuffer();
        altitudeTitle.append(getString(R.string.altitude_title_short));
        if (showDownhill) {
            altitudeTitle.append(getString(R.string.and_mark_short));
            altitudeTitle.append(getString(R.string.running_downhill_elevation_loss));
        }
        altitudeAreaView.setTitle(altitudeTitle.toString());

        List<SportInfoAreaView.DataItem> dataItems = new ArrayList<>();
        int maxAlti = sportSummary.getMaxAltitude();
        int minAlti = sportSummary.getMinAltitude();
        // The average is the midpoint of max and min, taken from the meter values before any feet
        // conversion: max 120 and min 35 give 78.
        int avgAlti = Math.round((maxAlti + minAlti) / 2f);
        // Each value is multiplied by 100 before RunUtils.isAltiValid, and an invalid value shows
        // "--" in place of the number.
        if (RunUtils.isAltiValid(maxAlti * 100)) {
            if (!mIsKM) {
                maxAlti = UnitUtil.mToFt(maxAlti);
            }
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_max_altitude_desc, unit), String.valueOf(maxAlti)));
        } else {
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_max_altitude_desc, unit), "--"));
        }
        if (RunUtils.isAltiValid(minAlti * 100)) {
            if (!mIsKM) {
                minAlti = UnitUtil.mToFt(minAlti);
            }
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_min_altitude_desc, unit), String.valueOf(minAlti)));
        } else {
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_min_altitude_desc, unit), "--"));
        }
        if (RunUtils.isAltiValid(avgAlti * 100)) {
            if (!mIsKM) {
                // In feet mode the average is recomputed from the raw values at 3.28084 feet per
                // meter: (120 + 35) * 3.28084 / 2 = 254.27, shown as 254. Validity was still
                // checked on the meter average.
                avgAlti = Math.round(3.28084f * (sportSummary.getMaxAltitude() + sportSummary.getMinAltitude()) / 2);
            }
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_avg_altitude_desc, unit), String.valueOf(avgAlti)));
        } else {
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_avg_altitude_desc, unit), "--"));
        }
        altitudeAreaView.setDataList(dataItems);

        List<SportInfoAreaView.DataItem> secondDataItems = new ArrayList<>();
        // Type 11 shows the largest single descent and the total descent; other types show climb
        // distance, total rise and total fall. Each of these values goes through mToFt when mIsKM
        // is false.
        if (showDownhill) {
            int downHillValue = sportSummary.getMaxDownhillFallMileage();
            int altitudeDownValue = sportSummary.getAltitudeDescend();
            if (!mIsKM) {
                downHillValue = UnitUtil.mToFt(downHillValue);
                altitudeDownValue = UnitUtil.mToFt(altitudeDownValue);
            }
            secondDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_downhill_max_elevation_loss, unit),
                    SportFormatUtils.format(downHillValue)));
            secondDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_downhill_total_elevation_loss, unit),
                    SportFormatUtils.format(altitudeDownValue)));
        } else {
            int climbDisAscend = sportSummary.getClimbDisAscend();
            int altitudeAscend = sportSummary.getAltitudeAscend();
            int altitudeDescend = sportSummary.getAltitudeDescend();
            if (!mIsKM) {
                climbDisAscend = UnitUtil.mToFt(climbDisAscend);
                altitudeAscend = UnitUtil.mToFt(altitudeAscend);
                altitudeDescend = UnitUtil.mToFt(altitudeDescend);
            }
            secondDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_total_climb_desc, unit),
                    SportFormatUtils.format(climbDisAscend)));
            secondDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_total_rise_unit, unit),
                    SportFormatUtils.format(altitudeAscend)));
            secondDataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_total_down_unit, unit),
                    SportFormatUtils.format(altitudeDescend)));
        }

        altitudeAreaView.setSecondDataList(secondDataItems);

        altitudeAreaView.showFirstRowView(true);
        altitudeAreaView.showSecondRowView(true);
        // Tapping the chart icon opens the landscape chart activity with chart type 3.
        altitudeAreaView.setShowChartListener(new SportInfoAreaView.ShowChartListener() {
            @Override
            public void showChart() {
                SportDetailChartLandscapeActivity.show(getContext(), mTrackId, mSportSource, mSportType,
                        3, mIsKM);
            }
        });

        infoViewArea.addView(altitudeAreaView);
    }

    /**
     * 心率区间info
     */
    private void addHeartRateZoneInfo() {
        if (!SportType.isShowHR(mSportType)) {
            return;
        }

        // The card is skipped when heart rate is hidden for the type, when track data is missing,
        // or when both heart lists are empty; below, it is also skipped unless the progress list
        // holds exactly five values.
        if (trackData == null || (trackData.getHeart1List().isEmpty() && trackData.getHeartList().isEmpty())) {
            return;
        }

        // Inflated without a parent and added to infoViewArea only at the end, after every check
        // has passed.
        View hrRangeView = inflater.inflate(R.layout.sport_detail_hr_info, null);

        List<Float> arr = trackData.getHeartProgressList();
        if (arr.isEmpty() || arr.size() != 5) {
            return;
        }
        HeartrateProgressItem piv1 = (HeartrateProgressItem) hrRangeView.findViewById(R.id.piv_high_strength);
        HeartrateProgressItem piv2 = (HeartrateProgressItem) hrRangeView.findViewById(R.id.piv_aerobic);
        HeartrateProgressItem piv3 = (HeartrateProgressItem) hrRangeView.findViewById(R.id.piv_burning_fat);
        HeartrateProgressItem piv4 = (HeartrateProgressItem) hrRangeView.findViewById(R.id.piv_non_movement);
        HeartrateProgressItem piv5 = (HeartrateProgressItem) hrRangeView.findViewById(R.id.piv_sleep);


        float d1 = arr.get(0), d2 = arr.get(1), d3 = arr.get(2), d4 = arr.get(3), d5 = arr.get(4);


        float sum = d1 + d2 + d3 + d4 + d5;

        // A zero sum is replaced by 1, which makes the first four rates 0 and leaves all 100 for
        // the fifth, instead of dividing by zero.
        sum = sum == 0 ? 1 : sum;
        // The first four rates are truncated and the fifth takes the remainder, clamped at 0, so
        // the five add up to 100. Example: 10, 20, 30, 25, 15 give those same rates, while 1, 1,
        // 1, 0, 0 give 33, 33, 33, 0 and a remainder of 1 in the fifth.
        int rate1 = (int) (d1 * 100f / sum);
        int rate2 = (int) (d2 * 100f / sum);
        int rate3 = (int) (d3 * 100f / sum);
        int rate4 = (int) (d4 * 100f / sum);
        int rate5 = 100 - rate1 - rate2 - rate3 - rate4;

        rate5 = rate5 < 0 ? 0 : rate5;

        piv1.setProgress(rate1);
        piv2.setProgress(rate2);
        piv3.setProgress(rate3);
        piv4.setProgress(rate4);
        piv5.setProgress(rate5);

        long data = sportSummary.getRuntime();

        // Zone times split runtime by the integer rates, and the fifth again takes the remainder
        // so the times add up to runtime. Example: runtime 600 with rates 10, 20, 30, 25, 15 gives
        // 60, 120, 180, 150 and 90.
        long time1 = rate1 * data / 100;
        long time2 = rate2 * data / 100;
        long time3 = rate3 * data / 100;
        long time4 = rate4 * data / 100;
        long time5 = data - time1 - time2 - time3 - time4;

        piv1.setTimeText(TimeUtil.getFormatDurationTime(time1));
        piv2.setTimeText(TimeUtil.getFormatDurationTime(time2));
        piv3.setTimeText(TimeUtil.getFormatDurationTime(time3));
        piv4.setTimeText(TimeUtil.getFormatDurationTime(time4));
        piv5.setTimeText(TimeUtil.getFormatDurationTime(time5));

        infoViewArea.addView(hrRangeView);
    }


    /**
     * 踏频信息
     */
    private void addCadenceInfo() {
        // The card is shown only when the sport type allows cadence and both the average and the
        // maximum are positive.
        if (!SportType.isShowCadence(mSportType)) return;

        int avgCadence = sportSummary.getAvgCadence();
        int maxCadence = sportSummary.getMaxCadence();

        if (avgCadence <= 0 || maxCadence <= 0) {
            return;
        }

        SportInfoAreaView cadenceInfoView = new SportInfoAreaView(getContext());
        cadenceInfoView.setTitle(getString(R.string.cadence_text));
        cadenceInfoView.showChartIcon(false);
        List<SportInfoAreaView.DataItem> dataList = new ArrayList<>();
        dataList.add(new SportInfoAreaView.DataItem(getString(R.string.avg_cadence_text), SportFormatUtils.format(avgCadence)));
        dataList.add(new SportInfoAreaView.DataItem(getString(R.string.max_cadence_text), SportFormatUtils.format(maxCadence)));
        cadenceInfoView.setDataList(dataList);

        infoViewArea.addView(cadenceInfoView);
    }

    /**
     * 步频and步幅
     */
    private void addStrideInfo() {
        if (!SportType.isShowStride(mSportType)) {
            return;
        }

        // Type 8, or 8 offset by 1000, shows step frequency only, without the stride row or the
        // stride part of the title.
        boolean v2SportType = mSportType == 8 || mSportType - 1000 == 8;

        SportInfoAreaView strideView = new SportInfoAreaView(getContext());

        if (v2SportType) {
            strideView.setTitle(getString(R.string.step_frequency_title_short));
        } else {
            StringBuilder title = new StringBuilder();
            title.append(getString(R.string.step_frequency_title_short));
            title.append(getString(R.string.and_mark_short));
            title.append(getString(R.string.stride_title_short));
            strideView.setTitle(title.toString());
        }

        strideView.showChartIcon(true);
        List<SportInfoAreaView.DataItem> dataItems = new ArrayList<>();

        int avgFrequency = sportSummary.getAvgFrequency();
        int maxFrequency = sportSummary.getMaxFrequency();

        // A totalStep of -1 forces both frequencies to 0 before formatting.
        if (sportSummary.getTotalStep() == -1) {
            avgFrequency = 0;
            maxFrequency = 0;
        }

        dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_avg_step_frequency_desc), SportFormatUtils.format(avgFrequency)));
        dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_max_step_frequency_desc), SportFormatUtils.format(maxFrequency)));
        if (!v2SportType) {
            dataItems.add(new SportInfoAreaView.DataItem(getString(R.string.running_avg_stride_desc), SportFormatUtils.formatStride(sportSummary.getAvgStrideLength())));
        }
        strideView.setDataList(dataItems);

        // Tapping the chart icon opens the landscape chart activity with chart type 5.
        strideView.setShowChartListener(new SportInfoAreaView.ShowChartListener() {
            @Override
            public void showChart() {
                SportDetailChartLandscapeActivity.show(getContext(), mTrackId, mSportSource, mSportType,
                        5, mIsKM);
            }
        });

        infoViewArea.addView(strideView);
    }

    /**
     * 坡度info
     */
    private void addSlopeInfo() {
        if (!SportType.isShowSlope(mSportType)) return;

        View gradientSlopeView = inflater.inflate(R.layout.sport_detail_gradient_info, null);
        // The card is attached before it is filled; its layout holds an empty placeholder and a
        // chart area, and exactly one of the two is made visible below.
        infoViewArea.addView(gradientSlopeView);
        View nullInfoAreaView = gradientSlopeView.findViewById(R.id.empty_area);
        View gradientChartView = gradientSlopeView.findViewById(R.id.slope_chart_area);
        CirclePieChartView chart = (CirclePieChartView) gradientSlopeView.findViewById(R.id.slope_chart);

        int ascendSecond = sportSummary.getClimbDisAscendTime();
        int descendSecond = sportSummary.getClimbDisDescendTime();
        int totalSecond = sportSummary.getRuntime();
        // -1 marks missing climb or descent time; then, or with no run time, the empty placeholder
        // is shown instead of the chart.
        if (ascendSecond == -1 || descendSecond == -1 || totalSecond == 0) {
            nullInfoAreaView.setVisibility(View.VISIBLE);
            gradientChartView.setVisibility(View.GONE);
        } else {
            nullInfoAreaView.setVisibility(View.GONE);
            gradientChartView.setVisibility(View.VISIBLE);
            TextView upTimeView = (TextView) gradientSlopeView.findViewById(R.id.up_time);
            TextView downTimeView = (TextView) gradientSlopeView.findViewById(R.id.down_time);
            TextView flatTimeView = (TextView) gradientSlopeView.findViewById(R.id.flat_time);
            TextView upPercentView = (TextView) gradientSlopeView.findViewById(R.id.up_percent);
            TextView downPercentView = (TextView) gradientSlopeView.findViewById(R.id.down_percent);
            TextView flatPercentView = (TextView) gradientSlopeView.findViewById(R.id.flat_percent);

            // Percentages are integer shares of runtime. Any nonzero time that truncates to 0% is
            // raised to 1%, and flat takes the rest. Example: ascend 30, descend 600 and total
            // 3600 give 0 raised to 1, then 16, and flat 83, with a flat time of 3600 - 630 =
            // 2970.
            int ascendPercent = ascendSecond * 100 / totalSecond;
            int descendPercent = descendSecond * 100 / totalSecond;
            if (ascendPercent == 0 && ascendSecond > 0) {
                ascendPercent = 1;
            }
            if (descendPercent == 0 && descendSecond > 0) {
                descendPercent = 1;
            }
            int flatPercent = 100 - ascendPercent - descendPercent;

            upTimeView.setText(TimeUtil.getFormatDurationTime(ascendSecond));
            downTimeView.setText(TimeUtil.getFormatDurationTime(descendSecond));
            int flatTime = totalSecond - ascendSecond - descendSecond;
            flatTimeView.setText(TimeUtil.getFormatDurationTime(flatTime));

            upPercentView.setText(ascendPercent + "%");
            downPercentView.setText(descendPercent + "%");
            flatPercentView.setText(flatPercent + "%");

            // Slices are added in the order up, flat, down, each with its color from resources.
            List<CirclePieChartView.PieChartData> dataList = new ArrayList<>();
            dataList.add(new CirclePieChartView.PieChartData(ascendPercent, ContextCompat.getColor(getContext(), R.color.slope_pie_chart_up)));
            dataList.add(new CirclePieChartView.PieChartData(flatPercent, ContextCompat.getColor(getContext(), R.color.slope_pie_chart_flat)));
            dataList.add(new CirclePieChartView.PieChartData(descendPercent, ContextCompat.getColor(getContext(), R.color.slope_pie_chart_down)));
            chart.setData(dataList);
        }
    }

    /**
     * Opens the store listing for the tennis app when sportType is 17 and for the soccer app
     * otherwise. If no activity resolves the store URI, it retries with a web page and silently
     * drops a failure there. The context argument is used only for the package manager; both
     * launches go through the fragment's startActivity.
     */
    public void openZeppPlay(Context context, int sportType) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String googleUrl;
        String webUrl;
        if (sportType == 17) {
            googleUrl = "market://details?id=com.zepp.zepp_tennis";
            webUrl = "http://www.sportsapp.example/tennis/";
        } else {
            googleUrl = "market://details?id=com.zepp.soccer";
            webUrl = "http://www.sportsapp.example/soccer/";
        }

        intent.setData(Uri.parse(googleUrl));
        // Resolving first means the store launch is attempted only when a handler exists; the web
        // fallback instead relies on catching ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            intent.setData(Uri.parse(webUrl));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
