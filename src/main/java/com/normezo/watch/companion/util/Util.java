/*
 * Groups unrelated static Android helpers that share no state. One clears InputMethodManager
 * fields that hold views of a given context, two read framework dimension resources for the
 * navigation and status bars, two query PackageManager for a package's uid or version code, and
 * one opens the app's store page. The package lookups return 0 on failure instead of throwing.
 */
package com.normezo.watch.companion.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.normezo.watch.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Util {

    /**
     * Reads three private InputMethodManager fields by reflection and nulls each that holds a View
     * whose context is destContext. Field names are looked up by string, so a field absent on the
     * running platform throws inside the try and the loop moves to the next name.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {

        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] names = new String[]{"mCurRootView", "mServedView", "mNextServedView"};

        for (String name : names) {
            try {
                Field f = imm.getClass().getDeclaredField(name);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }

                Object fieldValue = f.get(imm);
                if (fieldValue != null && fieldValue instanceof View) {
                    View heldView = (View) fieldValue;
                    if(heldView.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                    } else { // 被InputMethodManager持有引用的context不是想要目标销毁的,即该valueView的mContext != 要求销毁的context,这种情况不处理
                        Log.d("Util", "Break, context is not suitable, getContext=" + heldView.getContext() + ", destContext=" + destContext);
                        // Returning rather than continuing leaves later names unchecked: if
                        // mServedView holds another context's view, mNextServedView is never
                        // inspected.
                        return;
                    }
                    f.set(imm, null); // 置空，破坏掉path to gc节点
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns the navigation bar height in pixels, or 0 when the framework reports no bar, the
     * dimension is missing or reading fails. The bool config_showNavigationBar gives the default,
     * which a system property may override before the height is read.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int naviBarHeight = 0;
        boolean hasNavigationBar = false;
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        Resources rs = context.getResources();
        if (resourceId > 0) {
            try {
                hasNavigationBar = rs.getBoolean(resourceId);
                // Below API 19 the resource value alone decides.
                if(Build.VERSION.SDK_INT >= 19) {
                    // qemu.hw.mainkeys overrides the resource value: "1" means hardware keys, "0" means navigation bar
                    String navBarOverride = null;
                    try {
                        // SystemProperties is reached by reflection; any failure leaves
                        // navBarOverride null, and then, as with any value other than "0" or "1",
                        // the resource value stands.
                        Class c = Class.forName("android.os.SystemProperties");
                        Method m = c.getDeclaredMethod("get", String.class);
                        m.setAccessible(true);
                        navBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
                    } catch (Throwable e) {
                    }
                    if ("1".equals(navBarOverride)) {
                        hasNavigationBar = false;
                    } else if ("0".equals(navBarOverride)) {
                        hasNavigationBar = true;
                    }
                }
                if (hasNavigationBar) {
                    resourceId = rs.getIdentifier("navigation_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        naviBarHeight = rs.getDimensionPixelSize(resourceId);
                    }
                }
            } catch (Exception e) {
                Log.d("Util", "Failed to get navigation bar height");
            }

        }
        Log.d("Util", "Has navigation bar: " + hasNavigationBar + " and if has, the height is : " + naviBarHeight);

        return naviBarHeight;
    }

    /**
     * Falls back to a fixed 72 pixels when the resource id is not found. context must not be null,
     * since there is no guard here.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height ;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        } else {
            height = 72;
        }
        return height;
    }

    /**
     * Returns 0 when the package is not installed or the lookup throws.
     */
    public static int getUID(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return ai.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the int versionCode field; an uninstalled package or any lookup error gives 0.
     */
    public static int getVersionCodeByPkgName(Context context, String packageName) {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().
                    getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The market scheme is tried first; only if no activity handles it does the https page open.
     * An ActivityNotFoundException from the fallback reaches the caller.
     */
    public static void toPlayStore(Context context) {
        String applicationPackage = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + applicationPackage)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + applicationPackage)));
        }
    }
}
