/*
 * Adapts EnumCollector to this service. Internal report and sync actions move down to app clients
 * through the manager's exchangee, or up to the assistant through its bltTransporter. Repeated
 * local-to-upper items are debounced per identifier on the main handler. When the delay ends,
 * ExpiredItemTask calls handleSingleAction, which attaches a list of cached items waiting for the
 * assistant and sends the anchor. All transport state is read from the HttpTransportManager passed
 * in.
 */
package com.normezo.watch.transport.httpsupport.control.service;

import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class ReportEnumCollector extends EnumCollector {
    private HttpTransportManager manager;

    ReportEnumCollector(HttpTransportManager manager) {
        this.manager = manager;
    }

    /**
     * Builds the report list from every cached item waiting for the assistant. Everything is
     * listed when the target package is "*" or CURR_REPORT_LIST_VER is 0. Otherwise an item is
     * listed only if its owner equals the target package and its action is in the target action
     * set, or the set holds "*". For example, with target package p and action set {x}, an item
     * owned by p with action y is left out.
     */
    final void handleSingleAction(DataItem anchor) {
        DataCacher cacher = DataCacher.getInstance(manager.appContext);
        ReportListInfo info = new ReportListInfo(GlobalDefine.CURR_REPORT_LIST_VER);
        List<DataItem> caches = cacher.query(DataItem.STATE_WAITING_IN_WEARSERVICE_2_ASSIST, DataCacher.QUERY_MODE_ALL_ITEM);
        if (caches != null) {
            String targetPackage = anchor.trackTargetPackageAndAction()[0];
            HashSet<String> actionSet = anchor.trackTargetActionSet();
            for (DataItem cache : caches) {
                if (TextUtils.equals("*", targetPackage) || GlobalDefine.CURR_REPORT_LIST_VER == 0) {
                    info.addItem(ReportListInfo.LOCATION_SRV, cache);
                } else {
                    if (TextUtils.equals(targetPackage, cache.getOwner())
                            && (actionSet.contains(cache.getAction()) || actionSet.contains("*"))) {
                        info.addItem(ReportListInfo.LOCATION_SRV, cache);
                    }
                }
            }
        }


        // The anchor is re-owned by this service's package, carries the flattened list, and goes
        // to the assistant with no listener.
        anchor.setOwner(manager.appContext.getPackageName());
        anchor.addExtraPair("report-list", info.flatten());
        anchor.addExtraPair("keyf", "1");

        dispatchToAssist(anchor, null);
    }

    /**
     * With no transporter and a non-null item, it returns without sending. Results are relayed
     * through ReportResultRelayAlt.
     */
    private void dispatchToAssist(DataItem item, OnReportResultListener listener) {
        if (manager.bltTransporter == null) {
            if (item != null) {
                return;
            }
        }
        manager.bltTransporter.dataOut(item, new ReportResultRelayAlt(this, listener));
    }

    @Override
    protected void data2Lower(DataItem item, OnReportResultListener listener) {
        // With no connected client, nothing is sent and the listener is never called. Otherwise
        // the listener gets 0 when dispatchToAllClient succeeds and -1 when it fails.
        if (!manager.exchangee.hasClient()) {
            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "没有client ---> " + item.getOwner() + " , " + item.getAction());
            }
            SolidLogger.getInstance().with("WH-SRV", "没有client ---> " + item.getOwner() + " , " + item.getAction());
            return;
        }
        boolean dispatchSuccess = manager.exchangee.dispatchToAllClient(item);

        if (listener != null) {
            listener.onReportResult(dispatchSuccess ? 0 : -1);
        }
    }

    @Override
    protected void data2Upper(DataItem item, OnReportResultListener listener) {
        if (manager.bltTransporter == null) {
            if (item != null) {
                return;
            }
        }

        // Items owned by this service's own package are not sent upward here, and their listener
        // is not called.
        if (manager.appContext != null && TextUtils.equals(item.getOwner(), manager.appContext.getPackageName())) {
            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "自己不再这里上传: " + item.getOwner() + " , id: " + item.getIdentifier());
            }
            return;
        }
        manager.bltTransporter.dataOut(item, new ReportResultRelay(this, listener));
    }

    @Override
    protected void dataFromUpper(DataItem item) {
        // With report list version 1, a sync action for all packages is queued before the base
        // class handles the incoming item.
        if (GlobalDefine.CURR_REPORT_LIST_VER == 1) {
            addActionAndExecute(GlobalDataSyncKicker.getInstance().genInternalSyncAction("*", "sync-internal-for-assist"));
        }
        super.dataFromUpper(item);
    }

    /**
     * Holds one pending DelayedItemRunnable per item identifier; ExpiredItemTask removes the entry
     * when it fires.
     */
    ConcurrentHashMap<String, DelayedItemRunnable> delayedItems = new ConcurrentHashMap<>();

    /**
     * Debounces by identifier: each call cancels the pending post and reposts it 3280 ms later.
     * For example, calls at 0 ms and 2000 ms for the same id report once, at 5280 ms. The report
     * uses the item from the first call, because the existing runnable is reused.
     */
    @Override
    protected void dataLocal2Upper(final DataItem item) {
        String itemId = item.getIdentifier();
        DelayedItemRunnable anchor = delayedItems.get(itemId);
        if (anchor == null) {
            anchor = new DelayedItemRunnable(item);
            delayedItems.put(itemId, anchor);
        }

        HttpTransportManager.mainHandler.removeCallbacks(anchor);
        HttpTransportManager.mainHandler.postDelayed(anchor, 3280L);
    }

    class DelayedItemRunnable implements Runnable {
        DataItem item;

        DelayedItemRunnable(DataItem item) {
            this.item = item;
        }

        /**
         * Runs on the main handler and only queues an ExpiredItemTask, so the report itself is
         * built on assistTaskManager's work thread.
         */
        @Override
        public void run() {
            final DelayedItemRunnable self = this;
            ExpiredItemTask task = new ExpiredItemTask(ReportEnumCollector.this, self, Task.RunningStatus.WORK_THREAD);
            manager.assistTaskManager.next(task).execute();
            if (item == null) {
                return;
            }
        }
    }

    @Override
    protected void onCustomCommand(DataItem item) {

        // Routes custom commands by action name; unknown actions are ignored.
        String act = item.getAction();
        if (TextUtils.equals(act, "sync-internal-for-assist")) {
            // Any non-empty new-sync extra records the assistant as supporting the new sync. The
            // item is then passed down to the clients.
            if (!TextUtils.isEmpty(item.getExtraValByKey("new-sync"))) {
                Log.i("WH-SERIAL_MODE", "---xx----------感觉对方是个“新的”助手");
                GlobalDefine.saveSyncSupport(true);
            } else {
                Log.i("WH-SERIAL_MODE", "---xx----------感觉对方是个“旧的”助手");
                GlobalDefine.saveSyncSupport(false);
            }
            data2Lower(item, null);
        } else if (TextUtils.equals(act, "tell-internal-for-assist")) {
            data2Upper(item, null);
        } else if (TextUtils.equals(act, "_client_trigger_report")) {
            String[] targets = item.trackTargetPackageAndAction();

            // Null targets are replaced by fixed placeholder text before the upload trigger is
            // called.
            String targetPackage = "没有target";
            String targetAction = "没有target";

            if (targets[0] != null) {
                targetPackage = targets[0];
            }

            if (targets[1] != null) {
                targetAction = targets[1];
            }
            manager.triggerOnceReportTypedUploadCache(targetPackage, targetAction);
        } else if (TextUtils.equals(act, "_query_token")) {
            data2Upper(item, null);
        } else if (TextUtils.equals(act, "_arrival_token")) {
            data2Lower(item, null);
        }

    }

    @Override
    protected void triggerPoorEnergy(DataItem item) {
        // Retries cached sends to the assistant, then passes the item to every client.
        manager.tryProcessCachedRequestWhilePhoneAvalible(manager.appContext);
        manager.exchangee.dispatchToAllClient(item);
    }
}
