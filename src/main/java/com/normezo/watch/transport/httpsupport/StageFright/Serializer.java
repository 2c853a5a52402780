/*
 * Records report-list metadata from incoming report items and, once a key item arrives, decides
 * how that report's items reach the cloud. onEventProcessReportItem parses each item on the serial
 * task manager and adds the result to the static reportInfoMap under the item's identifier. A key
 * item with data goes to kickUpload, which makes the monitor wait for the listed IDs and triggers
 * a watch sync; otherwise notifyAssistState flattens the stored infos and dispatches them at once.
 * dispatchItems splits items into IDs that HolyBaby handles on the serial manager and IDs fetched
 * from DataCacher and sent on the parallel manager. Progress is reported to both
 * SyncProcessManager and the ProcessStateMonitor.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 串行分析器
 */

public class Serializer {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static Serializer instance;
    private Context context = null;
    /**
     * Static and shared by all callers. It is keyed by report identifier, holds every
     * ReportListInfo parsed for that report, and is created lazily by whichever method touches it
     * first.
     */
    private static ConcurrentHashMap<String, HashSet<ReportListInfo>> reportInfoMap;
    // ---------------------------- PROCESS FLAG
    private boolean busy = false;
    private static TaskManager serialTaskManager;
    private static TaskManager parallelTaskManager;
    private final static HashSet<String> whitelistPackages = new HashSet<>();

    static {
        whitelistPackages.add("com.normezo.watch.wearservices");
        whitelistPackages.add("com.normezo.watch.hmwatchmanager");
        whitelistPackages.add("com.normezo.watch.test");
        // Tasks on the serial manager run one after another, so report parsing and assist
        // hand-offs keep their order; cloud sends go to the parallel manager.
        serialTaskManager   = new TaskManager("s-machine");
        parallelTaskManager = new TaskManager("p-machine");
    }

    private Serializer(Context context) {
        this.context = context;
    }

    /**
     * Only the first Context passed is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static Serializer getInstance(Context context) {
        if (instance == null) {
            synchronized (Serializer.class) {
                if (instance == null) {
                    instance = new Serializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * 回收所有数据，往云端送
     */
    private int dispatchItems(ProcessStateMonitor monitor, final ConcurrentLinkedQueue<ConcurrentHashMap<String, List<DataItem>>> queue) {
        // Groups the IDs of items owned by the monitor's package by the grouping key of each pack
        // map, returns how many it grouped and starts both send paths. A null queue gives 0, which
        // notifyAssistState treats as a finished sync.
        ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> needAssist = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> needPass = new ConcurrentHashMap<>();
        int count = 0;
        if (queue != null) {
            for (final ConcurrentHashMap<String, List<DataItem>> singleMap : queue) {
                if (singleMap == null) {
                    continue;
                }
                Set<String> actions = singleMap.keySet();
                String monitorRef = monitor.targetAtPackage();
                monitor.extractTargetActions();
                // A target package of "*" accepts items from every owner; otherwise only items
                // whose owner equals the target package are kept.
                boolean isHday = TextUtils.equals(monitorRef, "*");

                for (String s : actions) {
                    Log.i("WH-SERIAL_MODE", "===> 这个item action的list: " + s + " , 即将被处理.");
                    List<DataItem> container = singleMap.get(s);
                    for (DataItem dataItem : container) {
                        if (dataItem == null) {
                            continue;
                        }
                        boolean rightPackageThings = TextUtils.equals(dataItem.getOwner(), monitorRef) || isHday;
                        if (rightPackageThings) { // for letsDance
                            // Assist IDs have their dots stripped, e.g. "a.b.c" becomes "abc", the
                            // same form toItemIdSet produces. Pass-through IDs keep the full
                            // identifier because DataCacher is queried with them later.
                            if (ReportListInfo.isItemNeedSerial(dataItem)) {
                                String id = dataItem.getIdentifier().replace(".", "");
                                // Duplicates are not removed: the same item in two packs is
                                // counted twice and queued twice.
                                count++;
                                ConcurrentLinkedQueue<String> set = needAssist.get(s);
                                if (set == null) {
                                    set = new ConcurrentLinkedQueue<>();
                                    needAssist.put(s, set);
                                }
                                set.add(id);
                            } else {
                                count++;
                                ConcurrentLinkedQueue<String> set = needPass.get(s);
                                if (set == null) {
                                    set = new ConcurrentLinkedQueue<>();
                                    needPass.put(s, set);
                                }
                                set.add(dataItem.getIdentifier());
                            }
                        } else {
                            Log.i("WH-SERIAL_MODE", "letsDance ===> 扔掉：" + dataItem.toShortString() + " , for ： " + monitor.trackWho());
                        }
                    }
                }
            }
        }
        // Each send path starts only when at least one ID was grouped for it.
        if (!needAssist.isEmpty() && !needAssist.keySet().isEmpty()) {
            submitAssistTask(monitor, needAssist);
        }
        if (!needPass.isEmpty() && !needPass.keySet().isEmpty()) {
            sendItemsToServer(monitor, needPass);
        }
        return count;
    }

    /**
     * 从item的extra中解析report-list
     */
    private ReportListInfo parseReportInfo(final DataItem item) {
        // Returns null for a null item, so the caller stops processing. Presence of a non-empty
        // "keyf" extra is passed along with the raw "report-list" text.
        if (item == null) {
            return null;
        }
        String reportListInfo = item.getExtraValByKey("report-list");
        boolean keyF = !TextUtils.isEmpty(item.getExtraValByKey("keyf"));
        return ReportListInfo.from(reportListInfo, keyF);
    }

    /**
     * 将一个reportInfo集合转换为ID Set
     */
    private ConcurrentHashMap<String, HashSet<String>> toItemIdSet(final HashSet<ReportListInfo> infoSet) {
        // Builds, for each package named in any info's whom map, the set of dot-stripped IDs it
        // must supply. Because each package has a set, an ID repeated across infos is stored once;
        // sum counts only new IDs and is used only for logging.
        ConcurrentHashMap<String, HashSet<String>> map = new ConcurrentHashMap<>();
        int sum = 0;
        for (ReportListInfo info : infoSet) {
            // 对于一个Info，whomMap标识了所有的packagen
            for (Integer who : info.getWhomMapThings().keySet()) {
                // 跳过类型为2的条目
                if (who == ReportListInfo.LOCATION_ASSIST) {
                    continue;
                }
                HashSet<String> whomName = info.getWhomMapThings().get(who);
                for (String wn : whomName) {
                    HashSet<String> candidateKeySet = map.get(wn);
                    if (candidateKeySet == null) {
                        candidateKeySet = new HashSet<>();
                        map.put(wn, candidateKeySet);
                    }
                    // Looks up the items listed for this package name in the same info, so every
                    // name in the whom map needs a matching entry here.
                    ConcurrentLinkedQueue<DataItem> things = info.getThings().get(wn);
                    for (DataItem dataItem : things) {
                        String id = dataItem.getIdentifier().replace(".", "");
                        if (!candidateKeySet.contains(id)) {
                            sum++;
                            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                                Log.i("WH-SERIAL_MODE", "arrival --> add targetWho to WAIT: " + wn + " : " + id + " 当前数目：" + sum);
                            }
                        }
                        candidateKeySet.add(id);
                    }
                }
            }
        }
        if (GlobalDefine.DEBUG_SERIAL_MODE) {
            if (GlobalDefine.DEBUG_SERVER) Log.i("WH-SRV", "toItemIdSet : " + map);
            SolidLogger.getInstance().with("WH-SRV", "toItemIdSet : " + map);
        }
        return map;
    }

    private void notifyAssistState(ProcessStateMonitor monitor, String packageName) {
        // The map is read by monitor.getReportId(), so that value must equal the item identifier
        // under which onEventProcessReportItem stored the infos.
        if (reportInfoMap == null) {
            reportInfoMap = new ConcurrentHashMap<>();
        }
        if (monitor.getReportId() == null) {
            return;
        }
        // The entry is removed after dispatching. A second call for the same report finds null,
        // gets a count of 0 and takes the finish path.
        ConcurrentLinkedQueue<ConcurrentHashMap<String, List<DataItem>>> queue = wholeFuseAndSort(reportInfoMap.get(monitor.getReportId()));
        int sumOfAssist = dispatchItems(monitor, queue);
        // A positive count sets the upload total in SyncProcessManager twice: first through the
        // preparing state, then through the begin-upload state that also builds the progress text.
        if (sumOfAssist > 0) {
            SyncProcessManager.getInstance().tellWith(packageName, SyncProcessManager.STATE_OF_PREPARING_UPLOADING, sumOfAssist);
            SyncProcessManager.getInstance().tellWith(packageName, SyncProcessManager.STATE_BEGIN_UPLOAD_TOCLOUD, sumOfAssist);
            monitor.setSumOfNeedAssist2Cloud(sumOfAssist);
            monitor.onUpdateAssist2CloudState(ProcessStateMonitor.STATE_BEGIN_SYNC);
        } else if (sumOfAssist == 0) {
            SyncProcessManager.getInstance().tellWith(packageName, SyncProcessManager.STATE_OF_END_SUCCESS);
            monitor.onFinish(packageName, 0);
            AnalysisStage.getInstance().removeReportArrivalListener(monitor);
        }
        // 清空这一次的任务信息
        reportInfoMap.remove(monitor.getReportId());
    }

    /**
     * 通知数据并上传
     */
    private void kickUpload(ProcessStateMonitor monitor, final HashSet<ReportListInfo> newReports){
        // No package has to supply data, so the report is dispatched at once instead of waiting
        // for the watch.
        ConcurrentHashMap<String, HashSet<String>> itemMap = toItemIdSet(newReports);
        if (itemMap == null || itemMap.isEmpty()) {
            notifyAssistState(monitor, monitor.trackWho());
        } else {
            Set<String> users = itemMap.keySet();
            // IDs are merged across packages, so the wait count is the number of distinct IDs;
            // e.g. {p1:[x,y], p2:[y]} gives 2.
            HashSet<String> totalItems = new HashSet<>();
            for (String s : users) {
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "kickUploadPoorMachine ：" +monitor.trackWho() + " hash:" + monitor.hashCode());
                }
                HashSet<String> items = itemMap.get(s);
                totalItems.addAll(items);
            }
            int sumOfTotal = totalItems.size();
            if (monitor != null) {
                monitor.appendSumOfNeedRom2Assist(sumOfTotal);
                // The monitor waits for these IDs; the dispatch that follows is reached through
                // onEventOfDanceWith, which reruns notifyAssistState.
                monitor.startWaitForDataItems(totalItems);
                monitor.onUpdateRom2AssistState(ProcessStateMonitor.STATE_WAITING_FOR_LAZY_GIRL);
            }
            // An internal "_come_on" sync action is added to the collector and run, which triggers
            // the watch to send the awaited items.
            DataItem kickWatcher = GlobalDataSyncKicker.getInstance().genInternalSyncAction(null, "_come_on");
            WearHttpCompanion.getInstance().getCollector().addActionAndExecute(kickWatcher);
        }
    }

    /**
     * 在串行任务中把需要辅助的ID交给HolyBaby处理
     */
    private void submitAssistTask(final ProcessStateMonitor monitor, ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> needAssist) {
        // The map is the same needAssist map that dispatchItems built, so clearing it inside the
        // task empties that map after HolyBaby returns.
        final ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> feed = needAssist;
        Task task = new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation taskOperation) {
                // The serial task manager is passed along, so any work HolyBaby queues stays in
                // the same serial order.
                HashSet<?> targets = HolyBaby.zygoteAddAndFillHomeWorkAndKickToFly(context, monitor, feed, serialTaskManager);
                if (targets != null) {
                    targets.isEmpty();
                }
                monitor.onUpdateAssist2CloudState(ProcessStateMonitor.STATE_PREPARE_REQUEST_CLOUD);
                feed.clear();
                return null;
            }
        };
        // Queued behind earlier serial tasks, including pending report-processing tasks.
        serialTaskManager.next(task).execute();
    }

    private void sendItemsToServer(final ProcessStateMonitor monitor, final ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> feed) {
        // Each key's queue size is added to the monitor's expected cloud count before any task is
        // queued, so the total is complete before the sends start.
        Set<String> users = feed.keySet();
        for (final String target : users) {
            final ConcurrentLinkedQueue<String> queue = feed.get(target);
            monitor.appendSumOfNeedAssist2Cloud(queue.size());

            for (final String id : queue) {
                Task task = new Task(Task.RunningStatus.WORK_THREAD) {
                    private void sendItem(DataItem item) {
                        // Removes the queue's head, one element for each item found and sent, not
                        // necessarily the element holding this task's id.
                        queue.poll();
                        item.addFlags(DataItem.FLAG_DEL_FROM_DB);
                        // 发往真正的服务器
                        WearHttpCompanion.getInstance().sendDataToServer(item);
                    }

                    @Override
                    public TaskOperation onExecute(TaskOperation taskOperation) {
                        // Looks the full identifier up in the local cache; the send only happens
                        // when the item is found there.
                        DataItem realItem = DataCacher.getInstance(context).query(id);
                        if (realItem == null) {
                            Log.i("WH-SERIAL_MODE", "并没有找到 ==> REAL ITEM 并没有：　" + id + " , 问题严重但还好是并发传....");
                            // 告诉监视器，这个ID没有找到
                            SyncProcessManager.getInstance().tellWith(target, SyncProcessManager.STATE_CLOUD_DEC);
                            // Called with null here, so each ID still counts once toward the
                            // monitor's total even when nothing was sent.
                            monitor.finishOneAssist2Cloud(realItem);
                            return null;
                        } else {
                            Log.i("WH-SERIAL_MODE", "REAL ITEM 找到了：　" + realItem);
                            sendItem(realItem);
                            monitor.finishOneAssist2Cloud(realItem);
                            return null;
                        }
                    }
                };

                // All tasks are queued first and then started by the single execute call after the
                // loops.
                parallelTaskManager.next(task);
            }
        }
        parallelTaskManager.execute();
    }

    /**
     * 是否存在包含数据的主键
     */
    private boolean hasKeyWithData(final HashSet<ReportListInfo> reportInfos) {
        // Returns true as soon as one info is both a key and has data; an empty set gives false.
        for (ReportListInfo reportInfo : reportInfos) {
            // 是主键，并且包含了内容数据
            if (reportInfo.isKey && ReportListInfo.hasData(reportInfo)) {
                return true;
            }
        }
        return false;
    }

    //-------------------------------------------------------------------------------//
    //------------------------------------控制权界限区------------------------------//
    //-------------------------------------------------------------------------------//

    /**
     * 是否正在处理
     */
    public boolean isBusy() {
        // Set to true when a report-processing task starts. It is reset only when an item yields
        // no report info.
        return busy;
    }

    public void onEventOfDanceWith(ProcessStateMonitor monitor) {
        synchronized (Serializer.this) {
            // Dispatches whatever is stored for the monitor's report ID, under the same lock used
            // when report tasks are queued.
            notifyAssistState(monitor, monitor.trackWho());
        }
    }

    public void beginRecord(final String msgId) {
        // 创建并添加
        synchronized (Serializer.this) {
            // An existing set for this message is cleared rather than removed, so items processed
            // later add to the same set instance.
            if (reportInfoMap != null) {
                HashSet<ReportListInfo> info = reportInfoMap.get(msgId);
                if (info != null) {
                    info.clear();
                }
            } else {
                reportInfoMap = new ConcurrentHashMap<>();
            }
        }
    }

    public void feedRecord() {
        synchronized (Serializer.this) {
            return;
        }
    }

    /**
     * 在串行任务中记录上报的item，收到主键时判断是否上传
     */
    public void onEventProcessReportItem(final ProcessStateMonitor monitor, final DataItem item) {
        synchronized (Serializer.this) {
            Task task = new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation taskOperation) {
                    // The task body runs later on the serial worker thread, outside the lock taken
                    // for queueing it.
                    busy = true;
                    ReportListInfo reportInfo = parseReportInfo(item);
                    if (reportInfo == null) {
                        busy = false;
                        return null;
                    }

                    if (reportInfoMap == null) {
                        reportInfoMap = new ConcurrentHashMap<>();
                    }
                    // Every parsed info is kept under the item's own identifier, so non-key items
                    // only accumulate until a key item for that identifier arrives.
                    HashSet<ReportListInfo> container = reportInfoMap.get(item.getIdentifier());
                    if (container == null) {
                        container = new HashSet<>();
                        reportInfoMap.put(item.getIdentifier(), container);
                    }
                    container.add(reportInfo);
                    // 判定下一步骤，是否分析
                    if (!TextUtils.isEmpty(item.getExtraValByKey("keyf"))) {
                        SyncProcessManager.getInstance().tellWith(item.trackWho(), SyncProcessManager.STATE_OF_STATISTICS);
                        if (GlobalDefine.DEBUG_SERVER) Log.i("WH-SRV", "arrival ，收到了\"主键\" ： " + item);
                        SolidLogger.getInstance().with("WH-SRV", "arrival ，收到了\"主键\" ： " + item);

                        // The check covers every info stored so far for this identifier, not only
                        // the key item just parsed.
                        if (hasKeyWithData(container)) {
                            SyncProcessManager.getInstance().tellWith(item.trackWho(), SyncProcessManager.STATE_OF_WAIT_FOR_ROM);
                            if (GlobalDefine.DEBUG_SERVER) Log.i("WH-SRV", "KEYF说#####需要触发数据上报的action，因为有数据存在");
                            SolidLogger.getInstance().with("WH-SRV", "KEYF说#####需要触发数据上报的action，因为有数据存在");

                            kickUpload(monitor, container);
                            busy = true;
                        } else {
                            // A key item with no data behind it ends the report through
                            // notifyAssistState.
                            notifyAssistState(monitor, item.trackWho());
                        }
                    } else {
                        if (GlobalDefine.DEBUG_SERVER) Log.i("WH-SRV", "arrival ，收到了非主键 ： " + item);
                        SolidLogger.getInstance().with("WH-SRV", "arrival ，收到了非主键 ： " + item);
                    }
                    return null;
                }
            };
            serialTaskManager.next(task).execute();
        }
    }

    /**
     * 将同一个owner的part都聚合起来
     */
    public ConcurrentLinkedQueue<ConcurrentHashMap<String, List<DataItem>>> wholeFuseAndSort(final HashSet<ReportListInfo> infoQueue) {
        // Returns null for a null set; otherwise one map per package queue in each info, in the
        // sets' iteration order, since no sorting is applied.
        synchronized (Serializer.this) {
            if (infoQueue != null) {
                // 最终的包序列
                ConcurrentLinkedQueue<ConcurrentHashMap<String, List<DataItem>>> packQueue = new ConcurrentLinkedQueue<>();
                for (ReportListInfo singleInfo : infoQueue) {
                    if (singleInfo == null) {
                        continue;
                    }
                    ConcurrentHashMap<String, ConcurrentLinkedQueue<DataItem>> whomMapThings = singleInfo.getThings();
                    Collection<ConcurrentLinkedQueue<DataItem>> values = whomMapThings.values();
                    for (ConcurrentLinkedQueue<DataItem> singlePackQueue : values) {
                        if (singlePackQueue == null) {
                            continue;
                        }
                        ConcurrentHashMap<String, List<DataItem>> entity = new ConcurrentHashMap<>();
                        for (DataItem singleItem : singlePackQueue) {
                            if (singleItem == null) {
                                continue;
                            }
                            // Items are grouped by owner, so each map's keys are owners and become
                            // the grouping keys in dispatchItems.
                            String actionName = singleItem.getOwner();
                            if (entity.get(actionName) == null) {
                                List<DataItem> actionQueue = new ArrayList<>();
                                actionQueue.add(singleItem);
                                entity.put(actionName, actionQueue);
                            } else {
                                entity.get(actionName).add(singleItem);
                            }
                        }
                        packQueue.add(entity);
                    }
                }
                return packQueue;
            }
            return null;
        }
    }
}
