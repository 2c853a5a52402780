package com.normezo.watch.companion.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsKeys;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The units the user has chosen: distance (0 km, 1 mile), height (0 cm, 1 ft and in) and weight
 * (0 jin, 1 kg, 2 lb). They are kept in the user settings under KEY_USER_UNIT as JSON per region,
 * "CN" for this domestic build and "US" for the oversea one, e.g.
 * {"CN":{"distance":0,"height":0,"weight":1}}; the oversea build has one switch for all of them
 * under KEY_USER_UNIT_OVERSEA (0 metric, 1 imperial). A change goes to the cloud and the watch.
 */
public class UnitManager {
    private static final String TAG = "UnitManager";
    private static UnitManager instance;

    private UnitManager() {
    }

    public static synchronized UnitManager getInstance() {
        if (instance == null) {
            instance = new UnitManager();
        }
        return instance;
    }

    private static Context context() {
        return CompanionApplication.getContext();
    }

    private static ContentResolver resolver() {
        return context().getContentResolver();
    }

    private static String region() {
        return Config.isOversea() ? "US" : "CN";
    }

    /** The units of this build's region as stored; metric (kg for weight) where none is stored. */
    private JSONObject units() {
        JSONObject units = null;
        String stored = UserSettings.getString(resolver(), UserSettingsKeys.KEY_USER_UNIT);
        if (!TextUtils.isEmpty(stored)) {
            try {
                units = new JSONObject(stored).optJSONObject(region());
            } catch (JSONException e) {
                Log.w(TAG, "Bad Unit Setting : " + stored);
            }
        }
        if (units == null) {
            units = new JSONObject();
        }
        try {
            if (!units.has("distance")) units.put("distance", 0);
            if (!units.has("height")) units.put("height", 0);
            if (!units.has("weight")) units.put("weight", 1);
        } catch (JSONException e) {
            Log.w(TAG, "Unit Defaults", e);
        }
        return units;
    }

    private void setUnit(String name, int value) {
        String stored = UserSettings.getString(resolver(), UserSettingsKeys.KEY_USER_UNIT);
        JSONObject all;
        try {
            all = TextUtils.isEmpty(stored) ? new JSONObject() : new JSONObject(stored);
        } catch (JSONException e) {
            all = new JSONObject();
        }
        try {
            JSONObject units = units();
            units.put(name, value);
            all.put(region(), units);
        } catch (JSONException e) {
            Log.w(TAG, "Set Unit " + name, e);
            return;
        }
        Log.d(TAG, "Set Unit : " + all);
        UserSettings.putString(resolver(), UserSettingsKeys.KEY_USER_UNIT, all.toString());
        onChanged();
    }

    private void onChanged() {
        UserSettingsManager.getManager(context()).syncAllToCloudAsync();
        SyncUtil.syncUnitToWatch(Transporter.get(context(), "com.normezo.watch.companion"));
    }

    /** Stores this region's units as they are (the defaults where none were chosen). */
    public void init() {
        String stored = UserSettings.getString(resolver(), UserSettingsKeys.KEY_USER_UNIT);
        Log.d(TAG, "Init : " + stored);
        if (TextUtils.isEmpty(stored)) {
            setUnit("distance", getDistanceUnit());
        }
    }

    /** The oversea build's switch: 0 metric, 1 imperial. */
    public int getOverseaUnit() {
        return UserSettings.getInt(resolver(), UserSettingsKeys.KEY_USER_UNIT_OVERSEA, 0);
    }

    public boolean isMetric() {
        if (Config.isOversea()) {
            return getOverseaUnit() == 0;
        }
        return getDistanceUnit() == 0 && getHeightUnit() == 0 && getWeightUnit() != 2;
    }

    /** Turns the oversea build's switch over: metric to imperial and back. */
    public void convertUnit() {
        int unit = getOverseaUnit() == 0 ? 1 : 0;
        Log.d(TAG, "Covert Unit Oversea : " + unit);
        UserSettings.putInt(resolver(), UserSettingsKeys.KEY_USER_UNIT_OVERSEA, unit);
        onChanged();
    }

    public int getDistanceUnit() {
        if (Config.isOversea()) {
            return getOverseaUnit();
        }
        return units().optInt("distance");
    }

    public int getHeightUnit() {
        if (Config.isOversea()) {
            return getOverseaUnit();
        }
        return units().optInt("height");
    }

    public int getWeightUnit() {
        if (Config.isOversea()) {
            return getOverseaUnit() == 0 ? 1 : 2;
        }
        return units().optInt("weight");
    }

    public void setDistanceUnit(int unit) {
        setUnit("distance", unit);
    }

    public void setHeightUnit(int unit) {
        setUnit("height", unit);
    }

    public void setWeightUnit(int unit) {
        setUnit("weight", unit);
    }
}
