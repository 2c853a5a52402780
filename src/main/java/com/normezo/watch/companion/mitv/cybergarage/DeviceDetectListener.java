package com.normezo.watch.companion.mitv.cybergarage;

/**
 * Hears what an UpnpDeviceDetector finds. Called on the detector's thread.
 */
public interface DeviceDetectListener {
    void onDetectorStarted();

    void onDetectorStopped();

    /** A device answered the search, with its description. */
    void onDeviceInform(MiLinkDevice device);

    /** A device found by the search before did not answer this one. */
    void onDeviceRemove(MiLinkDevice device);
}
