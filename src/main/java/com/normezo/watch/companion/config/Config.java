package com.normezo.watch.companion.config;

/**
 * The build's flavor switches.
 */
public class Config {
    /** This build is the domestic flavor, not the oversea (Google Play) one. */
    private static final boolean OVERSEA = false;
    /** A build for the testers: not this one. */
    private static final boolean TEST_MODE = false;

    public static boolean isOversea() {
        return OVERSEA;
    }

    /** A build for the testers, with their shortcuts (e.g. refreshing the weather by a title tap). */
    public static boolean isTestMode() {
        return TEST_MODE;
    }

    /** A debug build: the same switch as the watch-side libraries'. */
    public static boolean isDebug() {
        return com.normezo.watch.util.Config.isDebug();
    }

    /** The release flavor, not the developers' one. */
    public static boolean isFlavorDev() {
        return false;
    }

    /** The cloud's production hosts, not its test hosts. */
    public static boolean isTestHosts() {
        return false;
    }
}
