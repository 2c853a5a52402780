/*
 * Builds the sport catalogue for the sort screens: for each sport, its display name, index, event
 * string and the data items the user can reorder. The catalogue depends on the device (Everest
 * model, WOS2 ROM or default ROM) and is rebuilt from resources on every call. The user's item
 * order is kept in one UserSettings entry, chosen by model, that holds a JSON object of
 * comma-separated index lists keyed by sport key. saveItemOrder writes that entry, getSportOrder
 * and toBindRestoreJson read it, and restoreSportOrder fills it from older per-sport keys when it
 * is empty. syncDataToWatch sends one sport's order to the watch through a Transporter.
 */
package com.normezo.watch.companion.sport;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.ui.activity.SportItemSortActivity;
import com.normezo.watch.companion.ui.activity.SportSortV2Activity;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the lazily created instance: every method derives its answer from the
 * Context, the model string and the stored settings, so callers can use any returned catalogue
 * without sharing it with other calls.
 */
public final class SportSortNewManager {
    private static final String TAG = "SportSortManager";

    private SportSortNewManager() {
    }

    /**
     * Created on the first getManager call and returned by every later call.
     */
    private static SportSortNewManager sManager = null;

    /**
     * Builds the instance only when none exists yet, so all callers in the process share one
     * instance.
     */
    public static SportSortNewManager getManager() {
        if (null == sManager) {
            sManager = new SportSortNewManager();
        }

        return sManager;
    }

    // Default config for Huanghe ROM.
    private SportSortConfig buildDefaultConfig(Context ctx) {
        // Used when the model is not Everest and the ROM is not WOS2. It creates six sports in
        // insertion order (running, walking, crosscounty, indoorrun, outdoorride, climbmountains),
        // and the LinkedHashMap keeps that order for generateSportData and toBindRestoreJson. In
        // each sport the third SportSortInfo argument equals the number of items added, including
        // the cases where an item is skipped.
        Log.d(TAG, "Generate huanghe config.");
        SportSortConfig config = new SportSortConfig();
        LinkedHashMap<String, SportSortConfig.SportSortInfo> aInfoMap = new LinkedHashMap<>();

        List<SportItemSortActivity.SportItemData> itemDataList = new ArrayList<>();

        // Running
        int[] aItemStrRes = new int[]{
                com.normezo.watch.hmwatchmanager.R.string.data_item_distance,
                com.normezo.watch.hmwatchmanager.R.string.data_item_time_cost,
                com.normezo.watch.hmwatchmanager.R.string.data_item_pace,
                com.normezo.watch.hmwatchmanager.R.string.data_item_heartrate,
                com.normezo.watch.hmwatchmanager.R.string.data_item_calarie,
                com.normezo.watch.hmwatchmanager.R.string.data_item_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_step_freq,
                com.normezo.watch.hmwatchmanager.R.string.data_item_average_moving_pace,
                com.normezo.watch.hmwatchmanager.R.string.data_item_average_moving_speed,
        };

        // Item indexes match the string resources above by position, so both arrays must keep the
        // same length and order. Here the indexes are simply 1 to 9.
        int[] aItemIndex = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};

        for (int i = 0; i < aItemStrRes.length; i++) {
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(aItemStrRes[i]),
                    aItemIndex[i]));
        }

        // 1 Running
        SportSortConfig.SportSortInfo info = new SportSortConfig.SportSortInfo(
                1,
                ctx.getString(R.string.running_sports_type_running),
                9,
                itemDataList,
                "DragRunningListItem"
        );

        itemDataList.clear();
        aInfoMap.put("running", info);

        // 2 Walking
        aItemStrRes = new int[]{
                com.normezo.watch.hmwatchmanager.R.string.data_item_step_count,
                com.normezo.watch.hmwatchmanager.R.string.data_item_distance,
                com.normezo.watch.hmwatchmanager.R.string.data_item_time_cost,
                com.normezo.watch.hmwatchmanager.R.string.data_item_heartrate,
                com.normezo.watch.hmwatchmanager.R.string.data_item_calarie,
                com.normezo.watch.hmwatchmanager.R.string.data_item_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_average_moving_speed
        };

        // The indexes are not ascending: step count comes first with index 7, so the list is shown
        // in this order while each item keeps its own index.
        aItemIndex = new int[]{7, 1, 2, 4, 3, 5, 6};
        for (int i = 0; i < aItemStrRes.length; i++) {
            // When the ROM does not support walking steps, index 7 (step count) is left out. For
            // example, on such a ROM the list holds 6 items with indexes 1, 2, 4, 3, 5, 6.
            if (!DeviceUtil.isRomSupportWalkingStep(ctx) && aItemIndex[i] == 7)
                continue;
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(aItemStrRes[i]),
                    aItemIndex[i]));
        }

        // The item count follows the same ROM check as the loop: 7 when step count is included and
        // 6 when it was skipped.
        info = new SportSortConfig.SportSortInfo(
                2,
                ctx.getString(R.string.running_sports_type_walking),
                DeviceUtil.isRomSupportWalkingStep(ctx) ? 7 : 6,
                itemDataList,
                "DragWalkingListItem"
        );
        aInfoMap.put("walking", info);
        itemDataList.clear();

        // 3 CrossCountry
        aItemStrRes = new int[]{
                com.normezo.watch.hmwatchmanager.R.string.data_item_distance,
                com.normezo.watch.hmwatchmanager.R.string.data_item_time_cost,
                com.normezo.watch.hmwatchmanager.R.string.data_item_pace,
                com.normezo.watch.hmwatchmanager.R.string.data_item_average_moving_speed,

                com.normezo.watch.hmwatchmanager.R.string.data_item_heartrate,
                com.normezo.watch.hmwatchmanager.R.string.data_item_calarie,

                com.normezo.watch.hmwatchmanager.R.string.data_item_altitude,
                com.normezo.watch.hmwatchmanager.R.string.data_item_elevation_gain,
                com.normezo.watch.hmwatchmanager.R.string.data_item_elevation_loss,
                com.normezo.watch.hmwatchmanager.R.string.data_item_vertical_speed,

                com.normezo.watch.hmwatchmanager.R.string.data_item_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_average_moving_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_step_freq,
                com.normezo.watch.hmwatchmanager.R.string.data_item_step_avg_freq
        };

        // Fourteen items with indexes 1 to 14, paired by position with the fourteen strings above.
        aItemIndex = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

        for (int i = 0; i < aItemStrRes.length; i++) {
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(aItemStrRes[i]),
                    aItemIndex[i]));
        }

        info = new SportSortConfig.SportSortInfo(
                3,
                ctx.getString(R.string.running_sports_type_crosscountry),
                14,
                itemDataList,
                "DragCrossingCountryListItem"
        );

        aInfoMap.put("crosscounty", info);
        itemDataList.clear();

        // Indoor running,
        aItemStrRes = new int[]{
                com.normezo.watch.hmwatchmanager.R.string.data_item_distance,
                com.normezo.watch.hmwatchmanager.R.string.data_item_time_cost,
                com.normezo.watch.hmwatchmanager.R.string.data_item_pace,
                com.normezo.watch.hmwatchmanager.R.string.data_item_heartrate,
                com.normezo.watch.hmwatchmanager.R.string.data_item_calarie,
                com.normezo.watch.hmwatchmanager.R.string.data_item_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_step_freq,
                com.normezo.watch.hmwatchmanager.R.string.data_item_average_moving_pace,
                com.normezo.watch.hmwatchmanager.R.string.data_item_average_moving_speed,
        };

        aItemIndex = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};

        for (int i = 0; i < aItemStrRes.length; i++) {
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(aItemStrRes[i]),
                    aItemIndex[i]));
        }

        info = new SportSortConfig.SportSortInfo(
                4,
                ctx.getString(R.string.running_sports_type_indoor_running),
                9,
                itemDataList,
                "DragIndoorRunListItem"
        );

        aInfoMap.put("indoorrun", info);
        itemDataList.clear();

        // Outdoor riding
        aItemStrRes = new int[]{
                com.normezo.watch.hmwatchmanager.R.string.data_item_distance,
                com.normezo.watch.hmwatchmanager.R.string.data_item_time_cost,
                com.normezo.watch.hmwatchmanager.R.string.data_item_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_average_moving_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_cadence,
                com.normezo.watch.hmwatchmanager.R.string.data_item_altitude,
                com.normezo.watch.hmwatchmanager.R.string.data_item_elevation_gain_altitude,
                com.normezo.watch.hmwatchmanager.R.string.data_item_group_speed_distance,
                com.normezo.watch.hmwatchmanager.R.string.data_item_elevation_loss_altitude,
                com.normezo.watch.hmwatchmanager.R.string.data_item_heartrate,
                com.normezo.watch.hmwatchmanager.R.string.data_item_calarie,
        };

        // The ninth string (elevation loss altitude) gets index 11, and heart rate and calories
        // get 9 and 10. The list therefore shows index 11 before 9 and 10.
        aItemIndex = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 11, 9, 10};

        for (int i = 0; i < aItemStrRes.length; i++) {
            // Without ROM support for the riding elevation item, index 11 is dropped, which leaves
            // indexes 1 to 8, 9 and 10 (ten items).
            if (!DeviceUtil.isRomSupportOutRidingCEL(ctx) && aItemIndex[i] == 11)
                continue;
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(aItemStrRes[i]),
                    aItemIndex[i]));
        }

        // The count follows the same ROM check: 11 with the elevation-loss item and 10 without it.
        info = new SportSortConfig.SportSortInfo(
                5,
                ctx.getString(R.string.sports_type_bike_ride),
                DeviceUtil.isRomSupportOutRidingCEL(ctx) ? 11 : 10,
                itemDataList,
                "DragOutdoorRidingListItem"
        );

        aInfoMap.put("outdoorride", info);
        itemDataList.clear();

        // Climb mountains
        aItemStrRes = new int[]{
                com.normezo.watch.hmwatchmanager.R.string.data_item_distance,
                com.normezo.watch.hmwatchmanager.R.string.data_item_time_cost,

                com.normezo.watch.hmwatchmanager.R.string.data_item_altitude,
                com.normezo.watch.hmwatchmanager.R.string.data_item_elevation_gain,
                com.normezo.watch.hmwatchmanager.R.string.data_item_elevation_loss,
                com.normezo.watch.hmwatchmanager.R.string.data_item_group_speed_distance,
                com.normezo.watch.hmwatchmanager.R.string.data_item_vertical_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_heartrate,
                com.normezo.watch.hmwatchmanager.R.string.data_item_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_average_moving_speed,
                com.normezo.watch.hmwatchmanager.R.string.data_item_calarie,
        };

        aItemIndex = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

        for (int i = 0; i < aItemStrRes.length; i++) {
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(aItemStrRes[i]),
                    aItemIndex[i]));
        }

        // Mountaineering uses sport index 8 in this configuration, while the WOS2 and Everest
        // builders give it 13. Stored orders and sport-index keys therefore differ between device
        // families.
        info = new SportSortConfig.SportSortInfo(
                8,
                ctx.getString(R.string.sports_type_mountaineering),
                11,
                itemDataList,
                "DragClimbMountainsListItem"
        );

        aInfoMap.put("climbmountains", info);

        // The map is attached to the config after all six sports are added, unlike the WOS2 and
        // Everest builders, which attach it first.
        config.setSportSortInfoMap(aInfoMap);

        return config;
    }

    /**
     * The Everest model check takes priority. An Everest model gets the Everest catalogue even if
     * the ROM is also WOS2. Otherwise a WOS2 ROM gets the WOS2 catalogue, and any other device
     * gets the default one. A new config is built on every call.
     */
    private SportSortConfig getConfigForModel(Context ctx, String model) {
        SportSortConfig config;
        if (DeviceUtil.isModelEverest(model)) {
            config = buildEverestConfig(ctx);
        } else if (DeviceUtil.isRomWOS2(ctx)) {
            config = buildWos2Config(ctx);
        } else {
            config = buildDefaultConfig(ctx);
        }

        return config;
    }

    /**
     * Turns a list of item indexes into the comma-separated form stored in settings. For example,
     * [3, 1, 2] becomes "3,1,2", and an empty list becomes "". A null list gives null, which
     * differs from bytesToString, which returns "" for null.
     */
    private String joinOrderBytes(List<Byte> bytes) {
        if (null == bytes) {
            return null;
        }

        Iterator<Byte> iterator = bytes.iterator();
        StringBuilder builder = new StringBuilder();
        // Despite its name, this flag records whether at least one element was written, which
        // decides whether a trailing comma needs removing.
        boolean isFirst = false;
        while (iterator.hasNext()) {
            isFirst = true;
            builder.append(iterator.next());
            builder.append(",");
        }

        if (isFirst) {
            // Each element is followed by a comma, so only the final comma is removed. For [5] the
            // builder holds "5," and ends as "5".
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Writes the elements separated by commas with no trailing comma. For example, {1, 2, 3} gives
     * "1,2,3". Null or empty input gives "", so toBindRestoreJson records an empty string for
     * sports with no stored order.
     */
    private static String bytesToString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        if (array == null || array.length == 0) {
            return sb.toString();
        }
        sb.append(array[0]);
        for (int i = 1; i < array.length; ++i) {
            sb.append(",").append(array[i]);
        }
        return sb.toString();
    }

    /**
     * Reverses joinOrderBytes: "3,1,2" gives {3, 1, 2}. Each entry must fit in a byte (-128 to
     * 127), so for example "200" fails to parse.
     */
    private Byte[] parseSportOrder(String orderString) {
        if (TextUtils.isEmpty(orderString))
            return null;

        String[] result = orderString.split(",");

        // String.split drops trailing empty strings, so input such as "," produces a zero-length
        // array. That case returns null instead of an empty array.
        if (result.length == 0)
            return null;

        Byte[] retByte = new Byte[result.length];
        try {
            // If an entry fails to parse, for example an empty entry in "1,,2", the loop stops at
            // that entry. The failure is only logged, and that entry and every entry after it stay
            // null in the returned array.
            for (int i = 0; i < result.length; i++) {
                retByte[i] = Byte.parseByte(result[i]);
            }
        } catch (Exception e) {
            Log.d(TAG, "parserSportOrder :" + e.toString());
        }

        return retByte;
    }

    /**
     * Two settings keys hold the order JSON: the first serves every non-Everest model and the
     * second serves Everest models, so their orders never mix (see getOrderKey).
     */
    private static final String KEY_SPORT_ORDER_JSON = "normezo.watch.companion.phone.sport.order";
    private static final String KEY_SPORT_ORDER_EVEREST_JSON = "normezo.watch.companion.phone.everest.sport.order";

    /**
     * Catalogue for WOS2 ROMs. It holds eleven sports whose item lists come from the fixed index
     * arrays in SportSortConfig, with display names looked up in sOrderNameResMap. Sport indexes
     * differ from the default catalogue; for example, walking is 6 and outdoor riding is 9.
     */
    private SportSortConfig buildWos2Config(Context ctx) {
        SportSortConfig config = new SportSortConfig();
        LinkedHashMap<String, SportSortConfig.SportSortInfo> aInfoMap = new LinkedHashMap<>();

        config.setSportSortInfoMap(aInfoMap);

        List<SportItemSortActivity.SportItemData> itemDataList = new ArrayList<>();
        int index;
        SportSortConfig.SportSortInfo info;
        int i;

        // Running
        for (i = 0; i < SportSortConfig.mRunningInfoOrder.length; i++) {
            index = SportSortConfig.mRunningInfoOrder[i];
            if (index == 23) {
                // Index 23 is left out of the sortable items.
                continue;
            }
            // Each item's label is resolved from its index, so an index added to an order array
            // also needs an entry in sOrderNameResMap.
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }

        // Running passes 14 as the third argument, the same value as the Everest catalogue, even
        // though index 23 is skipped here.
        info = new SportSortConfig.SportSortInfo(
                1,
                ctx.getString(R.string.running_sports_type_running),
                14,
                itemDataList,
                "DragRunningListItem"
        );

        itemDataList.clear();
        aInfoMap.put("running", info);

        // Walking
        for (i = 0; i < SportSortConfig.mWalkingInfoOrder.length; i++) {
            index = SportSortConfig.mWalkingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                6,
                ctx.getString(R.string.running_sports_type_walking),
                10,
                itemDataList,
                "DragWalkingListItem"
        );
        aInfoMap.put("walking", info);
        itemDataList.clear();

        // Outdoor riding
        for (i = 0; i < SportSortConfig.mOutdoorRidingInfoOrder.length; i++) {
            index = SportSortConfig.mOutdoorRidingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                9,
                ctx.getString(R.string.sports_type_bike_ride),
                10,
                itemDataList,
                "DragOutdoorRidingListItem"
        );
        aInfoMap.put("outdoorride", info);
        itemDataList.clear();

        // Indoor running,
        for (i = 0; i < SportSortConfig.mIndoorRunningInfoOrder.length; i++) {
            index = SportSortConfig.mIndoorRunningInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                8,
                ctx.getString(R.string.running_sports_type_indoor_running),
                9,
                itemDataList,
                "DragIndoorRunListItem"
        );
        aInfoMap.put("indoorrun", info);
        itemDataList.clear();

        // Indoor riding
        for (i = 0; i < SportSortConfig.mIndoorRidingInfoOrder.length; i++) {
            index = SportSortConfig.mIndoorRidingInfoOrder[i];
            // Indoor riding uses the four-argument SportItemData constructor with both extra flags
            // false. Elliptical does the same, while every other sport here uses the two-argument
            // form.
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)),
                    index, false, false));
        }
        // Indoor riding reuses the indoor-running event string "DragIndoorRunListItem" with its
        // own sport index, 10.
        info = new SportSortConfig.SportSortInfo(
                10,
                ctx.getString(R.string.sports_type_bike_indoor_ride),
                3,
                itemDataList,
                "DragIndoorRunListItem"
        );
        aInfoMap.put("indoorride", info);
        itemDataList.clear();

        // Elliptical
        for (i = 0; i < SportSortConfig.mEllipticalInfoOrder.length; i++) {
            index = SportSortConfig.mEllipticalInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)),
                    index, false, false));
        }
        info = new SportSortConfig.SportSortInfo(
                12,
                ctx.getString(R.string.sports_type_elliptical_trainer),
                3,
                itemDataList,
                "DragEllipticalListItem"
        );
        aInfoMap.put("elliptical", info);
        itemDataList.clear();

        // Climb mountains
        for (i = 0; i < SportSortConfig.mMountaineerInfoOrder.length; i++) {
            index = SportSortConfig.mMountaineerInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                13,
                ctx.getString(R.string.sports_type_mountaineering),
                11,
                itemDataList,
                "DragClimbMountainsListItem"
        );
        aInfoMap.put("climbmountains", info);
        itemDataList.clear();

        // CrossCountry
        for (i = 0; i < SportSortConfig.mCrossingInfoOrder.length; i++) {
            index = SportSortConfig.mCrossingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                7,
                ctx.getString(R.string.running_sports_type_crosscountry),
                12,
                itemDataList,
                "DragCrossingCountryListItem"
        );
        aInfoMap.put("crosscounty", info);
        itemDataList.clear();

        // Skiing
        for (i = 0; i < SportSortConfig.mSkiingInfoOrder.length; i++) {
            index = SportSortConfig.mSkiingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                11,
                ctx.getString(R.string.running_sports_type_skiing),
                11,
                itemDataList,
                "DragSkiingListItem"
        );
        aInfoMap.put("skiing", info);
        itemDataList.clear();

        // Tennis
        for (i = 0; i < SportSortConfig.mTennisInfoOrder.length; i++) {
            index = SportSortConfig.mTennisInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                17,
                ctx.getString(R.string.running_sports_type_tennis),
                4,
                itemDataList,
                "DragTennisListItem"
        );
        aInfoMap.put("tennis", info);
        itemDataList.clear();

        // Soccer
        for (index = 0; index < SportSortConfig.mSoccerInfoOrder.length; index++) {
            // In this loop the two variables swap roles: index is the loop position and i holds
            // the item index from mSoccerInfoOrder.
            i = SportSortConfig.mSoccerInfoOrder[index];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(i)), i));
        }
        // Soccer is the last sport added, so no list clearing follows it.
        info = new SportSortConfig.SportSortInfo(
                18,
                ctx.getString(R.string.running_sports_type_soccer),
                4,
                itemDataList,
                "DragSoccerListItem"
        );
        aInfoMap.put("soccer", info);

        return config;
    }

    /**
     * Non-Everest models, whether WOS2 or default ROM, share KEY_SPORT_ORDER_JSON. Only an Everest
     * model uses the separate key.
     */
    private String getOrderKey(String model) {
        String orderKey = DeviceUtil.isModelEverest(model) ? KEY_SPORT_ORDER_EVEREST_JSON :
                KEY_SPORT_ORDER_JSON;

        return orderKey;
    }

    /**
     * Catalogue for the Everest model. It holds the same sports and sport indexes as the WOS2
     * builder, plus indoor swimming (14) and open-water swimming (15), giving thirteen sports.
     * Unlike WOS2, running keeps every index in mRunningInfoOrder, including 23.
     */
    private SportSortConfig buildEverestConfig(Context ctx) {
        SportSortConfig config = new SportSortConfig();
        LinkedHashMap<String, SportSortConfig.SportSortInfo> aInfoMap = new LinkedHashMap<>();

        config.setSportSortInfoMap(aInfoMap);

        List<SportItemSortActivity.SportItemData> itemDataList = new ArrayList<>();
        int index;
        SportSortConfig.SportSortInfo info;
        int i;

        // Running
        for (i = 0; i < SportSortConfig.mRunningInfoOrder.length; i++) {
            index = SportSortConfig.mRunningInfoOrder[i];
            // No index is skipped here, so the running list holds the full length of
            // mRunningInfoOrder.
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }

        info = new SportSortConfig.SportSortInfo(
                1,
                ctx.getString(R.string.running_sports_type_running),
                14,
                itemDataList,
                "DragRunningListItem"
        );

        itemDataList.clear();
        aInfoMap.put("running", info);

        // Walking
        for (i = 0; i < SportSortConfig.mWalkingInfoOrder.length; i++) {
            index = SportSortConfig.mWalkingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                6,
                ctx.getString(R.string.running_sports_type_walking),
                10,
                itemDataList,
                "DragWalkingListItem"
        );
        aInfoMap.put("walking", info);
        itemDataList.clear();

        // Outdoor riding
        for (i = 0; i < SportSortConfig.mOutdoorRidingInfoOrder.length; i++) {
            index = SportSortConfig.mOutdoorRidingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                9,
                ctx.getString(R.string.sports_type_bike_ride),
                10,
                itemDataList,
                "DragOutdoorRidingListItem"
        );
        aInfoMap.put("outdoorride", info);
        itemDataList.clear();

        // Swimming
        for (i = 0; i < SportSortConfig.mSwimmingInfoOrder.length; i++) {
            // Swimming items come from mSwimmingInfoOrder and are stored under the key
            // "indoorswim", with sport index 14.
            index = SportSortConfig.mSwimmingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                14,
                ctx.getString(R.string.sport_type_swim_indoor),
                9,
                itemDataList,
                "DragIndoorSwimListItem"
        );
        aInfoMap.put("indoorswim", info);
        itemDataList.clear();

        // OpenWaterSwimming
        for (i = 0; i < SportSortConfig.mOpenWaterSwimmingInfoOrder.length; i++) {
            // Open-water swimming is stored under "openwaterswim" with sport index 15. Like indoor
            // swimming, it exists only in this catalogue.
            index = SportSortConfig.mOpenWaterSwimmingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                15,
                ctx.getString(R.string.sport_type_swim_open),
                7,
                itemDataList,
                "DragOutdoorSwimListItem"
        );
        aInfoMap.put("openwaterswim", info);
        itemDataList.clear();

        // Indoor running,
        for (i = 0; i < SportSortConfig.mIndoorRunningInfoOrder.length; i++) {
            index = SportSortConfig.mIndoorRunningInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                8,
                ctx.getString(R.string.running_sports_type_indoor_running),
                9,
                itemDataList,
                "DragIndoorRunListItem"
        );
        aInfoMap.put("indoorrun", info);
        itemDataList.clear();

        // Indoor riding
        for (i = 0; i < SportSortConfig.mIndoorRidingInfoOrder.length; i++) {
            index = SportSortConfig.mIndoorRidingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)),
                    index, false, false));
        }
        info = new SportSortConfig.SportSortInfo(
                10,
                ctx.getString(R.string.sports_type_bike_indoor_ride),
                3,
                itemDataList,
                "DragIndoorRunListItem"
        );
        aInfoMap.put("indoorride", info);
        itemDataList.clear();

        // Elliptical
        for (i = 0; i < SportSortConfig.mEllipticalInfoOrder.length; i++) {
            index = SportSortConfig.mEllipticalInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)),
                    index, false, false));
        }
        info = new SportSortConfig.SportSortInfo(
                12,
                ctx.getString(R.string.sports_type_elliptical_trainer),
                3,
                itemDataList,
                "DragEllipticalListItem"
        );
        aInfoMap.put("elliptical", info);
        itemDataList.clear();

        // Climb mountains
        for (i = 0; i < SportSortConfig.mMountaineerInfoOrder.length; i++) {
            index = SportSortConfig.mMountaineerInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                13,
                ctx.getString(R.string.sports_type_mountaineering),
                11,
                itemDataList,
                "DragClimbMountainsListItem"
        );
        aInfoMap.put("climbmountains", info);
        itemDataList.clear();

        // CrossCountry
        for (i = 0; i < SportSortConfig.mCrossingInfoOrder.length; i++) {
            index = SportSortConfig.mCrossingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                7,
                ctx.getString(R.string.running_sports_type_crosscountry),
                12,
                itemDataList,
                "DragCrossingCountryListItem"
        );
        aInfoMap.put("crosscounty", info);
        itemDataList.clear();

        // Skiing
        for (i = 0; i < SportSortConfig.mSkiingInfoOrder.length; i++) {
            index = SportSortConfig.mSkiingInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                11,
                ctx.getString(R.string.running_sports_type_skiing),
                11,
                itemDataList,
                "DragSkiingListItem"
        );
        aInfoMap.put("skiing", info);
        itemDataList.clear();

        // Tennis
        for (i = 0; i < SportSortConfig.mTennisInfoOrder.length; i++) {
            index = SportSortConfig.mTennisInfoOrder[i];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(index)), index));
        }
        info = new SportSortConfig.SportSortInfo(
                17,
                ctx.getString(R.string.running_sports_type_tennis),
                4,
                itemDataList,
                "DragTennisListItem"
        );
        aInfoMap.put("tennis", info);
        itemDataList.clear();

        // Soccer
        for (index = 0; index < SportSortConfig.mSoccerInfoOrder.length; index++) {
            // As in the WOS2 builder, index counts positions and i holds the item index read from
            // mSoccerInfoOrder.
            i = SportSortConfig.mSoccerInfoOrder[index];
            itemDataList.add(new SportItemSortActivity.SportItemData(ctx.getString(SportSortConfig.sOrderNameResMap.get(i)), i));
        }
        info = new SportSortConfig.SportSortInfo(
                18,
                ctx.getString(R.string.running_sports_type_soccer),
                4,
                itemDataList,
                "DragSoccerListItem"
        );
        aInfoMap.put("soccer", info);

        return config;
    }

    /**
     * Lists the sports for the device, in the catalogue's insertion order. Each entry carries the
     * display name, the sport index, the settings key used by saveItemOrder and getSportOrder, and
     * the event string.
     */
    public List<SportSortV2Activity.SportData> generateSportData(Context ctx, String model) {
        SportSortConfig config = getConfigForModel(ctx, model);

        List<SportSortV2Activity.SportData> retList = new ArrayList<>();
        Set<String> keySet = config.getSportSortInfoMap().keySet();
        for (String key : keySet) {
            SportSortConfig.SportSortInfo sportInfo = config.getSportSortInfoMap().get(key);
            SportSortV2Activity.SportData data = new SportSortV2Activity.SportData(
                    sportInfo.getSportName(), sportInfo.getSportIndex(), key, sportInfo.getEvent());
            retList.add(data);
        }

        return retList;
    }

    /**
     * Returns the item list of one sport from a freshly built catalogue. A sportKey that is not in
     * the chosen catalogue, for example "indoorswim" on a non-Everest model, makes get return
     * null, and calling getItemDataList on it throws.
     */
    public List<SportItemSortActivity.SportItemData> generateSportItemData(Context ctx, String sportKey, String model) {
        SportSortConfig config = getConfigForModel(ctx, model);
        return config.getSportSortInfoMap().get(sportKey).getItemDataList();
    }

    /**
     * Reads the stored order for one sport as raw item indexes. It returns null when nothing is
     * stored, when the sport has no entry (optString yields ""), or when parsing fails. For
     * example, {"running":"3,1,2"} with sportKey "running" gives {3, 1, 2}.
     */
    public byte[] getSportOrder(Context ctx, String sportKey, String model) {
        ContentResolver cr = ctx.getContentResolver();
        String orderJson = UserSettings.get(cr, getOrderKey(model), "");
        if (TextUtils.isEmpty(orderJson))
            return null;

        // Malformed JSON, or a null element left by parseSportOrder that makes unboxing in
        // toPrimitive throw, ends up in the catch block and yields null.
        try {
            JSONObject json = new JSONObject(orderJson);
            String order = json.optString(sportKey);

            if (TextUtils.isEmpty(order))
                return null;

            Byte[] result = parseSportOrder(order);
            return toPrimitive(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Migrates older per-sport order keys into the single JSON entry. It runs only for non-Everest
     * models, and only when that entry is still empty, so an existing order is never overwritten.
     */
    public void restoreSportOrder(Context ctx, String model) {
        String orderKey = getOrderKey(model);
        ContentResolver cr = ctx.getContentResolver();
        // We check the new key only, and re-organize the sport order when it is empty.
        if (orderKey.equals(KEY_SPORT_ORDER_JSON)) {
            String orderJson = UserSettings.get(cr, orderKey, "");
            if (TextUtils.isEmpty(orderJson)) {
                // Missing older keys read as "". The JSON then stores empty strings for those
                // sports, which getSportOrder later reports as null.
                String runningOrder = UserSettings.get(cr, "normezo.watch.companion.phone.sport.runningorder", "");
                String walkingOrder = UserSettings.get(cr, "normezo.watch.companion.phone.sport.walkingorder", "");
                String indoorRunOrder = UserSettings.get(cr, "normezo.watch.companion.phone.sport.indoorrunorder", "");
                String crossCountryOrder = UserSettings.get(cr, "normezo.watch.companion.phone.sport.crosscountryorder", "");
                String outdoorRideOrder = UserSettings.get(cr, "normezo.watch.companion.phone.sport.outdoorrideorder", "");

                JSONObject json = new JSONObject();
                try {
                    json.put("running", runningOrder);
                    json.put("walking", walkingOrder);
                    // The JSON keys must match the catalogue keys, including the spelling
                    // "crosscounty", or getSportOrder will not find the migrated order.
                    json.put("crosscounty", crossCountryOrder);
                    json.put("indoorrun", indoorRunOrder);
                    json.put("outdoorride", outdoorRideOrder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "Restore Sport Order :" + json.toString());
                UserSettings.putString(cr, orderKey, json.toString());

                // The cloud sync runs only after a migration has been written. When nothing is
                // migrated, nothing is synced.
                UserSettingsManager.getManager(ctx).syncAllToCloudAsync();
            }
        }
    }

    /**
     * Stores one sport's visible item order and its closed items in the model's JSON entry,
     * leaving the other sports' entries unchanged. For example, visible items with indexes 3, 1, 2
     * and a closed item 5 for "running" store {"running":"3,1,2","running.closed":"5"}.
     */
    public void saveItemOrder(Context ctx, String sportType, List<SportItemSortActivity.SportItemData> itemDataList,
                              List<SportItemSortActivity.SportItemData> closedDataList, String model) {
        String orderKey = getOrderKey(model);
        ContentResolver cr = ctx.getContentResolver();

        String orderJson = UserSettings.get(cr, orderKey, "");
        List<Byte> orderList = new ArrayList<>();
        List<Byte> closedList = new ArrayList<>();
        for (SportItemSortActivity.SportItemData data : itemDataList) {
            // Each index is narrowed to a byte, which matches what parseSportOrder can read back.
            // An index above 127 would wrap; for example, 200 becomes -56.
            orderList.add((byte) data.getIndex());
        }

        // Omit no set item.
        if (null != closedDataList && !closedDataList.isEmpty()) {
            for (SportItemSortActivity.SportItemData data : closedDataList) {
                closedList.add((byte) data.getIndex());
            }
        }

        try {
            JSONObject json;

            // An existing entry is parsed so that the other sports' orders carry over, and only
            // this sport's two keys are replaced.
            if (!TextUtils.isEmpty(orderJson)) {
                json = new JSONObject(orderJson);
            } else {
                json = new JSONObject();
            }

            json.put(sportType, joinOrderBytes(orderList));
            json.put(sportType + ".closed", joinOrderBytes(closedList));

            UserSettings.putString(cr, orderKey, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the stored entry cannot be parsed as JSON, the whole entry is reset to "", which
            // removes the orders of every sport for this key.
            UserSettings.putString(cr, orderKey, "");
        }

        Log.d(TAG, "Save Sport Order :" + sportType + "--" + joinOrderBytes(orderList));
        // The cloud sync is requested after every save, including the reset case above.
        UserSettingsManager.getManager(ctx).syncAllToCloudAsync();
    }

    /**
     * Sends one sport's order to the watch as a DataBundle: the sport type, a format value "v" of
     * 1 and the order bytes under "ret". The callback ignores the result, so a failed send is
     * neither reported nor retried.
     */
    public void syncDataToWatch(int sport, byte[] arr, Transporter transporter) {
        Log.d(TAG, "sport_type:" + sport + " arr:" + Arrays.toString(arr));
        DataBundle dBundle = new DataBundle();
        dBundle.putInt("sport_type", sport);
        dBundle.putInt("v", 1);
        dBundle.putByteArray("ret", arr);
        transporter.send("com.normezo.watch.sport.sport_order_action", dBundle, new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(DataTransportResult result) {
            }
        });
    }

    /**
     * Exports every sport's stored order as a JSON object keyed by sport index rather than by
     * sport key. For example, running (index 1) with order {3, 1, 2} gives {"1":"3,1,2"}, and a
     * sport with no stored order gives "". Closed-item lists are not included.
     */
    public String toBindRestoreJson(Context ctx, String model) {
        SportSortConfig config = getConfigForModel(ctx, model);

        LinkedHashMap<String, SportSortConfig.SportSortInfo> sportsData = config.getSportSortInfoMap();
        Iterator<String> iterator = sportsData.keySet().iterator();

        JSONObject json = new JSONObject();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                SportSortConfig.SportSortInfo info = sportsData.get(key);

                // Each sport triggers its own getSportOrder call, which re-reads and re-parses the
                // settings entry.
                byte[] orderArray = getSportOrder(ctx, key, model);
                json.put(String.valueOf(info.getSportIndex()), SportSortNewManager.bytesToString(orderArray));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Bind Restore Sport Order :" + json.toString());
        return json.toString();
    }

    /**
     * Unboxes element by element, keeping the length. A null array, or any null element, throws a
     * NullPointerException at this point.
     */
    public byte[] toPrimitive(Byte[] array) {
        byte[] bytes = new byte[array.length];
        int i = 0;
        for (Byte b : array) {
            bytes[i++] = b;
        }
        return bytes;
    }
}
