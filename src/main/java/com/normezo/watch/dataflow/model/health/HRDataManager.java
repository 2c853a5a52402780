package com.normezo.watch.dataflow.model.health;

import com.activeandroid.query.Select;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.dataflow.model.sport.BaseSportManager;

import java.util.List;

/**
 * The stored heart rates (heart_rate_did), one row per watch and time (seconds).
 */
public class HRDataManager extends BaseSportManager<HealthHRDataItem> {
    private static HRDataManager instance;

    public static synchronized HRDataManager getManager() {
        if (instance == null) {
            instance = new HRDataManager();
        }
        return instance;
    }

    @Override
    public String tag() {
        return "HRDataManager";
    }

    @Override
    public Class<HealthHRDataItem> itemClassType() {
        return HealthHRDataItem.class;
    }

    /** The newest (at most limit) heart rates from start to stop (seconds, inclusive), newest first. */
    public List<HealthHRDataItem> getAll(long start, long stop, int limit) {
        return new Select().from(HealthHRDataItem.class).where("timestamp>=?", start).and("timestamp<=?", stop)
                .orderBy("timestamp DESC").limit(limit).execute();
    }
}
