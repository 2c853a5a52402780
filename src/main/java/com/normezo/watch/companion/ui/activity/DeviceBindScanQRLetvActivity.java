package com.normezo.watch.companion.ui.activity;

/**
 * The QR code scan on Letv phones, whose camera needs its own screen; here the same as
 * DeviceBindScanQRActivity.
 */
public class DeviceBindScanQRLetvActivity extends DeviceBindScanQRActivity {
}
