/*
 * Runs when a delayed report anchor's timer ends. It first removes the anchor's entry from the
 * collector's delayedItems map, keyed by the item's identifier. Then it has the collector build
 * the report list for that item and send it.
 */
package com.normezo.watch.transport.httpsupport.control.service;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

class ExpiredItemTask extends Task {
    final ReportEnumCollector collector;
    final ReportEnumCollector.DelayedItemRunnable runnable;

    ExpiredItemTask(ReportEnumCollector collector, ReportEnumCollector.DelayedItemRunnable runnable, RunningStatus runningStatus) {
        super(runningStatus);
        this.collector = collector;
        this.runnable = runnable;
    }

    @Override
    public TaskOperation onExecute(TaskOperation lastOperation) {
        collector.delayedItems.remove(runnable.item.getIdentifier());
        collector.handleSingleAction(runnable.item);
        return null;
    }
}
