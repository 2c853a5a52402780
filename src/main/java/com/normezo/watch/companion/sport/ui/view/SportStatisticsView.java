package com.normezo.watch.companion.sport.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.utils.SportFormatUtils;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.model.sport.bean.SportStatistics;

import java.math.BigDecimal;

/**
 * The all-time totals of the sport history for one sport type (0 all types): distance (strokes for
 * tennis), calories, time and the number of records.
 */
public class SportStatisticsView extends LinearLayout {
    private TextView disText;
    private TextView disUnitText;
    private TextView calText;
    private TextView timeText;
    private TextView countText;

    public SportStatisticsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Builds the view for the sport type: types without mileage have no distance row. */
    public void initLayout(int sportType) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_sport_statistics, this, true);
        disText = (TextView) findViewById(R.id.stat_dis);
        disUnitText = (TextView) findViewById(R.id.stat_dis_unit);
        calText = (TextView) findViewById(R.id.stat_cal);
        timeText = (TextView) findViewById(R.id.stat_time);
        countText = (TextView) findViewById(R.id.stat_count);
        findViewById(R.id.llyt_statistic_dis).setVisibility(SportType.isShowMileage(sportType) || sportType == 11
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the totals: the distance (metres) in km or miles with two decimals (type 11 as the
     * downhill mileage, type 17 as the stroke count), calories rounded half up, the time and the
     * count.
     */
    public void setStat(SportStatistics stat, int sportType, boolean isDistanceKm) {
        double dis = stat.getDis() / 1000.0;
        int unit = R.string.run_distance_km;
        if (!isDistanceKm) {
            dis = UnitUtil.kmToMi(dis);
            unit = R.string.run_distance_mile;
        }
        if (sportType == 11) {
            unit = isDistanceKm ? R.string.running_downhill_total_mileage_km : R.string.running_downhill_total_mileage_mile;
        }
        if (sportType == 17) {
            unit = R.string.tennis_strokes_unit;
            disText.setText(SportFormatUtils.format((int) stat.getDis()));
        } else {
            disText.setText(NumberFormatter.formatDouble2String(dis, 2));
        }
        disUnitText.setText(unit);
        calText.setText(String.valueOf(new BigDecimal(stat.getCalorie()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
        timeText.setText(TimeUtil.getFormatDurationTime(stat.getRuntime()));
        countText.setText(String.valueOf(stat.getCount()));
    }
}
