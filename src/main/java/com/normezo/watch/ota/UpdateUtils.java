/*
 * Static helpers for a watch's over-the-air update flow. Update settings and the update state live
 * in one private SharedPreferences file named by PREFERENCE_NAME, and every accessor reopens it
 * and commits synchronously, so a getter sees what a setter just wrote. Other helpers check
 * conditions before an update: Wi-Fi, the phone link, battery level and storage. A downloaded
 * package is verified by comparing its MD5 with an expected value. Installing writes a recovery
 * command file, rewrites the version file and asks PowerManager to reboot into recovery.
 */
package com.normezo.watch.ota;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.normezo.watch.ota.cloud.RomInfo;
import com.normezo.watch.ota.utils.HmdsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Holds no instance state; every member is static, and the File fields are mutable statics shared
 * by the whole process.
 */
public class UpdateUtils {

    public static final String CMD_RECOVERYING = "recoverying";
    public static final String CMD_FILTER = "#";
    
    public static final String CMD_SEND_RESULT = "sendResult";
    public static final String CMD_SEND_SUCCESS = "success";
    public static final String CMD_SEND_FAILED = "failed";

    public static final String CMD_UPDATE_CANCEL = "updateCancel";

    /**
     * Each /sdcard path has a /data/media/0 counterpart with the same file name.
     */
    public final static String UPDATE_ZIP_REMOTE = "/sdcard/iwds/update.zip";
    public final static String UPDATE_ZIP_LOCAL = "/sdcard/update.zip";
    public final static String UPDATE_ZIP_REMOTE_PATH = "/data/media/0/iwds/update.zip";
    public final static String UPDATE_ZIP_LOCAL_PATH = "/data/media/0/update.zip";

    public final static String URL_PRODUCTS_UPDATE = "http://ota.example/ota_test/update_products_list.xml";

    public final static String CONFIG_URL = "update_url";

    /* we use a bit of scratch space for containing file messageS. */
    public static File RECOVERY_DIR = new File("/cache/recovery");

    /**
     * Keys in the update_config preferences; model and displayid are always written together by
     * setWatchVersionInfo.
     */
    public static final String CONFIG_WATCH_MODEL = "model";
    public static final String CONFIG_WATCH_DISPLAYID = "displayid";
    public static final String CONFIG_WATCH_ZIP_EXIST = "exist";
    public static final String CONFIG_WATCH_ZIP_MD5 = "md5";

    /**
     * Keys for battery values written by setBatteryValue and setBatteryCharging.
     */
    public static final String CONFIG_BATTERY = "battery_value";
    public static final String CONFIG_BATTERY_CHARGING = "battery_CHARGING";

    /**
     * update_state holds one of the STATE_ values below, written by setUpdateState; updatelisttime
     * holds the millisecond value passed to setUpdateLasttime.
     */
    public static final String CONFIG_NEW_UPDATE_INFO = "new_update_info";
    public static final String CONFIG_UPDATELISTTIME = "updatelisttime";
    public static final String CONFIG_UPDATE_STATE = "update_state";

    /**
     * Read by getRecoveryState with a false default; no method in this class writes it.
     */
    public static final String CONFIG_RECOVERY_STATE = "recoverystate";

    public static final String CONFIG_FORCE_UPDATE = "force_update";
    /**
     * Written as the alert interval when the state returns to STATE_DEFAULT; setAlertInterval
     * widens it to a long.
     */
    public static final int CONFIG_DEFAULT_ALERT_INTERVAL = 3600;
    public static final String CONFIG_ALERT_INTERVAL = "alert_interval";

    /**
     * Update states stored under update_state; all share the 0xff high byte, and STATE_DEFAULT is
     * also what getUpdateState returns when nothing is stored yet.
     */
    public static final int STATE_DEFAULT = 0xffff;
    public static final int STATE_CHECKING_UPDATE = 0xff01;
    public static final int STATE_DOWNLOADING = 0xff02;
    public static final int STATE_DOWNLOAD_SUCCESS = 0xff03;
    public static final int STATE_DOWNLOAD_FAIL = 0xff04;
    public static final int STATE_FILE_TRANSING = 0xff05;
    public static final int STATE_FILE_TRANSED_SUCCESS = 0xff06;
    public static final int STATE_FILE_TRANSED_ERROR = 0xff07;
    public static final int STATE_RECOVERING = 0xff08;
    public static final int STATE_RECOVERED = 0xff09;

    /**
     * Has no case in setUpdateState, so it takes the default logging branch there but is still
     * stored.
     */
    public static final int STATE_UPDATE_FROM_PHONE = 0xff0a;
    
    // Configuration
    public static final String CONFIG_WATCH_DEFAULT_ZIP_MD5 = "unknown";

    public static final String PREFERENCE_NAME = "update_config";

    /**
     * Settings.System keys read by isPhoneConnected; a value above zero in either one counts as
     * connected.
     */
    public static final String CONN_BLE_CTRL = "com.normezo.watch.extra.conn.ctrl";
    public static final String EXTRA_DEVICE_CONNECTION_STATUS = "com.normezo.watch.extra.DEVICE_CONNECTION_STATUS";

    /**
     * LOW_BATTERY is a percentage, compared in isLowBattery and inserted into the text by
     * getLowBatteryMessage.
     */
    public static final int LOW_BATTERY = 40;
    public static final int LOW_MEMORY = 150;

    /**
     * The command file is read from /cache/recovery; both it and the log file are deleted before
     * each reboot so recovery sees only the current run's arguments.
     */
    public static File COMMAND_FILE = new File(RECOVERY_DIR, "command");
    public static File UPDATE_VERSION_FILE = new File("/cache/", "version");
    public static File LOG_FILE = new File(RECOVERY_DIR, "log");

    public static final String ENCODE = "UTF-8";

    public static String UUID_OTAFILE = "439536e2-cc6a-11e4-90da-5404a6abeabc";

    /**
     * Only the Wi-Fi network's connected flag counts; a mobile-data connection returns false.
     */
    public static boolean isWifiConnected(Context context) {

        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNet = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNet.isConnected())
            return true;

        return false;
    }

    /**
     * Both branches write the same keys, so empty strings are stored just like non-empty ones.
     */
    public static void setWatchVersionInfo(Context context, String model, String displayid) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();

        if (!model.equals("") && !displayid.equals("")) {
            editor.putString(CONFIG_WATCH_MODEL, model);
            editor.putString(CONFIG_WATCH_DISPLAYID, displayid);
            editor.commit();
        } else {
            editor.putString(CONFIG_WATCH_MODEL, model);
            editor.putString(CONFIG_WATCH_DISPLAYID, displayid);
            editor.commit();
        }

    }

    public static void setUpdateLasttime(Context context, long timeInMillis) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putLong(CONFIG_UPDATELISTTIME, timeInMillis);
        editor.commit();
    }

    public static void setBatteryCharging(Context context, boolean isCharging) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CONFIG_BATTERY_CHARGING, isCharging);
        editor.commit();
    }

    public static void setBatteryValue(Context context, int batteryvalue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(CONFIG_BATTERY, batteryvalue);
        editor.commit();
    }

    public static boolean getBatteryCharging(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(CONFIG_BATTERY_CHARGING, false);
    }

    /**
     * defaultvalue is returned only when no battery value has ever been stored.
     */
    public static int getBatteryValue(Context context, int defaultvalue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(CONFIG_BATTERY, defaultvalue);

    }

    public static boolean getRecoveryState(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(CONFIG_RECOVERY_STATE, false);
    }

    /**
     * Synchronised on the class so that one call's reset writes and state write are not
     * interleaved with another thread's call; the getters take no lock.
     */
    public static void setUpdateState(Context context, int state) {

        synchronized (UpdateUtils.class) {
            switch (state) {
                // Returning to the default state also resets the stored MD5 to "unknown", force
                // update to false and the alert interval to 3600.
                case STATE_DEFAULT:
                    HmdsLog.d("HmOta-UpdateUtils", "setUpdateState: " + state + " default state");
                    setUpdatezipMD5(context, CONFIG_WATCH_DEFAULT_ZIP_MD5);
                    setForceUpdate(context, "false");
                    setAlertInterval(context, CONFIG_DEFAULT_ALERT_INTERVAL);
                    break;
                case STATE_DOWNLOADING:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + state + " zip downloading");
                    break;
                case STATE_DOWNLOAD_SUCCESS:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + state + " zip downloaded");
                    break;
                case STATE_FILE_TRANSING:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + state + " file transing");
                    break;
                case STATE_FILE_TRANSED_SUCCESS:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + state + " file transed");
                    break;
                case STATE_RECOVERING:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + state + " recovering");
                    break;
                case STATE_RECOVERED:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + state + " recoveryed");
                    break;
                // STATE_CHECKING_UPDATE, STATE_DOWNLOAD_FAIL, STATE_FILE_TRANSED_ERROR,
                // STATE_UPDATE_FROM_PHONE and any other value land here.
                default:
                    HmdsLog.d("HmOta-UpdateUtils", "setUpdateState " + " unkown");
            }
            // The state is committed after the switch, so on a reset the default values are
            // already saved before the new state becomes visible.
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                    Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putInt(CONFIG_UPDATE_STATE, state);
            editor.commit();
        }

    }

    public static int getUpdateState(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        int state = sharedPreferences.getInt(CONFIG_UPDATE_STATE, STATE_DEFAULT);
        HmdsLog.i("HmOta-UpdateUtils", "getUpdateState:" + state);
        return state;
    }

    public static void setUpdatezipMD5(Context context, String md5) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(CONFIG_WATCH_ZIP_MD5, md5).commit();
    }

    public static String getUpdatezipMD5(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // The fallback equals the value a reset writes, so a caller cannot tell a never-set MD5
        // from a reset one.
        return sharedPreferences.getString(CONFIG_WATCH_ZIP_MD5, CONFIG_WATCH_DEFAULT_ZIP_MD5);
    }

    public static void setForceUpdate(Context context, String value) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        HmdsLog.d("HmOta-UpdateUtils", " force_update value = [" + value + "]");
        // Only the exact lowercase string "true" stores true; "TRUE" or "1" store false, and a
        // null value throws NullPointerException here.
        if (value.equals("true")) {
            sharedPreferences.edit().putBoolean(CONFIG_FORCE_UPDATE, true)
                    .commit();
        } else {
            sharedPreferences.edit().putBoolean(CONFIG_FORCE_UPDATE, false).commit();
        }

    }

    public static boolean getForceUpdate(Context context, boolean defaultValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(CONFIG_FORCE_UPDATE, defaultValue);
    }

    public static void setAlertInterval(Context context, long value) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        HmdsLog.d("HmOta-UpdateUtils", " alert_interval value = [" + value + "]");

        sharedPreferences.edit().putLong(CONFIG_ALERT_INTERVAL, value).commit();

    }

    public static long getAlertInterval(Context context, long defaultValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        HmdsLog.d("HmOta-UpdateUtils", " force_update value = [" + defaultValue + "]");
        return sharedPreferences.getLong(CONFIG_ALERT_INTERVAL, defaultValue);
    }

    /**
     * Returns an empty string when the key is missing.
     */
    public static String getStringFromSP(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void putStringToSP(Context context, String key, String value) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stored under update_url, so getStringFromSP(context, CONFIG_URL) reads it back.
     */
    public static void putUrlInfo(Context context, String url) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(CONFIG_URL, url);
        editor.commit();
    }

    /**
     * Creates /cache/recovery if needed and writes each non-empty argument on its own line; null
     * and empty arguments are skipped. Example: installUpdatePkg(ctx, "/sdcard/update.zip") with
     * an en_US default locale writes "--update_package=/sdcard/update.zip", "--wipe_dalvik_cache"
     * and "--locale=en_US" as three lines.
     */
    private static void rebootIntoRecovery(Context context, String... args)
            throws IOException {
        RECOVERY_DIR.mkdirs();
        COMMAND_FILE.delete();
        LOG_FILE.delete();

        // The writer is closed in finally, so the command file is flushed before the reboot even
        // if a write throws.
        FileWriter command = new FileWriter(COMMAND_FILE);
        try {
            for (String arg : args) {
                if (!TextUtils.isEmpty(arg)) {
                    command.write(arg);
                    command.write("\n");
                }
            }
        } finally {
            command.close();
        }

        // The version file is rewritten after the command file and before the reboot; if this
        // throws, no reboot is requested.
        clearVersionFile(context);

        // Having written the command file, go ahead and reboot
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A successful reboot does not return, so reaching the next line means the request did not
        // take effect.
        pm.reboot("recovery");

        throw new IOException("Reboot failed (no permissions?)");
    }

    /**
     * Leaves the version file holding only a single newline, because the empty write adds nothing.
     */
    private static void clearVersionFile(Context context) throws IOException {

        UPDATE_VERSION_FILE.delete();
        FileWriter version = new FileWriter(UPDATE_VERSION_FILE);
        try {
            version.write("");
            version.write("\n");
        } finally {
            version.close();
        }
    }

    /**
     * Asks recovery to apply the package and wipe the Dalvik cache. Exceptions are printed and
     * swallowed, so the caller gets no failure signal; the method returns only when no reboot
     * happened.
     */
    public static void installUpdatePkg(Context context, String path) {

        try {
            String updateString = "--update_package=" + path;
            String wipeAll = "--wipe_dalvik_cache";
            String locale = "--locale=" + Locale.getDefault().toString();
            rebootIntoRecovery(context, updateString, wipeAll, locale);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as installUpdatePkg but passes --wipe_data instead of --wipe_dalvik_cache.
     */
    public static void installALLUpdatePkg(Context context, String path) {

        try {
            String updateString = "--update_package=" + path;
            String wipeAll = "--wipe_data";
            String locale = "--locale=" + Locale.getDefault().toString();

            rebootIntoRecovery(context, updateString, wipeAll, locale);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only if the file exists and its lowercase hex MD5 equals updateZipMD5 exactly; a case
     * difference, a null expected value (its NullPointerException is caught) or an unreadable file
     * gives false.
     */
    public static boolean updatezipIsExist(String updateZipMD5, String path) {

        File file = new File(path);
        if (file.exists()) {
            boolean flag;
            try {
                // getMd5ByFile returns an empty string when digesting fails, which never equals a
                // real 32-character hash.
                String updateZipMD5FromLocal = getMd5ByFile(file);
                HmdsLog.i("HmOta-UpdateUtils", "UpdateInfo md5:" + updateZipMD5);
                HmdsLog.i("HmOta-UpdateUtils", "local update.zip md5 :" + updateZipMD5FromLocal);
                flag = updateZipMD5.equals(updateZipMD5FromLocal);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (flag) {
                return true;
            }

        }

        return false;
    }

    /**
     * 获得SD可用容量
     */
    public static long getSDAvailableSize() {

        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        // The block size is cast to long before multiplying, so the product does not overflow int:
        // 4096 bytes times 1,000,000 blocks is 4,096,000,000, which is above the int maximum.
        return (long) stat.getBlockSize() * stat.getAvailableBlocks();
    }

    public static boolean isPhoneConnected(Context context) {

        boolean isPhoneConnected = false;

        // A missing setting reads as 0, meaning not connected.
        int connectionStatus = Settings.System.getInt(context.getContentResolver(),
                EXTRA_DEVICE_CONNECTION_STATUS, 0);

        if (connectionStatus > 0 || Settings.System.getInt(context.getContentResolver(),
                CONN_BLE_CTRL, 0) > 0) {
            isPhoneConnected = true;
        }

        HmdsLog.d("HmOta-UpdateUtils", "Read Device Connection Status : " + (isPhoneConnected ? 1 : 0));

        return isPhoneConnected;
    }

    public static boolean isLowBattery(Context context) {

        boolean isLowBattery = false;

        // With a null receiver, registerReceiver registers nothing and returns the current sticky
        // battery intent, or null if there is none.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return false;
        }
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Integer percentage: level 39 of scale 100 gives 39, which is below 40 and counts as low;
        // level 199 of scale 500 also gives 39.
        if ((level * 100 / scale) < LOW_BATTERY) {
            isLowBattery = true;
        }

        return isLowBattery;
    }

    public static String getLowBatteryMessage(Context context, String pattern) {

        return String.format(pattern, LOW_BATTERY);
    }

    public static String getLowMemoryMessage(Context context, long memoryAvail, String pattern) {

        // memoryAvail / 1048576 is long division, so megabytes are truncated before Math.round;
        // for example 157,286,399 bytes gives 149, not 150.
        return String.format(pattern, Math.round((double) (memoryAvail / 1048576)));
    }

    public static String getRomUpdateMessage(Context context, RomInfo mRomInfo, String pattern) {

        String filesize = mRomInfo.getFileSize();
        // The size string must parse as an int, or NumberFormatException is thrown; "314572800"
        // gives 300 after truncating division by 1048576.
        long size = Integer.parseInt(filesize) / 1048576;
        size = Math.round((double) size);
        return String.format(pattern, mRomInfo.getFirmwareVersion(), size);
    }

    /**
     * FileNotFoundException propagates because the stream is opened before the try. Any later
     * failure is printed and an empty string is returned, since the hex value is built only after
     * the digest completes.
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {

        String value = "";
        FileInputStream in = new FileInputStream(file);
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[4096];
            int byteCount;
            // read returns -1 only at end of file; a zero-length read adds nothing to the digest.
            while ((byteCount = in.read(bytes)) >= 0) {
                digester.update(bytes, 0, byteCount);
            }
            bytes = digester.digest();

            if (bytes != null) {
                for (int i = 0; i < bytes.length; i++) {
                    // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                    // the byte 0x0a becomes "10a" and then "0a"; sixteen bytes give 32 lowercase
                    // characters.
                    value = value + Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
                }
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

}
