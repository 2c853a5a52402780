package com.normezo.watch.transport.httpsupport;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.transport.httpsupport.translogutils.Util;

/**
 * Settings shared by the HTTP support parts. This app is the phone side (the assistant), so
 * IS_WATCH is false; the debug switches follow the springchannel.ini switch of TransLogs.
 */
public final class GlobalDefine {
    public static final boolean IS_WATCH = false;

    public static final boolean DEBUG = Util.DEBUG;
    public static final boolean DEBUG_BLT = DEBUG;
    public static final boolean DEBUG_CLIENT = DEBUG;
    public static final boolean DEBUG_COMPANION = DEBUG;
    public static final boolean DEBUG_HTTP = DEBUG;
    public static final boolean DEBUG_LD = DEBUG;
    public static final boolean DEBUG_SERIAL_MODE = DEBUG;
    public static final boolean DEBUG_SERVER = DEBUG;
    public static final boolean DEBUG_SRV = DEBUG;

    /** Report list format of the query being answered, set from its "ver" extra. */
    public static volatile int CURR_REPORT_LIST_VER = 1;

    private static volatile boolean syncSupport;

    private GlobalDefine() {
    }

    /** Records whether the other side takes part in the new (serial) sync. */
    public static void saveSyncSupport(boolean support) {
        syncSupport = support;
    }

    /** The account is served by the oversea cloud: this build's oversea flavor. */
    public static boolean isOverSea() {
        return Config.isOversea();
    }

    public static boolean supportNewSync() {
        return syncSupport;
    }
}
