package com.normezo.watch.companion.app;

import com.normezo.watch.hmwatchmanager.R;

/**
 * The widgets a watch has out of the box: the watch app's package and widget class that the watch
 * launches, with the name and icon the phone shows. The _EVEREST ones are those of the newer
 * watch system (WOS2 and Everest models).
 */
public enum WatchDefaultWidget {
    SPORT_HISTORY_EVEREST("com.normezo.watch.newsport", "com.normezo.watch.newsport.widget.SportHistoryWidget",
            R.string.widget_sport_history, R.drawable.ic_widget_sport_history),
    WEATHER("com.normezo.watch.weather", "com.normezo.watch.weather.widget.WeatherWidgetView",
            R.string.widget_weather, R.drawable.ic_widget_weather),
    WEATHER_EVEREST("com.normezo.watch.newweather", "com.normezo.watch.newweather.widget.WeatherWidget",
            R.string.widget_weather, R.drawable.ic_widget_weather),
    ACTIVITY("com.normezo.watch.health", "com.normezo.watch.health.widget.ActivityWidgetView",
            R.string.widget_activity, R.drawable.ic_widget_activity),
    ACTIVITY_EVEREST("com.normezo.watch.health", "com.normezo.watch.health.widget.ActivityWidget",
            R.string.widget_activity, R.drawable.ic_widget_activity),
    HEARTRATE("com.normezo.watch.health", "com.normezo.watch.health.widget.HeartRateWidgetView",
            R.string.widget_heartrate, R.drawable.ic_widget_heartrate),
    HEARTRATE_EVEREST("com.normezo.watch.health", "com.normezo.watch.health.widget.HeartRateWidget",
            R.string.widget_heartrate, R.drawable.ic_widget_heartrate),
    MUSIC("com.normezo.watch.music", "com.normezo.watch.music.widget.MusicWidgetView",
            R.string.widget_music, R.drawable.ic_widget_music),
    MUSIC_EVEREST("com.normezo.watch.music", "com.normezo.watch.music.widget.MusicWidget",
            R.string.widget_music, R.drawable.ic_widget_music),
    ALIPAY("com.normezo.watch.alipay", "com.normezo.watch.alipay.widget.AlipayWidget",
            R.string.widget_alipay, R.drawable.ic_widget_alipay),
    ALARM("com.normezo.watch.alarm", "com.normezo.watch.alarm.widget.AlarmWidgetView",
            R.string.widget_alarm, R.drawable.ic_widget_alarm),
    ALARM_EVEREST("com.normezo.watch.alarm", "com.normezo.watch.alarm.widget.AlarmWidget",
            R.string.widget_alarm, R.drawable.ic_widget_alarm),
    COMPASS("com.normezo.watch.compass", "com.normezo.watch.compass.widget.CompassWidgetView",
            R.string.widget_compass, R.drawable.ic_widget_compass),
    COMPASS_EVEREST("com.normezo.watch.compass", "com.normezo.watch.compass.widget.CompassWidget",
            R.string.widget_compass, R.drawable.ic_widget_compass),
    STOPWATCH("com.normezo.watch.stopwatch", "com.normezo.watch.stopwatch.widget.StopwatchWidgetView",
            R.string.widget_stopwatch, R.drawable.ic_widget_stopwatch),
    STOPWATCH_EVEREST("com.normezo.watch.stopwatch", "com.normezo.watch.stopwatch.widget.StopwatchWidget",
            R.string.widget_stopwatch, R.drawable.ic_widget_stopwatch),
    SLEEP("com.normezo.watch.health", "com.normezo.watch.health.widget.SleepWidgetView",
            R.string.widget_sleep, R.drawable.ic_widget_sleep),
    SLEEP_EVEREST("com.normezo.watch.health", "com.normezo.watch.health.widget.SleepWidget",
            R.string.widget_sleep, R.drawable.ic_widget_sleep),
    TRAININGCENTER("com.normezo.watch.sport", "com.normezo.watch.sport.ui.view.TrainingCenterWidgetView",
            R.string.widget_training_center, R.drawable.ic_widget_training_center),
    TRAININGCENTER_EVEREST("com.normezo.watch.newsport", "com.normezo.watch.newsport.widget.TrainingCenterWidget",
            R.string.widget_training_center, R.drawable.ic_widget_training_center),
    XIMALAYA("com.normezo.watch.ximalaya", "com.normezo.watch.ximalaya.widget.XimalayaWidget",
            R.string.widget_ximalaya, R.drawable.ic_widget_ximalaya),
    MIHOME("com.normezo.watch.mihome", "com.normezo.watch.mihome.widget.MiHomeWidget",
            R.string.widget_mihome, R.drawable.ic_widget_mihome),
    TIMER("com.normezo.watch.timer", "com.normezo.watch.timer.widget.TimerWidgetView",
            R.string.widget_timer, R.drawable.ic_widget_timer),
    TIMER_EVEREST("com.normezo.watch.timer", "com.normezo.watch.timer.widget.TimerWidget",
            R.string.widget_timer, R.drawable.ic_widget_timer),
    MI_TV_CONTROLLER("com.normezo.watch.mitv", "com.normezo.watch.mitv.widget.TvControllerWidget",
            R.string.widget_mi_tv_controller, R.drawable.ic_widget_mi_tv_controller);

    private final String mPackageName;
    private final String mClassName;
    private final int mNameRes;
    private final int mIconRes;

    WatchDefaultWidget(String packageName, String className, int nameRes, int iconRes) {
        mPackageName = packageName;
        mClassName = className;
        mNameRes = nameRes;
        mIconRes = iconRes;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public int getIconRes() {
        return mIconRes;
    }
}
