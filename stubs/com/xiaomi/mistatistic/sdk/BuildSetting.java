package com.xiaomi.mistatistic.sdk;

/**
 * Stand-in for Xiaomi's statistics SDK build settings, which are not to be had. The SDK's
 * user-experience-program check has nothing to check here.
 */
public class BuildSetting {

    public static void disableUEPChecking() {
    }
}
