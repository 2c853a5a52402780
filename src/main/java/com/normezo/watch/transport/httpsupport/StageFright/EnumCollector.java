/*
 * Relays DataItem actions between an upper and a lower layer, which subclasses implement through
 * data2Upper, data2Lower and dataLocal2Upper. addActionAndExecute puts an item on a queue shared
 * by all instances and drains it at once. Each item is routed by its action name either to a
 * background task or to the onCustomCommand hook. A "_query_sync_list" item is sent down and then
 * answered upward with a "_report_sync_list" item carrying the same identifier, while an incoming
 * "_report_sync_list" item is sent up. Result listeners can be set for each direction; without
 * one, a default listener only logs, treating 0 as success.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class EnumCollector {

    public static final String KEY_ENUM_COLLECT_ITEM_ACTION = "item_action";

    /*
    *   name
    * */
    private String collectorName = "def";

    public String name() {
        return collectorName;
    }

    public void setName(String name) {
        this.collectorName = name;
    }

    public interface OnReportResultListener {
        void onReportResult(int res);
    }

    /**
     * Optional listeners for the results of data2Lower and data2Upper; when one is null, each call
     * gets a logging-only listener built on the spot.
     */
    private OnReportResultListener lowerResultListener;
    private OnReportResultListener upperResultListener;

    public void setOnReportData2LowerResultListener(OnReportResultListener listener) {
        lowerResultListener = listener;
    }
    public void setOnReportData2UpperResultListener(OnReportResultListener listener) {
        this.upperResultListener = listener;
    }

    /**
     * Static, so every instance of every subclass shares one queue and one TaskManager; the first
     * constructor call creates them.
     */
    private static ConcurrentLinkedQueue<DataItem> actionQueue;
    private static TaskManager taskManager;

    public EnumCollector() {
        if (actionQueue == null) {
            actionQueue = new ConcurrentLinkedQueue<DataItem>();
        }
        if(taskManager == null){
            taskManager = new TaskManager("enum-collector");
        }
    }

    /**
     * Implementations report completion through the listener; the defaults here read 0 as success
     * and any other value as failure. The listener is null when data2Lower is reached from
     * triggerPoorEnergy.
     */
    protected abstract void data2Upper(final DataItem item, OnReportResultListener listener);
    protected abstract void data2Lower(final DataItem item, OnReportResultListener listener);

    /**
     * 数据来自于下方， 需要转递到上方
     *
     * @param item
     */
    protected void dataFromLower(final DataItem item) {
        if(GlobalDefine.DEBUG_SERIAL_MODE){
            Log.i("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "dataFromLower " + item.getIdentifier()
                    + " --> to data2Upper");
        }
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "dataFromLower " + item.getIdentifier()
                + " --> to data2Upper");

        // Uses upperResultListener if set, otherwise an anonymous listener that logs success or
        // failure together with the item identifier.
        data2Upper(item, upperResultListener == null ? new OnReportResultListener() {
            @Override
            public void onReportResult(int result) {
                if(result == 0){ // success
                    if(GlobalDefine.DEBUG_SERIAL_MODE){
                        Log.i("WH-SERIAL_MODE", "EnumCollector-" + collectorName + "-" + item.getIdentifier() +
                                "' report to upper succeed ! " + item);
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE",  "EnumCollector-" + collectorName + "-" + item.getIdentifier() +
                            "' report to upper succeed ! " + item);
                }else{// failed
                    if(GlobalDefine.DEBUG_SERIAL_MODE){
                        Log.i("WH-SERIAL_MODE", "EnumCollector-" + collectorName + "-" + item.getIdentifier() +
                                "' report to upper FAILED ! " + item);
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE",  "EnumCollector-" + collectorName + "-" + item.getIdentifier() +
                            "' report to upper FAILED ! " + item);
                }
            }
        } : upperResultListener);
    }

    /*
    *   数据来源于上方， 需要转递到下方 。。 。。。
    * */
    protected void dataFromUpper(final DataItem item) {

        if(GlobalDefine.DEBUG_SERIAL_MODE){
            Log.i("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "dataFromUpper " + item.getIdentifier()
                    + " --> to data2Lower");
        }
        SolidLogger.getInstance().with("WH-SERIAL_MODE",  "'" + collectorName + "'" + " ==> " + "dataFromUpper " + item.getIdentifier()
                + " --> to data2Lower");

        // The default lower listener logs success only when DEBUG_SERIAL_MODE is on, while failure
        // always goes to SolidLogger.
        data2Lower(item, lowerResultListener == null ? new OnReportResultListener() {
            @Override
            public void onReportResult(int result) {
                if (result == 0) { // success
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "onMessageDispatchResult succeed ! ");
                        SolidLogger.getInstance().with("WH-SERIAL_MODE", "onMessageDispatchResult succeed ! ");
                    }
                } else { // failed
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "onMessageDispatchResult FAILED ! ");
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "onMessageDispatchResult FAILED ! ");
                }
            }
        } : lowerResultListener);

        if(GlobalDefine.DEBUG_SERIAL_MODE){
            Log.i("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "data2Lower " + item.getIdentifier()
                    + " --> to dataLocal2Upper");
        }
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "data2Lower " + item.getIdentifier()
                + " --> to dataLocal2Upper");

        // The report is built after the query has gone down. Index 0 of
        // trackTargetPackageAndAction is used as the package and index 1 as the action, the same
        // order AnalysisStage passes to genInternalEnumCollectAction. The report keeps the query's
        // identifier, which AnalysisStage stored as the monitor's report id, and gets the query's
        // extra data as a string.
        String[] ret = item.trackTargetPackageAndAction();
        DataItem itemReport = GlobalDataSyncKicker.getInstance().genInternalEnumCollectAction(
                ret[0], ret[1], "_report_sync_list");
        itemReport.setIdentifier(item.getIdentifier());
        itemReport.setExtraData(item.getExtraData().toString());
        // dataLocal2Upper receives the report before data2Upper is called with the same item.
        dataLocal2Upper(itemReport);


        if(GlobalDefine.DEBUG_SERIAL_MODE){
            Log.i("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "dataLocal2Upper " + item.getIdentifier()
                    + " --> to data2Upper");
        }
        SolidLogger.getInstance().with("WH-SERIAL_MODE",  "'" + collectorName + "'" + " ==> " + "dataLocal2Upper " + item.getIdentifier()
                + " --> to data2Upper");
        data2Upper(itemReport, upperResultListener == null ? new OnReportResultListener() {
            @Override
            public void onReportResult(int result) {
                if (result == 0) { // success
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "mData2UpperResultListener succeed ! ");
                        SolidLogger.getInstance().with("WH-SERIAL_MODE", "mData2UpperResultListener succeed ! ");
                    }
                } else { // failed
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "mData2UpperResultListener FAILED ! ");
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "mData2UpperResultListener FAILED ! ");
                }
            }
        } : upperResultListener);
    }

    protected abstract void dataLocal2Upper(DataItem data); /// 将数据转递回上一层

    /*
    私有方法，处理 Action
    */
    private void handleSingleAction(final DataItem dataItem) {
        // The three known actions each become a WORK_THREAD task queued on the shared taskManager.
        // Any other action goes straight to onCustomCommand on the calling thread, still inside
        // the handleActionQueue lock.
        final String action = dataItem.getAction();

        if (TextUtils.equals(action, "_report_sync_list")) {

            Task task = new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation taskOperation) {

                    if(GlobalDefine.DEBUG_SERIAL_MODE){
                        Log.i("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "CMD report upload: " + dataItem + " ---> dataFromLower" );
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE",  "'" + collectorName + "'" + " ==> " + "CMD report upload: " + dataItem + " ---> dataFromLower" );

                    dataFromLower(dataItem);
                    return null;
                }
            };
            taskManager.next(task);
        } else if (TextUtils.equals(action, "_query_sync_list")) {
            Task task = new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation taskOperation) {

                    onQueryCommandArrival(dataItem);

                    // A missing or empty "ver" counts as 0, while AnalysisStage sends "1", giving
                    // CURR_REPORT_LIST_VER = 1. A non-numeric value makes Integer.valueOf throw
                    // NumberFormatException, so dataFromUpper is not reached. Because the version
                    // is set after onQueryCommandArrival, that hook still sees the previous value.
                    String vers = dataItem.getExtraValByKey("ver");
                    if (TextUtils.isEmpty(vers)) {
                        vers = "0";
                    }
                    GlobalDefine.CURR_REPORT_LIST_VER = Integer.valueOf(vers);

                    // send this command to downstair
                    EnumCollector.this.dataFromUpper(dataItem);
                    return null;
                }
            };
            taskManager.next(task);
        } else if (TextUtils.equals(action, "_come_on")) {

            Task task = new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation taskOperation) {
                    if(GlobalDefine.DEBUG_SERIAL_MODE){
                        Log.i("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "CMD TRIGGER POOR: " + dataItem + " --ENERGY -- !");
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "CMD TRIGGER POOR: " + dataItem + " --ENERGY -- !");
                    triggerPoorEnergy(dataItem);
                    return null;
                }
            };

            taskManager.next(task);

        } else {
            onCustomCommand(dataItem);
        }
    }

    /*
    *    处理Action队列的任务
    * */
    private void handleActionQueue() {
        // Iterating a ConcurrentLinkedQueue tolerates the removals made inside the loop without a
        // ConcurrentModificationException. Items added by other threads meanwhile may be taken in
        // this pass or left for the next call.
        synchronized (this) {
            for (DataItem dataItem : actionQueue) {
                if (dataItem == null) {
                    continue;
                }
                actionQueue.remove(dataItem);
                if(GlobalDefine.DEBUG_SERIAL_MODE){
                    Log.i("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "handleActionQueue " + dataItem.getIdentifier()
                            + " --> to handleSingleAction");
                }
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "'" + collectorName + "'" + " ==> " + "handleActionQueue " + dataItem.getIdentifier()
                        + " --> to handleSingleAction");
                handleSingleAction(dataItem);
            }
            // execute is called once, after every item of this pass has been queued with next.
            taskManager.execute();
        }
    }

    /*
    *   add action.
    * */
    public void addActionAndExecute(DataItem dataItem) {
        // Null items are logged and dropped, never queued.
        if (dataItem == null) {
            if(GlobalDefine.DEBUG_SERVER){
                Log.i("WH-SRV", "add action ：NULL !!!!!!! IGNORE");
            }
            SolidLogger.getInstance().with("WH-SRV", "add action ：NULL !!!!!!! IGNORE");
            return;
        }
        if (GlobalDefine.DEBUG_SERVER) {
            // The new Throwable is passed only so that the log records the caller's stack trace.
            Log.i("WH-SERIAL_MODE", "add action ： " + dataItem.getAction() + " , AT: ", new Throwable());
            Log.i("WH-SERIAL_MODE", "==> list is : \" + sActionList.toString()");
        }
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "add action ： " + dataItem.getAction() + " , AT: ", new Throwable());
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "==> list is : \" + sActionList.toString()");
        // The item is handled within this same call, so the queue normally holds only what
        // concurrent callers have added.
        actionQueue.add(dataItem);
        handleActionQueue();
    }

    /**
     * Hook run on the worker task before the version is read and the query is forwarded down;
     * empty by default.
     */
    protected void onQueryCommandArrival(DataItem item) {
    }

    /**
     * Receives any action other than the three handled names; empty by default, so such actions
     * have no effect.
     */
    protected void onCustomCommand(DataItem action) {
    }

    /*
    *   怠惰  --- data2Lower(item, null);
    * */
    protected void triggerPoorEnergy(DataItem item) {
        // Default handling for "_come_on": forwards the item down with a null listener, unlike
        // dataFromUpper, which always supplies one.
        data2Lower(item, null);
    }
}
