/*
 * Converts an action string, a package name and an optional Bundle into a CMyTransObj, using its
 * mUrl and mBundle fields to carry the payload. The single static method switches on the action.
 * For the data-send action, mUrl takes the package name. For the other recognised actions, mUrl
 * takes the action itself, and the Bundle is attached only for some of them. An unrecognised
 * action yields a new object with no field assigned here.
 */
package com.normezo.watch.hmwatchmanager.bt_connect;

import android.os.Bundle;
import android.util.Log;

import com.normezo.watch.datatrans.CMyTransObj;

public class DataPackingManager {

    public static final String ACTION_NORMEZO_DATASEND = "com.normezo.watch.datasend";
    public static final String ACTION_SET_LOCALE = "com.normezo.watch.setlocale";
    public static final String ACTION_REQUEST_STATUS = "com.normezo.watch.reqstatu";
    public static final String ACTION_UPDATE_USER_INFO = "com.normezo.watch.userinfo";
    public static final String ACTION_APPS_RECEIVER = "android.intent.action.APPReceiver";

    // Packing action and extra to CMyTransObj
    public static CMyTransObj packing(String action, String packageName, Bundle bundle) {
        CMyTransObj obj = new CMyTransObj();
        switch (action) {

            // Returns null when no Bundle is supplied. Otherwise it logs the target package and
            // service names when both keys are present, then packs.
            case ACTION_NORMEZO_DATASEND:
                if (action == null || bundle == null) {
                    return null;
                }
                if (bundle.containsKey("packagename") && bundle.containsKey("servicename")) {
                    Log.w("jdoe",action +" " + bundle.getString("packagename") + " "
                            + bundle.getString("servicename"));
                }
                // This is the only case where mUrl holds the caller's package name instead of the
                // action.
                obj.mUrl = packageName;
                obj.mBundle = bundle;
                break;
            case ACTION_SET_LOCALE:
                obj.mUrl = action;
                obj.mBundle = bundle;
                break;
            // Status requests are packed by action alone, and any Bundle passed is dropped.
            case ACTION_REQUEST_STATUS:
                obj.mUrl = action;
                break;
            case ACTION_UPDATE_USER_INFO:
                obj.mUrl = action;
                obj.mBundle = bundle;
                break;
            // Test-notification actions are packed by name only, so any Bundle passed is
            // discarded.
            case "com.normezo.notification.test.lowbattery":
            case "com.normezo.notification.test.sittoolong":
            case "com.normezo.notification.test.reachgoal":
            case "com.normezo.notification.test.getmedal":
            case "com.normezo.notification.test.schedulereminder":
            case "com.normezo.notification.test.weather":
                obj.mUrl = action;
                break;
            case "com.normezo.watch.companion.transport.Widget":
                obj.mUrl = action;
                obj.mBundle = bundle;
                break;
        }
        return obj;
    }
}
