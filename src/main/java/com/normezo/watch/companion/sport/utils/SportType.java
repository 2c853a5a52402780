/*
 * Maps the integer sport codes exchanged with the watch to enum constants that carry a
 * display-name string and an icon. It also answers per-code questions about colors, supported
 * modes and which data fields to show. Most static queries first fold a child code in 1001–1999
 * back to its base sport by subtracting 1000, so a triathlon leg such as 1009 is treated like 9
 * (bike). A code that no switch case matches gets a per-method default: OUTDOOR in valueOf, black
 * in the color methods, and true or false in the predicates, depending on whether they list
 * excluded or included sports.
 */
package com.normezo.watch.companion.sport.utils;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.normezo.watch.companion.sport.R;

/**
 * Each constant pairs one base code with its resources, and the two mixed codes 2001 and 2002 have
 * constants too. The child leg codes have no constants of their own and resolve through the
 * folding in valueOf(int).
 */
public enum SportType {
    OUTDOOR(SportType.SPORT_TYPE_OUTDOOR_RUN, R.string.running_sports_type_running, R.drawable.ic_sport_type_run),

    STRIDES(SportType.SPORT_TYPE_WALKING, R.string.running_sports_type_walking, R.drawable.ic_sport_type_walking),

    CROSSCOUNTRY(SportType.SPORT_TYPE_CROSSCOUNTRY, R.string.running_sports_type_crosscountry, R.drawable.ic_sport_type_cross_country),

    INDOOR(SportType.SPORT_TYPE_INDOOR_RUN, R.string.running_sports_type_indoor_running, R.drawable.ic_sport_type_indoor_run),

    BIKE(SportType.SPORT_TYPE_BIKE, R.string.sports_type_bike_ride, R.drawable.ic_sport_type_outdoorsriding),

    BIKE_INDOOR_RIDE(SportType.SPORT_TYPE_BIKE_INDOOR, R.string.sports_type_bike_indoor_ride, R.drawable.ic_sport_type_indoor_riding),

    ELLIPTICAL_TRAINER(SportType.SPORT_TYPE_ELLIPTICAL_TRAINER, R.string.sports_type_elliptical_trainer, R.drawable.ic_sport_type_elliptical_trainer),

    SWIM_INDOOR(SportType.SPORT_TYPE_SWIM_INDOOR, R.string.sport_type_swim_indoor, R.drawable.ic_sport_type_swim_indoor),

    SWIM_OPEN(SportType.SPORT_TYPE_SWIM_OUTDOOR, R.string.sport_type_swim_open, R.drawable.ic_sport_type_swim_outdoor),

    TRIATHLON(SportType.SPORT_MIX_TYPE_TRIATHLON, R.string.sport_type_triathlon, R.drawable.ic_sport_type_triathlon),

    MULTISPORT(SportType.SPORT_TYPE_MULTI, R.string.sport_type_multi, R.drawable.ic_sport_type_multi),

    MOUNTAINEERING(SportType.SPORT_TYPE_MOUNTAINEERING, R.string.sports_type_mountaineering, R.drawable.ic_sport_type_mountaineering),

    SKIING(SportType.SPORT_TYPE_SKIING, R.string.running_sports_type_skiing, R.drawable.ic_sport_type_skiing),

    TENNIS(SportType.SPORT_TYPE_TENNIS, R.string.running_sports_type_tennis, R.drawable.ic_sport_type_tennis),

    SOCCER(SportType.SPORT_TYPE_SOCCER, R.string.running_sports_type_soccer, R.drawable.ic_sport_type_soccer);

    private int nameRes;
    /**
     * Holds the base code passed to the constructor, so no instance ever carries a child code.
     */
    public int type;
    private int drawableRes;

    SportType(int type, @StringRes int nameRes, @DrawableRes int drawableRes) {
        this.type = type;
        this.nameRes = nameRes;
        this.drawableRes = drawableRes;
    }

    public int type() {
        return this.type;
    }

    public int getNameRes() {
        return nameRes;
    }

    /**
     * 户外跑的间歇模式使用单独的名称
     */
    public int getNameRes(int mode) {
        // Mode 1 is the only mode value checked. OUTDOOR.getNameRes(1) yields the interval-run
        // string, while mode 1 on any other constant, or any other mode on OUTDOOR, falls back to
        // nameRes.
        if (type == SPORT_TYPE_OUTDOOR_RUN && mode == 1) {
            return R.string.running_sports_type_running_interval;
        }
        return nameRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    /**
     * 获取运动类型focus状态下的颜色
     */
    public static int getFocusColor(int type) {
        // Fallback is opaque black for codes that no case below matches, such as 0
        // (SPORT_TYPE_ALL) or an unlisted number.
        String colorStr = "#FF000000";//default color
        if (isChildSportType(type)) {
            // Folds a triathlon leg onto its base sport, so 1015 becomes 15 and an open-water swim
            // leg takes the swim color.
            type = type - 1000;
        }
        // Sports are grouped into six color families that each share one RGB value. getNormalColor
        // must list the same groups with the same RGB values.
        switch (type) {
            case SPORT_TYPE_OUTDOOR_RUN:
            case SPORT_TYPE_INDOOR_RUN:
            case SPORT_TYPE_MOUNTAINEERING:
            case SPORT_TYPE_CROSSCOUNTRY:
                colorStr = "#FFE0402D";
                break;
            case SPORT_TYPE_BIKE://骑行
            case SPORT_TYPE_BIKE_INDOOR:
                colorStr = "#FF25BEE3";
                break;
            case SPORT_TYPE_WALKING:
            case SPORT_TYPE_ELLIPTICAL_TRAINER://椭圆机
                colorStr = "#FF24C74E";
                break;
            case SPORT_TYPE_SOCCER:
            case SPORT_TYPE_TENNIS:
                colorStr = "#FF9ACC00";
                break;
            case SPORT_TYPE_SKIING:
            case SPORT_TYPE_SWIM_OUTDOOR:
            case SPORT_TYPE_SWIM_INDOOR:
                colorStr = "#FF3B8CFF";
                break;
            case SPORT_MIX_TYPE_TRIATHLON:
            case SPORT_TYPE_MULTI:
                colorStr = "#FF6E58E7";
                break;
        }
        // parseColor reads the string as #AARRGGBB and returns the packed ARGB int.
        return Color.parseColor(colorStr);
    }

    /**
     * 获取运动类型未focus状态下的颜色
     */
    public static int getNormalColor(int type) {
        // Alpha 0x7F is about half opacity, so each unfocused color is the focused color at
        // roughly 50% alpha, and the fallback is half-transparent black.
        String colorStr = "#7F000000";//default color
        if (isChildSportType(type)) {
            type = type - 1000;
        }
        switch (type) {
            case SPORT_TYPE_OUTDOOR_RUN://户外跑
            case SPORT_TYPE_INDOOR_RUN://户内跑
            case SPORT_TYPE_MOUNTAINEERING://登山
            case SPORT_TYPE_CROSSCOUNTRY:
                colorStr = "#7FE0402D";
                break;
            case SPORT_TYPE_BIKE://骑行
            case SPORT_TYPE_BIKE_INDOOR:
                colorStr = "#7F25BEE3";
                break;
            case SPORT_TYPE_WALKING:
            case SPORT_TYPE_ELLIPTICAL_TRAINER://椭圆机
                colorStr = "#7F24C74E";
                break;
            case SPORT_TYPE_SOCCER:
            case SPORT_TYPE_TENNIS:
                colorStr = "#7F9ACC00";
                break;
            case SPORT_TYPE_SKIING:
            case SPORT_TYPE_SWIM_OUTDOOR:
            case SPORT_TYPE_SWIM_INDOOR:
                colorStr = "#7F3B8CFF";
                break;
            case SPORT_MIX_TYPE_TRIATHLON:
            case SPORT_TYPE_MULTI:
                colorStr = "#7F6E58E7";
                break;
        }
        return Color.parseColor(colorStr);
    }


    /**
     * Overloads the enum's built-in valueOf(String) for numeric codes. Unknown codes, including 0,
     * return OUTDOOR rather than null, so an unmatched code cannot be told apart from a real
     * outdoor run.
     */
    public static SportType valueOf(int type) {
        SportType result = OUTDOOR;

        // For example, 1001 (a triathlon run leg) becomes 1 and resolves to OUTDOOR.
        if (isChildSportType(type)) {
            type = type - 1000;
        }

        switch (type) {
            case SPORT_TYPE_OUTDOOR_RUN:
                result = OUTDOOR;
                break;
            case SPORT_TYPE_WALKING:
                result = STRIDES;
                break;
            case SPORT_TYPE_CROSSCOUNTRY:
                result = CROSSCOUNTRY;
                break;
            case SPORT_TYPE_INDOOR_RUN:
                result = INDOOR;
                break;
            case SPORT_TYPE_BIKE:
                result = BIKE;
                break;
            case SPORT_TYPE_BIKE_INDOOR:
                result = BIKE_INDOOR_RIDE;
                break;
            case SPORT_TYPE_ELLIPTICAL_TRAINER:
                result = ELLIPTICAL_TRAINER;
                break;
            case SPORT_TYPE_SWIM_INDOOR:
                result = SWIM_INDOOR;
                break;
            case SPORT_TYPE_SWIM_OUTDOOR:
                result = SWIM_OPEN;
                break;
            case SPORT_MIX_TYPE_TRIATHLON:
                result = TRIATHLON;
                break;
            case SPORT_TYPE_MULTI:
                result = MULTISPORT;
                break;
            case SPORT_TYPE_MOUNTAINEERING:
                result = MOUNTAINEERING;
                break;
            case SPORT_TYPE_SKIING:
                result = SKIING;
                break;
            case SPORT_TYPE_TENNIS:
                result = TENNIS;
                break;
            case SPORT_TYPE_SOCCER:
                result = SOCCER;
                break;
        }
        return result;
    }


    public static boolean isComplexSportType(int type) {
        // Every code from 2001 upward counts as complex, which covers both triathlon (2001) and
        // multisport (2002); child codes 1001–1999 fall below and return false.
        return type >= SportType.SPORT_MIX_TYPE_TRIATHLON;
    }

    public static boolean isChildSportType(int type) {
        // Both bounds are exclusive: 1000 and 2000 are not child codes, and 2001 is a mixed type
        // rather than a leg.
        return type > 1000 && type < 2000;
    }

    /**
     * 是否支持赛道模式
     */
    public static boolean isSupportTrackMode(int type) {
        if (isChildSportType(type)) {
            type = type - 1000;
        }
        // Any code not in this exclusion list, unknown ones included, is reported as supporting
        // track mode. For example, 1008 folds to 8 (indoor run) and returns false, while soccer
        // returns true.
        return type != SPORT_TYPE_INDOOR_RUN && type != SPORT_TYPE_BIKE_INDOOR && type != SPORT_TYPE_ELLIPTICAL_TRAINER && type != SPORT_TYPE_SWIM_INDOOR
                && type !=SPORT_TYPE_TENNIS;
    }

    /**
     * 是否支持速度模式
     */
    public static boolean isSupportSpeedMode(int type) {
        if (isChildSportType(type)) {
            type = type - 1000;
        }
        // Swimming, tennis, soccer and unlisted codes all return true here; only the three indoor
        // machine or treadmill sports return false.
        return type != SPORT_TYPE_INDOOR_RUN && type != SPORT_TYPE_BIKE_INDOOR && type != SPORT_TYPE_ELLIPTICAL_TRAINER;
    }

    /**
     * 是否支持间歇/分段模式
     */
    public static boolean isSupportSegmentMode(int type) {
        if (isChildSportType(type)){
            type = type - 1000;
        }
        // Only tennis and soccer return false, so mixed codes such as 2001 return true.
        return type != SPORT_TYPE_TENNIS && type != SPORT_TYPE_SOCCER;
    }

    /**
     * 是否支持越野滑雪分段
     */

    public static boolean isSupportSkiingSegment(int type) {
        // Unlike most queries here, this one compares the code without folding, so only exactly 11
        // returns true.
        return type == SportType.SPORT_TYPE_SKIING;
    }

    /**
     * 是否支持间歇分段（只支持户外跑间歇）
     */
    public static boolean isSupportIntervalSegment(int type, int mode) {
        // This also compares the raw code, so only code 1 with mode 1 qualifies, the same pair for
        // which getNameRes(int) picks the interval name.
        return type == SportType.SPORT_TYPE_OUTDOOR_RUN && mode == 1;
    }

    /**
     * 速度显示为配速还是速度
     */
    //if isShowPace(1) speed use pace
    public static boolean isShowPace(int type) {
        if (isChildSportType(type)) {
            type = type - 1000;
        }
        // Bikes, skiing, mountaineering, ball sports, mixed codes and unknown codes all reach the
        // default and return false.
        switch (type) {
            // 户外跑,户内跑，越野跑，健走，游泳
            case SportType.SPORT_TYPE_OUTDOOR_RUN:
            case SportType.SPORT_TYPE_INDOOR_RUN:
            case SportType.SPORT_TYPE_CROSSCOUNTRY:
            case SportType.SPORT_TYPE_WALKING:
            case SportType.SPORT_TYPE_SWIM_INDOOR:
            case SportType.SPORT_TYPE_SWIM_OUTDOOR:
                return true;
        }
        return false;
    }

    /**
     * 是否显示速度
     */
    //if isShowSpeed(1) have speed
    public static boolean isShowSpeed(int type) {
        if (isChildSportType(type)) {
            type = type - 1000;
        }
        // Swimming, the indoor machines and ball sports return false, so a swim code gets pace
        // from isShowPace but no speed from this method.
        switch (type) {
            // 户外跑,户内跑，越野跑,健走,骑行,滑雪，登山
            case SportType.SPORT_TYPE_OUTDOOR_RUN:
            case SportType.SPORT_TYPE_INDOOR_RUN:
            case SportType.SPORT_TYPE_CROSSCOUNTRY:
            case SportType.SPORT_TYPE_WALKING:
            case SportType.SPORT_TYPE_BIKE:
            case SportType.SPORT_TYPE_SKIING:
            case SportType.SPORT_TYPE_MOUNTAINEERING:
                return true;
        }
        return false;
    }

    public static boolean isShowAltitude(int type) {
        if (isChildSportType(type)) {
            type = type - 1000;
        }
        // Only outdoor terrain sports are listed; indoor run and the swim codes return false.
        switch (type) {
            // 户外跑,越野跑,骑行,滑雪，登山
            case SportType.SPORT_TYPE_OUTDOOR_RUN:
            case SportType.SPORT_TYPE_CROSSCOUNTRY:
            case SportType.SPORT_TYPE_BIKE:
            case SportType.SPORT_TYPE_MOUNTAINEERING:
            case SportType.SPORT_TYPE_SKIING:
                return true;
        }
        return false;
    }

    public static boolean isShowSlope(int type) {
        if (isChildSportType(type)) {
            type = type - 1000;
        }
        // This is the same set as isShowAltitude, minus skiing.
        switch (type) {
            // 户外跑,越野跑,骑行,登山
            case SportType.SPORT_TYPE_OUTDOOR_RUN:
            case SportType.SPORT_TYPE_BIKE:
            case SportType.SPORT_TYPE_MOUNTAINEERING:
            case SportType.SPORT_TYPE_CROSSCOUNTRY:
                return true;
        }
        return false;
    }

    public static boolean isShowStride(int type) {
        if (isChildSportType(type)) {
            type = type - 1000;
        }
        // The running and walking codes return true; bikes, swims and all other codes return
        // false.
        switch (type) {
            // 户外跑,户内跑，越野跑，健走
            case SportType.SPORT_TYPE_OUTDOOR_RUN:
            case SportType.SPORT_TYPE_INDOOR_RUN:
            case SportType.SPORT_TYPE_CROSSCOUNTRY:
            case SportType.SPORT_TYPE_WALKING:
                return true;

        }
        return false;
    }


    public static boolean isShowCadence(int type) {
        // Returns false for every code, since the parameter is never read.
        return false;
    }

    /**
     * 是否显示TE（游泳不显示）
     */
    public static boolean isShowTE(int sportType) {
        if (isChildSportType(sportType)) {
            sportType = sportType - 1000;
        }
        // Only the two swim codes return false; every other code, unknown ones included, returns
        // true.
        switch (sportType) {
            case SportType.SPORT_TYPE_SWIM_OUTDOOR:
            case SportType.SPORT_TYPE_SWIM_INDOOR:
                return false;
        }
        return true;

    }

    /**
     * 游泳数据
     */
    public static boolean isShowSwim(int sportType) {
        if (isChildSportType(sportType)) {
            sportType = sportType - 1000;
        }
        switch (sportType) {
            case SportType.SPORT_TYPE_SWIM_OUTDOOR:
            case SportType.SPORT_TYPE_SWIM_INDOOR:
                return true;
        }
        return false;
    }

    /**
     * 心率
     */
    public static boolean isShowHR(int sportType) {
        if (isChildSportType(sportType)) {
            sportType = sportType - 1000;
        }
        // Same rule as isShowTE: only the swim codes are excluded.
        switch (sportType) {
            case SportType.SPORT_TYPE_SWIM_OUTDOOR:
            case SportType.SPORT_TYPE_SWIM_INDOOR:
                return false;
        }
        return true;

    }

    /**
     * 里程
     */
    public static boolean isShowMileage(int sportType) {
        if (isChildSportType(sportType)) {
            sportType = sportType - 1000;
        }
        // Elliptical, indoor bike and skiing return false; everything else, including indoor run
        // and both swims, returns true.
        switch (sportType) {
            case SportType.SPORT_TYPE_ELLIPTICAL_TRAINER:
            case SportType.SPORT_TYPE_BIKE_INDOOR:
            case SportType.SPORT_TYPE_SKIING:
                return false;
        }
        return true;

    }

    /**
     * Base codes are not contiguous: 2, 3, 4, 5 and 16 are unassigned, and this block is not in
     * numeric order.
     */
    public static final int SPORT_TYPE_ALL = 0;
    public static final int SPORT_TYPE_OUTDOOR_RUN = 1;
    public static final int SPORT_TYPE_CROSSCOUNTRY = 7;
    public static final int SPORT_TYPE_INDOOR_RUN = 8;
    public static final int SPORT_TYPE_BIKE = 9;

    public final static int SPORT_TYPE_BIKE_INDOOR = 10;
    public final static int SPORT_TYPE_ELLIPTICAL_TRAINER = 12;
    public final static int SPORT_TYPE_MOUNTAINEERING = 13;
    public final static int SPORT_TYPE_SWIM_INDOOR = 14;
    public final static int SPORT_TYPE_SWIM_OUTDOOR = 15;
    public final static int SPORT_TYPE_SKIING = 11;
    public static final int SPORT_TYPE_WALKING = 6;


    /**
     * Mixed codes start at 2001 so they sit above the child range 1001–1999 that isChildSportType
     * tests.
     */
    public static final int SPORT_MIX_TYPE_TRIATHLON = 2001;

    //triathlon
    public final static int SPORT_CHILD_TYPE_RUN = 1001;
    /**
     * Leg codes are the base code plus 1000, as with the run leg above: bike 9 becomes 1009 and
     * open-water swim 15 becomes 1015.
     */
    public final static int SPORT_CHILD_TYPE_BIKE = 1009;
    public final static int SPORT_CHILD_TYPE_SWIM = 1015;

    /**
     * Because 2002 is above 2001, isComplexSportType also treats multisport as complex.
     */
    public static final int SPORT_TYPE_MULTI = 2002;


    public static final int SPORT_TYPE_TENNIS = 17;
    public static final int SPORT_TYPE_SOCCER = 18;
}
