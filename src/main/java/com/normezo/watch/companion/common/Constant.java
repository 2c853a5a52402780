/*
 * Groups integer constants for screen-unlock distance types, screen lock on and off, phone ROM
 * type and RSSI thresholds.
 */
package com.normezo.watch.companion.common;

public class Constant {
    public static final int UNLOCK_SCREEN_CLOSE_TYPE = 1;
    public static final int UNLOCK_SCREEN_NORMAL_TYPE = 2;
    public static final int UNLOCK_SCREEN_LITTEN_FRA_TYPE = 3;

    public static final int SCREEN_LOCK_OPEN = 1;
    public static final int SCREEN_LOCK_CLOSE = 0;
    public static final int PHONE_ROM_TYPE_DEFAULT = 0;
    public static final int PHONE_ROM_TYPE_MIUI = 1;
    /**
     * The thresholds rise from LITTEN_FRA to NORMAL to CLOSE (-68, -59, -46). The unlock types use
     * the reverse order: CLOSE 1, NORMAL 2, LITTEN_FRA 3.
     */
    public static final int RSSI_LITTEN_FRA = -68;
    public static final int RSSI_NORMAL = -59;
    public static final int RSSI_CLOSE = -46;
}
