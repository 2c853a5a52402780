package clc.utils.debug.slog;

import android.content.Context;

import com.normezo.watch.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Replacement for the clc.utils solid log (not to be had): a log that keeps its lines. Each line
 * goes to logcat at verbose level, to the callback if one is set and, once a context is given,
 * to files/slog/solid.log (with2 to traffic.log) of that context.
 */
public final class SolidLogger {
    /** Hears every line written. */
    public interface SolidLoggerCallback {
        void onLog(String tag, String msg);
    }

    private static final SolidLogger INSTANCE = new SolidLogger();
    private static File dir;
    private static SolidLoggerCallback callback;

    private SolidLogger() {
    }

    public static SolidLogger getInstance() {
        return INSTANCE;
    }

    public static void withContext(Context context) {
        dir = new File(context.getFilesDir(), "slog");
    }

    public static void setSolidLoggerCallback(SolidLoggerCallback cb) {
        callback = cb;
    }

    public void with(String tag, String msg) {
        write("solid.log", tag, msg);
    }

    public void with(String tag, String msg, Throwable tr) {
        StringWriter trace = new StringWriter();
        tr.printStackTrace(new PrintWriter(trace));
        write("solid.log", tag, msg + "\n" + trace);
    }

    public void with2(String tag, String msg) {
        write("traffic.log", tag, msg);
    }

    private synchronized void write(String file, String tag, String msg) {
        Log.v(tag, msg);
        SolidLoggerCallback cb = callback;
        if (cb != null) {
            cb.onLog(tag, msg);
        }
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return;
        }
        try (FileWriter out = new FileWriter(new File(dir, file), true)) {
            out.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("SolidLogger", "cannot keep line", e);
        }
    }
}
