package com.normezo.watch.companion.device.feasupp;

import com.normezo.watch.companion.device.Device;

/**
 * Everest (Sports Watch 2 and 2S): its ROMs are all of the WOS2 generation, which has every feature.
 */
public class EverestFs implements IFeatureSupp {

    @Override
    public boolean isRomSupportAutoUpdate(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportFTP(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportHideSportItem(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportIntervalRun(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportLoadBg(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportMiotToken(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportOutRidingCEL(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportShowQR(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportUnlock(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportWalkingStep(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportWatchFaceStore(Device device) {
        return true;
    }

    @Override
    public boolean isRomWOS2(Device device) {
        return true;
    }

    @Override
    public boolean isRomWidgetSupportHidden(Device device) {
        return true;
    }
}
