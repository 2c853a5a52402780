/*
 * Static catalogue for ordering the data fields of a sport screen: string keys naming sports,
 * integer ids naming data fields, a default field order per sport as int arrays, and a map from
 * each field id to its display string resource. An instance also holds a LinkedHashMap of
 * SportSortInfo records, each bundling a sport's index, name, item count, item list and event
 * string. Field ids run 1 to 30 as constants, plus a bare 31 that only tennis uses. Every id in
 * any order array has an entry in sOrderNameResMap.
 */
package com.normezo.watch.companion.sport;

import com.normezo.watch.companion.ui.activity.SportItemSortActivity;
import com.normezo.watch.hmwatchmanager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SportSortConfig {
    public static final String SPORT_ACTION = "com.normezo.watch.sport.sport_order_action";

    /**
     * Sport keys are short lowercase tokens. KEY_CROSS_COUNTRY_ORDER's value is spelled
     * crosscounty, so lookups should use the constant rather than retyping the word.
     */
    public static final String KEY_RUNNING_ORDER = "running";
    public static final String KEY_WALKING_ORDER = "walking";
    public static final String KEY_CROSS_COUNTRY_ORDER = "crosscounty";  //越野跑
    public static final String KEY_INDOOR_SWIM_ORDER = "indoorswim"; //室内游泳
    public static final String KEY_OPEN_WATER_SWIM_ORDER = "openwaterswim"; //开放水域的游泳
    public static final String KEY_OUTDOOR_RIDING_ORDER = "outdoorride"; //室外骑行
    public static final String KEY_INDOOR_RIDING_ORDER = "indoorride"; //室内骑行，也叫动感单车
    public static final String KEY_INDOOR_RUN_ORDER = "indoorrun"; //跑步机的跑步
    public static final String KEY_ELLIPTICAL_ORDER = "elliptical"; //椭圆机
    public static final String KEY_CLIMB_MOUNTAINS_ORDER = "climbmountains"; //登山
    public static final String KEY_SKIING_ORDER = "skiing";
    public static final String KEY_TENNIS_ORDER = "tennis";
    public static final String KEY_SOCCER_ORDER = "soccer";

    /**
     * These ids are both the elements of the order arrays and the keys of sOrderNameResMap.
     * Renumbering a constant moves both together, but the raw 31 written in the tennis array and
     * in the map does not follow any constant.
     */
    public static final int DATA_ITEM_TIME_COST = 1; //时间
    public static final int DATA_ITEM_DISTANCE = 2; //距离
    public static final int DATA_ITEM_PACE = 3; //实时配速
    public static final int DATA_ITEM_AVE_PACE = 4; //平均配速
    public static final int DATA_ITEM_HEARTRATE = 5; //最新心率
    public static final int DATA_ITEM_CALARIE = 6; //千卡
    public static final int DATA_ITEM_ABSOLUTE_ALTITUDE = 7; //绝对海拔
    public static final int DATA_ITEM_CUMULATIVE_CLIMB = 8; //累计爬升
    public static final int DATA_ITEM_CUMULATIVE_DECREASE = 9; //累计下降
    public static final int DATA_ITEM_SPEED = 10; //速度
    public static final int DATA_ITEM_AVE_SPEED = 11; //平均速度
    public static final int DATA_ITEM_STEP_FREQ = 12; //步频
    public static final int DATA_ITEM_GROUND_SPEED_DISTANCE = 13; //地面陡升
    public static final int DATA_ITEM_STEP_COUNT = 14; //步数
    public static final int DATA_ITEM_CADENCE = 15; //踏频
    public static final int DATA_ITEM_TRIPS = 16; //趟（游泳）
    /**
     * Has no inline note; its display name comes from data_item_dps in the map.
     */
    public static final int DATA_ITEM_DPS = 17;
    public static final int DATA_ITEM_RT_STROKE_SPEED = 18; //实时划水速度
    public static final int DATA_ITEM_AVG_STROKE_SPEED = 19; //平均划水速度
    public static final int DATA_ITEM_SWIM_RT_PACE = 20; //实时泳速
    public static final int DATA_ITEM_SWIM_AVG_PACE = 21; //平均泳速
    public static final int DATA_ITEM_SWIM_DISTANCE = 22;//泳距
    public static final int DATA_ITEM_RT_TE = 23; //实时训练效果
    public static final int DATA_ITEM_VERTICAL_VELOCITY = 24; //垂直速度

    /**
     * Ids 25 to 30 appear only in mSkiingInfoOrder.
     */
    public static final int DATA_ITEM_DOWNHILL_AVG_SPEED = 25; //滑雪平均速度
    public static final int DATA_ITEM_DOWNHILL_MAX_SPEED= 26; //滑雪最大速度
    public static final int DATA_ITEM_DOWNHILL_NUMS = 27; //下坡次数
    public static final int DATA_ITEM_DOWNHILL_SINGLE_DISTANCE = 28; //单次滑雪里程
    public static final int DATA_ITEM_DOWNHILL_TOTAL_DISTANCE = 29;  //总的滑雪里程
    public static final int DATA_ITEM_DOWNHILL_SINGLE_ELEVATION_LOSS = 30;  //单次落差

    /**
     * Each array lists a sport's default order, first element first. Lengths differ, for example
     * 14 fields for running against 3 for indoor riding.
     */
    public static final int[] mRunningInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_DISTANCE,
            DATA_ITEM_HEARTRATE, DATA_ITEM_PACE, DATA_ITEM_AVE_PACE, DATA_ITEM_STEP_FREQ,
            DATA_ITEM_SPEED, DATA_ITEM_AVE_SPEED, DATA_ITEM_ABSOLUTE_ALTITUDE,
            DATA_ITEM_GROUND_SPEED_DISTANCE, DATA_ITEM_CUMULATIVE_CLIMB, DATA_ITEM_CUMULATIVE_DECREASE, DATA_ITEM_CALARIE, DATA_ITEM_RT_TE};

    /**
     * Walking is the only order that starts with the step count instead of time.
     */
    public static final int[] mWalkingInfoOrder = new int[]{DATA_ITEM_STEP_COUNT, DATA_ITEM_TIME_COST,
            DATA_ITEM_DISTANCE, DATA_ITEM_HEARTRATE, DATA_ITEM_CALARIE, DATA_ITEM_STEP_FREQ,
            DATA_ITEM_PACE, DATA_ITEM_AVE_PACE, DATA_ITEM_SPEED, DATA_ITEM_AVE_SPEED};

    /**
     * Same fields as running, in the same relative order, minus step frequency and training
     * effect: 12 in all.
     */
    public static final int[] mCrossingInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_DISTANCE,
            DATA_ITEM_HEARTRATE, DATA_ITEM_PACE, DATA_ITEM_AVE_PACE, DATA_ITEM_SPEED,
            DATA_ITEM_AVE_SPEED, DATA_ITEM_ABSOLUTE_ALTITUDE, DATA_ITEM_GROUND_SPEED_DISTANCE,
            DATA_ITEM_CUMULATIVE_CLIMB, DATA_ITEM_CUMULATIVE_DECREASE, DATA_ITEM_CALARIE};

    /**
     * Treadmill order has 9 fields and no altitude or climb items.
     */
    public static final int[] mIndoorRunningInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_DISTANCE, DATA_ITEM_PACE,
            DATA_ITEM_HEARTRATE, DATA_ITEM_AVE_PACE, DATA_ITEM_CALARIE, DATA_ITEM_SPEED, DATA_ITEM_AVE_SPEED, DATA_ITEM_STEP_FREQ};

    public static final int[] mOutdoorRidingInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_DISTANCE,
            DATA_ITEM_HEARTRATE, DATA_ITEM_SPEED, DATA_ITEM_AVE_SPEED, DATA_ITEM_ABSOLUTE_ALTITUDE,
            DATA_ITEM_GROUND_SPEED_DISTANCE, DATA_ITEM_CUMULATIVE_CLIMB, DATA_ITEM_CUMULATIVE_DECREASE, DATA_ITEM_CALARIE};

    /**
     * Indoor riding and elliptical share the same three fields: time, heart rate and calories.
     */
    public static final int[] mIndoorRidingInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_HEARTRATE, DATA_ITEM_CALARIE};

    public static final int[] mEllipticalInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_HEARTRATE, DATA_ITEM_CALARIE};

    /**
     * Pool swimming has 9 fields, including trips and DATA_ITEM_DPS.
     */
    public static final int[] mSwimmingInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_SWIM_DISTANCE, DATA_ITEM_TRIPS,
            DATA_ITEM_DPS, DATA_ITEM_RT_STROKE_SPEED, DATA_ITEM_AVG_STROKE_SPEED, DATA_ITEM_SWIM_RT_PACE,
            DATA_ITEM_SWIM_AVG_PACE, DATA_ITEM_CALARIE};


    /**
     * Open water drops trips and DATA_ITEM_DPS from the pool order, leaving 7 fields.
     */
    public static final int[] mOpenWaterSwimmingInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_SWIM_DISTANCE,
            DATA_ITEM_RT_STROKE_SPEED, DATA_ITEM_AVG_STROKE_SPEED, DATA_ITEM_SWIM_RT_PACE,
            DATA_ITEM_SWIM_AVG_PACE, DATA_ITEM_CALARIE};

    /**
     * The only order that includes vertical velocity, placed last of 11.
     */
    public static final int[] mMountaineerInfoOrder = new int[]{DATA_ITEM_TIME_COST, DATA_ITEM_DISTANCE,
            DATA_ITEM_ABSOLUTE_ALTITUDE, DATA_ITEM_HEARTRATE,  DATA_ITEM_CUMULATIVE_CLIMB, DATA_ITEM_GROUND_SPEED_DISTANCE,
            DATA_ITEM_CUMULATIVE_DECREASE, DATA_ITEM_SPEED, DATA_ITEM_AVE_SPEED, DATA_ITEM_CALARIE, DATA_ITEM_VERTICAL_VELOCITY};

    /**
     * Uses the general DATA_ITEM_SPEED first and puts the skiing-specific average speed last of
     * 11.
     */
    public static final int[] mSkiingInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_SPEED,
            DATA_ITEM_DOWNHILL_MAX_SPEED, DATA_ITEM_DOWNHILL_SINGLE_ELEVATION_LOSS, DATA_ITEM_DOWNHILL_NUMS, DATA_ITEM_DOWNHILL_SINGLE_DISTANCE,
            DATA_ITEM_DOWNHILL_TOTAL_DISTANCE, DATA_ITEM_ABSOLUTE_ALTITUDE, DATA_ITEM_HEARTRATE, DATA_ITEM_CALARIE, DATA_ITEM_DOWNHILL_AVG_SPEED};

    // 31: 网球击球次数
    public static final int[] mTennisInfoOrder = new int[] {DATA_ITEM_TIME_COST, 31,  DATA_ITEM_CALARIE,  DATA_ITEM_HEARTRATE};
    /**
     * Soccer shows time, distance, calories and heart rate; tennis has id 31 where soccer has
     * distance.
     */
    public static final int[] mSoccerInfoOrder = new int[] {DATA_ITEM_TIME_COST, DATA_ITEM_DISTANCE, DATA_ITEM_CALARIE ,  DATA_ITEM_HEARTRATE};


    //存放数据字段对应的字符串资源id，用作给用户看
    public static final Map<Integer, Integer> sOrderNameResMap = new HashMap<Integer, Integer>(){{
        // Double-brace initialisation builds an anonymous HashMap subclass, filled when the class
        // loads. Any id from the order arrays returns a resource, while an id outside 1 to 31
        // returns null.
        put(DATA_ITEM_TIME_COST, R.string.data_item_time_cost);
        put(DATA_ITEM_DISTANCE, R.string.data_item_distance);
        put(DATA_ITEM_PACE, R.string.data_item_pace);
        put(DATA_ITEM_AVE_PACE, R.string.data_item_avg_pace);
        put(DATA_ITEM_HEARTRATE, R.string.data_item_heartrate);
        put(DATA_ITEM_CALARIE, R.string.data_item_calarie);
        put(DATA_ITEM_ABSOLUTE_ALTITUDE, R.string.data_item_cur_altitude);
        put(DATA_ITEM_CUMULATIVE_CLIMB, R.string.data_item_cumulative_climb);
        put(DATA_ITEM_CUMULATIVE_DECREASE, R.string.data_item_cumulative_decrease);
        put(DATA_ITEM_SPEED, R.string.data_item_speed);
        put(DATA_ITEM_AVE_SPEED, R.string.data_item_avg_speed);
        put(DATA_ITEM_STEP_FREQ, R.string.data_item_step_freq);
        put(DATA_ITEM_GROUND_SPEED_DISTANCE, R.string.data_item_group_speed_distance_climb);
        put(DATA_ITEM_STEP_COUNT, R.string.data_item_step_count);
        put(DATA_ITEM_CADENCE, R.string.data_item_cadence);
        put(DATA_ITEM_TRIPS, R.string.data_item_trips);
        put(DATA_ITEM_DPS, R.string.data_item_dps);
        put(DATA_ITEM_RT_STROKE_SPEED, R.string.data_item_rt_stroke_speed);
        put(DATA_ITEM_AVG_STROKE_SPEED, R.string.data_item_avg_stroke_speed);
        // The swim pace ids reuse the generic pace strings, so ids 3 and 20, and ids 4 and 21,
        // show the same label.
        put(DATA_ITEM_SWIM_RT_PACE, R.string.data_item_pace);
        put(DATA_ITEM_SWIM_AVG_PACE, R.string.data_item_avg_pace);
        // Swim distance uses data_item_range rather than the distance string.
        put(DATA_ITEM_SWIM_DISTANCE, R.string.data_item_range);
        put(DATA_ITEM_RT_TE, R.string.data_item_te);
        put(DATA_ITEM_VERTICAL_VELOCITY, R.string.data_item_vertical_speed);

        put(DATA_ITEM_DOWNHILL_AVG_SPEED, R.string.data_item_downhill_avg_speed);
        put(DATA_ITEM_DOWNHILL_MAX_SPEED, R.string.data_item_downhill_max_speed);
        put(DATA_ITEM_DOWNHILL_NUMS, R.string.data_item_downhill_number);
        put(DATA_ITEM_DOWNHILL_SINGLE_DISTANCE, R.string.data_item_downhill_single_distance);
        put(DATA_ITEM_DOWNHILL_TOTAL_DISTANCE,R.string.data_item_downhill_total_distance);
        put(DATA_ITEM_DOWNHILL_SINGLE_ELEVATION_LOSS, R.string.data_item_downhill_single_elevation_loss);

        put(31, R.string.data_item_tennis_strokes); //网球击球次数

    }};

    /**
     * Per-sport sort record. The constructor copies the given list, while setItemDataList stores
     * the passed list itself and getItemDataList returns the stored list. itemCount is held
     * separately and is never recomputed from the list.
     */
    public static class SportSortInfo{
        private int sportIndex;
        private String sportName;
        private int itemCount;
        private List<SportItemSortActivity.SportItemData> itemDataList;
        private String event;

        public SportSortInfo(int sportIndex, String sportName, int itemCount, List<SportItemSortActivity.SportItemData> itemDataList, String event) {
            this.itemDataList = new ArrayList<>();
            this.sportIndex = sportIndex;
            this.sportName = sportName;
            this.itemCount = itemCount;
            // addAll throws NullPointerException on a null list, so callers must pass a list, even
            // an empty one.
            this.itemDataList.addAll(itemDataList);
            this.event = event;
        }

        public String getEvent(){
            return event;
        }

        public int getItemCount() {
            return itemCount;
        }

        public List<SportItemSortActivity.SportItemData> getItemDataList() {
            return itemDataList;
        }

        public int getSportIndex() {
            return sportIndex;
        }

        public String getSportName() {
            return sportName;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        /**
         * Does not touch itemDataList; keeping the count and the list consistent is up to the
         * caller.
         */
        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        public void setItemDataList(List<SportItemSortActivity.SportItemData> itemDataList) {
            this.itemDataList = itemDataList;
        }

        public void setSportIndex(int sportIndex) {
            this.sportIndex = sportIndex;
        }

        public void setSportName(String sportName) {
            this.sportName = sportName;
        }
    }

    /**
     * Null until setSportSortInfoMap is called. LinkedHashMap iterates in insertion order, so
     * sports come back in the order they were put.
     */
    private LinkedHashMap<String, SportSortInfo> sportSortInfoMap;

    public LinkedHashMap<String, SportSortInfo> getSportSortInfoMap() {
        return sportSortInfoMap;
    }

    public void setSportSortInfoMap(LinkedHashMap<String, SportSortInfo> sportSortInfoMap) {
        this.sportSortInfoMap = sportSortInfoMap;
    }

}
