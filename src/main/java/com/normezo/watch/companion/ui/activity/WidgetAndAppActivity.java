package com.normezo.watch.companion.ui.activity;

/**
 * The watch's widget order from the device status screen; the same screen as WidgetSettingActivity.
 */
public class WidgetAndAppActivity extends WidgetSettingActivity {
}
