package com.normezo.watch.companion.device.feasupp;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceUtil;

/**
 * Huanghe (Sports Watch): its first ROMs lacked the newer features; those came with the WOS2
 * generation, ROM version 2 and later.
 */
public class HuangHeFs implements IFeatureSupp {
    private static final String[] WOS2 = {"2"};

    @Override
    public boolean isRomSupportAutoUpdate(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportFTP(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportHideSportItem(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportIntervalRun(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportLoadBg(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportMiotToken(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportOutRidingCEL(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportShowQR(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportUnlock(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportWalkingStep(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomSupportWatchFaceStore(Device device) {
        return isRomWOS2(device);
    }

    @Override
    public boolean isRomWOS2(Device device) {
        return DeviceUtil.isRomSupport(device, WOS2);
    }

    @Override
    public boolean isRomWidgetSupportHidden(Device device) {
        return isRomWOS2(device);
    }
}
