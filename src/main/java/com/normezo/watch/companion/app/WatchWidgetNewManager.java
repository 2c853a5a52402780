/*
 * Builds, stores and serializes the ordered list of watch widgets for each watch model. Default
 * lists are chosen from the model, the oversea-edition flag and the WOS2 ROM flag. They are
 * persisted in one user-settings string, a JSON object that maps each model to a JSON-array
 * string. Loading parses that model's entry and merges it with the current defaults, so saved
 * order and enable flags survive while new defaults are added; an older bare-array value is
 * migrated on read. getSyncWidgetToWatchJsonStr turns the loaded list into the {"data":[...]}
 * payload for the watch, and resetDefaultWidgetSequence blanks the model's entry and then posts a
 * WidgetResortEvent.
 */
package com.normezo.watch.companion.app;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.WidgetResortEvent;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no widget state of its own: every public call reads or writes the user-settings string, so
 * results reflect whatever is stored at call time.
 */
public final class WatchWidgetNewManager {
    /**
     * Created lazily in get() while holding the class lock.
     */
    private static WatchWidgetNewManager instance;

    private WatchWidgetNewManager() {
    }

    /**
     * Resolves the default's name resource through the context's resources, so titles follow the
     * locale in effect when the list is built.
     */
    private WatchWidget createDefaultWidget(Context context, WatchDefaultWidget defaultWidget) {
        return new WatchWidget(defaultWidget.getPackageName(), defaultWidget.getClassName(), context.getResources().getString(defaultWidget.getNameRes()), defaultWidget.getIconRes());
    }

    /**
     * Writes comma-separated objects with no surrounding brackets; the caller adds the wrapper.
     * Every value, including srl and enable, is written as a JSON string, and enable becomes "1"
     * or "0".
     */
    private String buildWidgetJson(List<WatchWidget> widgetList, int defSPadding) {
        int num = widgetList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < num; i++) {
            WatchWidget widget = widgetList.get(i);
            if (widget != null) {
                // The padding shifts stored indices so that user widgets come after the entries
                // the caller prepends. For example, a widget with index 0 gets srl "1" with
                // padding 1 and srl "3" with padding 3.
                int index = widget.index + defSPadding;
                int enable = widget.enable ? 1 : 0;
                sb.append("{\"pkg\":\"");
                sb.append(widget.packageName);
                sb.append("\", \"cls\":\"");
                sb.append(widget.widgetClass);
                sb.append("\", \"srl\":\"");
                sb.append(Integer.toString(index));
                sb.append("\", \"title\":\"");
                sb.append(widget.title);
                sb.append("\", \"enable\":\"");
                sb.append(Integer.toString(enable));
                sb.append("\"}");
                // The separator is decided by list position, not by how many objects were written.
                // Null entries produce no object at all.
                if (i != num - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * The default list depends on two flags. Domestic editions add ALIPAY, XIMALAYA, MIHOME and
     * MI_TV_CONTROLLER, and domestic WOS2 also starts with SPORT_HISTORY_EVEREST. This gives 15
     * entries for domestic WOS2, 14 for domestic non-WOS2, and 10 for each oversea case.
     */
    private List<WatchWidget> defaultWidgetsForRegion(Context context) {
        List<WatchWidget> widgets = new ArrayList();
        boolean oversea = DeviceUtil.isCurrentOverseaEdition(context);
        boolean isWOS2 = DeviceUtil.isRomWOS2(context);
        if (!oversea) {
            if (isWOS2) {
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.SPORT_HISTORY_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.WEATHER_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.ACTIVITY_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.HEARTRATE_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.MUSIC_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.ALIPAY));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.ALARM_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.COMPASS_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.STOPWATCH_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.SLEEP_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.TRAININGCENTER_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.XIMALAYA));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.MIHOME));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.TIMER_EVEREST));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.MI_TV_CONTROLLER));
            } else {
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.WEATHER));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.ACTIVITY));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.HEARTRATE));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.MUSIC));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.ALIPAY));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.ALARM));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.COMPASS));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.STOPWATCH));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.SLEEP));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.TRAININGCENTER));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.XIMALAYA));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.MIHOME));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.TIMER));
                widgets.add(createDefaultWidget(context, WatchDefaultWidget.MI_TV_CONTROLLER));
            }
        } else if (isWOS2) {
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.WEATHER_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.ACTIVITY_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.HEARTRATE_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.MUSIC_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.ALARM_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.COMPASS_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.STOPWATCH_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.SLEEP_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.TRAININGCENTER_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.TIMER_EVEREST));
        } else {
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.WEATHER));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.ACTIVITY));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.HEARTRATE));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.MUSIC));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.ALARM));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.COMPASS));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.STOPWATCH));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.SLEEP));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.TRAININGCENTER));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.TIMER));
        }
        // Indices follow the order of the add calls above. mergeWidgets keeps these indices for
        // defaults that have no saved match, and it sorts by them.
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).setIndex(i);
        }
        return widgets;
    }

    /**
     * Reads the stored format, whose keys differ from those in the watch payload. A missing enable
     * defaults to true, but the other four keys are required. A missing one throws JSONException
     * and leaves the widgets parsed so far in the list.
     */
    private void parseWidgetsJson(List<WatchWidget> widgets, String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            WatchWidget widget = new WatchWidget();
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            widget.packageName = jsonObject.getString("packageName");
            widget.widgetClass = jsonObject.getString("widgetClass");
            widget.index = jsonObject.getInt("index");
            widget.enable = jsonObject.optBoolean("enable", true);
            widget.title = jsonObject.getString("title");
            widgets.add(widget);
        }
    }

    /**
     * Everest defaults are the EVEREST variants without ACTIVITY. Domestic editions get 12
     * entries, including ALIPAY, XIMALAYA and MIHOME, and oversea editions get 9.
     */
    private List<WatchWidget> everestDefaultWidgets(Context context) {
        List<WatchWidget> widgets = new ArrayList();
        if (!DeviceUtil.isCurrentOverseaEdition(context)) {
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.WEATHER_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.HEARTRATE_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.MUSIC_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.ALIPAY));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.ALARM_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.COMPASS_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.STOPWATCH_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.SLEEP_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.TRAININGCENTER_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.XIMALAYA));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.MIHOME));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.TIMER_EVEREST));
        } else {
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.WEATHER_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.HEARTRATE_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.MUSIC_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.ALARM_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.COMPASS_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.STOPWATCH_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.SLEEP_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.TRAININGCENTER_EVEREST));
            widgets.add(createDefaultWidget(context, WatchDefaultWidget.TIMER_EVEREST));
        }
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).setIndex(i);
        }
        return widgets;
    }

    /**
     * Everest models get their own list whatever the ROM; every other model goes by edition and
     * ROM.
     */
    private List<WatchWidget> defaultWidgetsForModel(Context context, String model) {
        if (DeviceUtil.isModelEverest(model)) {
            return everestDefaultWidgets(context);
        }
        return defaultWidgetsForRegion(context);
    }

    // Replaces the saved list by the current defaults, keeping saved order and enable state;
    // defaults missing from the saved list are appended after the matched ones.
    private void mergeWidgets(Context context, List<WatchWidget> saveWidgets, String model) {
        // A null or empty saved list is left untouched, so the caller keeps the empty result.
        if (saveWidgets != null && !saveWidgets.isEmpty()) {
            // Counts the matched defaults, and then serves as the first index given to unmatched
            // defaults. Example: defaults A,B,C,D with saved A(2), C(0), B(1) gives 3 matches, D
            // gets index 3, and the sort yields C,B,A,D.
            int index = 0;
            List<WatchWidget> addedWidgets = new ArrayList();
            List<WatchWidget> defaultWidgets = defaultWidgetsForModel(context, model);
            for (int i = 0; i < defaultWidgets.size(); i++) {
                WatchWidget widget = defaultWidgets.get(i);
                boolean needAdd = true;
                Iterator iterator = saveWidgets.iterator();
                while (iterator.hasNext()) {
                    WatchWidget saveWidget = (WatchWidget) iterator.next();
                    // The first saved entry with an equal identify wins. The default object is
                    // kept, so its freshly localized title replaces the saved one. Saved widgets
                    // that no longer appear in the defaults are dropped by the clear below.
                    if (saveWidget.getIdentify().equals(widget.getIdentify())) {
                        if (saveWidget.index != widget.index) {
                            widget.setIndex(saveWidget.index);
                        }
                        widget.setEnable(saveWidget.enable);
                        needAdd = false;
                        index++;
                        break;
                    }
                }
                if (needAdd) {
                    addedWidgets.add(widget);
                }
            }
            for (WatchWidget addedWidget : addedWidgets) {
                addedWidget.setIndex(index);
                index++;
                Log.d("WatchWidget-Manager", "New Widget:" + addedWidget.toString());
            }
            // The list is changed in place because loadWidgets passes in the same list it returns.
            saveWidgets.clear();
            saveWidgets.addAll(defaultWidgets);
            // Sorts ascending by index. Collections.sort is stable, so entries with equal indices
            // keep their defaults order.
            Collections.sort(saveWidgets, new Comparator<WatchWidget>() {
                public int compare(WatchWidget lhs, WatchWidget rhs) {
                    return lhs.index - rhs.index;
                }
            });
        }
    }

    /**
     * Handles three stored shapes: an empty string gives the defaults, a JSON object gives the
     * model's entry, and a JSON array is treated as the legacy layout. A JSONException is only
     * printed, and whatever was added before the failure is returned; this may be empty, or partly
     * parsed and not merged.
     */
    private List<WatchWidget> loadWidgets(Context context, String model) {
        List<WatchWidget> widgets = new ArrayList();
        String array = UserSettings.getString(context.getContentResolver(), "normezo.watch.companion.phone.widgets");
        Log.d("WatchWidget-Manager", "WidgetStr:" + array);
        if (TextUtils.isEmpty(array)) {
            widgets.addAll(defaultWidgetsForModel(context, model));
        } else {
            try {
                // Peeking with nextValue tells an object from an array before either is parsed
                // fully.
                Object obj = new JSONTokener(array).nextValue();
                if (obj instanceof JSONObject) {
                    // optString returns an empty string both for a model that was never saved and
                    // for one blanked by clearWidgetSettings, so both cases fall back to the
                    // defaults.
                    String modelStr = new JSONObject(array).optString(model);
                    if (TextUtils.isEmpty(modelStr)) {
                        widgets.addAll(defaultWidgetsForModel(context, model));
                    } else {
                        parseWidgetsJson(widgets, modelStr);
                        mergeWidgets(context, widgets, model);
                    }
                } else if (obj instanceof JSONArray) {
                    // Older format without per-model keys: migrate it into the per-model object
                    UserSettings.putString(context.getContentResolver(), "normezo.watch.companion.phone.widgets", "");
                    // Blanking the setting first matters because saveWidgets builds a JSONObject
                    // from the stored string, and an array string there would throw.
                    parseWidgetsJson(widgets, array);
                    mergeWidgets(context, widgets, model);
                    // The merged legacy list is written under this model's key only; other models
                    // fall back to their defaults until they are saved.
                    saveWidgets(context, widgets, model);
                    // For Everest models the caller receives the defaults, even though the merged
                    // legacy list was just saved.
                    if (DeviceUtil.isModelEverest(model)) {
                        widgets.clear();
                        widgets.addAll(defaultWidgetsForModel(context, model));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return widgets;
    }

    /**
     * In the object layout, only this model's entry is blanked and other models keep their order.
     * A legacy array value is wiped entirely. Either way, the next load falls back to the
     * defaults.
     */
    private void clearWidgetSettings(Context context, String model) {
        ContentResolver resolver = context.getContentResolver();
        String array = UserSettings.getString(resolver, "normezo.watch.companion.phone.widgets");
        if (!TextUtils.isEmpty(array)) {
            try {
                Object obj = new JSONTokener(array).nextValue();
                if (obj instanceof JSONObject) {
                    JSONObject jo = new JSONObject(array);
                    // Stores an empty string rather than removing the key; loadWidgets treats the
                    // two the same through optString.
                    jo.put(model, "");
                    UserSettings.putString(resolver, "normezo.watch.companion.phone.widgets", jo.toString());
                } else if (obj instanceof JSONArray) {
                    UserSettings.putString(context.getContentResolver(), "normezo.watch.companion.phone.widgets", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("WatchWidget-Manager", "Reset Widget,model:" + model + "\nwidget:" + UserSettings.getString(resolver, "normezo.watch.companion.phone.widgets"));
    }

    /**
     * The class-level lock makes concurrent first calls share one instance.
     */
    public static WatchWidgetNewManager get() {
        WatchWidgetNewManager watchWidgetNewManager;
        synchronized (WatchWidgetNewManager.class) {
            if (instance == null) {
                instance = new WatchWidgetNewManager();
            }
            watchWidgetNewManager = instance;
        }
        return watchWidgetNewManager;
    }

    /**
     * Returns a new list on each call, so callers may modify it, as getSyncWidgetToWatchJsonStr
     * does when it prepends entries.
     */
    List<WatchWidget> getWidgets(Context context, String model) {
        return loadWidgets(context, model);
    }

    /**
     * Replaces only this model's key and keeps the others. The value is the array serialized to a
     * string, so the setting holds JSON strings inside a JSON object, and loading parses twice.
     */
    void saveWidgets(Context context, List<WatchWidget> widgets, String model) {
        if (widgets != null) {
            String jsonString = "";
            try {
                String savedData = UserSettings.getString(context.getContentResolver(), "normezo.watch.companion.phone.widgets");
                JSONObject totalJsonObject = null;
                // An empty setting starts a fresh object. Any other stored value must already be a
                // JSON object or the constructor throws.
                if (TextUtils.isEmpty(savedData)) {
                    totalJsonObject = new JSONObject();
                } else {
                    totalJsonObject = new JSONObject(savedData);
                }
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < widgets.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("packageName", widgets.get(i).packageName);
                    jsonObject.put("widgetClass", widgets.get(i).widgetClass);
                    jsonObject.put("index", widgets.get(i).index);
                    jsonObject.put("enable", widgets.get(i).enable);
                    jsonObject.put("title", widgets.get(i).title);
                    jsonArray.put(jsonObject);
                }
                String widgetArrayJson = jsonArray.toString();
                // The value written below is the last one assigned. If an exception occurs before
                // this point it is an empty string, and if it occurs between here and the final
                // toString it is the bare array string.
                jsonString = widgetArrayJson;
                totalJsonObject.put(model, widgetArrayJson);
                jsonString = totalJsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("WatchWidget-Manager", "Save widget : " + model + "-" + jsonString);
            UserSettings.putString(context.getContentResolver(), "normezo.watch.companion.phone.widgets", jsonString);
            // Runs after every save, including the legacy migration inside loadWidgets.
            UserSettingsManager.getManager(context).syncAllToCloudAsync();
        }
    }

    public String getSyncWidgetToWatchJsonStr(Context context, String model) {
        List<WatchWidget> widgetList = getWidgets(context, model);
        if (widgetList == null) {
            return null;
        }
        int defIndexPadding;
        StringBuilder stringBuilder;
        String result;
        StringBuilder append;
        // Non-Everest models get one sport launcher entry in front, from the newsport package on
        // WOS2 and from the sport package otherwise. A padding of 1 shifts the stored indices
        // behind it.
        if (!DeviceUtil.isModelEverest(model)) {
            if (DeviceUtil.isRomWOS2(context)) {
                widgetList.add(0, new WatchWidget(-1, "com.normezo.watch.newsport", "com.normezo.watch.newsport.widget.SportLauncherWidget", context.getString(R.string.sport), null, true));
            } else {
                widgetList.add(0, new WatchWidget(-1, "com.normezo.watch.sport", "com.normezo.watch.sport.ui.view.SportLauncherView", context.getString(R.string.sport), null, true));
            }
            defIndexPadding = 1;
            stringBuilder = new StringBuilder();
            append = stringBuilder.append("{\"data\":[\n");
            append.append(buildWidgetJson(widgetList, defIndexPadding));
            stringBuilder.append("\n]\n}");
            result = stringBuilder.toString();
            Log.d("WatchWidget-Manager", "Sync widget to watch json:" + result);
            return result;
        }
        // Everest models get three fixed entries, all titled with R.string.sport and with a null
        // icon, carrying -3, -2 and -1. The padding of 3 makes the first user widget, with index
        // 0, serialize with srl "3".
        widgetList.add(0, new WatchWidget(-3, "com.normezo.watch.newsport", "com.normezo.watch.newsport.widget.SportLauncherWidget", context.getString(R.string.sport), null, true));
        widgetList.add(1, new WatchWidget(-2, "com.normezo.watch.newsport", "com.normezo.watch.newsport.widget.SportHistoryWidget", context.getString(R.string.sport), null, true));
        widgetList.add(2, new WatchWidget(-1, "com.normezo.watch.health", "com.normezo.watch.health.widget.StepLauncherView", context.getString(R.string.sport), null, true));
        defIndexPadding = 3;
        stringBuilder = new StringBuilder();
        append = stringBuilder.append("{\"data\":[\n");
        append.append(buildWidgetJson(widgetList, defIndexPadding));
        stringBuilder.append("\n]\n}");
        result = stringBuilder.toString();
        Log.d("WatchWidget-Manager", "Sync widget to watch json:" + result);
        return result;

    }

    /**
     * Blanks only this model's stored order, so the next getWidgets call returns the defaults.
     */
    public void resetDefaultWidgetSequence(Context context, String model) {
        Log.d("WatchWidget-Manager", "Reset default widget order");
        clearWidgetSettings(context, model);
        // Posted after the settings change, so subscribers that reload on the event see the
        // default order.
        RxBus.get().post(new WidgetResortEvent());
    }
}
