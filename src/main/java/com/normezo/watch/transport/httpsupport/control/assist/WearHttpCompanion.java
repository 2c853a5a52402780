/*
 * Bridges a watch link and an HTTP server through one singleton that init builds and getInstance
 * returns afterwards. Items arriving over the Bluetooth transporter are either stored in
 * DataCacher (serial mode) or queued on serverTaskManager, where sendToServerInternal posts them
 * and marks the result by response code. dispatchByState then sends successful results back to the
 * watch on bltTaskManager, caches failed ones, or sends new ones. Cached requests and cached
 * watch-bound results are replayed by the two tryProcess methods, and items flagged
 * FLAG_DEL_FROM_DB lose their cache row once delivered. An EnumCollector subclass builds and
 * forwards report-list items and answers token queries through the TokenArrivalListener.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.AlarmDriver;
import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.AnalysisStage;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.StageFright.ProcessStateMonitor;
import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.StageFright.Serializer;
import com.normezo.watch.transport.httpsupport.StageFright.SyncProcessManager;
import com.normezo.watch.transport.httpsupport.Utils;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.global.ManualDataSyncMonitor;
import com.normezo.watch.transport.httpsupport.global.PublicParamsBuilder;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;
import com.normezo.watch.transport.httpsupport.transporter.http.HttpTransporter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wear http utility
 *
 */
public class WearHttpCompanion {

    public static final String ACTION_BLUETOOTH_CONNECTION_CHANGED = "com.normezo.watch.action.DEVICE_CONNECTION_CHANGED";

    /**
     * Created once by init under the class lock; later init calls keep this object, and with it
     * the first context they were given.
     */
    private static WearHttpCompanion instance;
    /**
     * Becomes true at the end of initTransporters, which the constructor runs, so getInstance
     * throws IllegalStateException until the first init has built the instance.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * The context given to the first init; it is used for the cacher, the files directory and the
     * package name written into report-list items.
     */
    private Context context;

    private HttpTransporter httpTransporter;
    private BltTransporter bltTransporter;
    /**
     * bltTaskManager runs work that sends to the watch; serverTaskManager runs HTTP sends, cache
     * replays and token replies, all as WORK_THREAD tasks.
     */
    private TaskManager bltTaskManager, serverTaskManager;
    private DataCacher dataCacher;
    private EnumCollector collector;
    /**
     * Null until setDataSyncMonitor is called; while null, the notifyDataSync methods drop their
     * notifications.
     */
    private ManualDataSyncMonitor dataSyncMonitor;

    /**
     * Created lazily by addTrafficMonitor and keyed by targetAtPackage + '#' + targetAtAction.
     */
    private ConcurrentHashMap<String, TrafficMonitor> trafficMonitors;

    /**
     * Set while a replay of cached requests is running so that a second replay task returns at
     * once instead of sending the same rows twice.
     */
    private AtomicBoolean cachedRequestRunning = new AtomicBoolean(false);

    /**
     * Answers "_query_token" commands; while it is null those commands get no reply.
     */
    private TokenArrivalListener tokenListener;

    /**
     * Transporters and task managers are built before the collector; initialized is already true
     * by the time the collector is created, and getCollector rebuilds the collector if it is
     * missing.
     */
    private WearHttpCompanion(Context context) {
        this.context = context;

        initTransporters(context);
        initCollector();
    }

    private void initCollector() {
        // Each override routes items between the watch side and the upper layers: data2Lower goes
        // out over Bluetooth, data2Upper goes to the AnalysisStage report hub, and dataLocal2Upper
        // rewrites an item into a report list built from cached requests.
        collector = new EnumCollector() {
            /**
             * Send Data to lower devices.
             */
            @Override
            protected void data2Lower(final DataItem data, OnReportResultListener listener) {
                // The delivery outcome is handled inside sendToClient, which caches the item for
                // the watch on failure; the listener passed in is not called.
                sendToClient(data);
            }

            /**
             * Send Data to upper layers.
             * @param local data to be send up!
             */
            @Override
            protected void data2Upper(DataItem local, OnReportResultListener listener) {
                // Both extras must equal "1" exactly; a missing extra or any other value counts as
                // false, so only such items start a monitored sync.
                boolean isSelf = TextUtils.equals(local.getExtraValByKey("self"), "1");
                boolean isKeyf = TextUtils.equals(local.getExtraValByKey("keyf"), "1");

                //如果SELF 且是 keyF 的话，则需要监测从头到尾；
                if (isSelf && isKeyf) {
                    //首先，如果已经在监测同一个对象了，那么不必继续进行后续操作了，这次直接丢了就行了。
                    if (AnalysisStage.getInstance().findProcessStateMonitor(local.trackWho()) != null) {
                        if (GlobalDefine.DEBUG_SERIAL_MODE) {
                            Log.i("WH-ASSIST", "已经在同步了，所以此次忽略" + local.toShortString());
                        }

                        SolidLogger.getInstance().with("WH-ASSIST", "已经在同步了，所以此次忽略 " + local.toShortString());
                        return;
                    }

                    // A monitor that reports itself as automatic. It stays registered as a
                    // report-arrival listener until its jack sees the process finish.
                    final ProcessStateMonitor monitor = new ProcessStateMonitor() {
                        @Override
                        protected boolean isAuto() {
                            return true;
                        }
                    };
                    AnalysisStage.getInstance().addReportArrivalListener(monitor);
                    monitor.setReportId(local.getIdentifier());

                    // The jack reads index 0 as the target package and index 1 as the target
                    // action, so the array needs at least two entries.
                    final String[] targets = local.trackTargetPackageAndAction();

                    monitor.inJack(new ProcessStateMonitor.Jack() {
                        @Override
                        public void onUpdate(int hash, int totalSize, int remainSize) {
                        }

                        @Override
                        public void onFinish(int hash, boolean result, long timeCost) {
                            // Unregisters the monitor once the tracked process ends, so it no
                            // longer receives report arrivals.
                            AnalysisStage.getInstance().removeReportArrivalListener(monitor);
                        }

                        @Override
                        public String targetAtPackage() {
                            return targets[0];
                        }

                        @Override
                        public String targetAtAction() {
                            return targets[1];
                        }
                    });

                    AnalysisStage.getInstance().addReportArrivalListener(monitor);

                    // 现在，是时候将当前报告放入到监测队列中去了。
                    DataItem manualReportListItem = new DataItem();
                    // The list item starts as a copy of the local item's extras. The old
                    // report-list is removed so that dataLocal2Upper can write a fresh one built
                    // from the cached items whose owner matches the target package.
                    manualReportListItem.setAction("_report_sync_list");
                    manualReportListItem.setOwner(context.getPackageName());
                    manualReportListItem.setExtraData(local.getExtraData().toString());
                    manualReportListItem.removeExtraPairByKey("report-list");
                    dataLocal2Upper(manualReportListItem);
                    // keyf is dropped only after the list has been built, and the list takes the
                    // local item's identifier before it reaches the report hub.
                    manualReportListItem.removeExtraPairByKey("keyf");
                    manualReportListItem.setIdentifier(local.getIdentifier());
                    AnalysisStage.getInstance().handleReportHub(context, manualReportListItem);

                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-ASSIST", " AUTO MODE 添加了local data report ");
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "AUTO MODE 添加了local data report ");
                }

                // The local item itself always goes to the report hub, whether or not a list item
                // was sent just before it.
                AnalysisStage.getInstance().handleReportHub(context, local);
            }

            @Override
            protected void dataFromLower(DataItem data) {
                // For report lists coming from the watch, isSelf is true for any non-empty keyf
                // value, unlike data2Upper, which needs exactly "1".
                if (TextUtils.equals(data.getAction(), "_report_sync_list")) {
                    boolean isSelf = !TextUtils.isEmpty(data.getExtraValByKey("keyf"));
                    ReportListInfo listInfo = ReportListInfo.from(data.getExtraValByKey("report-list"), isSelf);

                    //如果版本为0的话，则需要我们帮助其将自身版本更改为 版本1
                    if (ReportListInfo.getVersion() == 0) {
                        // The list is converted to version 1 and flattened back into the
                        // report-list extra before the base collector sees it.
                        data.addExtraPair("report-list", ReportListInfo.translateV0TOV1(listInfo, Integer.valueOf("1")).flatten());
                    }
                }

                // Every item, whether a report list or not, is passed on to the base collector
                // afterwards.
                super.dataFromLower(data);
            }

            @Override
            protected void dataLocal2Upper(DataItem local) {
                //如果是本地直接给出的 list。那么则需要查询本地有几个报告应当在
                DataCacher cacher = DataCacher.getInstance(context);
                // Mutates the caller's item in place. Example: if the cache holds waiting-for-HTTP
                // items owned by A, B and A, and the target package is A, the list gets the two A
                // items. A null query gives an empty list.
                ReportListInfo info = new ReportListInfo();
                List<DataItem> serialItem = cacher.query(DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER, DataCacher.QUERY_MODE_ALL_ITEM);
                if (serialItem != null) {
                    // Cached items are matched by comparing their owner with the target package,
                    // index 0 of trackTargetPackageAndAction.
                    String processTarget = local.trackTargetPackageAndAction()[0];
                    for (DataItem item : serialItem) {
                        if (!TextUtils.equals(processTarget, item.getOwner())) {
                            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                                Log.i("WH-ASSIST", "需要: " + processTarget + " , 忽略了这个家伙： " + item.toShortString());
                            }
                            continue;
                        }
                        info.addItem(ReportListInfo.LOCATION_ASSIST, item);
                    }
                }
                local.addExtraPair("report-list", info.flatten());
                local.setOwner(context.getPackageName());
                local.setAction("_report_sync_list");
            }

            @Override
            protected void onCustomCommand(final DataItem cmd) {
                // The base class handles the command first; the three actions below add behaviour
                // on top of it.
                super.onCustomCommand(cmd);

                final String action = cmd.getAction();
                if (TextUtils.equals(action, "sync-internal-for-assist")) {
                    // Forwarded to the watch unchanged.
                    data2Lower(cmd, null);
                } else if (TextUtils.equals(action, "_client_trigger_report")) {
                    // Rewrites cmd in place into a _report_sync_list item owned by this package,
                    // carrying the cached requests for its target.
                    dataLocal2Upper(cmd);
                } else if (TextUtils.equals(action, "_query_token")) {
                    Log.i("wifi_trans", "rom--cmd" + action + "--customCommand--" + cmd.toString());
                    // The listener is called on a serverTaskManager work thread, so it may block.
                    // Without a listener or a task manager, no reply is sent.
                    if (null != tokenListener) {

                        Task task = new Task(Task.RunningStatus.WORK_THREAD) {

                            @Override
                            public TaskOperation onExecute(TaskOperation operation) {

                                final String callBack = tokenListener.callBack("_query_token");
                                // The reply keeps the requester's owner and "target" extra,
                                // carries the listener's string as data, and goes to the watch as
                                // "_arrival_token".
                                final DataItem tokenItem = new DataItem();
                                tokenItem.setAction("_arrival_token");
                                tokenItem.setOwner(cmd.getOwner());
                                tokenItem.addExtraPair("target",cmd.getExtraValByKey("target"));
                                tokenItem.setData(callBack);
                                Log.i("wifi_trans", "trans---sendToRom--" + tokenItem.toString());
                                data2Lower(tokenItem,null);


                                return null;
                            }
                        };
                        if (serverTaskManager != null) {
                            serverTaskManager.next(task).execute();
                        }
                    }
                }
            }
        };
        collector.setName("EC-WearHttpCompanion"); //设置本次 EC 的名字为 WearHTTP
    }

    private void initTransporters(Context context) {
        // Always re-fetched from the application context; the transporters and task managers below
        // are only created when still null, so repeated calls keep the existing ones.
        dataCacher = DataCacher.getInstance(context.getApplicationContext());

        if (bltTransporter == null) {
            // Internal commands go to notifySyncResult when the action is
            // "tell-internal-for-assist" and to the collector otherwise. Plain items first feed
            // any matching process monitor and are then saved or queued.
            bltTransporter = new BltTransporter() {
                @Override
                protected void handleInnerCommand(DataItem command) {
                    super.handleInnerCommand(command);

                    // Runs after the base handler, and only for actions that Command.isInternal
                    // accepts; other commands get only the base handling.
                    if (Command.isInternal(command.getAction())) {
                        if (TextUtils.equals(command.getAction(), "tell-internal-for-assist")) {
                            if (GlobalDefine.DEBUG_COMPANION) {
                                Log.i("WH-ASSIST", "rev internal CMD : " + command.toShortString());
                            }
                            SolidLogger.getInstance().with("WH-ASSIST", "rev internal CMD : " + command.toShortString());
                            notifySyncResult(command);
                        } else {
                            collector.addActionAndExecute(command);
                            if (GlobalDefine.DEBUG_COMPANION) {
                                Log.i("WH-ASSIST", "2 rev internal CMD : " + command.toShortString());
                            }
                        }
                    }
                }

                @Override
                protected void plainItemDataIn(final DataItem data) {
                    lookSideBlt();

                    final String _keyTarget = data.trackWho();
                    // The monitor is looked up by the item's trackWho key and is fed the item
                    // before saveItem stores or queues it.
                    ProcessStateMonitor monitor = AnalysisStage.getInstance().findProcessStateMonitor(_keyTarget); //找到目前匹配到当前关键字的 Process 对象
                    if (monitor != null) {
                        monitor.onFeedSingleLazyGirl(context, data);
                    }

                    saveItem(data);
                }
            };
            // Started only when the transporter is first created.
            bltTransporter.start(context);
        }
        if (httpTransporter == null) {
            httpTransporter = new HttpTransporter();
        }

        // 初始化任务队列
        if (serverTaskManager == null) {
            // Both queues exist before initialized is set, so any caller that passes the
            // getInstance check finds them non-null.
            serverTaskManager = new TaskManager("Data2SrvOverNetworkTaskManager");
        }

        // 初始化任务队列
        if (bltTaskManager == null) {
            bltTaskManager = new TaskManager("Data2WatchOverBltTaskManager");
        }

        // 初始化完成
        initialized.set(true);
    }

    /**
     * 当切换账户后，清理本地缓存的数据
     */
    private void clearCachedData(Context context, String uid) {
        // Deletes every cached item, not only those of a particular user; uid is used only in the
        // log. Any Throwable is swallowed, so a failing cache does not stop the uid update in
        // manageCurrUserId.
        try {
            DataCacher.getInstance(context).deleteAll();

            Log.i("WH-ASSIST", "Clear all cached data for uid ::: " + uid);
            SolidLogger.getInstance().with("WH-ASSIST", "Clear all cached data for uid ::: " + uid);
        } catch (Throwable t) {
        }
    }

    private void saveItem(DataItem da) {
        //处理过程中的问题。直接塞入数据库即可
        if (da.hasFlag(DataItem.FLAG_SERIAL_MODE)) {
            da.setState(DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER);

            DataCacher cacher = DataCacher.getInstance(context);
            cacher.save(da);

            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "Immediately(直接就) ==> Saved Serial Item : " + da.getIdentifier());
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "Immediately(直接就) ==> Saved Serial Item : " + da.getIdentifier());
        } else {
            queueForServer(da);
        }
    }

    /**
     * Routes an item by state: cloud-processed results go back to the watch, failed requests go to
     * the cache, new items are sent, and any other state is only logged.
     */
    private void dispatchByState(final DataItem root) {
        if (GlobalDefine.DEBUG_COMPANION) {
            Log.i("WH-ASSIST", "process in wear companion for : " + root.getOwner());
        }
        SolidLogger.getInstance().with("WH-ASSIST", "process in wear companion for : " + root.getOwner());


        int state = root.getState();
        switch (state) {
            case DataItem.STATE_PROCESSED_BY_CLOUD:
                // Runs on bltTaskManager so that the database delete and the Bluetooth send stay
                // off the HTTP task thread.
                Task task = new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation operation) {
                        root.hasFlag(DataItem.FLAG_COMBO_REQ);
                        if (root.hasFlag(DataItem.FLAG_DEL_FROM_DB)) { //如果已经被存入到了本地数据，那么此时我们需要对这一些相关的数据进行处理
                            if (GlobalDefine.DEBUG_COMPANION) {
                                Log.i("WH-ASSIST", "===> 将从数据库删除: " + root.toShortString());
                            }
                            SolidLogger.getInstance().with("WH-ASSIST", "===> 将从数据库删除: " + root.toShortString());
                            // Rows come from a cache replay, which sets FLAG_DEL_FROM_DB, so a
                            // result that reaches here has been answered and its row is removed. A
                            // new replay pass is then requested; it returns early if one is still
                            // running.
                            boolean res = DataCacher.getInstance(context.getApplicationContext()).delete(root.getIdentifier());
                            if (GlobalDefine.DEBUG_COMPANION) {
                                Log.i("WH-ASSIST", "===> 删除结果: " + root.getIdentifier() + " : " + res);
                            }
                            SolidLogger.getInstance().with("WH-ASSIST", "===> 删除结果: " + root.getIdentifier() + " : " + res);

                            if (GlobalDefine.DEBUG_COMPANION) {
                                Log.i("WH-ASSIST", "===> LOOK SIDE OR NET <=====");
                            }
                            SolidLogger.getInstance().with("WH-ASSIST", "===> LOOK SIDE OR NET <=====");
                            tryProcessCachedRequestWhileNetWorkAvalible();
                        }

                        if (GlobalDefine.DEBUG_COMPANION) {
                            Log.i("WH-ASSIST", "now  TRY  send back to client, will to wear service " + root.toShortString());
                        }
                        SolidLogger.getInstance().with("WH-ASSIST", "Now TRY send back to client, will to wear service " + root.toShortString());

                        if (root.hasFlag(DataItem.FLAG_ONE_SHOT)) {
                            //一次性请求
                            boolean tempRes = root.getCode() < 200 || root.getCode() > 299;
                            if (GlobalDefine.DEBUG_COMPANION) {
                                Log.i("WH-ASSIST", "IS ONE SHOT REQ : " + root.toShortString() + " , 结果： " + !tempRes + " , code: " + root.getCode());
                            }
                            SolidLogger.getInstance().with("WH-ASSIST", "IS ONE SHOT REQ : " + root.toShortString() + " , 结果：" + tempRes + " , code: " + root.getCode());
                            return null;
                        }

                        // 发送给穿戴层
                        sendToClient(root);

                        return null;
                    }
                };

                bltTaskManager.next(task).execute();
                break;
            // Reached when sendToServerInternal got a non-200 code. The returned result item, not
            // the original request, is what gets saved.
            case DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER:
                if (GlobalDefine.DEBUG_COMPANION) {
                    Log.i("WH-ASSIST", "send : " + root.getOwner() + " , targetWho : " + root.getIdentifier() + " , action: " + root.getAction() + " , FAILED ! Will ###CACHE### it.");
                }
                SolidLogger.getInstance().with("WH-ASSIST", "send : " + root.getOwner() + " , targetWho : " + root.getIdentifier() + " , action: " + root.getAction() + " , FAILED ! Will ###CACHE### it.");
                if (dataCacher == null) {
                    dataCacher = DataCacher.getInstance(context.getApplicationContext());
                }
                if (dataCacher != null) {
                    boolean res = dataCacher.save(root);
                    if (GlobalDefine.DEBUG_COMPANION) {
                        Log.i("WH-ASSIST", "Cached : " + root.getOwner() + " , targetWho : " + root.getIdentifier() + " , action: " + root.getAction() + "--> result: " + res);
                    }
                    SolidLogger.getInstance().with("WH-ASSIST", "Cached : " + root.getOwner() + " , targetWho : " + root.getIdentifier() + " , action: " + root.getAction() + "--> result: " + res);
                } else {
                    if (GlobalDefine.DEBUG_COMPANION) {
                        Log.i("WH-ASSIST", "Cacher is NULLL!LL!L!L!L!L");
                    }
                    SolidLogger.getInstance().with("WH-ASSIST", "Cacher is NULLL!LL!L!L!L!L");
                }
                break;
            case DataItem.STATE_NEW:
                // Sent on the current thread, without going through serverTaskManager.
                sendToServerInternal(root);
                break;
            default:
                String errString = "Unimplemented state:" + state;
                Utils.log(errString);
                break;
        }
    }

    /**
     * Send Data to client over BLT
     */
    private void sendToClient(DataItem data) {
        if (GlobalDefine.DEBUG_COMPANION) {
            Log.i("WH-ASSIST", "send data to client from Wear Componion By BLT. owner: " + data.getOwner() + " , targetWho: " + data.getIdentifier() + " , action" + data.getAction());
        }
        SolidLogger.getInstance().with("WH-ASSIST", "send data to client from Wear Componion By BLT. owner: " + data.getOwner() + " , targetWho: " + data.getIdentifier() + " , action" + data.getAction());

        //为减小延迟，此时应当进行一轮检测，当发现了蓝牙不可用，则直接落库处理。
        if (!bltTransporter.check()) {
            if (GlobalDefine.DEBUG_COMPANION) {
                Log.i("WH-ASSIST", "1 手表暂时不通，缓存Item: " + data.toShortString());
            }
            SolidLogger.getInstance().with("WH-ASSIST", "1 手表暂时不通，缓存Item: " + data.toShortString());
            if (dataCacher == null) {
                dataCacher = DataCacher.getInstance(context);
            }
            data.setState(DataItem.STATE_WAITING_IN_COMPANION_2_WATCH);
            dataCacher.save(data);
            return;
        }
        bltTransporter.dataOut(data, new BltTransporter.IResultReceiver() {
            @Override
            public void onResult(int code) {
                // Any non-zero code counts as failure; the item is cached again in the
                // waiting-for-watch state.
                if (code != 0) { //如果失败了
                    if (GlobalDefine.DEBUG_COMPANION) {
                        Log.i("WH-ASSIST", "手表暂时不通，缓存Item: " + data.toShortString());
                    }
                    SolidLogger.getInstance().with("WH-ASSIST", "手表暂时不通，缓存Item: " + data.toShortString());
                    if (dataCacher == null) {
                        dataCacher = DataCacher.getInstance(context);
                    }
                    data.setState(DataItem.STATE_WAITING_IN_COMPANION_2_WATCH);
                    dataCacher.save(data);
                    return;
                }

                //如果成功了，且是从数据库中取出的，那么需要将其从数据库删除
                int flag = data.getFlags();
                // Only items loaded from the cache carry FLAG_DEL_FROM_DB, so only their rows are
                // deleted after a successful send.
                if ((flag & DataItem.FLAG_DEL_FROM_DB) != 0) {
                    boolean deleteSuccessed = dataCacher.delete(data.getIdentifier());
                    if (GlobalDefine.DEBUG_COMPANION) {
                        Log.i("WH-ASSIST", ">>>传输成功后，删除本条Item: " + data.toShortString() + " , 结果： " + deleteSuccessed);
                    }
                    SolidLogger.getInstance().with("WH-ASSIST", ">>>传输成功后，删除本条Item: " + data.getIdentifier() + " , 结果： " + deleteSuccessed);
                }
            }
        });
    }

    // Sends the item to the server over HTTP and dispatches the result by its state.
    private void sendToServerInternal(DataItem data) {
        // Transformable data is wrapped into the frame JSON under the key named by
        // extra_slot_point. Example: frame {"a":1}, point "payload", data "xyz" gives
        // {"a":1,"payload":"xyz"}. A frame that fails to parse leaves the data unchanged.
        if (data.hasFlag(DataItem.FLAG_DATA_TRANSFORMABLE)) {
            //添加 exf
            final String exfPoint = data.getExtraValByKey("extra_slot_point");
            if (!TextUtils.isEmpty(exfPoint)) { //如果 搜集点存在
                //获取结构
                final String frame = data.getExtraValByKey("extra_slot_frame");
                try {
                    final JSONObject object = new JSONObject(frame);
                    object.put(exfPoint, data.getData());

                    //塞回去
                    data.setData(object.toString());
                } catch (JSONException e) {
                }
            }
        }
        if (GlobalDefine.DEBUG_COMPANION) {
            Log.i("WH-ASSIST", "Before send data to server from Wear Componion By HTTP : " + data.toShortString());
        }
        SolidLogger.getInstance().with("WH-ASSIST", "Before send data to server from Wear Componion By HTTP : " + data.toShortString());

        // 先将额外数据写成文件
        if (data.hasFlag(DataItem.FLAG_EXTRA_DATA_TO_FILE)) {
            // Runs before the request; its boolean result is not checked, so the request goes
            // ahead even if writing the file failed.
            spillExtraToFile(data);
        }
        // Scratch map handed to the request; this method does not read it afterwards.
        HashMap blackboard = new HashMap<>();
        final DataItem temp = httpTransporter.request(context, data, blackboard);
        DataItem result = temp;
        // A null result means the request could not be built. The item is removed from the cache
        // by identifier and dropped, never retried; the delete returns false when no such row
        // exists.
        if (result == null) {
            if (GlobalDefine.DEBUG_COMPANION) {
                Log.i("WH-ASSIST", "创建请求的时候发生错误，请检查。该次请求将被忽略！%%%%%%%%%%%%%% : targetWho : " + data.getIdentifier() + " , owner: " + data.getOwner() + " , action: " + data.getAction());
            }
            SolidLogger.getInstance().with("WH-ASSIST", "创建请求的时候发生错误，请检查。该次请求将被忽略！%%%%%%%%%%%%%% : targetWho : " + data.getIdentifier() + " , owner: " + data.getOwner() + " , action: " + data.getAction());

            boolean delRes = dataCacher.delete(data.getIdentifier());
            if (delRes) {
                if (GlobalDefine.DEBUG_COMPANION) {
                    Log.i("WH-ASSIST", "从数据库中移除了如下请求item : targetWho : " + data.getIdentifier() + " , owner: " + data.getOwner() + " , action: " + data.getAction());
                }
                SolidLogger.getInstance().with("WH-ASSIST", "从数据库中移除了如下请求item : targetWho : " + data.getIdentifier() + " , owner: " + data.getOwner() + " , action: " + data.getAction());
            } else {
                if (GlobalDefine.DEBUG_COMPANION) {
                    Log.i("WH-ASSIST", "从数据库中移除了如下请求item : targetWho : " + data.getIdentifier() + " , owner: " + data.getOwner() + " , action: " + data.getAction() + "失败！！！！！！！");
                }
                SolidLogger.getInstance().with("WH-ASSIST", "从数据库中移除了如下请求item : targetWho : " + data.getIdentifier() + " , owner: " + data.getOwner() + " , action: " + data.getAction() + "失败！！！！！！！");
            }
            return;
        }

        if (GlobalDefine.DEBUG_COMPANION) {
            Log.i("WH-ASSIST", "r已返回， Wear Componion By HTTP : " + result.toShortString());
        }
        SolidLogger.getInstance().with("WH-ASSIST", "r已返回，After send data to server from Wear Componion By HTTP : " + result.toShortString());
        // Only exactly 200 counts as success. For example, 201 or 204 marks the result as
        // waiting-for-HTTP, so dispatchByState caches it.
        if (result.getCode() != 200) {
            result.setState(DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER);

            if (GlobalDefine.DEBUG_COMPANION) {
                Log.i("WH-ASSIST", "\n\n未能-成功-发送 : " + data.getIdentifier() + " , 数据： " + DataUtils.drillUnzipData(data) + "\n\n");
            }
            SolidLogger.getInstance().with("WH-ASSIST", "\n\n未能-成功-发送 : " + data.getIdentifier() + " , 数据： " + DataUtils.drillUnzipData(data) + "\n\n");
        } else {
            // On success, the sync process tracked under the item's trackWho key is told the cloud
            // stage is done.
            SyncProcessManager.getInstance().tellWith(data.trackWho(), SyncProcessManager.STATE_CLOUD_DEC);

            result.setState(DataItem.STATE_PROCESSED_BY_CLOUD);

            if (GlobalDefine.DEBUG_COMPANION) {
                Log.i("WH-ASSIST", "\n\n已經成功-发送 : " + data.getIdentifier() + " , 数据： " + DataUtils.drillUnzipData(data) + "\n\n");
            }
            SolidLogger.getInstance().with("WH-ASSIST", "\n\n已經-成功-发送 : " + data.getIdentifier() + " , 数据： " + DataUtils.drillUnzipData(data) + "\n\n");
        }

        // The result, not the original item, carries the new state; success sends it to the watch,
        // failure caches it.
        dispatchByState(result);
    }

    /**
     * Send Data to Server
     */
    private void queueForServer(final DataItem data) {
        if (GlobalDefine.DEBUG_COMPANION) {
            Log.i("WH-ASSIST", "handlePlainDataItemToServer : " + data.toShortString());
        }
        SolidLogger.getInstance().with("WH-ASSIST", "Handle Data From WearService : " + data.toShortString());
        // Moves the HTTP send onto a serverTaskManager work thread, so the Bluetooth callback that
        // calls saveItem does not wait on the network.
        final Task task = new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation operation) {
                sendDataToServer(data);
                return null;
            }
        };
        serverTaskManager.next(task).execute();
    }

    // 将额外的自定义数据写成文件
    private boolean spillExtraToFile(DataItem data) {
        // If an earlier call already wrote the file and it still exists as a regular file, no new
        // file is written.
        boolean hasFlag = data.hasFlag(DataItem.FLAG_HAS_EXTRA_FILE);
        if (hasFlag) { //如果已经有了写到文件的标记
            String path = data.getExtraValByKey("exf_path");
            if (!TextUtils.isEmpty(path)) {
                File target = new File(path);
                boolean isValidTarget = target.exists() && target.isFile();

                if (GlobalDefine.DEBUG_COMPANION) {
                    Log.i("WH-ASSIST", "已经存在了etf文件 : " + data.toShortString() + " , 有效吗： " + isValidTarget);
                }
                SolidLogger.getInstance().with("WH-ASSIST", "已经存在了etf文件 : " + data.toShortString() + " , 有效吗： " + isValidTarget);

                //如果存在，且不为文件夹，那么视为有效数据
                if (isValidTarget) {
                    return true;
                }
            }
        }

        // Without an "exf" extra there is nothing to write, and false is returned even though the
        // flag asked for a file.
        final String exf = data.getExtraValByKey("exf");
        if (TextUtils.isEmpty(exf)) {
            if (GlobalDefine.DEBUG_COMPANION) {
                //这种情况实在难以理解.会打印出来 LOG
                Log.i("WH-ASSIST", "No Extra Exf for : " + data.toShortString() + " , but with THE FLAG!");
            }
            SolidLogger.getInstance().with("WH-ASSIST", "No Extra Exf for : " + data.toShortString() + " , but with THE FLAG!");
            return false;
        }

        // The file name is the identifier followed by the current time in milliseconds; for
        // example, identifier abc at time 123 gives abc123 in the files directory.
        final String targetFilePath = context.getFilesDir() + File.separator + data.getIdentifier() + System.currentTimeMillis();
        boolean result = true;
        try {
            // Only after a successful write is exf removed, FLAG_HAS_EXTRA_FILE set and exf_path
            // recorded. On IOException the item keeps its inline exf and false is returned.
            Utils.writeStringToFile(new File(targetFilePath), exf, "UTF-8");
            data.removeExtraPairByKey("exf");
            data.addFlags(DataItem.FLAG_HAS_EXTRA_FILE);
            data.addExtraPair("exf_path", targetFilePath);
        } catch (IOException e) { //如果任何失败，OK了。那么就交给后续处理吧。
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    // =========================================== Events
    private void notifySyncResult(DataItem syncResult) {
        // Boolean.valueOf is true only for "true", ignoring case. That reports success; any other
        // value, including a missing res, reports failure.
        boolean isErrorResponse = Boolean.valueOf(syncResult.getExtraValByKey("res"));
        if (isErrorResponse) {
            notifyDataSyncSucceed(syncResult);
        } else {
            notifyDataSyncFailed(syncResult);
        }
    }

    // =========================================== Static Useful Tools
    public static WearHttpCompanion getInstance() {
        // Throws until init has created the instance.
        if (!initialized.get()) {
            throw new IllegalStateException("## Call doInit firstly !");
        }
        return instance;
    }

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * The logger context and callback are set on every call, even when the instance already
     * exists. The Serializer instance is fetched for its setup and discarded, and the alarm driver
     * is started on every call with 8 hours in milliseconds, 28,800,000.
     */
    public static void init(Context context, SolidLogger.SolidLoggerCallback sccb) {
        SolidLogger.withContext(context);
        SolidLogger.setSolidLoggerCallback(sccb);
        if (instance == null) {
            synchronized (WearHttpCompanion.class) {
                if (instance == null) {
                    instance = new WearHttpCompanion(context);
                }
            }
        }

        Serializer slzer = Serializer.getInstance(context);

        //精准定时
        AlarmDriver.startAlarmDriver(context, TimeUnit.HOURS.toMillis(8));
    }

    public static void init(Context context, SolidLogger.SolidLoggerCallback sccb, TokenArrivalListener listener) {
        // The listener is set after init, replacing any earlier one, so instance is non-null here.
        init(context, sccb);
        instance.setTokenArrivalListener(listener);
    }

    // =========================================== Customized Method

    /**
     * 添加一个 TrafficMonitor
     */
    public void addTrafficMonitor(TrafficMonitor monitor) {
        if (this.trafficMonitors == null) {
            this.trafficMonitors = new ConcurrentHashMap<>();
        }

        // ConcurrentHashMap.contains checks values, so the same monitor object is not stored
        // twice. A different monitor with the same package and action replaces the stored one.
        synchronized (trafficMonitors) {
            if (!trafficMonitors.contains(monitor)) {
                trafficMonitors.put(monitor.targetAtPackage() + '#' + monitor.targetAtAction(), monitor);
            }
        }
    }

    public EnumCollector getCollector() {
        // Rebuilds the collector if it is null; the constructor normally creates it.
        if (collector == null) {
            initCollector();
        }
        return collector;
    }

    /**
     * Returns the HTTP transporter.
     */
    public HttpTransporter getHttpTransporter() {
        return httpTransporter;
    }

    /**
     * 管理当前的用户ID，以确定是否需要清理缓存数据
     */
    public void manageCurrUserId(Context context, String currUserId) {
        // A null context or an empty id is ignored, and the stored uid is left unchanged.
        if (context == null || TextUtils.isEmpty(currUserId)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("http_uid_storage", Context.MODE_PRIVATE);
        String lastUserId = preferences.getString("_uid", "");
        // On the first call the stored uid is empty, so any id differs from it and the cache is
        // cleared then too.
        if (!TextUtils.equals(lastUserId, currUserId)) { //新老用户身份不一致，这哥们换了，清理掉以前记住的啊。
            clearCachedData(context, currUserId);
        }
        // commit writes synchronously, so the new uid is stored before this method returns.
        preferences.edit().putString("_uid", currUserId).commit();
    }

    public void notifyDataSyncFailed(DataItem failedItem) {
        if (dataSyncMonitor != null) {
            dataSyncMonitor.notifyStateChangeFor(failedItem, ManualDataSyncMonitor.TransState.FAILED);
        }
    }

    public void notifyDataSyncSucceed(DataItem sucessedItem) {
        if (dataSyncMonitor != null) {
            dataSyncMonitor.notifyStateChangeFor(sucessedItem, ManualDataSyncMonitor.TransState.SUCCESS);
        }
    }

    /**
     * 移除一个 TrafficMonitor
     */
    public void removeTrafficMonitor(TrafficMonitor monitor) {
        if (this.trafficMonitors == null || this.trafficMonitors.isEmpty()) {
            return;
        }
        synchronized (trafficMonitors) {
            // Removal is by key, so it removes whatever monitor is stored under that package and
            // action, even if it is a different object.
            trafficMonitors.remove(monitor.targetAtPackage() + '#' + monitor.targetAtAction());
        }
    }

    //Very important API for client too ^^^
    public Task sendDataToApp(final DataItem data) {
        // A null item returns null; an item with no owner throws at once on the caller's thread;
        // an item with no action is only logged. The returned task is not executed here, so the
        // caller must queue or execute it.
        if (data == null) {
            return null;
        }

        //Check the owner
        if (TextUtils.isEmpty(data.getOwner())) {
            throw new IllegalArgumentException("No Owner ! " + data);
        }

        //do it using work thread:)
        //we won't tack care of the blue tooth status. will be handled internal
        return new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation operation) {
                //If data action is empty. It's not a suitable client().importData
                if (TextUtils.isEmpty(data.getAction())) {
                    if (GlobalDefine.DEBUG_COMPANION) {
                        Log.i("WH-ASSIST", "sendDataToApp WARNNING: NO ACTION FOUND FOR: " + data.toShortString());
                    }
                    SolidLogger.getInstance().with("WH-ASSIST", "sendDataToApp WARNNING: NO ACTION FOUND FOR: " + data.toShortString());
                }
                sendToClient(data);
                return null;
            }
        };
    }

    /**
     * Send Data to http server
     */
    public void sendDataToServer(DataItem data) {
        // Runs the whole HTTP request on the calling thread; queueForServer and the cached-request
        // replay call it from serverTaskManager work threads.
        if (data == null) {
            return;
        }

        //Check the owner
        if (TextUtils.isEmpty(data.getOwner())) {
            throw new IllegalArgumentException("No Owner ! " + data);
        }

        if (TextUtils.isEmpty(data.getAction())) {
            if (GlobalDefine.DEBUG_COMPANION) {
                Log.i("WH-ASSIST", "sendDataToServer WARNNING: NO ACTION FOUND FOR: " + data.toShortString());
            }
            SolidLogger.getInstance().with("WH-ASSIST", "sendDataToServer WARNNING: NO ACTION FOUND FOR: " + data.toShortString());
        }

        // handle DataItem directly
        sendToServerInternal(data);
    }

    public void setDataSyncMonitor(ManualDataSyncMonitor monitor) {
        this.dataSyncMonitor = monitor;
    }

    public void setPublicParamsBuilder(PublicParamsBuilder builder) {
        // Forwards the builder to the HTTP transporter created in initTransporters.
        httpTransporter.setPublicParamsBuilder(builder);
    }

    public void tryProcessCachedRequestWhileNetWorkAvalible() {
        // The flag is set only when the task starts, so a second call before then still queues a
        // task; that task returns early while the first pass runs.
        synchronized (this) {
            if (dataCacher == null) { return; }

            if (cachedRequestRunning.get()) {
                return;
            }

            Task task = new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation operation) {
                    if (cachedRequestRunning.get()) {
                        return null;
                    }

                    cachedRequestRunning.set(true);

                    // Only cached items still waiting for the server are replayed.
                    List<DataItem> cached = dataCacher.query(DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER);
                    if (GlobalDefine.DEBUG_COMPANION) {
                        Log.i("WH-ASSIST", "------> 尝试处理缓存在“手助”的请求 有 ==> [ " + (cached == null ? 0 : cached.size()) + " ] 个请求需要重新发起....");
                    }
                    SolidLogger.getInstance().with("WH-ASSIST", "------> 尝试处理缓存在“手助”的请求 有 ==> [ " + (cached == null ? 0 : cached.size()) + " ] 个请求需要重新发起....");
                    if (cached == null) {
                        cachedRequestRunning.set(false);
                        return null;
                    }

                    for (DataItem item : cached) {
                        if (item == null) {
                            continue;
                        }
                        // Reset to STATE_NEW so sendToServerInternal posts them again, and flagged
                        // FLAG_DEL_FROM_DB so a successful result deletes the row in
                        // dispatchByState.
                        item.setState(DataItem.STATE_NEW);
                        item.addFlags(DataItem.FLAG_DEL_FROM_DB);
                        // Items are sent one after another inside this task. Each success makes
                        // dispatchByState call the replay again, and such a call returns at the
                        // flag check while this pass is still running.
                        sendDataToServer(item);
                    }

                    // Cleared only after the loop, so a later network event can start a new pass.
                    cachedRequestRunning.set(false);
                    return null;
                }
            };
            serverTaskManager.next(task).execute();
        }
    }


    public void tryProcessCachedResponseWhileChannelAvalible() {
        // Queues cached watch-bound results on serverTaskManager. Each item is marked processed
        // and FLAG_DEL_FROM_DB, so a successful send deletes its row, while a failed send stores
        // it again as waiting-for-watch.
        if (dataCacher == null) {
            return;
        }

        Task task = new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation operation) {
                List<DataItem> cached = dataCacher.query(DataItem.STATE_WAITING_IN_COMPANION_2_WATCH, DataCacher.QUERY_MODE_ALL_ITEM);
                if (GlobalDefine.DEBUG_COMPANION) {
                    Log.i("WH-ASSIST", "------> 尝试处理缓存在“手助”的 \"SERVER返回结果\" 有 ==> [ " + (cached == null ? 0 : cached.size()) + " ] 个SERVER 返回结果需要回传....");
                }
                SolidLogger.getInstance().with("WH-ASSIST", "------> 尝试处理缓存在“手助”的 \"SERVER返回结果\" 有 ==> [ " + (cached == null ? 0 : cached.size()) + " ] 个SERVER 返回结果需要回传....");
                if (cached == null) {
                    return null;
                }

                for (DataItem item : cached) {
                    if (item == null) {
                        continue;
                    }
                    item.setState(DataItem.STATE_PROCESSED_BY_CLOUD);
                    item.addFlags(DataItem.FLAG_DEL_FROM_DB);

                    // sendDataToApp only builds the task; they are all queued on bltTaskManager
                    // and run by the single execute after the loop, and an exception from next
                    // only skips that item.
                    Task task = sendDataToApp(item);
                    if (task != null) {
                        try {
                            bltTaskManager.next(task);
                        } catch (Exception e) {
                        }
                    }
                }
                bltTaskManager.execute();
                return null;
            }
        };
        serverTaskManager.next(task).execute();
    }

    public void setTokenArrivalListener(TokenArrivalListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /**
     * callBack receives "_query_token" and returns the string sent back as the data of an
     * "_arrival_token" item; it is called on a work thread.
     */
    public interface TokenArrivalListener {
        String callBack(String tokenQuery);
    }

    /**
     * Registered under targetAtPackage() + '#' + targetAtAction(), so two monitors with equal
     * values share one slot.
     */
    public interface TrafficMonitor {
        String targetAtPackage();

        String targetAtAction();

        void onFeed(DataItem feed);
    }
}
