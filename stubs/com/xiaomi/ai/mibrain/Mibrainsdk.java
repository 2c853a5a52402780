package com.xiaomi.ai.mibrain;

/**
 * Stand-in for the Xiaomi AI voice SDK's native core (not to be had); the stand-in engine logs
 * nothing of its own, so the log level changes nothing.
 */
public class Mibrainsdk {
    public static final int MIBRAIN_DEBUG_LEVEL_DEBUG = 3;

    public static void setLogLevel(int level) {
    }
}
