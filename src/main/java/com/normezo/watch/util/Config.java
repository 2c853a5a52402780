package com.normezo.watch.util;

/**
 * The build's switches for the watch-side libraries.
 */
public class Config {
    /** A release build: the libraries' verbose logs stay off. */
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }
}
