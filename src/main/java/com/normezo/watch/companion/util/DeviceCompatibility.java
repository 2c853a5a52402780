/*
 * Gathers static checks of API level, phone brand and hidden system properties, plus status-bar
 * icon tinting for two vendor ROMs. Brand checks read AppUtil.getPhoneBrand() and compare it,
 * ignoring case, against fixed strings, and isSupportSystemWindow and isSupportUnlockScreen
 * combine those checks into feature decisions. getSystemProperties reads a hidden platform
 * property through reflection and feeds the ROM detection in the nested class. Both nested
 * setStatusBarDarkMode helpers flip a vendor-specific window flag through reflection and return
 * false instead of throwing when the reflected class, field or method is absent.
 */
package com.normezo.watch.companion.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.normezo.watch.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 兼容模式
 */
public final class DeviceCompatibility {

    private DeviceCompatibility() {
    }

    public static boolean isSupportWatch() {
        // Any API level from 20 upward counts as supported; lower levels report false.
        return Build.VERSION.SDK_INT >= 20;
    }

    private static boolean isOppoOrVivoPhone() {
        String phoneBrand = AppUtil.getPhoneBrand();
        // A null brand gives false before either comparison runs.
        return phoneBrand != null && (phoneBrand.equalsIgnoreCase("oppo")
                || phoneBrand.equalsIgnoreCase("vivo"));
    }

    public static String getSystemProperties(Context context, String property) {
        // Reads a hidden property by loading android.os.SystemProperties through the context's
        // class loader and invoking its static get(String); the receiver passed to invoke is
        // ignored because the method is static. Every reflection failure collapses to the empty
        // string, so callers cannot tell an unreadable property from an empty one.
        String result = "";
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> sysPropClz = classLoader.loadClass("android.os.SystemProperties");
            result = (String) sysPropClz.getMethod("get", String.class).invoke(sysPropClz, property);
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is the one failure that propagates to the caller instead of
            // becoming an empty result.
            throw e;
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isM() {
        // Also gates isSupportSystemWindow, which turns the feature off from this level on.
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 是否使用SystemWindow
     */
    public static boolean isSupportSystemWindow(Context context) {
        // True only when no brand or ROM check matches and the API level is below 23; for example,
        // any brand on API 23 gets false whatever its vendor.
        return !isOppoOrVivoPhone()
                && !isHuaWeiPhone()
                && !MIUI.isMIUI(context)
                && !isM();
    }

    /**
     * 是否使用解锁界面
     */
    public static boolean isSupportUnlockScreen(Context context) {
        // The unlock screen is offered exactly when the ROM version-name property is non-empty.
        return MIUI.isMIUI(context);
    }

    public static boolean isOppoPhone() {
        String phoneBrand = AppUtil.getPhoneBrand();
        // Calling equalsIgnoreCase on the literal lets a null brand return false instead of
        // throwing.
        boolean ret = "oppo".equalsIgnoreCase(phoneBrand);
        Log.d("DeviceCompatibility", "PhoneBrand : " + phoneBrand + ", IsOppo : " + ret);
        return ret;
    }

    public static boolean isHuaWeiPhone() {
        String phoneBrand = AppUtil.getPhoneBrand();
        // Two brand strings count as a match; a null or empty brand short-circuits to false before
        // either comparison.
        boolean ret = !TextUtils.isEmpty(phoneBrand)
                && (phoneBrand.equalsIgnoreCase("Huawei")
                || phoneBrand.equalsIgnoreCase("Honor"));
        Log.d("DeviceCompatibility", "PhoneBrand : " + phoneBrand + ", IsHuawei : " + ret);
        return ret;
    }

    public static boolean isSamsungPhone() {
        String phoneBrand = AppUtil.getPhoneBrand();
        return "samsung".equalsIgnoreCase(phoneBrand);
    }

    public static boolean isLetvPhone(){
        String model = AppUtil.getPhoneModel();
        String brand = AppUtil.getPhoneBrand();
        Log.d("DeviceCompatibility", "model: "+model + " , brand: " + brand);

        // Both values must be non-null; the brand test ignores case, while the model test is a
        // case-sensitive substring search.
        if (null != brand && null != model) {
            if (brand.equalsIgnoreCase("letv") || model.contains("Letv")) {
                return true;
            }
        }

        return false;
    }

    public final static class Flyme {
        public static boolean setStatusBarDarkMode(Activity activity, boolean isFontColorDark) {
            boolean result = false;
            if (activity != null) {
                try {
                    // The window's current attributes are edited in place, then written back with
                    // setAttributes so the change takes effect.
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    Field darkFlag = WindowManager.LayoutParams.class
                            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlags = WindowManager.LayoutParams.class
                            .getDeclaredField("meizuFlags");
                    darkFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    // The flag constant is static and read with a null receiver, while the flag
                    // word is read per LayoutParams instance; setting or clearing only that bit
                    // leaves the other vendor flags as they were.
                    int bit = darkFlag.getInt(null);
                    int value = meizuFlags.getInt(lp);
                    if (isFontColorDark) {
                        value |= bit;
                    } else {
                        value &= ~bit;
                    }
                    meizuFlags.setInt(lp, value);
                    activity.getWindow().setAttributes(lp);
                    result = true;
                } catch (Exception e) {
                    Log.e("DeviceCompatibility", "setStatusBarDarkMode: failed");
                    result = false;
                }
            }
            return result;
        }
    }


    public final static class MIUI {

        /**
         * Computed once at class load from build strings and never re-read.
         */
        private static final boolean developmentVersion;
        private static final boolean stableVersion;

        static {
            // A development build has an incremental version of three digit groups, each pair
            // joined by one character, optionally followed by -internal, e.g. 7.3.2 or
            // 7.3.2-internal; stable means a user build type that is not a development build.
            developmentVersion = !TextUtils.isEmpty(Build.VERSION.INCREMENTAL) && Build.VERSION.INCREMENTAL.matches("\\d+.\\d+.\\d+(-internal)?");
            stableVersion = "user".equals(Build.TYPE) && !developmentVersion;
        }

        private MIUI() {
        }

        public static String getMIUIVersionCode(Context context) {
            return getSystemProperties(context, "ro.miui.ui.version.code");
        }

        public static String getMIUIVersionName(Context context) {
            return getSystemProperties(context, "ro.miui.ui.version.name");
        }

        public static boolean isNotMIUI(Context context) {
            return !isMIUI(context);
        }

        public static boolean isMIUI(Context context) {
            // Because getSystemProperties returns an empty string on failure, an unreadable
            // property counts as not detected.
            return !TextUtils.isEmpty(getMIUIVersionName(context));
        }

        public static boolean isMiuiStableVersion() {
            return stableVersion;
        }

        public static boolean isMiuiDevelopmentVersion() {
            return developmentVersion;
        }

        /**
         * 是否是MIUI测试版
         */
        public static boolean isMiuiAlphaVersion(Context context) {
            // An empty or missing property never ends with the suffix, so such devices report
            // false.
            return getSystemProperties(context, "ro.product.mod_device").endsWith("_alpha");
        }

        public static boolean setStatusBarDarkMode(Activity activity, boolean isFontColorDark) {
            // Runs before the ROM check and independently of it: on one brand at API 21 or above,
            // it clears the flag held in translucentStatusFlag and sets a fixed status-bar colour.
            // The isLollipop guard matters because Window.setStatusBarColor exists only from API
            // 21.
            if (isSamsungPhone() && DeviceCompatibility.isLollipop()) {
                Window window = activity.getWindow();
                if (window != null) {
                    int translucentStatusFlag = 67108864;
                    window.clearFlags(translucentStatusFlag);
                    window.setStatusBarColor(Color.parseColor("#929394"));
                }
            }
            Class layoutParamsClass;
            // A non-matching ROM returns false even when the brand branch above has already
            // changed the window.
            if(isNotMIUI(activity)) {
                return false;
            } else {
                Window window = activity.getWindow();
                Class windowClass = window.getClass();
                boolean result = false;

                try {
                    layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    // The flag is a static field, so the argument to getInt is ignored.
                    // setExtraFlags takes (value, mask); passing the flag as the mask and either
                    // the flag or 0 as the value sets or clears only that bit.
                    int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
                    Method extraFlagField = windowClass.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE});
                    extraFlagField.invoke(window, new Object[]{Integer.valueOf(isFontColorDark?darkModeFlag:0), Integer.valueOf(darkModeFlag)});
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }
        }
    }
}
