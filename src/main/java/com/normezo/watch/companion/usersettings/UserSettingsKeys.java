/*
 * Holds setting-key string constants in a class that cannot be instantiated, with no logic of its
 * own. Every KEY_ constant begins with SCOPE_ALL. Most also begin with SCOPE_PHONE_ALL, the three
 * lost-warning keys begin with SCOPE_LOCAL_ONLY, and a few, such as KEY_INTERVAL_RUN and the
 * health and wear settings keys, carry only SCOPE_ALL. No key begins with SCOPE_LOCAL_ONLY_PHONE.
 */
package com.normezo.watch.companion.usersettings;

public final class UserSettingsKeys {

    /**
     * The scopes nest as prefixes: SCOPE_PHONE_ALL and SCOPE_LOCAL_ONLY start with SCOPE_ALL, and
     * SCOPE_LOCAL_ONLY_PHONE starts with SCOPE_PHONE_ALL, so a test for a shorter scope also
     * matches the longer ones.
     */
    public static final String SCOPE_ALL = "normezo.watch";
    public static final String SCOPE_PHONE_ALL = "normezo.watch.companion.phone";
    public static final String SCOPE_LOCAL_ONLY = "normezo.watch.localonly";
    public static final String SCOPE_LOCAL_ONLY_PHONE = "normezo.watch.companion.phone.localonly";

    // 天气
    public static final String KEY_WEATHER_USER_CITY = "normezo.watch.companion.phone.weather.city";
    public static final String KEY_WEATHER_TEMP_UNIT = "normezo.watch.companion.phone.weather.tempunit";
    public static final String KEY_WEATHER_NOTIFICATION_ON = "normezo.watch.companion.phone.weather.notificationon";
    public static final String KEY_WEATHER_ALERT_ON = "normezo.watch.companion.phone.weather.alerton";

    public static final String KEY_USER_UNIT = "normezo.watch.companion.phone.unit";
    /**
     * Starts with the whole of KEY_USER_UNIT, so a prefix match on that key also selects this one.
     */
    public static final String KEY_USER_UNIT_OVERSEA = "normezo.watch.companion.phone.unit.oversea";

    public static final String KEY_BIND_DEVICE_INFO = "normezo.watch.companion.phone.bind.deviceinfo";

    public static final String KEY_DEVICE_MAIN = "normezo.watch.companion.phone.device.main";

    // 设备名称
    public static final String KEY_DEVICE_NAME = "normezo.watch.companion.phone.device.name";

    // 是否是新用户
    public static final String KEY_ACCOUNT_NEW_USER = "normezo.watch.companion.phone.account.newuser";

    /**
     * Unlike the KEY_ constants, this string has no dotted scope prefix.
     */
    public static final String SUB_KEY_NOTIFICATION_SCREEN_ON_IGNORE = "IsScreenONIgnore";

    // 消息通知智能过滤开关
    public static final String KEY_NOTIFICATION_SMART_FILTER_ON = "normezo.watch.companion.phone.notification.smartfilter";

    // 消息通知关键词过滤
    public static final String KEY_NOTIFICATION_FILTER_KEYWORDS = "normezo.watch.companion.phone.notification.filter.keywords";
    public static final String KEY_NOTIFICATION_FILTER_KEYWORD_ON = "normezo.watch.companion.phone.notification.filter.keyword.on";

    // 屏幕解锁
    public static final String KEY_UNLOCK_SCREEN_TYPE = "normezo.watch.companion.phone.unlock.type";
    public static final String KEY_UNLOCK_SCREEN_ENABLE = "normezo.watch.companion.phone.unlock.enable";
    public static final String KEY_UNLOCK_SCREEN_USER_ON = "normezo.watch.companion.phone.unlock.useron";

    // 消息通知
    public static final String KEY_NOTIFICATION = "normezo.watch.companion.phone.notification";
    /**
     * KEY_NOTIFICATION is a leading part of this key and of the whitelist, blacklist, smart-filter
     * and keyword-filter keys.
     */
    public static final String KEY_NOTIFICATION_USER_ON = "normezo.watch.companion.phone.notification.useron";
    public static final String KEY_NOTIFICATION_WHITELIST = "normezo.watch.companion.phone.notification.whitelist";
    public static final String KEY_NOTIFICATION_BLACKLIST = "normezo.watch.companion.phone.notification.blacklist";

    /**
     * KEY_WIDGET ends in "widgets", so it is not a prefix of KEY_WIDGET_ORDER, whose segment is
     * "widget.order".
     */
    public static final String KEY_WIDGET = "normezo.watch.companion.phone.widgets";
    public static final String KEY_WIDGET_ORDER = "normezo.watch.companion.phone.widget.order";

    public static final String KEY_SPORT_ORDER = "normezo.watch.companion.phone.sport.order";
    /**
     * The everest segment comes before "sport", so this key does not share the "phone.sport."
     * prefix of the other sport order keys.
     */
    public static final String KEY_SPORT_EVEREST_ORDER = "normezo.watch.companion.phone.everest.sport.order";
    public static final String KEY_SPORT_WALKING_ORDER = "normezo.watch.companion.phone.sport.walkingorder";
    public static final String KEY_SPORT_RUNNING_ORDER = "normezo.watch.companion.phone.sport.runningorder";
    public static final String KEY_SPORT_INDOOR_RUN_ORDER = "normezo.watch.companion.phone.sport.indoorrunorder";
    public static final String KEY_SPORT_CROSS_COUNTRY_ORDER = "normezo.watch.companion.phone.sport.crosscountryorder";
    public static final String KEY_SPORT_OUTDOOR_RIDING_ORDER = "normezo.watch.companion.phone.sport.outdoorrideorder";
    // 间歇跑
    public static final String KEY_INTERVAL_RUN = "normezo.watch.sport.intervalrun";

    // 表盘
    public static final String KEY_WATCHFACE_SELECTED = "normezo.watch.companion.phone.watchface.userset";

    /**
     * These two share their endings with KEY_NOTIFICATION_FILTER_KEYWORD_ON and
     * KEY_NOTIFICATION_FILTER_KEYWORDS but lack the "companion.phone" segment, so they name
     * separate entries.
     */
    public static final String KEY_NOTIFICATION_FILTER_KEYWORD_ON_OLD = "normezo.watch.notification.filter.keyword.on";
    public static final String KEY_NOTIFICATION_FILTER_KEYWORDS_OLD = "normezo.watch.notification.filter.keywords";

    /* Local only, start */
    public static final String KEY_PHONE_SUPPORT_LOST_WARNING = "normezo.watch.localonly.phone_support_lost_warning";
    /**
     * The lost-warning keys follow the SCOPE_LOCAL_ONLY prefix with underscore-joined names rather
     * than dotted segments.
     */
    public static final String KEY_WATCH_LOST_WARNING_FAR_AWAY = "normezo.watch.localonly.ble_lost_far_away";
    public static final String KEY_WATCH_LOST_WARNING_ANTI_LOST = "normezo.watch.localonly.ble_lost_anti_lost";
    /* Local only, end */

    public static final String KEY_WATCH_MUSIC_CONTROLLER = "normezo.watch.music_controller.enable";

    /**
     * Like KEY_WATCH_MUSIC_CONTROLLER, these sit directly under SCOPE_ALL without the phone scope.
     */
    public static final String KEY_WATCH_HEALTH_SETTINGS = "normezo.watch.health.config";
    public static final String KEY_WATCH_SETTINGS = "normezo.watch.wearsettings.config";

    /**
     * The private constructor keeps the class from being instantiated, so its constants are only
     * reached statically.
     */
    private UserSettingsKeys() {

    }
}
