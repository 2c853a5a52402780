/*
 * Builds the settings and point lists for per-workout detail charts from one TrackData and one
 * SportSummary. Callers first use the static getSupportChart to get the chart type codes (0 to 8)
 * that apply to a sport type. For each code, getSportChartAttr gives the axis range, tick values,
 * labels, units, colours and average value, and loadData or convert turns the list from
 * getSportChartData into chart points. The same integer code picks the branch in
 * getChartNameResID, getSportChartAttr and getSportChartData, so a new chart type needs a matching
 * case in each. The context, track data and summary are set once in the constructor and read by
 * every builder.
 */
package com.normezo.watch.companion.sport.utils;

import android.content.Context;
import android.content.res.Resources;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.map.RunUtils;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.chart.DynamicDetailChart;
import com.normezo.watch.dataflow.chart.DynamicDetailChartView;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one workout's data and derives chart settings from it. The instance methods read the three
 * fields; the static methods only look at sport type codes and the summary store.
 */
public class SportChartHelper {

    /**
     * Per-point series plus min/max per metric; the builders size their Y axes from these
     * extremes.
     */
    private TrackData trackData;

    /**
     * Workout totals and averages, used for runtime (X axis end), distance and the average line
     * values.
     */
    private SportSummary summary;

    /**
     * Used only to resolve string and string-array resources for labels, units and no-data tips.
     */
    private Context context;

    /**
     * No argument is checked here, so a null context, track data or summary only fails later, when
     * a builder or loader reads it.
     */
    public SportChartHelper(Context context, TrackData trackData, SportSummary summary) {
        this.context = context;
        this.trackData = trackData;
        this.summary = summary;
    }

    /**
     * Body-state chart: fixed Y ticks from -20 to 20 and an X axis in whole kilometres, rounded up
     * from the summary distance.
     */
    private DynamicDetailChart.SportChartAttr getBodyStateChartAttr() {
        DynamicDetailChart.SportChartAttr sportChartAttr = new DynamicDetailChart.SportChartAttr();
        int maxBodyState = trackData.getMaxBodyState();
        int minBodyState = trackData.getMinBodyState();
        int distanceMeter = summary.getDis();
        int distanceKM;
        // Rounds the distance up to whole kilometres: 5000 m gives 5, while 5300 m gives 5 + 1 =
        // 6.
        if (distanceMeter % 1000 == 0) {
            distanceKM = distanceMeter / 1000;
        } else {
            distanceKM = distanceMeter / 1000 + 1;
        }

        // Seven X ticks span 0 to distanceKM in six equal steps; for 6 km the step is 1.0, giving
        // 0, 1, 2, 3, 4, 5, 6.
        int numberCount = 7;
        float recordDis = distanceKM;
        float step = recordDis / (numberCount - 1);
        // These Y ticks are uneven: the spacing is 10 at the ends and 5 near zero. regionArray
        // below reuses -20, -5, 5 and 20 as band edges.
        float[] yValues = new float[]{-20, -10, -5, 0, 5, 10, 20};
        float[] xValues = new float[numberCount];
        for (int i = 0; i < numberCount; i++) {
            float data = i * step;
            // The last tick is set to the exact distance instead of 6 * step, so float error
            // cannot leave it a little short of the end.
            if (i == (numberCount - 1)) {
                data = recordDis;
            }

            // BigDecimal rounds half-up to two decimals, so an odd distance such as 7 km gives
            // steps of 1.17, 2.33 and so on instead of long float tails.
            BigDecimal b = new BigDecimal(data);
            float value = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            xValues[i] = value;
        }


        Resources sourceResource = context.getResources();
        sportChartAttr.maxSportValue = maxBodyState;
        sportChartAttr.minSportValue = minBodyState;
        sportChartAttr.avgSportValue = 0;
        sportChartAttr.startTime = 0;
        // The X end is distanceKM * 60, not the workout runtime used by the other charts; 6 km
        // gives 360.
        sportChartAttr.endTime = distanceKM * 60;
        sportChartAttr.labelArrayY = sourceResource.getStringArray(R.array.body_stats_info);
        sportChartAttr.valueArrayY = yValues;
        sportChartAttr.valueArrayX = xValues;
        // Four edges for the coloured bands; each band gets a colour from the body_stats_color
        // array.
        sportChartAttr.regionArray = new float[]{-20, -5, 5, 20};
        sportChartAttr.regionColorArray = sourceResource.getStringArray(R.array.body_stats_color);
        sportChartAttr.tips = sourceResource.getString(R.string.no_body_state_data);
        sportChartAttr.unitYName = sourceResource.getString(R.string.empty_unit_name);
        sportChartAttr.unitXName = sourceResource.getString(R.string.distance_title_short) + "(" + sourceResource.getString(R.string.unit_kilometer) + ")";
        // Android ARGB ints: alpha 0x7F to 0x00 fades the fill under the line from half opaque to
        // transparent in the same hue.
        int startColor = 0x7FFFB500;
        int endColor = 0x00FFB500;
        sportChartAttr.shadowStartColor = startColor;
        sportChartAttr.shadowEndColor = endColor;
        int lineColor = 0xFF3B8CFF;
        sportChartAttr.chartColor = lineColor;

        return sportChartAttr;
    }


    /**
     * Pace chart. Pace is scaled per 100 units for swims and per 1000 for other sports. The axis
     * is flipped so the smallest pace value is drawn at the top.
     */
    private DynamicDetailChart.SportChartAttr getPaceChartAttr(int sportType, boolean isMetric) {
        DynamicDetailChart.SportChartAttr sportChartAttr = new DynamicDetailChart.SportChartAttr();

        boolean isSwim = SportType.isShowSwim(sportType);
        // Yards apply only to swims whose summary unit is 1; for other sports the isMetric flag
        // decides miles.
        boolean isYard = isSwim && summary.getUnit() == 1;

        float maxPace;
        float minPace;
        boolean isValid;
        maxPace = trackData.getMaxPace();
        minPace = trackData.getMinPace();
        // The track data uses Float.MIN_VALUE / Float.MAX_VALUE as "never set". If either extreme
        // still holds one, the axis falls back to 0.6..1 and the average line is turned off
        // (isValid false).
        if ((maxPace != Float.MIN_VALUE) && (minPace != Float.MAX_VALUE)) {
            isValid = true;
        } else {
            isValid = false;
            maxPace = 1;
            minPace = 0.6f;
        }
        // Example: the fallback 0.6..1 becomes 600..1000 for a run and 60..100 for a swim.
        if (isSwim) {
            maxPace = maxPace * 100;
            minPace = minPace * 100;
        } else {
            maxPace = maxPace * 1000;
            minPace = minPace * 1000;
        }

        // Six ticks. max works out to maxPace - minPace + (int) minPace; when the truncation
        // lowers it below maxPace, the check raises it back, so the axis always covers the largest
        // pace.
        int numberCount = 6;
        float verticalInterval = (maxPace - minPace) / (numberCount - 1);
        int min = (int) minPace;
        float max = verticalInterval * (numberCount - 1) + min;
        if (max < maxPace) {
            max = maxPace;
        }


        String[] labelArrayY = new String[numberCount];
        float[] valueArray = new float[numberCount];
        // With the 600..1000 fallback, step = 400 / 5 = 80.
        float step = (max - min) / (numberCount - 1);
        // data reduces to max - i * step, so valueArray runs from max down to min (1000, 920, ...,
        // 600). Each label is stored at the mirrored index, so labelArrayY[0] shows the value
        // placed at valueArray[5].
        for (int i = 0; i < numberCount; i++) {
            // values run from max down to min
            float data = max - (min + i * step) + min;
            valueArray[i] = data;
            float realPaceSecond;
            if (isSwim) {
                realPaceSecond = data;
                if (isYard) {
                    // Swim pace per 100 yards is converted with 0.9144 m per yard before
                    // formatting.
                    realPaceSecond = data * 0.9144f;
                }

            } else {
                realPaceSecond = data;
                // Without metric, dividing by 0.6213712 (miles per km) turns a per-km pace into a
                // per-mile pace. This changes only the label text; valueArray keeps the metric
                // numbers.
                if (!isMetric) {
                    realPaceSecond = data / 0.6213712f;
                }
            }

            // The cast to long truncates toward zero, so 919.9 is formatted as 919.
            labelArrayY[numberCount - i - 1] = SportFormatUtils.formatTimeInSportForm((long) realPaceSecond);
        }
        sportChartAttr.maxSportValue = max;
        sportChartAttr.minSportValue = min;
        // The average is mirrored the same way as the ticks (max - avg + min), so it lines up with
        // the flipped values. Example: 600..1000 with an average pace of 0.75 gives 1000 - 750 +
        // 600 = 850. When isValid is false it is -1.
        sportChartAttr.avgSportValue = isValid ? (isSwim ? (max - summary.getAvgPace() * 100 + min) : max - summary
                .getAvgPace
                        () * 1000 + min) : -1;
        sportChartAttr.startTime = 0;
        sportChartAttr.endTime = summary.getRuntime();
        sportChartAttr.labelArrayY = labelArrayY;
        sportChartAttr.valueArrayY = valueArray;
        sportChartAttr.tips = context.getString(R.string.no_pace_data);
        if (isSwim) {
            if (isYard) {
                sportChartAttr.unitYName = context.getString(R.string.pace_yard_unit_name);
            } else {
                sportChartAttr.unitYName = context.getString(R.string.pace_swimming_unit_name);
            }
        } else {
            if (isMetric) {
                sportChartAttr.unitYName = context.getString(R.string.pace_unit_name);
            } else {

                sportChartAttr.unitYName = context.getString(R.string.pace_miles_unit_name);
            }
        }

        int startColor = 0x7F24C74E;
        int endColor = 0x0024C74E;
        sportChartAttr.shadowStartColor = startColor;
        sportChartAttr.shadowEndColor = endColor;
        int lineColor = 0xFF129A35;
        sportChartAttr.chartColor = lineColor;
        return sportChartAttr;
    }

    /**
     * Speed chart: six ascending ticks from the truncated minimum up to at least the track
     * maximum.
     */
    private DynamicDetailChart.SportChartAttr getSpeedChartAttr(boolean isMetric) {
        DynamicDetailChart.SportChartAttr sportChartAttr = new DynamicDetailChart.SportChartAttr();
        float maxSpeed = trackData.getMaxSpeed();
        float minSpeed = trackData.getMinSpeed();
        int numberCount = 6;
        float verticalInterval = (maxSpeed - minSpeed) / (numberCount - 1);
        int min = (int) minSpeed;
        // This works out to maxSpeed - minSpeed + (int) minSpeed. For example, 3.4..12.7 gives
        // 12.3, which the check below raises to 12.7.
        float max = verticalInterval * (numberCount - 1) + min;
        if (max < maxSpeed) {
            max = maxSpeed;
        }

        String[] labelArrayY = new String[numberCount];


        float[] valueArray = new float[numberCount];

        // Example from the note above: 3..12.7 gives step (12.7 - 3) / 5 = 1.94, so the ticks are
        // 3.00, 4.94, ..., 12.70.
        float step = (max - min) / (numberCount - 1);
        for (int i = 0; i < numberCount; ++i) {
            // The tick is rounded half-up to two decimals before it is stored, so valueArray and
            // the labels agree.
            BigDecimal b = new BigDecimal(min + i * step);
            float value = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            valueArray[i] = value;
            // Only the label is changed to miles; valueArray stays in km units, so the plotted
            // points need no conversion.
            if (!isMetric) {
                value = UnitUtil.kmToMi(value);
            }
            labelArrayY[i] = NumberFormatter.formatFloat2String(value, 2);
        }

        sportChartAttr.maxSportValue = max;
        sportChartAttr.minSportValue = min;

        // The average line comes from the summary's average pace passed through convertSpeed, not
        // from the track's speed list.
        float averageSports = SportFormatUtils.convertSpeed(summary.getAvgPace());
        sportChartAttr.avgSportValue = averageSports;
        sportChartAttr.startTime = 0;
        sportChartAttr.endTime = summary.getRuntime();
        sportChartAttr.labelArrayY = labelArrayY;
        sportChartAttr.valueArrayY = valueArray;
        sportChartAttr.tips = context.getString(R.string.no_speed_data);
        if (isMetric) {
            sportChartAttr.unitYName = context.getString(R.string.speed_unit_name);
        } else {
            sportChartAttr.unitYName = context.getString(R.string.speed_miles_unit_name);
        }
        int startColor = 0x7F24C74E;
        int endColor = 0x0024C74E;
        sportChartAttr.shadowStartColor = startColor;
        sportChartAttr.shadowEndColor = endColor;
        int lineColor = 0xFF129A35;
        sportChartAttr.chartColor = lineColor;
        return sportChartAttr;
    }

    /**
     * Looks up a stored summary by id, table and type. Cadence counts as present only when both
     * the average and the maximum are above zero; a missing record gives false.
     */
    private static boolean hasCadenceData(long id, int recordType, String tableName) {
        SportSummary sportSummary = SportSummaryManager.getManager().get(id, tableName, recordType);
        if (sportSummary == null) {
            return false;
        }
        int avgCadence = sportSummary.getAvgCadence();
        int maxCadence = sportSummary.getMaxCadence();

        if (avgCadence > 0 && maxCadence > 0) {
            return true;
        }
        return false;
    }

    /**
     * Stride chart: rounds the stride extremes out to a grid of 10, or of 2 when they differ by 10
     * or less, then stretches the top until the span splits into five equal steps.
     */
    private DynamicDetailChart.SportChartAttr getStrideChartAttr() {
        DynamicDetailChart.SportChartAttr sportChartAttr = new DynamicDetailChart.SportChartAttr();
        int maxStride = trackData.getMaxStride();
        int minStride = trackData.getMinStride();

        // Example: min 72, max 78 has a spread of 6, so the grid is 2.
        int heartZone = 10;
        if ((maxStride - minStride) <= 10) {
            heartZone = 2;
        }

        // Rounds the minimum down to the grid (72 stays 72) and the maximum up past it: (78 / 2 +
        // 1) * 2 = 80.
        int min = minStride / heartZone;
        min = min * heartZone;
        int max = (maxStride / heartZone) + 1;
        max = max * heartZone;
        // On the grid of 10 both ends are multiples of 10, so this loop never runs. On the grid of
        // 2 it moves the top up until the span divides by 5: 80 - 72 = 8, then 82 - 72 = 10,
        // giving ticks 72, 74, ..., 82.
        while (((max - min) % 5 != 0)) {
            max += heartZone;
        }
        // Equal ends would make the step zero; one more grid unit keeps the axis open.
        if (max == min) {
            max += heartZone;
        }

        int numberCount = 6;

        String[] labelArrayY = new String[numberCount];


        float[] valueArray = new float[numberCount];

        // The 1.0f divisor forces float division, so a span of 10 over five steps gives exactly 2.
        float step = (max - min) / (numberCount - 1.0f);
        for (int i = 0; i < numberCount; i++) {
            // Ticks are rounded to one decimal place for the values, but the labels below show
            // them with no decimals.
            float value = RunUtils.scaleFloat((min + i * step), 1);
            valueArray[i] = value;
            labelArrayY[i] = NumberFormatter.formatFloat2String(value, 0);
        }


        sportChartAttr.maxSportValue = max;
        sportChartAttr.minSportValue = min;

        // The average line comes from the summary's average stride length.
        float averageSports = summary.getAvgStrideLength();
        sportChartAttr.avgSportValue = averageSports;
        sportChartAttr.startTime = 0;
        sportChartAttr.endTime = summary.getRuntime();
        sportChartAttr.labelArrayY = labelArrayY;
        sportChartAttr.valueArrayY = valueArray;
        sportChartAttr.tips = context.getString(R.string.no_stride_data);
        sportChartAttr.unitYName = context.getString(R.string.unit_cm);
        int startColor = 0x7FE0402D;
        int endColor = 0x00E0402D;
        sportChartAttr.shadowStartColor = startColor;
        sportChartAttr.shadowEndColor = endColor;
        int lineColor = 0xFFE0402D;
        sportChartAttr.chartColor = lineColor;
        return sportChartAttr;
    }

    /**
     * Altitude chart from the summary's altitude range, using a grid of 5, or of 1 when the range
     * is 10 or less. It uses a fixed 10..40 axis when the track has no altitude points or the
     * summary maximum fails the validity check.
     */
    private DynamicDetailChart.SportChartAttr getAltitudeChartAttr(boolean isMetric) {
        DynamicDetailChart.SportChartAttr sportChartAttr = new DynamicDetailChart.SportChartAttr();

        boolean altiValid = trackData.isAltitudeNonEmpty();

        int maxAltitude = summary.getMaxAltitude();
        int minAltitude = summary.getMinAltitude();
        // The validity check is given the maximum multiplied by 100, the same scaling loadData
        // uses for each point.
        boolean isAltiValid = RunUtils.isAltiValid(maxAltitude * 100);
        int max;
        int min;
        // Both checks must pass. A track with points but an invalid summary maximum still gets the
        // fallback axis.
        if (altiValid && isAltiValid) {
            int heartZone = 5;
            if ((maxAltitude - minAltitude) <= 10) {
                heartZone = 1;
            }

            min = minAltitude / heartZone;
            min = min * heartZone;
            max = (maxAltitude / heartZone) + 1;
            max = max * heartZone;
            // Only the grid of 1 can enter this loop. Example: 12..19 gives min 12 and max 20,
            // then 21 and 22, until the span of 10 splits into steps of 2.
            while (((max - min) % 5 != 0)) {
                max += heartZone;
            }
            if (max == min) {
                max += heartZone;
            }
        } else {
            max = 40;
            min = 10;
        }
        int numberCount = 6;

        String[] labelArrayY = new String[numberCount];

        float[] valueArray = new float[numberCount];
        // With the 10..40 fallback, step = 30 / 5 = 6, giving 10, 16, 22, 28, 34, 40.
        float step = (max - min) / (numberCount - 1.0f);
        for (int i = 0; i < numberCount; i++) {
            float value = RunUtils.scaleFloat((min + i * step), 1);
            valueArray[i] = value;
            String labelText;
            // Imperial labels convert each metre tick to feet; valueArray stays in metres.
            if (isMetric) {
                labelText = NumberFormatter.formatFloat2String(value, 0);
            } else {
                labelText = NumberFormatter.formatFloat2String(UnitUtil.mToFt(value), 0);
            }
            labelArrayY[i] = labelText;
        }

        sportChartAttr.maxSportValue = max;
        sportChartAttr.minSportValue = min;
        // No average is drawn for altitude; -1 is passed instead.
        sportChartAttr.avgSportValue = -1;
        sportChartAttr.startTime = 0;
        sportChartAttr.endTime = summary.getRuntime();
        sportChartAttr.labelArrayY = labelArrayY;
        sportChartAttr.valueArrayY = valueArray;
        sportChartAttr.tips = context.getString(R.string.no_alti_data);
        if (isMetric) {
            sportChartAttr.unitYName = context.getString(R.string.altitude_unit_name);
        } else {
            sportChartAttr.unitYName = context.getString(R.string.unit_ft);
        }

        int startColor = 0x7F3B8CFF;
        int endColor = 0x003B8CFF;
        sportChartAttr.shadowStartColor = startColor;
        sportChartAttr.shadowEndColor = endColor;
        int lineColor = 0xFF3B8CFF;
        sportChartAttr.chartColor = lineColor;
        return sportChartAttr;
    }

    /**
     * Cadence chart: track extremes rounded out to multiples of 10; the average comes from the
     * summary.
     */
    private DynamicDetailChart.SportChartAttr getCadenceChartAttr() {
        DynamicDetailChart.SportChartAttr sportChartAttr = new DynamicDetailChart.SportChartAttr();
        int maxCadence = trackData.getMaxCadence();
        int minCadence = trackData.getMinCadence();

        // Example: 84..171 becomes 80..180; the span of 100 gives five steps of 20.
        int min = minCadence / 10;
        min = min * 10;
        int max = (maxCadence / 10) + 1;
        max = max * 10;
        // Both ends are already multiples of 10, so the span is a multiple of 10 and this loop
        // does not run.
        while (((max - min) % 5 != 0)) {
            max += 10;
        }
        if (max == min) {
            max += 10;
        }
        int numberCount = 6;
        String[] labelArrayY = new String[numberCount];
        float[] valueArray = new float[numberCount];

        float step = (max - min) / (numberCount - 1.0f);
        for (int i = 0; i < numberCount; i++) {
            float value = RunUtils.scaleFloat((min + i * step), 1);
            valueArray[i] = value;
            labelArrayY[i] = NumberFormatter.formatFloat2String(value, 0);
        }

        sportChartAttr.maxSportValue = max;
        sportChartAttr.minSportValue = min;
        sportChartAttr.avgSportValue = summary.getAvgCadence();
        sportChartAttr.startTime = 0;
        sportChartAttr.endTime = summary.getRuntime();
        sportChartAttr.labelArrayY = labelArrayY;
        sportChartAttr.valueArrayY = valueArray;
        sportChartAttr.tips = context.getString(R.string.no_cadence_data);
        sportChartAttr.unitYName = context.getString(R.string.hr_unit_name);
        int startColor = 0x7F25BEE3;
        int endColor = 0x0025BEE3;
        sportChartAttr.shadowStartColor = startColor;
        sportChartAttr.shadowEndColor = endColor;
        int lineColor = 0xFF0FA0C3;
        sportChartAttr.chartColor = lineColor;
        return sportChartAttr;
    }

    /**
     * Stroke-speed chart: the float extremes are rounded to the nearest int, then placed on the
     * grid of 10 like cadence.
     */
    private DynamicDetailChart.SportChartAttr getStrokeSpeedChartAttr() {
        DynamicDetailChart.SportChartAttr sportChartAttr = new DynamicDetailChart.SportChartAttr();
        // Math.round runs first so the integer grid arithmetic below works on whole numbers; 24.6
        // becomes 25.
        int maxStrokeSpeed = Math.round(trackData.getMaxStrokeSpeed());
        int minStrokeSpeed = Math.round(trackData.getMinStrokeSpeed());

        int min = minStrokeSpeed / 10;
        min = min * 10;
        int max = (maxStrokeSpeed / 10) + 1;
        max = max * 10;
        while (((max - min) % 5 != 0)) {
            max += 10;
        }
        if (max == min) {
            max += 10;
        }
        int numberCount = 6;
        String[] labelArrayY = new String[numberCount];
        float[] valueArray = new float[numberCount];

        float step = (max - min) / (numberCount - 1.0f);
        for (int i = 0; i < numberCount; i++) {
            float value = RunUtils.scaleFloat((min + i * step), 1);
            valueArray[i] = value;
            labelArrayY[i] = NumberFormatter.formatFloat2String(value, 0);
        }

        sportChartAttr.maxSportValue = max;
        sportChartAttr.minSportValue = min;
        // The summary's average stroke speed is multiplied by 60 before it is used as the average
        // line.
        sportChartAttr.avgSportValue = summary.getSwimAvgStrokeSpeed() * 60f;
        sportChartAttr.startTime = 0;
        sportChartAttr.endTime = summary.getRuntime();
        sportChartAttr.labelArrayY = labelArrayY;
        sportChartAttr.valueArrayY = valueArray;
        sportChartAttr.tips = context.getString(R.string.no_stroke_speed_data);
        sportChartAttr.unitYName = context.getString(R.string.hr_unit_name);
        int startColor = 0x7F25BEE3;
        int endColor = 0x0025BEE3;
        sportChartAttr.shadowStartColor = startColor;
        sportChartAttr.shadowEndColor = endColor;
        int lineColor = 0xFF0FA0C3;
        sportChartAttr.chartColor = lineColor;
        return sportChartAttr;
    }

    /**
     * Step-frequency chart: the same grid of 10 and six ticks as cadence, with the average taken
     * from the summary.
     */
    private DynamicDetailChart.SportChartAttr getStepFrequencyChartAttr() {
        DynamicDetailChart.SportChartAttr sportChartAttr = new DynamicDetailChart.SportChartAttr();
        int maxFreq = trackData.getMaxStepFrequency();
        int minFreq = trackData.getMinStepFrequency();

        // Example: 152..178 gives min 150 and max (17 + 1) * 10 = 180; step 6 gives 150, 156, ...,
        // 180.
        int min = minFreq / 10;
        min = min * 10;
        int max = (maxFreq / 10) + 1;
        max = max * 10;
        while (((max - min) % 5 != 0)) {
            max += 10;
        }
        if (max == min) {
            max += 10;
        }
        int numberCount = 6;
        String[] labelArrayY = new String[numberCount];
        float[] valueArray = new float[numberCount];

        float step = (max - min) / (numberCount - 1.0f);
        for (int i = 0; i < numberCount; i++) {
            float value = RunUtils.scaleFloat((min + i * step), 1);
            valueArray[i] = value;
            labelArrayY[i] = NumberFormatter.formatFloat2String(value, 0);
        }

        sportChartAttr.maxSportValue = max;
        sportChartAttr.minSportValue = min;
        // The summary's average frequency is used unchanged for the average line.
        sportChartAttr.avgSportValue = summary.getAvgFrequency();
        sportChartAttr.startTime = 0;
        sportChartAttr.endTime = summary.getRuntime();
        sportChartAttr.labelArrayY = labelArrayY;
        sportChartAttr.valueArrayY = valueArray;
        sportChartAttr.tips = context.getString(R.string.no_frequency_data);
        sportChartAttr.unitYName = context.getString(R.string.hr_unit_name);
        int startColor = 0x7F25BEE3;
        int endColor = 0x0025BEE3;
        sportChartAttr.shadowStartColor = startColor;
        sportChartAttr.shadowEndColor = endColor;
        int lineColor = 0xFF0FA0C3;
        sportChartAttr.chartColor = lineColor;
        return sportChartAttr;
    }

    /**
     * Heart-rate chart: the same grid of 10, but its average comes from the track data instead of
     * the summary.
     */
    private DynamicDetailChart.SportChartAttr getHeartRateChartAttr() {
        DynamicDetailChart.SportChartAttr sportChartAttr = new DynamicDetailChart.SportChartAttr();
        int maxHr = trackData.getMaxHeartRate();
        int minHr = trackData.getMinHeartRate();

        // Example: 63..148 becomes 60..150; a span of 90 gives steps of 18: 60, 78, 96, 114, 132,
        // 150.
        int min = minHr / 10;
        min = min * 10;
        int max = (maxHr / 10) + 1;
        max = max * 10;
        while (((max - min) % 5 != 0)) {
            max += 10;
        }
        if (max == min) {
            max += 10;
        }

        int numberCount = 6;

        String[] labelArrayY = new String[numberCount];


        float[] valueArray = new float[numberCount];

        float step = (max - min) / (numberCount - 1.0f);
        for (int i = 0; i < numberCount; i++) {
            float value = RunUtils.scaleFloat((min + i * step), 1);
            valueArray[i] = value;

            labelArrayY[i] = NumberFormatter.formatFloat2String(value, 0);
        }

        sportChartAttr.maxSportValue = max;
        sportChartAttr.minSportValue = min;
        // The average is read from trackData, unlike the other charts, which read averages from
        // the summary.
        sportChartAttr.avgSportValue = trackData.getAveHeartRate();
        sportChartAttr.startTime = 0;
        sportChartAttr.endTime = summary.getRuntime();
        sportChartAttr.labelArrayY = labelArrayY;
        sportChartAttr.valueArrayY = valueArray;
        sportChartAttr.tips = context.getString(R.string.no_heart_data);
        sportChartAttr.unitYName = context.getString(R.string.hr_unit_name);
        int startColor = 0x7FE0402D;
        int endColor = 0x00E0402D;
        sportChartAttr.shadowStartColor = startColor;
        sportChartAttr.shadowEndColor = endColor;
        int lineColor = 0xFFE0402D;
        sportChartAttr.chartColor = lineColor;
        return sportChartAttr;
    }


    /**
     * Maps a chart type code to the string resource for its short title, using the same codes as
     * getSportChartAttr and getSportChartData.
     */
    public static int getChartNameResID(int chartType) {
        int resId = R.string.empty_unit_name;
        switch (chartType) {
            case 0:
                resId = R.string.speed_title_short;
                break;
            case 1:
                resId = R.string.pace_title_short;
                break;
            case 2:
                resId = R.string.hr_title_short;
                break;
            case 3:
                resId = R.string.altitude_title_short;
                break;
            case 4:
                resId = R.string.cadence_text_title_short;
                break;
            case 5:
                resId = R.string.step_frequency_title_short;
                break;
            case 6:
                resId = R.string.running_swim_thrash_speed_desc;
                break;
            case 7:
                resId = R.string.stride_title_short;
                break;
            case 8:
                resId = R.string.body_state_title_short;
                break;
            // Codes outside 0..8 keep the empty_unit_name resource set at the top.
            default:
                break;

        }
        return resId;
    }


    /**
     * Collects the chart type codes for a sport type. The list order is the order of the add
     * calls: pace (1) before speed (0), stroke speed (6) after stride (7). No code is added twice.
     */
    public static List<Integer> getSupportChart(long id, int recordType_to_sportType, String tableName) {
        List<Integer> ret = new ArrayList<>();

        // Each isSupport* test strips the child offset itself, so the raw type can be passed on.
        boolean supportPace = isSupportPaceChart(recordType_to_sportType);
        if (supportPace) {
            // pace
            ret.add(1);
        }

        boolean supportSpeed = isSupportSpeedChart(recordType_to_sportType);
        if (supportSpeed) {
            // speed
            ret.add(0);
        }

        boolean supportHR = isSupportHRChart(recordType_to_sportType);
        if (supportHR) {
            // heart rate
            ret.add(2);
        }

        boolean supportATTI = isSupportAltitudeChart(recordType_to_sportType);
        if (supportATTI) {
            // altitude
            ret.add(3);
        }

        boolean isSupportStepFrequencyChart = isSupportStepFrequencyChart(recordType_to_sportType);
        if (isSupportStepFrequencyChart) {
            // step frequency
            ret.add(5);
        }

        boolean isSupportStrideChart = isSupportStrideChart(recordType_to_sportType);
        if (isSupportStrideChart) {
            // stride
            ret.add(7);
        }

        boolean isSupportStrokeSpeedChart = isSupportStokeSpeedChart(recordType_to_sportType);
        if (isSupportStrokeSpeedChart) {
            // stroke speed
            ret.add(6);
        }

        // Cadence needs both the sport-type test and a stored summary with positive average and
        // maximum cadence. The database lookup runs only when the first test passes.
        boolean supportCADENCE = isSupportCadenceChart(recordType_to_sportType);
        if (supportCADENCE) {
            if (hasCadenceData(id, recordType_to_sportType, tableName)) {
                // cadence
                ret.add(4);
            }
        }


        boolean isSupportBodyStateChart = isSupportBodyStateChart(recordType_to_sportType);
        if (isSupportBodyStateChart) {
            // body state
            ret.add(8);
        }

        return ret;
    }

    /**
     * Each isSupport* method subtracts 1000 when SportType reports a child type, then compares
     * with the base type codes in its switch.
     */
    public static boolean isSupportAltitudeChart(int recordType_to_sportType) {
        int realrecordType_to_sportType = recordType_to_sportType;
        // A child type and its base type 1000 lower get the same answer here.
        if (SportType.isChildSportType(realrecordType_to_sportType)) {
            realrecordType_to_sportType -= 1000;
        }
        switch (realrecordType_to_sportType) {
            case 1:
            case 7:
            case 9:
            case 13:
            case 11:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSupportBodyStateChart(int recordType_to_sportType) {
        int realrecordType_to_sportType = recordType_to_sportType;
        if (SportType.isChildSportType(realrecordType_to_sportType)) {
            realrecordType_to_sportType -= 1000;
        }
        switch (realrecordType_to_sportType) {
            case 1:
                return true;
            default:
                return false;
        }
    }


    /**
     * Ignores its argument and returns false in all cases.
     */
    public static boolean isSupportCadenceChart(int recordType_to_sportType) {
        return false;
    }


    /**
     * Unlike the others, this is an exclusion list: every type except 14 and 15 (after the child
     * offset) supports heart rate.
     */
    public static boolean isSupportHRChart(int recordType_to_sportType) {
        int realrecordType_to_sportType = recordType_to_sportType;
        if (SportType.isChildSportType(realrecordType_to_sportType)) {
            realrecordType_to_sportType -= 1000;
        }
        // The switch has no default, so any other value falls through to return true.
        switch (realrecordType_to_sportType) {
            case 15:
            case 14:
                return false;
        }
        return true;
    }

    /**
     * Pace is offered for 1, 7 and 8, and for 14 and 15, the two types that also get stroke speed
     * here.
     */
    public static boolean isSupportPaceChart(int recordType_to_sportType) {
        int realrecordType_to_sportType = recordType_to_sportType;
        if (SportType.isChildSportType(realrecordType_to_sportType)) {
            realrecordType_to_sportType -= 1000;
        }
        switch (realrecordType_to_sportType) {
            case 1:
            case 7:
            case 8:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * Speed is offered for 1, 6, 9, 11, 13 and 18 after the child offset.
     */
    public static boolean isSupportSpeedChart(int recordType_to_sportType) {
        int realrecordType_to_sportType = recordType_to_sportType;
        if (SportType.isChildSportType(realrecordType_to_sportType)) {
            realrecordType_to_sportType -= 1000;
        }
        switch (realrecordType_to_sportType) {
            case 1:
            case 6:
            case 9:
            case 13:
            case 11:
            case 18:
                return true;
            default:
                return false;
        }
    }


    /**
     * Step frequency is offered for 1, 6, 7 and 8 after the child offset.
     */
    public static boolean isSupportStepFrequencyChart(int recordType_to_sportType) {
        int realrecordType_to_sportType = recordType_to_sportType;
        if (SportType.isChildSportType(realrecordType_to_sportType)) {
            realrecordType_to_sportType -= 1000;
        }
        switch (realrecordType_to_sportType) {
            case 1:
            case 6:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    /**
     * Stroke speed is offered only for 14 and 15, the two types that isSupportHRChart excludes.
     */
    public static boolean isSupportStokeSpeedChart(int recordType_to_sportType) {
        int realrecordType_to_sportType = recordType_to_sportType;
        if (SportType.isChildSportType(realrecordType_to_sportType)) {
            realrecordType_to_sportType -= 1000;
        }
        switch (realrecordType_to_sportType) {
            case 15:
            case 14:
                return true;
            default:
                return false;
        }
    }


    /**
     * Stride is offered only for base type 1, which is also the only type that gets body state.
     */
    public static boolean isSupportStrideChart(int recordType_to_sportType) {
        int realrecordType_to_sportType = recordType_to_sportType;
        if (SportType.isChildSportType(realrecordType_to_sportType)) {
            realrecordType_to_sportType -= 1000;
        }
        switch (realrecordType_to_sportType) {
            case 1:
                return true;
            default:
                return false;
        }
    }


    /**
     * Turns index/value pairs into bar items numbered 0, 1, 2, ... in list order, with scope taken
     * from each item's index. A null list throws; an empty one gives an empty list.
     */
    public List<DynamicDetailChart.DynamicDetailBarItem> convert(List<TrackData.ChartIndexData> datas, int unit, int sportType) {
        List<DynamicDetailChart.DynamicDetailBarItem> ret = new ArrayList<>();
        int i = 0;

        // Values are divided by 10 only when the sport shows as a swim and the unit argument is 1.
        // This differs from loadData, which keys on the pace chart instead.
        boolean isSwim = SportType.isShowSwim(sportType) && unit == 1;

        for (TrackData.ChartIndexData dataItem : datas) {
            DynamicDetailChart.DynamicDetailBarItem chartItem = new DynamicDetailChart.DynamicDetailBarItem(context);
            chartItem.index = i;
            chartItem.scope = dataItem.getIndex();
            if (isSwim) {
                chartItem.sportValue = dataItem.getValue() / 10;
            } else {
                chartItem.sportValue = dataItem.getValue();
            }
            ret.add(chartItem);
            i++;
        }
        return ret;
    }

    /**
     * Dispatches on the chart type code. Any code outside 0..8 returns null, so callers must check
     * the result before use.
     */
    public DynamicDetailChart.SportChartAttr getSportChartAttr(int chartType, int sportType, boolean isMetric) {
        DynamicDetailChart.SportChartAttr chartAttr = null;

        switch (chartType) {
            case 0:
                chartAttr = getSpeedChartAttr(isMetric);
                break;
            case 1:
                chartAttr = getPaceChartAttr(sportType, isMetric);
                break;
            case 2:
                chartAttr = getHeartRateChartAttr();
                break;
            case 3:
                chartAttr = getAltitudeChartAttr(isMetric);
                break;
            case 4:
                chartAttr = getCadenceChartAttr();
                break;
            case 5:
                chartAttr = getStepFrequencyChartAttr();
                break;
            case 6:
                chartAttr = getStrokeSpeedChartAttr();
                break;
            case 7:
                chartAttr = getStrideChartAttr();
                break;
            case 8:
                chartAttr = getBodyStateChartAttr();
                break;
            default:
                break;
        }
        return chartAttr;
    }

    /**
     * Returns the track's stored list for the chart type code. An unknown code returns null, which
     * loadData treats like an empty list.
     */
    public List<TrackData.ChartIndexData> getSportChartData(int chartType) {
        List<TrackData.ChartIndexData> chartIndexDatas = null;
        switch (chartType) {
            case 0:
                chartIndexDatas = trackData.getSpeedChartDataList();
                break;
            case 1:
                chartIndexDatas = trackData.getPaceChartDataList();
                break;
            case 2:
                chartIndexDatas = trackData.getHeartChartDataList();
                break;
            case 3:
                chartIndexDatas = trackData.getAltiChartDataList();
                break;
            case 4:
                chartIndexDatas = trackData.getCadenceChartDataList();
                break;
            case 5:
                chartIndexDatas = trackData.getFrequencyChartDataList();
                break;
            case 6:
                chartIndexDatas = trackData.getStrokeSpeedChartDataList();
                break;
            case 7:
                chartIndexDatas = trackData.getStrideChartDataList();
                break;
            case 8:
                chartIndexDatas = trackData.getPerformanceChartDataList();
                break;
            default:
                break;
        }
        return chartIndexDatas;
    }

    public SportSummary getSummary() {
        return summary;
    }

    public TrackData getTrackData() {
        return trackData;
    }

    /**
     * Builds the point list for a chart and flags it as empty of real data when no point passes
     * that chart's validity test.
     */
    public DynamicDetailChartView.DynamicDetailChartData loadData(int chartType, int sportType) {
        DynamicDetailChartView.DynamicDetailChartData chartData = new DynamicDetailChartView.DynamicDetailChartData();
        List<DynamicDetailChartView.SportDetailItem> sportData = new ArrayList<>();

        boolean isAllZeroList = true;
        List<TrackData.ChartIndexData> datas = getSportChartData(chartType);
        // A null or empty list skips the loop, giving no points and isAllZeroData true.
        if (datas != null && datas.size() > 0) {
            int i = 0;

            // swim pace values are stored scaled by 10
            boolean isSwim = SportType.isShowSwim(sportType) && (chartType == 1);
            for (TrackData.ChartIndexData dataItem : datas) {
                DynamicDetailChartView.SportDetailItem chartItem = new DynamicDetailChartView.SportDetailItem();
                chartItem.index = i;
                chartItem.time = dataItem.getIndex();
                if (isSwim) {
                    chartItem.value = dataItem.getValue() / 10;
                } else {
                    chartItem.value = dataItem.getValue();
                }

                // Once one point passes, later points skip the checks.
                if (isAllZeroList) {
                    // Altitude points pass if the validity check accepts value * 100 or if the
                    // value is above zero, since the else branch below also runs for chart type 3.
                    if (chartType == 3 && RunUtils.isAltiValid((int) (chartItem.value * 100))) {
                        isAllZeroList = false;
                    }
                    // Body-state values can be negative or zero, so they use their own validity
                    // check instead of the value > 0 test.
                    if (chartType == 8) {
                        if (RunUtils.isBodyStateValid(chartItem.value)) {
                            isAllZeroList = false;
                        }
                    } else if (chartItem.value > 0) {
                        isAllZeroList = false;
                    }
                }

                sportData.add(chartItem);
                i++;
            }
        }
        // The flag and the points are set together, so an all-zero chart still carries its points.
        chartData.isAllZeroData = isAllZeroList;
        chartData.sportData = sportData;
        return chartData;
    }
}
