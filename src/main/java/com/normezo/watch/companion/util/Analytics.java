/*
 * Routes app analytics to two reporting backends, MobclickAgent and MiStatInterface, through one
 * static facade, and also provides event id constants and device-identity helpers. The full config
 * overload must run first with enabled true. It stores the global switch, the debug flag and a
 * weak reference to a context, and it initializes whichever backends are on. The session, page,
 * event and exception methods return early when the switch is off, then forward to each enabled
 * backend; their MiStatInterface calls are wrapped so exceptions are only printed. The
 * context-free overloads reuse the stored context and do nothing when it is missing or has been
 * collected.
 */
package com.normezo.watch.companion.util;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.util.Log;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.BuildSetting;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every member is static, so the switches and the stored context are process-wide state shared by
 * all callers.
 */
public class Analytics {

    /**
     * Event id constants: callers pass the string value, not the constant name, as eventId, and
     * that value reaches the backends exactly as written.
     */
    public static final String EVENT_FEEDBACK_CLICKED = "MeSubmitFeedback";

    public static final String EVENT_LOGIN_WECHAT_ACCOUNT = "LoginForWeChat";
    public static final String EVENT_LOGIN_MI_ACCOUNT = "LoginForXiaomi";
    public static final String EVENT_LOGIN_ERROR = "LoginError";

    public static final String EVENT_LOGOUT_CONFIRM = "LogOutNoticeKnow";

    public static final String EVENT_FORCE_LOGGED_OUT_CONFIRM = "LogOutPopupKnow";

    public static final String EVENT_GUILD_START_BIND = "GuideStartBound";
    public static final String EVENT_BIND_LATER = "GuideNoBound";

    /**
     * Scan, pair and bind ids mix CamelCase and snake_case values; each backend receives the value
     * unchanged.
     */
    public static final String EVENT_SCAN_QR = "ScanCode";
    public static final String EVENT_SCAN_QR_SUCCESS = "scan_qr_successful";
    public static final String EVENT_SCAN_QR_FAILED = "scan_qr_failed";
    public static final String EVENT_PAIR_CONFIRM = "PairPopupOk";
    public static final String EVENT_PAIR_SUCCESSFUL = "PairingSuccess";
    public static final String EVENT_BIND_SUCCESSFUL = "BindSuccess";
    public static final String EVENT_PAIR_CANCEL = "PairPopupCancel";
    public static final String EVENT_PAIR_FAILED = "PairingFailed";

    public static final String EVENT_BIND_TIME_OUT = "bind_time_out";
    public static final String EVENT_BIND_START_RESTORE = "bind_start_restore";
    public static final String EVENT_BIND_FAILED = "bind_failed";

    public static final String EVENT_REBIND = "BindFailedRestart";
    public static final String EVENT_CANCEL_SCAN = "ScanReturn";
    public static final String EVENT_BIND_FAILED_CONFIRM = "ScanFailKnow";

    public static final String EVENT_CONFIRM_RESTORE = "RestoreBackupPopupOk";
    public static final String EVENT_CANCEL_RESTORE = "RestoreBackupPopupNo";

    public static final String EVENT_WATCH_FACE_CLICKED = "WatchFace";
    public static final String EVENT_ACTIVITY_UP_NOTIFICATION_TEST = "ActivityUpNotificationTest";
    public static final String EVENT_SEDENTARY_NOTIFICATION_TEST = "SedentaryNotificationTest";
    public static final String EVENT_LOW_POWER_NOTIFICATION_TEST = "LowPowerNotificationTest";
    public static final String EVENT_MEDAL_NOTIFICATION_TEST = "MedalNotificationTest";
    public static final String EVENT_CALL_NOTIFICATION_TEST = "CallNotificationTest";
    public static final String EVENT_ASK_NOTI_PERMISSION = "NotificationAuthorityOpen";
    public static final String EVENT_WEATHER_NOTIFICATION_TEST = "WeatherNotificationTest";

    public static final String EVENT_CLICK_DOWNLOAD_SEARCH_SOUND = "DownloadSearchSound";

    public static final String EVENT_CLICK_SEARCH = "SearchForInformation";
    public static final String EVENT_CLICK_CLEAN_SEARCH_HISTORY = "CleanSearchHistory";
    public static final String EVENT_CLICK_SEARCH_HISTORY = "SearchForHistory";
    public static final String EVENT_CLICK_INSERT_SEARCH_ALBUM = "InsertSearchAlbum";


    public static final String EVENT_CLICK_AVATAR = "HeadPortrait";
    public static final String EVENT_CLICK_NICK_NAME = "Nickname";
    public static final String EVENT_CLICK_GENDER = "Gender";
    public static final String EVENT_CLICK_BIRTHDAY = "Birthday";
    public static final String EVENT_CLICK_HEIGHT = "Height";
    public static final String EVENT_CLICK_WEIGHT = "Weight";

    public static final String EVENT_MAIN_PAGE_WATCH_FACE_CLICKED = "HomeWatchFace";

    public static final String EVENT_SPORT_SETTING = "SportSetting";
    public static final String EVENT_WEATHER_SETTING = "WeatherSetting";


    public static final String EVENT_DRAG_SORT_APP = "DragSortAPP";
    public static final String EVENT_NOTI_SWITCH_STATE_CHANGED = "noti_switch_changed";
    public static final String EVENT_TURN_PRE_WARNING_SWITCH = "EarlyWarningWeatherSwitch";
    public static final String EVENT_TURN_WEATHER_SWITCH = "DailyWeatherWarningSwitch";
    public static final String EVENT_TURN_OFF_WIDGET_SWITCH = "turn_off_widget_switch";
    public static final String EVENT_OPEN_WEB_PAGE = "open_web_page";
    public static final String EVENT_TOP_APP_IN_BLACK_LIST = "top_ten_blacklist_app";
    public static final String EVENT_TURN_WEATHER_WARNING_SWITCH = "turn_weather_warning_switch";
    public static final String EVENT_NOTI_BLACK_LIST_NUM = "add_blacklist_app";
    public static final String EVENT_CHOOSE_WEATHER_CITY = "ReplaceCity";
    public static final String EVENT_CHOOSE_TEMPERATURE_UNIT = "TemperatureUnit";

    public static final String EVENT_LAUNCH_DEFAULT = "launch_default";
    public static final String EVENT_LAUNCH_AD = "launch_ad";
    public static final String EVENT_LAUNCH_OPEN = "launch_open";

    public static final String EVENT_CANCEL_DISCONNECTED_UNBIND = "AndroidCancelUnbindUnConnected";
    public static final String EVENT_DISCONNECTED_UNBIND_CONFIRM = "AndroidContinueUnbindUnConnected";

    public static final String EVENT_UNBIND = "UnbindWatch";
    public static final String EVENT_UNBIND_CONFIRM = "ContinueUnbindConnected";
    public static final String EVENT_CANCEL_UNBIND = "CancelUnbindConnected";



    public static final String EVENT_FORCE_UPGRADE_CONFIRMED = "AcceptForceUpgradeNow";

    public static final String EVENT_UPGRADE_LATER = "AppUpgradeLater";
    public static final String EVENT_UPGRADE_CONFIRMED = "AppUpgradeNow";
    public static final String EVENT_UPGRADE_WITHOUT_WIFI = "ContinueUpgradeUnWifi";
    public static final String EVENT_CANCEL_UPGRADE_WITHOUT_WIFI = "CancelUpgradeUnWifi";

    public static final String EVENT_CLICK_SCREEN_UNLOCK = "ScreenUnlock";
    public static final String EVENT_COUNT_SCREEN_UNLOCK_SWITCH_ON = "ScreenUnlockSwitchOn";
    public static final String EVENT_COUNT_SCREEN_UNLOCK_SWITCH_OFF = "ScreenUnlockSwitchOff";
    public static final String EVENT_CLICK_UNLOCK_DISTANCE = "UnlockDistance";
    public static final String EVENT_CLICK_UNLOCK_DISTANCE_NEAR = "UnlockDistanceNear";
    public static final String EVENT_CLICK_UNLOCK_DISTANCE_MIDDLE = "UnlockDistanceMiddle";
    public static final String EVENT_CLICK_UNLOCK_DISTANCE_FAR = "UnlockDistanceFar";
    public static final String EVENT_CLICK_UNLOCK_INVALID_HELP = "UnlockInvalidHelp";


    public static final String EVENT_CLICK_SYNC_START = "SyncDataStart";
    public static final String EVENT_CLICK_SYNC_RETRY = "SyncDataRetry";

    public static final String EVENT_SYNC_FAILED_UNBIND_CONFIRM = "DataFailContinueUnbind";

    public static final String EVENT_CONFIRM_UNBIND_NET_ERROR = "UnbindFailNoNetworkKnow";

    public static final String EVENT_CLICK_XIMALAYA_INSETTINGS = "XimalayaStart";

    public static final String EVENT_CLICK_ALBUM_PACKAGE = "AlbumPackage";
    public static final String EVENT_CLICK_ALBUM_INTRODUCE = "AlbumIntroduce";
    public static final String EVENT_CLICK_ALBUM_DOWNLOAD = "AlbumDownload";
    public static final String EVENT_CLICK_ALBUM_ORDER = "AlbumOrder";

    public static final String EVENT_CLICK_ALBUM_PACKAGE_DOWNLOAD="AlbumPackageDownload";
    public static final String EVENT_CLICK_ALBUM_PACKAGE_DOWNLOAD_NOW="AlbumPackageDownloadNow";
    public static final String EVENT_CLICK_ALBUM_PACKAGE_DOWNLOAD_COUNT_PER="AlbumPackageDownloadCountPer";
    public static final String EVENT_CLICK_ALBUM_PACKAGE_DOWNLOAD_ALLORNOT="AlbumPackageDownloadAllOrNot";

    public static final String EVENT_CLICK_MAIN_CATEGORY="MainCategory";
    public static final String EVENT_CLICK_SECONDARY_CATEGORY="SecondaryCategory";

    /**
     * Drag ids, one per sport list item, for recording a reorder of that item.
     */
    public static final String EVENT_RESORT_CROSSING_COUNTRY_ICON="DragCrossingCountryListItem";
    public static final String EVENT_RESORT_WALKING_ICON="DragWalkingListItem";
    public static final String EVENT_RESORT_RUNNING_ICON="DragRunningListItem";
    public static final String EVENT_RESORT_ELLIPTICAL_ICON="DragEllipticalListItem";
    public static final String EVENT_RESORT_INDOOR_RUN_ICON="DragIndoorRunListItem";
    public static final String EVENT_RESORT_SOCCER_ICON="DragSoccerListItem";
    public static final String EVENT_RESORT_OUTDOOR_RIDING_ICON="DragOutdoorRidingListItem";
    public static final String EVENT_RESORT_INDOOR_SWIM_ICON="DragIndoorSwimListItem";
    public static final String EVENT_RESORT_OUTDOOR_SWIM_ICON="DragOutdoorSwimListItem";
    public static final String EVENT_RESORT_SKIING_ICON="DragSkiingListItem";
    public static final String EVENT_RESORT_CLIMB_MOUNTAINS_ICON="DragClimbMountainsListItem";
    public static final String EVENT_RESORT_TENNIS_ICON="DragTennisListItem";

    /**
     * Global switch checked at the top of nearly every reporting method; it starts true, so calls
     * made before config are not short-circuited.
     */
    private static boolean enabled = true;
    /**
     * Decided once, at class load, from Config.isOversea(): the MobclickAgent backend is used only
     * when that returns false. Nothing in this class changes it afterwards.
     */
    private static boolean umengEnabled = !Config.isOversea();
    /**
     * Always true in this class, so every MiStatInterface branch runs whenever the global switch
     * allows it.
     */
    private static boolean miEnabled = true;
    /**
     * Controls only the extra Log.v output here and the backends' debug logging; only the full
     * config overload sets it.
     */
    private static boolean debug = false;

    /**
     * Weak, so this class does not keep the context alive; once it is collected, event(String) and
     * exception(Throwable) silently drop their reports.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Flips only the global switch. It does not initialize backends, store a context or change
     * debug, so it cannot stand in for the full overload on first use.
     */
    public static void config(boolean enabled) {
        Log.d("Analytics", "Config ON : " + enabled + ", " + "Umeng ON : " + umengEnabled + ", " + "MI ON : " + miEnabled);
        Analytics.enabled = enabled;
    }

    /**
     * The only place contextRef is set, so the context-free overloads report nothing until this
     * has run with enabled true. With enabled false it stores the switch and returns, leaving
     * debug, contextRef and backend setup as they were.
     */
    public static void config(boolean enabled, boolean debug, boolean reportAtStartup, Context context, String packageChannel) {
        Log.d("Analytics", "Config ON : " + enabled + ", " + "Umeng ON : " + umengEnabled + ", " + "MI ON : " + miEnabled + ", Debug : " + debug + ", CurrentChannel : " + packageChannel);

        // The passed flag sets the global switch
        Analytics.enabled = enabled;
        if (!Analytics.enabled) {
            return;
        }
        Analytics.debug = debug;
        // The context is stored before backend setup, so it is already in place even if one of the
        // SDK calls below throws out of this method.
        Analytics.contextRef = new WeakReference<>(context);

        if (umengEnabled) {
            MobclickAgent.setDebugMode(debug);
            // reportAtStartup is used only here, as the activity-duration-tracking flag for
            // MobclickAgent.
            MobclickAgent.openActivityDurationTrack(reportAtStartup);
        }

        if (miEnabled) {
            // packageChannel is forwarded as the channel argument of MiStatInterface
            // initialization.
            MiStatInterface.initialize(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY", packageChannel, false);
            BuildSetting.disableUEPChecking();
            if (debug) {
                MiStatInterface.enableLog();
            }
            // Crash catching inside MiStatInterface is turned off; reported exceptions therefore
            // go only through the exception methods, which use MobclickAgent alone.
            MiStatInterface.enableExceptionCatcher(false);
        }
    }

    /**
     * Pair with endSession for the same activity: each backend gets its start call here and its
     * matching end call there.
     */
    public static void startSession(Activity context) {
        if (!enabled) {
            return;
        }

        if (debug) {
            Log.v("Analytics", "Start Session : " + context);
        }
        if (umengEnabled) {
            MobclickAgent.onResume(context);
        }
        if (miEnabled) {
            // Printing and swallowing keeps an analytics failure from propagating into the
            // caller's activity code.
            try {
                MiStatInterface.recordPageStart(context, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void endSession(Activity context) {
        if (!enabled) {
            return;
        }
        if (debug) {
            Log.v("Analytics", "End Session : " + context);
        }
        if (umengEnabled) {
            MobclickAgent.onPause(context);
        }

        if (miEnabled) {
            try {
                MiStatInterface.recordPageEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Named page tracking goes only to MobclickAgent; MiStatInterface sees pages only through
     * startSession and endSession.
     */
    public static void startPage(String pageName) {
        if (!enabled) {
            return;
        }
        if (debug) {
            Log.v("Analytics", "Start Page : " + pageName);
        }
        if (umengEnabled) {
            MobclickAgent.onPageStart(pageName);
        }

    }

    /**
     * Counterpart of startPage; pass the same pageName string that opened the page.
     */
    public static void endPage(String pageName) {
        if (!enabled) {
            return;
        }
        if (debug) {
            Log.v("Analytics", "End Page : " + pageName);
        }
        if (umengEnabled) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    @Deprecated
    public static void startEvent(Context context, String eventId) {
        startEvent(context, eventId, null);
    }

    /**
     * Duration events exist only on the MobclickAgent side; no MiStatInterface call is made here
     * or in endEvent.
     */
    @Deprecated
    public static void startEvent(Context context, String eventId, String label) {
        if (!enabled) {
            return;
        }
        if (debug) {
            Log.v("Analytics", "Start Event : " + eventId + ", Value : " + label);
        }
        if (umengEnabled) {
            // A null label selects the two-argument backend call instead of passing null through.
            if (label == null) {
                MobclickAgent.onEventBegin(context, eventId);
            } else {
                MobclickAgent.onEventBegin(context, eventId, label);
            }
        }
    }

    @Deprecated
    public static void endEvent(Context context, String eventId) {
        endEvent(context, eventId, null);
    }

    @Deprecated
    public static void endEvent(Context context, String eventId, String label) {
        if (!enabled) {
            return;
        }

        if (debug) {
            Log.v("Analytics", "End Event : " + eventId + ", Value : " + label);
        }
        if (umengEnabled) {
            // Same null-label choice as startEvent, so start and end use matching backend
            // overloads.
            if (label == null) {
                MobclickAgent.onEventEnd(context, eventId);
            } else {
                MobclickAgent.onEventEnd(context, eventId, label);
            }
        }
    }

    /**
     * MiStatInterface records a count event under the fixed category "Event", so every id shares
     * that one category.
     */
    public static void event(Context context, String eventId) {
        if (!enabled) {
            return;
        }

        if (debug) {
            Log.v("Analytics", "Event : " + eventId);
        }
        if (umengEnabled) {
            MobclickAgent.onEvent(context, eventId);
        }

        if (miEnabled) {
            try {
                MiStatInterface.recordCountEvent("Event",eventId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates with a null map. This makes the four-argument overload send MiStatInterface the
     * map-less calculate event and pass null to onEventValue.
     */
    public static void event(Context context, String eventId, int du) {
        event(context, eventId, null, du);
    }

    public static void event(Context context, String eventId, String label) {
        if (!enabled) {
            return;
        }
        if (debug) {
            Log.v("Analytics", "Event : " + eventId + ", Value : " + label);
        }
        if (umengEnabled) {
            MobclickAgent.onEvent(context, eventId, label);
        }

        if (miEnabled) {

            // MiStatInterface takes a map, so the label is wrapped under the fixed key "Property";
            // for example, label "metric" becomes {Property=metric}. HashMap also accepts a null
            // label as the value.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Property", label);

            try {
                MiStatInterface.recordCountEvent("Event",eventId,map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same properties map goes, unchanged, to both backends.
     */
    public static void event(Context context, String eventId, HashMap<String, String> properties) {
        if (!enabled) {
            return;
        }

        if (debug) {
            Log.v("Analytics", "Event : " + eventId + ", Properties : " + properties);
        }
        if (umengEnabled) {
            MobclickAgent.onEvent(context, eventId, properties);
        }

        if (miEnabled) {
            try {
                MiStatInterface.recordCountEvent("Event",eventId,properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * du is a numeric value sent with the event: onEventValue for MobclickAgent, and a calculate
     * event rather than a count event for MiStatInterface.
     */
    public static void event(Context context, String eventId, HashMap<String, String> map, int du) {

        if (!enabled) {
            return;
        }
        if (debug) {
            Log.v("Analytics", "Event : " + eventId + ", Properties : " + map + ", Value : " + du);
        }
        if (umengEnabled) {
            MobclickAgent.onEventValue(context, eventId, map, du);
        }
        if (miEnabled) {
            // A null map picks the calculate overload without properties; event(context, eventId,
            // du) always lands here.
            if (map == null) {
                try {
                    MiStatInterface.recordCalculateEvent("Event",eventId,du);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    MiStatInterface.recordCalculateEvent("Event",eventId,du,map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Errors go only to MobclickAgent. When Config.isOversea() is true, umengEnabled is false and
     * exceptions are dropped, even though the MiStatInterface backend is on.
     */
    public static void exception(Context context, Throwable tr) {
        if (!enabled) {
            return;
        }

        if (umengEnabled) {
            MobclickAgent.reportError(context, tr);
        }
    }

    /**
     * Message-only form of the same report, for callers holding a string instead of a Throwable.
     */
    public static void exception(Context context, String error) {
        if (!enabled) {
            return;
        }

        if (umengEnabled) {
            MobclickAgent.reportError(context, error);
        }
    }

    /**
     * Uses the context stored by config. It returns silently when config never ran with enabled
     * true or when the referenced context has been collected.
     */
    public static void event(String eventId) {
        if (!enabled || Analytics.contextRef == null) {
            return;
        }
        Context context = Analytics.contextRef.get();
        if (context == null) {
            return;
        }
        event(context, eventId);

    }

    /**
     * Same context lookup as event(String), then reports through exception(Context, Throwable).
     */
    public static void exception(Throwable tr) {
        if (!enabled || Analytics.contextRef == null) {
            return;
        }
        Context context = Analytics.contextRef.get();
        if (context == null) {
            return;
        }
        exception(context, tr);
    }

    /**
     * Builds a JSON string with "mac" and "device_id" keys, or returns null if anything in it
     * throws. device_id falls back in order: telephony device id, then MAC, then
     * Settings.Secure.ANDROID_ID. For example, without READ_PHONE_STATE but with a readable wlan0
     * file, device_id equals mac.
     */
    public static String getUmengDeviceInfo(Context context) {
        String macAddress = null;
        try {
            JSONObject json = new JSONObject();

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = null;

            // Without the permission, getDeviceId is never called, and deviceId stays null for the
            // fallbacks below.
            if (checkPermission(context, permission.READ_PHONE_STATE)) {
                deviceId = tm.getDeviceId();
            }

            BufferedReader br = null;

            try {
                // The first line of the sysfs wlan0 address file is taken as the MAC. eth0 is
                // tried only when this file is missing, not when reading it fails.
                FileReader fr = new FileReader("/sys/class/net/wlan0/address");
                try {
                    br = new BufferedReader(fr, 1024);
                    macAddress = br.readLine();
                } catch (IOException ie) {
                } finally {
                    // Closing in finally releases the file even when readLine throws; each close
                    // has its own try, so a failure in one still lets the other run.
                    try {
                        if (fr != null) {
                            fr.close();
                            fr = null;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    try {
                        if (br != null) {
                            br.close();
                            br = null;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                // Without an eth0 address either, the MAC stays null
                try {
                // Same read as the wlan0 branch, applied to eth0.
                FileReader fr = new FileReader("/sys/class/net/eth0/address");

                try {
                    br = new BufferedReader(fr, 1024);
                    macAddress = br.readLine();

                } catch (IOException ie) {
                } finally {
                    try {
                        if (fr != null) {
                            fr.close();
                            fr = null;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    try {
                        if (br != null) {
                            br.close();
                            br = null;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                } catch (FileNotFoundException e3) {
                }
            }

            // Written before the fallbacks, so "mac" keeps the value read from the file even when
            // it is also reused as device_id.
            json.put("mac", macAddress);

            // TextUtils.isEmpty treats null and "" alike, so an empty telephony id also falls back
            // to the MAC.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = macAddress;
            }

            if (TextUtils.isEmpty(deviceId)) {
                // Last fallback; nothing checks the result, so device_id can still end up empty or
                // null.
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", deviceId);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Direct pass-through with no check of the global switch or miEnabled.
     */
    public static String getMiDeviceId(Context context) {
        return MiStatInterface.getDeviceID(context);
    }

    /**
     * Reflects only the global switch, not whether either backend is on.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * True only when this package holds the permission; on API 23 and later, any reflection
     * failure counts as not granted.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Reflection looks up Context.checkSelfPermission(String); a missing method or any
                // invoke error lands in the catch and yields false.
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int grantResult = (Integer) method.invoke(context, permission);
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            // Below API 23, permissions are granted at install time, so
            // PackageManager.checkPermission for this package's own name gives the answer.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Gated only by miEnabled, not by the global switch, so these string properties are recorded
     * even after config(false); nothing goes to MobclickAgent.
     */
    public static void propertyEvent(String name,String value) {
        if (miEnabled) {
            try {
                MiStatInterface.recordStringPropertyEvent("Event",name,value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Numeric counterpart of propertyEvent, with the same miEnabled-only gating and the same
     * "Event" category.
     */
    public static void numericPropertyEvent(String name, long value) {
        if (miEnabled) {
            try {
                MiStatInterface.recordNumericPropertyEvent("Event",name,value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps one key/value pair into a map and reuses the properties overload; for example, key
     * "unit" and value "C" give {unit=C} to both backends.
     */
    public static void event(Context context, String eventId, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        event(context, eventId, map);
    }

    /**
     * Same wrapping, routed through the value overload. Because the map is never null here,
     * MiStatInterface always gets the calculate event that carries the map.
     */
    public static void event(Context context, String eventId, String key, String value, int du) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        event(context, eventId, map, du);
    }

}
