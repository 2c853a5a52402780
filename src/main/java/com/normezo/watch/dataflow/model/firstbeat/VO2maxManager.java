package com.normezo.watch.dataflow.model.firstbeat;

import com.activeandroid.query.Select;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.dataflow.model.sport.BaseSportManager;

import java.util.List;

/**
 * The stored VO2max estimates, one per date.
 */
public class VO2maxManager extends BaseSportManager<VO2maxDataItem> {
    private static VO2maxManager manager;

    public static synchronized VO2maxManager getManager() {
        if (manager == null) {
            manager = new VO2maxManager();
        }
        return manager;
    }

    /** The item of the date (yyyy-MM-dd), null when there is none. */
    public VO2maxDataItem get(String date) {
        return new Select().from(itemClassType()).where("date=?", date).executeSingle();
    }

    /** The item of the latest date, null when there is none. */
    public VO2maxDataItem getLatest() {
        return new Select().from(itemClassType()).orderBy("date DESC").executeSingle();
    }

    /** The item of the earliest date, null when there is none. */
    public VO2maxDataItem getOldest() {
        return new Select().from(itemClassType()).orderBy("date ASC").executeSingle();
    }

    /** The items from one date to another (both included), oldest first. */
    public List<VO2maxDataItem> getAll(String fromDate, String toDate) {
        return new Select().from(itemClassType()).where("date>=?", fromDate).and("date<=?", toDate)
                .orderBy("date ASC").execute();
    }

    @Override
    public String tag() {
        return "VO2maxManager";
    }

    @Override
    public Class<VO2maxDataItem> itemClassType() {
        return VO2maxDataItem.class;
    }
}
