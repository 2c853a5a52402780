package com.normezo.passport;

import android.content.Context;

import com.normezo.watch.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The account client's log. With ENABLE_LOG_FILE its lines are also appended to passport.log in
 * the app's files folder (set by init).
 */
public final class PanLog {
    private static final String TAG = "Passport";
    public static boolean ENABLE_LOG_FILE = false;
    private static File sLogFile;

    private PanLog() {
    }

    public static void init(Context context) {
        sLogFile = new File(context.getFilesDir(), "passport.log");
    }

    public static boolean isLoggable() {
        return ENABLE_LOG_FILE || android.util.Log.isLoggable("Watch-" + TAG, android.util.Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
        toFile("D", msg);
    }

    public static void d(String format, Object... args) {
        d(String.format(format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        toFile("E", msg);
    }

    private static synchronized void toFile(String level, String msg) {
        if (!ENABLE_LOG_FILE || sLogFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(new Date() + " " + level + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file: " + e);
        }
    }
}
