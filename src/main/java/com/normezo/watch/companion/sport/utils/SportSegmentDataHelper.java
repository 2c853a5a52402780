/*
 * Turns a segment record string into grouped segment lists, and supplies the column keys,
 * localized titles and formatted values for a segment table, chosen by sport type and mode.
 * initSegmentData splits the text into records and fields, groups records by their type field, and
 * fills in running distances and the time differences between neighbours in each group.
 * initSegmentTitleList picks an ordered list of KEY_* column keys. For each of those keys,
 * getSegmentInfoTitle gives the header and getSegmentInfoValue formats one SportSegmentData.
 * getSupportSegmentType separately returns a per-sport array of segment type codes, and every
 * method is static and keeps no state between calls.
 */
package com.normezo.watch.companion.sport.utils;

import android.content.Context;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.model.SportSegmentData;
import com.normezo.watch.companion.util.NumUtil;
import com.normezo.watch.companion.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helper with no instance state. The KEY_* constants do two jobs: values from 0 to 18 are
 * also field positions inside one comma-separated record, and they are also column keys for the
 * title and value methods.
 */
public class SportSegmentDataHelper {
    public static final int KEY_INDEX = 0;           //公里序号
    public static final int KEY_COST_TIME = 1;       //计时
    public static final int KEY_DISTANCE = 2;        //距离
    /**
     * The geohash field is stored as raw text and never parsed as a number.
     */
    public static final int KEY_GEOHASH = 3;         //geohash
    public static final int KEY_OFFSET_TIME = 5;     //累计时间

    public static final int KEY_AVG_PACE = 9;        //平均配速
    public static final int KEY_MAX_SPEED = 10;      //最大速度
    public static final int KEY_STROKE_SPEED = 12;   //分段划频
    public static final int KEY_STROKES = 13;        //划水次数 (区间)
    public static final int KEY_SWOLF = 14;          //区间swolf
    /**
     * Keys from 90 upward are never used as record positions. They only select a title and a value
     * formatter, and KEY_MILEAGE formats the segment's own distance.
     */
    public static final int KEY_MILEAGE = 91;        //里程

    public static final int KEY_SWIMMING_AVG_PACE = 90;  //游泳配速
    public static final int KEY_SWIMMING_DISTANCE = 96;  //游泳区间距离（公里内累计距离）
    public static final int KEY_SWIMMING_TOTAL_DISTANCE = 97;  //游泳总距离

    public static final int KEY_TOTAL_DISTANCE = 93; //次公里距离
    public static final int KEY_AVG_SPEED = 95;      //平均速度
    /**
     * This is the highest position initSegmentData reads, so a record needs at least KEY_TYPE + 1
     * = 19 fields or it is dropped.
     */
    public static final int KEY_TYPE = 18;              //公里类型
    public static final int KEY_TOTAL_MILEAGE = 92;  //次公里里程
    public static final int KEY_TIME_DIFFERENCE = 94; //时间差
    /**
     * Formats the segment's own distance, not a running total, so its value matches KEY_MILEAGE
     * while its title differs.
     */
    public static final int KEY_SKIING_DOWNHILL_MILEAGE = 98; //滑雪分段里程


    /**
     * Parses the whole segment text and always returns four lists in a fixed order: type 1
     * records, then type 0, type 2 and type 3. Callers reading by position rely on this order,
     * which does not follow the type numbers. Null data throws NullPointerException. An empty
     * string splits into one empty record, which is too short and is skipped, so four empty lists
     * come back.
     */
    public static List<List<SportSegmentData>> initSegmentData(String data) {
        List<List<SportSegmentData>> sportSegmentData = new ArrayList<>();
        List<SportSegmentData> kilometerSegmentData = new ArrayList<>();
        List<SportSegmentData> downhillData = new ArrayList<>();
        List<SportSegmentData> autoPauseData = new ArrayList<>();
        List<SportSegmentData> driftData = new ArrayList<>();

        // Records are separated by ';' and the fields inside a record by ','. String.split drops
        // trailing empty strings, so a trailing ';' adds no record.
        String[] segmentDatas = data.split(";");

        // Running distance sums: kilometerSegIndex is used for type 1, autoPauseTotal for type 0
        // and driftSegIndex for type 2. Type 3 keeps no sum, and each sum only grows within its
        // own group.
        int kilometerSegIndex = 0;
        int autoPauseTotal = 0;
        int driftSegIndex = 0;

        for (int i = 0; i < segmentDatas.length; i++) {
            String[] everySegmentData = segmentDatas[i].split(",");
            // Short records are skipped without error. A record that is long enough but has a
            // non-numeric value in a parsed field throws NumberFormatException out of the method,
            // so no groups are returned at all.
            if (everySegmentData.length >= SportSegmentDataHelper.KEY_TYPE + 1) {

                SportSegmentData segmentData = new SportSegmentData();

                // Type is parsed first because it picks the group below. The index stored next is
                // one higher than the record's value, so a record index 0 is shown as 1.
                int type = Integer.parseInt(everySegmentData[SportSegmentDataHelper.KEY_TYPE]);

                //赋值
                segmentData.setIndex(Integer.parseInt(everySegmentData[SportSegmentDataHelper.KEY_INDEX]) + 1);
                segmentData.setCostTime(Integer.parseInt(everySegmentData[SportSegmentDataHelper.KEY_COST_TIME]));
                segmentData.setDistance(Integer.parseInt(everySegmentData[SportSegmentDataHelper.KEY_DISTANCE]));
                segmentData.setGeohash(everySegmentData[SportSegmentDataHelper.KEY_GEOHASH]);
                segmentData.setOffsetTime(Integer.parseInt(everySegmentData[SportSegmentDataHelper.KEY_OFFSET_TIME]));
                segmentData.setAvgPace(Float.parseFloat(everySegmentData[SportSegmentDataHelper.KEY_AVG_PACE]));
                // The max-speed field is stored through setMaxPace. The KEY_MAX_SPEED column later
                // reads it back with getMaxPace and formats it as a speed.
                segmentData.setMaxPace(Float.parseFloat(everySegmentData[SportSegmentDataHelper.KEY_MAX_SPEED]));
                segmentData.setStrokeSpeed(Float.parseFloat(everySegmentData[SportSegmentDataHelper.KEY_STROKE_SPEED]));
                segmentData.setStrokes(Integer.parseInt(everySegmentData[SportSegmentDataHelper.KEY_STROKES]));
                segmentData.setSwolf(Integer.parseInt(everySegmentData[SportSegmentDataHelper.KEY_SWOLF]));
                segmentData.setType(type);

                //按类型分组并累计距离
                switch (type) {
                    // Type 0 records go to downhillData. Each gets the running sum of type 0
                    // distances so far. From the second one on, each also gets a time difference
                    // equal to its cost time minus the cost time of the previous type 0 record.
                    case 0: {
                        autoPauseTotal = autoPauseTotal + segmentData.getDistance();
                        segmentData.setTotalDistance(autoPauseTotal);

                        int downhillSize = downhillData.size();
                        if (downhillSize > 0) {
                            segmentData.setTimeDifference(segmentData.getCostTime() - downhillData.get(downhillSize - 1).getCostTime());
                        }
                        downhillData.add(segmentData);
                    }
                    break;

                    // Example for type 1: distances 1000, 1000 and 500 with cost times 300, 320
                    // and 150 give totals 1000, 2000 and 2500, and time differences of unset, +20
                    // and -170. The first entry's difference is never set here.
                    case 1: {
                        kilometerSegIndex = kilometerSegIndex + segmentData.getDistance();
                        segmentData.setTotalDistance(kilometerSegIndex);

                        int size = kilometerSegmentData.size();
                        if (size > 0) {
                            segmentData.setTimeDifference(segmentData.getCostTime() - kilometerSegmentData.get(size - 1).getCostTime());
                        }
                        kilometerSegmentData.add(segmentData);

                    }
                    break;
                    // Type 2 keeps a running distance total but never sets a time difference.
                    case 2: {
                        driftSegIndex = driftSegIndex + segmentData.getDistance();
                        segmentData.setTotalDistance(driftSegIndex);
                        driftData.add(segmentData);

                    }
                    break;
                    // Type 3 gets a time difference against the previous type 3 record but no
                    // running total distance, so its total columns show whatever the model holds
                    // by default.
                    case 3: {
                        int pauseSize = autoPauseData.size();
                        if (pauseSize > 0) {
                            segmentData.setTimeDifference(segmentData.getCostTime() - autoPauseData.get(pauseSize - 1).getCostTime());
                        }
                        autoPauseData.add(segmentData);
                    }
                    break;
                    // Records of any other type are fully parsed and then discarded, so they
                    // appear in no list.
                    default:
                        break;
                }
            }
        }

        // After the loop, the last type 1 entry's difference is forced to 0, which
        // getSegmentInfoValue shows as an empty cell. In the example above, the final -170 becomes
        // 0. The other groups keep their last difference.
        int size = kilometerSegmentData.size();
        if (size > 0) {
            kilometerSegmentData.get(size - 1).setTimeDifference(0);
        }


        // The add order fixes the result positions: 0 holds type 1, 1 holds type 0, 2 holds type 2
        // and 3 holds type 3. Reordering these calls shifts which list a caller gets at each
        // index.
        sportSegmentData.add(kilometerSegmentData);
        sportSegmentData.add(downhillData);
        sportSegmentData.add(driftData);
        sportSegmentData.add(autoPauseData);

        return sportSegmentData;
    }

    /**
     * Returns the ordered column keys for a sport's segment table. An unlisted sport type returns
     * an empty list, not null. sportMode 0 picks the fuller column set. Any other mode picks a
     * shorter set, or an empty list for the sports that only define mode 0.
     */
    public static List<Integer> initSegmentTitleList(int sportType, int sportMode) {
        List<Integer> segmentList = new ArrayList<>();
        // Child sport types sit 1000 above their base type, so when isChildSportType accepts a
        // value such as 1006, it is treated as 6 and shares that sport's columns.
        if (SportType.isChildSportType(sportType)) {
            sportType = sportType - 1000;
        }
        switch (sportType) {
            case 1: {
                segmentList = getPaceSegmentKeys(sportMode);
            }
            break;

            case 6: {
                segmentList = getSpeedSegmentKeys(sportMode);
            }
            break;

            case 7: {
                segmentList = getLapPaceSegmentKeys(sportMode);
            }
            break;

            case 8: {
                segmentList = getDistancePaceSegmentKeys(sportMode);
            }
            break;

            case 9: {
                segmentList = getAltSpeedSegmentKeys(sportMode);
            }
            break;

            case 10: {
                segmentList = getTimeSegmentKeys(sportMode);
            }
            break;

            case 11: {
                segmentList = getDownhillSegmentKeys(sportMode);
            }
            break;

            case 12: {
                segmentList = getLapTimeSegmentKeys(sportMode);
            }
            break;

            case 13: {
                segmentList = getLapSpeedSegmentKeys(sportMode);
            }
            break;

            case 14: {
                segmentList = getSwimmingSegmentKeys(sportMode);
            }
            break;

            case 15: {
                segmentList = getPoolSwimmingSegmentKeys(sportMode);
            }
            break;

            default:
                break;
        }

        return segmentList;
    }


    /**
     * 配速数据
     */
    private static List<Integer> getPaceSegmentKeys(int mode) {
        List<Integer> segmentList = new ArrayList<>();
        // Mode 0 adds the interval mileage and cost time to the cumulative columns. Other modes
        // show only index, cumulative mileage, pace, cumulative time and time difference.
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_MILEAGE);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_PACE);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        } else {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_PACE);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }

        return segmentList;
    }

    /**
     * 速度数据
     */
    private static List<Integer> getSpeedSegmentKeys(int mode) {
        List<Integer> segmentList = new ArrayList<>();
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_MILEAGE);
            segmentList.add(KEY_TOTAL_MILEAGE);
            // Same layout as the pace set, with KEY_AVG_SPEED in place of KEY_AVG_PACE. Both keys
            // format the same stored avgPace value, one as a speed and one as a pace.
            segmentList.add(KEY_AVG_SPEED);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        } else {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_SPEED);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }

        return segmentList;
    }


    private static List<Integer> getLapPaceSegmentKeys(int mode) {
        // Builds the same key lists as getPaceSegmentKeys for both modes.
        List<Integer> segmentList = new ArrayList<>();
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_MILEAGE);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_PACE);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        } else {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_PACE);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }

        return segmentList;
    }

    private static List<Integer> getDistancePaceSegmentKeys(int mode) {
        // Matches the pace set in mode 0. The other mode leaves out the pace column, keeping only
        // index, cumulative mileage, cumulative time and time difference.
        List<Integer> segmentList = new ArrayList<>();
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_MILEAGE);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_PACE);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        } else {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }
        return segmentList;
    }

    private static List<Integer> getLapSpeedSegmentKeys(int mode) {
        // Builds the same key lists as getSpeedSegmentKeys for both modes.
        List<Integer> segmentList = new ArrayList<>();
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_MILEAGE);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_SPEED);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        } else {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_SPEED);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }
        return segmentList;
    }


    private static List<Integer> getTimeSegmentKeys(int mode) {
        // Time-based sports have no distance columns. Any mode other than 0 returns an empty list,
        // so the table gets no columns.
        List<Integer> segmentList = new ArrayList<>();
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }
        return segmentList;
    }

    private static List<Integer> getLapTimeSegmentKeys(int mode) {
        // Builds the same list as getTimeSegmentKeys, including the empty result for modes other
        // than 0.
        List<Integer> segmentList = new ArrayList<>();
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }
        return segmentList;
    }


    private static List<Integer> getAltSpeedSegmentKeys(int mode) {
        // Builds the same key lists as getSpeedSegmentKeys for both modes.
        List<Integer> segmentList = new ArrayList<>();
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_MILEAGE);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_SPEED);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        } else {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_TOTAL_MILEAGE);
            segmentList.add(KEY_AVG_SPEED);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }
        return segmentList;
    }


    /**
     * 游泳
     */
    private static List<Integer> getSwimmingSegmentKeys(int mode) {
        List<Integer> segmentList = new ArrayList<>();
        // Uses the swimming-specific distance, total and pace keys, whose titles and values switch
        // to yards when isInYard is set. The mode 0 set has no time difference column. The other
        // set has no interval distance or cost time, but does end with a time difference.
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_SWIMMING_DISTANCE);
            segmentList.add(KEY_SWIMMING_TOTAL_DISTANCE);
            segmentList.add(KEY_SWIMMING_AVG_PACE);
            segmentList.add(KEY_STROKES);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_SWOLF);
            segmentList.add(KEY_STROKE_SPEED);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_OFFSET_TIME);
        } else {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_SWIMMING_TOTAL_DISTANCE);
            segmentList.add(KEY_SWIMMING_AVG_PACE);
            segmentList.add(KEY_STROKES);
            segmentList.add(KEY_SWOLF);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_STROKE_SPEED);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }

        return segmentList;
    }


    /**
     * 滑雪
     */
    private static List<Integer> getDownhillSegmentKeys(int mode) {
        List<Integer> segmentList = new ArrayList<>();
        // Only mode 0 has columns; any other mode returns an empty list. The mileage column
        // formats the segment's own distance, and max speed uses the value parsed from the
        // max-speed field.
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_SKIING_DOWNHILL_MILEAGE);
            segmentList.add(KEY_MAX_SPEED);
            segmentList.add(KEY_AVG_SPEED);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }

        return segmentList;
    }


    /**
     * 游泳
     */
    private static List<Integer> getPoolSwimmingSegmentKeys(int mode) {
        List<Integer> segmentList = new ArrayList<>();
        // Builds the same key lists as getSwimmingSegmentKeys for both modes.
        if (mode == 0) {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_SWIMMING_DISTANCE);
            segmentList.add(KEY_SWIMMING_TOTAL_DISTANCE);
            segmentList.add(KEY_SWIMMING_AVG_PACE);
            segmentList.add(KEY_STROKES);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_SWOLF);
            segmentList.add(KEY_STROKE_SPEED);
            segmentList.add(KEY_COST_TIME);
            segmentList.add(KEY_OFFSET_TIME);
        } else {
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_SWIMMING_TOTAL_DISTANCE);
            segmentList.add(KEY_SWIMMING_AVG_PACE);
            segmentList.add(KEY_STROKES);
            segmentList.add(KEY_SWOLF);
            segmentList.add(KEY_INDEX);
            segmentList.add(KEY_STROKE_SPEED);
            segmentList.add(KEY_OFFSET_TIME);
            segmentList.add(KEY_TIME_DIFFERENCE);
        }

        return segmentList;
    }

    /**
     * Returns a per-sport array of segment type codes, or null for any sport type without a case,
     * so callers must check for null. Every array except the one for sport 18 ends with -1. Only
     * sport 1 depends on sportMode.
     */
    public static int[] getSupportSegmentType(int sportType, int sportMode) {
        // Applies the same 1000 offset for child sport types as initSegmentTitleList, so a child
        // type gets its base sport's array.
        if (SportType.isChildSportType(sportType)) {
            sportType = sportType - 1000;
        }

        int[] insertType;
        switch (sportType) {
            case 1: {
                if (sportMode == 0) {
                    insertType = new int[5];
                    insertType[0] = 1;
                    insertType[1] = 3;
                    insertType[2] = 2;
                    insertType[3] = 0;
                    insertType[4] = -1;

                } else {
                    insertType = new int[3];
                    insertType[0] = 4;
                    insertType[1] = 0;
                    insertType[2] = -1;
                }
            }
            break;
            // Sports 6, 7, 9 and 13 share the array that sport 1 gets in mode 0, regardless of
            // mode.
            case 6:
            case 7:
            case 9:
            case 13: {
                insertType = new int[5];
                insertType[0] = 1;
                insertType[1] = 3;
                insertType[2] = 2;
                insertType[3] = 0;
                insertType[4] = -1;
            }
            break;
            case 11: {
                insertType = new int[4];
                insertType[0] = 5;
                insertType[1] = 3;
                insertType[2] = 0;
                insertType[3] = -1;
            }
            break;
            case 15: {
                insertType = new int[3];
                insertType[0] = 3;
                insertType[1] = 0;
                insertType[2] = -1;
            }
            break;
            case 18: {
                insertType = new int[3];
                insertType[0] = 100;
                insertType[1] = 101;
                insertType[2] = 102;
            }
            break;
            // Sports 8, 10, 12 and 14 reach this branch too, so they get null even though
            // initSegmentTitleList has columns for them.
            default: {
                insertType = null;
            }
            break;

        }
        return insertType;
    }


    /**
     * Maps a column key to its localized header through context.getString. Keys without a case,
     * such as KEY_GEOHASH or KEY_OFFSET_TIME's neighbours outside the switch, give an empty
     * string. isInYard only affects the three swimming keys.
     */
    public static String getSegmentInfoTitle(Context context, int key, boolean isInYard) {
        String title = "";
        switch (key) {
            case KEY_INDEX: //序号
            {
                title = context.getString(R.string.segment_index);
            }
            break;
            case KEY_DISTANCE: //距离
            {
                title = context.getString(R.string.segment_distance);
            }
            break;
            case KEY_MILEAGE: //区间段距离
            {
                title = context.getString(R.string.segment_mileage);
            }
            break;
            case KEY_TOTAL_MILEAGE: //累计总距离
            {
                title = context.getString(R.string.accumulated_mileage);
            }
            break;
            // KEY_TOTAL_DISTANCE and KEY_TOTAL_MILEAGE both format the running total in
            // getSegmentInfoValue, but each uses its own title string.
            case KEY_TOTAL_DISTANCE:
            {
                title = context.getString(R.string.accumulated_distance);
            }

            break;
            case KEY_COST_TIME: //计时
            {
                title = context.getString(R.string.segment_time);
            }
            break;
            case KEY_AVG_PACE: //平均配速
            {
                title = context.getString(R.string.chart_pace_title);
            }
            break;
            case KEY_AVG_SPEED: //平均速度
            {
                title = context.getString(R.string.segment_avg_speed);
            }
            break;
            case KEY_MAX_SPEED://最大速度
            {
                title = context.getString(R.string.segment_best_speed);
            }
            break;
            case KEY_STROKE_SPEED: {
                title = context.getString(R.string.running_swim_avg_thrash_speed_desc);
            }
            break;
            case KEY_STROKES: {
                title = context.getString(R.string.segment_thrash);
            }
            break;
            case KEY_SWOLF: {
                title = context.getString(R.string.swolf);
            }
            break;
            case KEY_OFFSET_TIME: {
                title = context.getString(R.string.accumulated_time);
            }
            break;
            case KEY_TIME_DIFFERENCE: {
                title = context.getString(R.string.time_difference);
            }
            break;
            case KEY_SWIMMING_DISTANCE: {
                // Yard pools take the yard variant of the title, matching the yard formatting in
                // getSegmentInfoValue.
                if (isInYard) {
                    title = context.getString(R.string.segment_swimming_yard_distance);
                } else {
                    title = context.getString(R.string.segment_swimming_distance);
                }
            }
            break;
            case KEY_SWIMMING_TOTAL_DISTANCE: {
                if (isInYard) {
                    title = context.getString(R.string.swimming_accumulated_yard_distance);
                } else {
                    title = context.getString(R.string.swimming_accumulated_distance);
                }
            }
            break;

            case KEY_SWIMMING_AVG_PACE: {
                if (isInYard) {
                    title = context.getString(R.string.segment_swimming_yard_pace);
                } else {
                    title = context.getString(R.string.segment_swimming_pace);
                }
            }
            break;

            case KEY_SKIING_DOWNHILL_MILEAGE: { //下坡里程
                title = context.getString(R.string.running_downhill_total_mileage);
            }
            break;
            default:
                break;
        }

        return title;
    }

    /**
     * @param isImperial true 英制, false 公制
     */
    public static String getSegmentInfoValue(SportSegmentData data, int key, boolean isImperial, boolean isInYard) {
        // Formats one segment's value for a column key, and unknown keys return an empty string.
        // The metric flag passed to SportFormatUtils is the negation of isImperial, while the
        // swimming keys ignore isImperial and use isInYard instead.
        String value = "";

        switch (key) {
            case KEY_INDEX: //序号
            {
                value = SportFormatUtils.format(data.getIndex());
            }
            break;
            case KEY_DISTANCE: //距离
            {
                value = SportFormatUtils.formatDistance(data.getDistance(), !isImperial);
            }
            break;
            // KEY_MILEAGE and KEY_DISTANCE format the same per-segment distance.
            case KEY_MILEAGE: //区间段距离
            {
                value = SportFormatUtils.formatDistance(data.getDistance(), !isImperial);
            }
            break;
            case KEY_TOTAL_MILEAGE: //累计总距离
            {
                // The running total is only set by initSegmentData for types 0, 1 and 2, so type 3
                // segments show the model's default here.
                value = SportFormatUtils.formatDistance(data.getTotalDistance(), !isImperial);
            }
            break;
            case KEY_TOTAL_DISTANCE: {
                value = SportFormatUtils.formatDistance(data.getTotalDistance(), !isImperial);
            }
            break;
            case KEY_COST_TIME: //计时
            {
                value = TimeUtil.getFormatDurationTime(data.getCostTime());
            }
            break;
            case KEY_AVG_PACE: //平均配速
            {
                value = SportFormatUtils.formatPace(data.getAvgPace(), !isImperial);
            }
            break;
            // Average speed reads avgPace, the same stored number as the pace column, and formats
            // it as a speed instead of a pace.
            case KEY_AVG_SPEED: //平均速度
            {
                value = SportFormatUtils.formatSpeed(data.getAvgPace(), !isImperial);
            }
            break;
            case KEY_MAX_SPEED://最大速度
            {
                value = SportFormatUtils.formatSpeed(data.getMaxPace(), !isImperial);
            }
            break;
            case KEY_STROKE_SPEED: {
                value = SportFormatUtils.format(data.getStrokeSpeed());
            }
            break;
            case KEY_STROKES: {
                value = SportFormatUtils.format(data.getStrokes());
            }
            break;
            case KEY_SWOLF: {
                value = SportFormatUtils.format(data.getSwolf());
            }
            break;
            case KEY_OFFSET_TIME: {
                value = TimeUtil.getFormatDurationTime(data.getOffsetTime());
            }
            break;
            case KEY_TIME_DIFFERENCE: {
                // Zero shows as an empty cell, which covers the last type 1 segment that
                // initSegmentData reset. Otherwise the sign is written here and only the magnitude
                // is formatted. For example, -170 becomes "-" followed by the formatted 170.
                int timeDiff = data.getTimeDifference();
                if (timeDiff == 0) {
                    value = "";
                } else if (timeDiff > 0) {
                    value = "+" + TimeUtil.getShortConsumeTime(timeDiff);
                } else {
                    value = "-" + TimeUtil.getShortConsumeTime(-timeDiff);
                }

            }
            break;
            case KEY_SWIMMING_DISTANCE: {
                // In yards, the distance goes through the yard formatter. Otherwise the raw
                // distance is printed with the plain number formatter, with no unit conversion and
                // no use of isImperial.
                if (isInYard) {
                    value = SportFormatUtils.formatDistanceWithYard(data.getDistance());
                } else {
                    value = SportFormatUtils.format(data.getDistance());
                }

            }
            break;
            case KEY_SWIMMING_TOTAL_DISTANCE: {
                // Same split as the interval distance, applied to the running total from
                // initSegmentData.
                if (isInYard) {
                    value = SportFormatUtils.formatDistanceWithYard(data.getTotalDistance());
                } else {
                    value = SportFormatUtils.format(data.getTotalDistance());
                }
            }
            break;
            case KEY_SWIMMING_AVG_PACE: {
                // avgPace is passed to NumUtil.div with 10, and for yard pools the result is
                // multiplied by 0.9144, the number of metres in one yard. For example, an
                // intermediate 120 becomes 109.728 before formatting.
                float avgpace = NumUtil.div(data.getAvgPace(), 10f);

                if (isInYard) {
                    avgpace = avgpace * 0.9144f;
                }
                value = SportFormatUtils.formatPace(avgpace);
            }
            break;

            // Formats the segment's own distance with the same unit choice as the other distance
            // keys.
            case KEY_SKIING_DOWNHILL_MILEAGE: { //下坡分段里程
                value = SportFormatUtils.formatDistance(data.getDistance(), !isImperial);
            }
            break;
            default:
                break;
        }

        return value;
    }



}
