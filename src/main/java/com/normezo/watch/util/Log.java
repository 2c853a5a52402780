package com.normezo.watch.util;

/**
 * The app's log: android.util.Log under the app's tag prefix. f() logs whatever the level, t(n)
 * adds the n calling methods to each line.
 */
public final class Log {
    private static final String PREFIX = "Watch-";

    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(PREFIX + tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(PREFIX + tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(PREFIX + tag, msg, tr);
    }

    /** msg formatted with args (String.format) when there are any. */
    public static void e(String tag, String msg, Throwable tr, Object... args) {
        android.util.Log.e(PREFIX + tag, args.length == 0 ? msg : String.format(msg, args), tr);
    }

    /** A log whose lines are always written, at info level or above. */
    public static Printer f() {
        return new Printer(0, true);
    }

    /** A log whose lines end with the given number of calling methods. */
    public static Printer t(int methods) {
        return new Printer(methods, false);
    }

    public static final class Printer {
        private final int methods;
        private final boolean always;

        Printer(int methods, boolean always) {
            this.methods = methods;
            this.always = always;
        }

        public void d(String tag, String msg) {
            if (always) {
                Log.i(tag, msg);
            } else {
                Log.d(tag, trace(msg));
            }
        }

        public void w(String tag, String msg) {
            Log.w(tag, trace(msg));
        }

        private String trace(String msg) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            StringBuilder builder = new StringBuilder(msg);
            for (int i = 2; i < stack.length && i < 2 + methods; i++) {
                builder.append("\n    at ").append(stack[i]);
            }
            return builder.toString();
        }
    }
}
