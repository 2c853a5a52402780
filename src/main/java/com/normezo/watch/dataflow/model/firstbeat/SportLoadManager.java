package com.normezo.watch.dataflow.model.firstbeat;

import com.activeandroid.query.Select;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.sport.BaseSportManager;

/**
 * The stored training loads, one per date.
 */
public class SportLoadManager extends BaseSportManager<SportLoadDataItem> {
    private static SportLoadManager manager;

    public static synchronized SportLoadManager getManager() {
        if (manager == null) {
            manager = new SportLoadManager();
        }
        return manager;
    }

    /** The item of the date (yyyy-MM-dd), null when there is none. */
    public SportLoadDataItem get(String date) {
        return new Select().from(itemClassType()).where("date=?", date).executeSingle();
    }

    /** The item of the latest date, null when there is none. */
    public SportLoadDataItem getLatest() {
        return new Select().from(itemClassType()).orderBy("date DESC").executeSingle();
    }

    /** The item of the earliest date, null when there is none. */
    public SportLoadDataItem getOldest() {
        return new Select().from(itemClassType()).orderBy("date ASC").executeSingle();
    }

    @Override
    public String tag() {
        return "SportLoadManager";
    }

    @Override
    public Class<SportLoadDataItem> itemClassType() {
        return SportLoadDataItem.class;
    }
}
