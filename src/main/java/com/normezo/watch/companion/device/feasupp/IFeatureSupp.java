package com.normezo.watch.companion.device.feasupp;

import com.normezo.watch.companion.device.Device;

/**
 * What a watch model's ROM supports.
 */
public interface IFeatureSupp {

    boolean isRomSupportAutoUpdate(Device device);

    boolean isRomSupportFTP(Device device);

    boolean isRomSupportHideSportItem(Device device);

    boolean isRomSupportIntervalRun(Device device);

    boolean isRomSupportLoadBg(Device device);

    boolean isRomSupportMiotToken(Device device);

    boolean isRomSupportOutRidingCEL(Device device);

    boolean isRomSupportShowQR(Device device);

    boolean isRomSupportUnlock(Device device);

    boolean isRomSupportWalkingStep(Device device);

    boolean isRomSupportWatchFaceStore(Device device);

    boolean isRomWOS2(Device device);

    boolean isRomWidgetSupportHidden(Device device);
}
