/*
 * Starts a data sync for a ProcessStateMonitor and routes the resulting report back to it.
 * beginNewSync records the first-boot flag and sets the monitor's SyncProcessManager state to
 * clear. It then fetches the shared EnumCollector from WearHttpCompanion, registers the monitor
 * under its trackWho key and queues a "_query_sync_list" action on the collector. When a report
 * action later reaches handleReportHub, its trackWho selects the registered monitor, which
 * receives it through onReportArrival. Callers unregister through either
 * removeReportArrivalListener overload.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.TaskManager;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class AnalysisStage {

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there publishes a
     * fully built object.
     */
    private static volatile AnalysisStage instance;
    private static TaskManager taskManager = new TaskManager("analysis-stage");
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Packages that have already had a query sent during this process; it decides the "is_clear"
     * extra in requestSyncList.
     */
    private static final HashSet<String> handledPackages = new HashSet<>();
    /**
     * Set from DataUtils.isFirstBoot on every beginNewSync and read by requestSyncList within that
     * same synchronized call.
     */
    private static boolean firstBoot;
    /**
     * 3 * 60 * 1000 = 180000 milliseconds.
     */
    public static final Long INTERVAL_OF_TWICE_TRIGGER = 3 * 60 * 1000L;  // at least 3 minutes trigger twice

    /**
     * Monitors keyed by trackWho(); the map is only created on first registration, so it is null
     * until then and every reader checks for that.
     */
    private ConcurrentHashMap<String, ProcessStateMonitor> monitors;

    /**
     * Stays null while WearHttpCompanion has no instance; requestSyncList then ends the sync as
     * failed, and the next beginNewSync tries to fetch it again.
     */
    EnumCollector collector;

    private AnalysisStage() {
    }

    private void initCollector() {
        WearHttpCompanion sCompanion = WearHttpCompanion.getInstance();
        if (collector == null && sCompanion != null) {
            collector = sCompanion.getCollector();
        }
    }

    /**
     * Relies on initCollector having run first. Example: the first query for package P on a first
     * boot sends is_clear=true, and every later query for P in this process sends is_clear=false.
     * The action identifier is stored as the monitor's report id; EnumCollector gives the matching
     * "_report_sync_list" item that same identifier.
     */
    private void requestSyncList(final ProcessStateMonitor monitor, String healthUsedLastSyncTime) {
        if (collector != null) {
            SyncProcessManager.getInstance().tellWith(monitor.trackWho(), SyncProcessManager.STATE_OF_COLLECT_INFO);

            DataItem action = GlobalDataSyncKicker.getInstance().genInternalEnumCollectAction(monitor.targetAtPackage(),
                    monitor.targetAtAction(), "_query_sync_list");
            action.addExtraPair("ver", "1");

            if (markPackageFirstTime(monitor.targetAtPackage())) {
                action.addExtraPair("is_clear", String.valueOf(firstBoot));
            } else {
                action.addExtraPair("is_clear", String.valueOf(false));
            }

            if (healthUsedLastSyncTime != null) {
                action.addExtraPair("health_last_sync_time", healthUsedLastSyncTime);
            }

            collector.addActionAndExecute(action);

            monitor.setReportId(action.getIdentifier());
        } else {
            SyncProcessManager.getInstance().tellWith(monitor.trackWho(), SyncProcessManager.STATE_OF_END_FAILED);
        }
    }

    /**
     * Returns true only the first time a name is seen; any later call with the same name returns
     * false.
     */
    private boolean markPackageFirstTime(String packageName) {
        if(!handledPackages.contains(packageName)){
            handledPackages.add(packageName);
            return true;
        }
        return false;
    }

    public static AnalysisStage getInstance() {
        if (instance == null) {
            synchronized (AnalysisStage.class) {
                if (instance == null) {
                    instance = new AnalysisStage();
                }
            }
        }
        return instance;
    }

    public void addReportArrivalListener(ProcessStateMonitor monitor) {
        if (monitors == null) {
            monitors = new ConcurrentHashMap<String, ProcessStateMonitor>();
        }
        monitors.put(monitor.trackWho(), monitor);
    }

    /**
     * The order matters: the monitor is registered before the query is queued, so a report handled
     * through handleReportHub can already find it. Serializer.getInstance is called with the
     * context before the sync starts; its return value is not used.
     */
    public void beginNewSync(Context context, ProcessStateMonitor monitor, String healthUsedLastSyncTime) {
        synchronized (AnalysisStage.this) {
            firstBoot = DataUtils.isFirstBoot(context);
            Serializer.getInstance(context);

            SyncProcessManager.getInstance().tellWith(monitor.trackWho(), SyncProcessManager.STATE_OF_CLEAR);
            initCollector();
            addReportArrivalListener(monitor);
            requestSyncList(monitor, healthUsedLastSyncTime);
        }
    }

    /**
     * Same as the three-argument form with no health sync time, so that extra is left out; the
     * nested lock on the same object is reentrant.
     */
    public void beginNewSync(Context context, ProcessStateMonitor monitor) {
        synchronized (AnalysisStage.this) {
            beginNewSync(context, monitor, null);
        }
    }

    /**
     * The empty check also keeps a null key away from ConcurrentHashMap.get, which throws on null.
     */
    public ProcessStateMonitor findProcessStateMonitor(final String who) {
        if (monitors != null) {
            if (TextUtils.isEmpty(who)) {
                return null;
            }
            return monitors.get(who);
        }
        return null;
    }

    /**
     * Reports whose trackWho matches no registered monitor, or that arrive before any
     * registration, are only logged and dropped. Logcat output depends on DEBUG_SERIAL_MODE, while
     * SolidLogger always records.
     */
    public void handleReportHub(Context context, DataItem action) {
        String actionId = action.getIdentifier();

        String who = action.trackWho();

        if (GlobalDefine.DEBUG_SERIAL_MODE) {
            Log.i("WH-SERIAL_MODE", "Touch handle report hub for : " + actionId);
        }
        SolidLogger.getInstance().with("WH-SERIAL_MODE",
                "Touch handle report hub for : " + actionId);

        if (GlobalDefine.DEBUG_SERIAL_MODE) {
            Log.i("WH-SERIAL_MODE", "Real handle report hub for : " + action.getIdentifier());
        }
        SolidLogger.getInstance().with("WH-SERIAL_MODE",
                "Real handle report hub for : " + action.getIdentifier());

        if (monitors != null) {
            ProcessStateMonitor targetWho = monitors.get(who);
            if (targetWho != null) {

                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "找到Report 处理器 : " + targetWho.targetWho() + " for : " + action.getIdentifier());
                }
                SolidLogger.getInstance().with("WH-SERIAL_MODE",
                        "找到Report 处理器 : " + targetWho.targetWho() + " for : " + action.getIdentifier());

                // The monitor is passed both as the receiver and as the argument.
                targetWho.onReportArrival(context, targetWho, action);
            } else {
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "未能找到Report 处理器 for : " + action.getIdentifier());
                }
                SolidLogger.getInstance().with("WH-SERIAL_MODE",
                        "未能找到Report 处理器 for : " + action.getIdentifier());
            }
        }
    }

    /**
     * Does nothing for null input or when nothing has ever been registered.
     */
    public void removeReportArrivalListener(ProcessStateMonitor monitor) {
        if(monitor == null || monitors == null){
            return;
        }
        monitors.remove(monitor.trackWho());
    }

    public void removeReportArrivalListener(String rspWHo) {
        if(TextUtils.isEmpty(rspWHo) || monitors == null){
            return;
        }
        monitors.remove(rspWHo);
    }

}
