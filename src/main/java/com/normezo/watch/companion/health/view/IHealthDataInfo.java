package com.normezo.watch.companion.health.view;

import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;

/**
 * A view that shows a day's (or a period's) health summary.
 */
public interface IHealthDataInfo {
    /** @param summary the summary, null when there is none */
    void update(HealthSummaryItem summary);
}
