package com.normezo.watch.companion.config;

/**
 * The build's flavor switches.
 */
public class Config {
    /** This build is the domestic flavor, not the oversea (Google Play) one. */
    private static final boolean OVERSEA = false;

    public static boolean isOversea() {
        return OVERSEA;
    }

    /** A debug build: the same switch as the watch-side libraries'. */
    public static boolean isDebug() {
        return com.normezo.watch.util.Config.isDebug();
    }
}
