/*
 * Bridges local app clients, reached through DuplexDataExchangeService, and the assistant, reached
 * through BltTransporter. Items that cannot be delivered go into DataCacher with a state that
 * records which way they were going. Client data goes to the ReportEnumCollector when it is an
 * internal command; otherwise it is cached as waiting for the assistant, and
 * tryProcessCachedRequestWhilePhoneAvalible later sends it through dispatchItem and
 * createSendRunnable. Assistant data enters through plainItemDataIn and reaches clients through
 * processData on appTaskManager. Assistant-bound sends run on assistTaskManager, and sendingIds
 * keeps an identifier from being resent while BLE still holds it.
 */
package com.normezo.watch.transport.httpsupport.control.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.Utils;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.global.SyncNodeSwitcher;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.translogutils.DataParser;
import com.normezo.watch.transport.httpsupport.translogutils.TransLogs;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltORMM;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;
import com.normezo.watch.transport.httpsupport.transporter.server.DuplexDataExchangeService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HttpTransportManager {
    public static final String ACTION_BLUETOOTH_CONNECTION_CHANGED = "com.normezo.watch.action.DEVICE_CONNECTION_CHANGED";
    private static HttpTransportManager instance;
    /**
     * Handler on the main looper. ReportEnumCollector posts its delayed report runnables here, so
     * their timers fire on the main thread, while the report work itself is handed on to
     * assistTaskManager.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    private DataCacher dataCacher;
    private TaskManager appTaskManager;//处理最终去处是APP端的
    TaskManager assistTaskManager;//处理最终去处是助手端的
    Context appContext;

    /**
     * Receives client data and sends items back to clients. It is created in the constructor and
     * registered with DuplexDataExchangeService before the service is started.
     */
    DuplexDataExchangeService.Exchangee exchangee;

    BltTransporter bltTransporter;

    /**
     * Assigned by initEnumCollector at the end of the constructor, so it is still null while the
     * exchangee and the transporter are being built. TypedUploadRunnable and handleInnerCommand
     * check for that null.
     */
    private EnumCollector enumCollector;

    /**
     * Order matters here. The exchangee and both task managers exist before the exchangee is
     * registered; then the transporter is started, the collector is created, and only then is the
     * exchange service started.
     */
    private HttpTransportManager(Context context) {
        appContext = context.getApplicationContext();
        exchangee = new DuplexDataExchangeService.Exchangee(appContext) {
            // 在助手端任务队列中发送该数据
            public void dispatchLater(final DataItem item, final boolean removeFromCache) {
                // Runs dispatchItem on assistTaskManager's work thread, where an identifier that
                // is still in flight is skipped.
                Task task = new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation lastOperation) {
                        dispatchItem(item, removeFromCache);
                        return null;
                    }
                };
                assistTaskManager.next(task).execute();
            }

            // Every string a client sends is parsed into a DataItem. The item is then held back
            // while Wi-Fi transfer has priority, passed to the collector, or cached for the
            // assistant.
            @Override
            public void onDataFromClient(String data) {

                if (GlobalDefine.DEBUG_SERVER) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("\n");
                    sb.append("这次请求的数据是onDataFromClient ---> ").append(data).append(" \n=========\n");
                    Log.i("WH-SRV", sb.toString());
                }

                SolidLogger.getInstance().with("WH-SRV", "\n这次请求的数据是onDataFromClient ---> " + data + " \n=========\n");

                // In debug builds the unzipped payload is logged. If DataUtils.drillUnzipData
                // throws, the raw string is logged instead.
                if (GlobalDefine.DEBUG_SERVER) {
                    String dataString;
                    try {
                        dataString = DataUtils.drillUnzipData(DataItem.from(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        dataString = data;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("数据 ==> Data 区域: ")
                            .append(dataString);

                    Log.i("WH-SRV", sb.toString());
                }

                final DataItem item = DataItem.from(data);

                // While SyncNodeSwitcher refuses the client-to-service direction, the item is only
                // cached with STATE_WAITING_FOR_WIFI_TRANS and nothing is sent.
                if (!SyncNodeSwitcher.self().mayGo(SyncNodeSwitcher.SWITCH_CLIENT_2_SERVICE)) {
                    SolidLogger.getInstance().with("WH-SRV", "##$@@@@@@@@@@@@@@@@@ WIFI TRANS 正在进行，透传回避！！ for : " + item.toShortString());
                    if (GlobalDefine.DEBUG_SERVER) {
                        Log.w("WH-SRV", "##$@@@@@@@@@@@@@@@@@ WIFI TRANS 正在进行，透传回避！！ for : " + item.toShortString());
                    }

                    item.setState(DataItem.STATE_WAITING_FOR_WIFI_TRANS);
                    DataCacher.getInstance(appContext).save(item);

                    return;
                }


                // Internal commands skip the cache and go straight to enumCollector.
                if (Command.isInternal(item.getAction())) {
                    // 如果是内部指令

                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "onDataFromClient --> " + item.getAction());
                    }

                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "onDataFromClient --> " + item.getAction());

                    enumCollector.addActionAndExecute(item);

                } else {


                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "NEW Send To Assist === > " + item.toShortString() + " ， 助手支持串行情况：" + GlobalDefine.supportNewSync());

                    SolidLogger.getInstance().with("WH-SRV", "数据 ==> Data 区域: " + DataUtils.drillUnzipData(DataItem.from(data)));

                    // A d-path extra means the payload is held in a file. applyFileData loads the
                    // file into the item before it is cached, so the cached copy holds the data
                    // rather than the path.
                    if (!TextUtils.isEmpty(item.getExtraValByKey("d-path"))) {
                        String path = item.getExtraValByKey("d-path");

                        if (GlobalDefine.DEBUG_LD) {
                            SolidLogger.getInstance().with("WH-LD", "@@@@  需要填充 data : " + item.getIdentifier() + " <> " + path);
                        }

                        if (GlobalDefine.DEBUG_LD) {
                            Log.i("WH-LD", "@@@@@  需要填充 data : " + item.getIdentifier() + " <> " + path);
                        }

                        applyFileData(path, item);
                    }


                    // Ordinary items are saved as waiting for the assistant and, apart from the
                    // test case below, are not sent here. They are picked up later by
                    // tryProcessCachedRequestWhilePhoneAvalible.
                    item.setState(DataItem.STATE_WAITING_IN_WEARSERVICE_2_ASSIST);
                    DataCacher.getInstance(appContext).save(item);
                    // When the test extra is "1", the item is sent at once through dispatchLater.
                    // removeFromCache is true, so a successful send deletes the copy just saved.
                    if ("1".equals(item.getExtraValByKey("test"))) {
                        if (GlobalDefine.DEBUG_LD) {
                            Log.i("WH-LD", "@@@@@  收到测试数据 ： " + item.toShortString() + " 只缓存！");
                        }
                        dispatchLater(item, true);
                        return;
                    }

                }

            }

            @Override
            public void query(String data) {
            }
        };

        dataCacher = DataCacher.getInstance(context);
        appTaskManager = new TaskManager("Data2AppClientOverMSGTaskManager");
        assistTaskManager = new TaskManager("Data2AssistOverBltTaskManager");
        DuplexDataExchangeService.setExchangee(exchangee);

        // Inner commands go to the base class first and then also to the collector. Plain data is
        // only accepted for items the transporter has marked.
        if (bltTransporter == null) {
            bltTransporter = new BltTransporter() {
                @Override
                protected void handleInnerCommand(DataItem item) {
                    super.handleInnerCommand(item);
                    if (enumCollector != null) {
                        enumCollector.addActionAndExecute(item);
                    }
                }

                @Override
                protected void plainItemDataIn(DataItem item) {
                    // Unmarked items are dropped. The mark is removed before processing, so a
                    // second delivery of the same item fails this check and is ignored.
                    if (!HttpTransportManager.this.bltTransporter.hasMark(item)) {
                        return;
                    }

                    HttpTransportManager.this.bltTransporter.removeMark(item);

                    TransLogs.i(new DataParser(item, DataParser.FLAG_RECEIVE).bleReceiveResText());

                    if (GlobalDefine.DEBUG_SERVER) {
                        Log.i("WH-SRV", "===>>> 助手传来了数据: " + item.getIdentifier());
                    }

                    SolidLogger.getInstance().with("WH-SRV", "===>>> 助手传来了数据: " + item.getIdentifier());

                    Log.i("WH-SRV", "===>>> 助手传来了数据: " + item.toShortString());
                    handleDataFromRemote(item);
                }
            };
            bltTransporter.start(appContext);
        }
        initEnumCollector();
        startExchangeService(appContext);
    }

    /**
     * Asks the collector to run a sync-list query for one package and action. The ver and self
     * extras are added to the generated internal action before it is executed.
     */
    class TypedUploadRunnable implements Runnable {

        public String packageName;
        public String action;

        TypedUploadRunnable(String pkgName, String action) {
            this.packageName = pkgName;
            this.action = action;
        }

        @Override
        public void run() {
            // Returns quietly when there is no context, or before the constructor has created the
            // collector.
            if (appContext == null || enumCollector == null) {
                return;
            }


            final DataItem item = GlobalDataSyncKicker.getInstance().genInternalEnumCollectAction(packageName, action, "_query_sync_list");
            item.addExtraPair("ver", "1");
            item.addExtraPair("self", "1");
            enumCollector.addActionAndExecute(item);
        }
    }


    /**
     * Runs TypedUploadRunnable as a work-thread task on assistTaskManager. ReportEnumCollector
     * calls this for the _client_trigger_report command.
     */
    public void triggerOnceReportTypedUploadCache(final String packageName, final String action) {
        Task task = new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation lastOperation) {
                new TypedUploadRunnable(packageName, action).run();
                return null;
            }
        };
        assistTaskManager.next(task).execute();

    }

    /**
     * Builds the send for one item but does not run it; the lock only covers creating the
     * Runnable. When run, it sends through sendToAssist. On result 0 the callback marks the item
     * in BltORMM, deletes the cached copy if removeFromCache is set, and calls lookSideBlt. On any
     * other result it caches the item again as waiting for the assistant.
     */
    private Runnable createSendRunnable(final DataItem item, final boolean removeFromCache) {
        synchronized (this) {
            return new Runnable() {
                @Override
                public void run() {

                    final DataParser parser = new DataParser(item, DataParser.FLAG_SEND);

                    TransLogs.i(parser.getImportanceInfo());

                    if (GlobalDefine.DEBUG_SERVER) {
                        String dataString = item.toString();
                        StringBuilder sb = new StringBuilder();

                        sb.append("尝试将下面数据发送到手助端>>>>> ")
                                .append(dataString.length() > 1000 ? dataString.substring(0, 1000) : dataString)
                                .append(" ,是否大数据: ")
                                .append(item.hasFlag(DataItem.FLAG_BIG_DATA));

                        Log.i("WH-SRV", sb.toString());
                    }

                    // The log line is capped at 1000 characters: a 1500-character item logs only
                    // its first 1000.
                    String dataString = item.toString();
                    SolidLogger.getInstance().with("WH-SRV", "尝试将下面数据发送到手助端>>>>> " + (dataString.length() > 1000 ? dataString.substring(0, 1000) : dataString));


                    TransLogs.ii("***ble发送****" + item.getIdentifier());
                    sendToAssist(item, new BltTransporter.IResultReceiver() {
                        @Override
                        public void onResult(int result) {
                            // Cleared on every result, success or failure, so a failed item can be
                            // dispatched again from the cache.
                            unmarkSending(item.getIdentifier());

                            if (result == 0) {
                                BltORMM.getInstance(appContext).mark(item);

                                if (GlobalDefine.DEBUG_SERVER) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("蓝牙传输成功 SUCCESS ---> ").append(item).append(" \n=========\n\n\n");
                                    Log.i("WH-SRV", sb.toString());
                                }

                                SolidLogger.getInstance().with("WH-SRV", "蓝牙传输成功 SUCCESS ---> " + item + " \n");


                                if (removeFromCache) {
                                    boolean rspDelete = dataCacher.delete(item.getIdentifier());

                                    if (GlobalDefine.DEBUG_SERVER) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("从数据库删除完成 ---> ")
                                                .append(item.getIdentifier())
                                                .append(" , ")
                                                .append(item.getOwner())
                                                .append(" , 删除结果: ")
                                                .append(rspDelete)
                                                .append(" \n=========\n\n\n");
                                        Log.i("WH-SRV", sb.toString());
                                    }

                                    SolidLogger.getInstance().with("WH-SRV", "从数据库删除完成 ---> "
                                            + item.getIdentifier()
                                            + " , " + item.getOwner()
                                            + " , 删除结果: "
                                            + rspDelete
                                            + " \n=========\n\n\n");

                                    TransLogs.i(parser.getCacheDeleteStateText(rspDelete));

                                }

                                if (bltTransporter != null) {
                                    // On BLE, lookSideBlt is called only while the free_num system
                                    // setting is above 0; a missing setting reads as 0. Other
                                    // transports always call it.
                                    if (BltTransporter.IS_BLE) {
                                        int vssFreeSpace = Settings.System.getInt(appContext.getContentResolver(), "free_num", 0);
                                        if (vssFreeSpace > 0) {
                                            bltTransporter.lookSideBlt();
                                        }
                                    } else {
                                        bltTransporter.lookSideBlt();
                                    }
                                }
                                // 如果发送失败，则缓存
                            } else {
                                if (GlobalDefine.DEBUG_SERVER) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("\n上传到手助失败，即将缓存: ---> ")
                                            .append(item).append(" \n=========\n\n\n");
                                    Log.i("WH-SRV", sb.toString());
                                }

                                SolidLogger.getInstance().with("WH-SRV", "\n上传到手助失败@@@，即将缓存: ---> " + item + " \n");


                                // The state is reset before saving, so the next cached-request
                                // pass finds the item again in its
                                // STATE_WAITING_IN_WEARSERVICE_2_ASSIST query.
                                item.setState(DataItem.STATE_WAITING_IN_WEARSERVICE_2_ASSIST);

                                dataCacher.save(item);

                                TransLogs.i(parser.getCachaThisText());
                            }


                        }
                    });
                }
            };//new Runnable End
        }//sync End
    }

    private void startExchangeService(Context context) {

        if (GlobalDefine.DEBUG_SERVER) {
            Log.i("WH-SRV", "\n\t====================\tWEAR HTTP SERVICE START\t========================\n");

        }

        SolidLogger.getInstance().with("WH-SRV", "\n\t====================\tWEAR HTTP SERVICE START\t========================\n");

        try {
            // A failure to start the service is printed and swallowed, so construction still
            // completes.
            context.startService(new Intent(context, DuplexDataExchangeService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers an item from the assistant to the app clients while holding the instance lock. Only
     * items in STATE_PROCESSED_BY_CLOUD are delivered; items in any other state are logged and
     * dropped without caching. When sendToClient returns false, the item is cached as
     * STATE_WAITING_IN_WEARSERVICE_2_APPCLIENT.
     */
    private void processData(DataItem item) {

        synchronized (this) {
            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "PROCESS DATA NOW ---> "
                        + item.getOwner()
                        + " , " + item.getAction());

                String dat = item.getData();

                int len = dat.length();

                // The debug preview shows at most the first 200 characters of the data.
                if (!TextUtils.isEmpty(dat)) {
                    dat = dat.substring(0, Math.min(200, len));
                }

                Log.i("WH-SRV", "SHOW SOME DATA ? ------> \n"
                        + dat
                        + " , " + item.getExtraData() + " \n ==============\n\n");

            }

            SolidLogger.getInstance().with("WH-SRV", "PROCESS DATA NOW ---> "
                    + item.getOwner()
                    + " , " + item.getAction());

            if (item.getState() != DataItem.STATE_PROCESSED_BY_CLOUD) {

                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "不认识的STATE ---> "
                            + item.getOwner()
                            + " , " + item.getAction()
                            + " , state: " + item.getState());
                }

                SolidLogger.getInstance().with("WH-SRV", "不认识的STATE ---> "
                        + item.getOwner()
                        + " , " + item.getAction()
                        + " , state: " + item.getState());


                return;
            }

            if (appContext == null || item == null) {
                return;
            }

            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "尝试将数据返回给client ---> "
                        + item.getIdentifier()
                        + " , " + item.getAction());
            }


            SolidLogger.getInstance().with("WH-SRV", "尝试将数据返回给client ---> "
                    + item.getIdentifier()
                    + " , " + item.getAction());


            boolean rsp = exchangee.sendToClient(item);

            if (!rsp) {
                if (GlobalDefine.DEBUG_SERVER) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("客户端不存在，将缓存 ---> ")
                            .append(item.getOwner())
                            .append(" , ")
                            .append(item.getAction())
                            .append(" , state: ")
                            .append(item.getState());
                    Log.i("WH-SRV", sb.toString());
                }

                SolidLogger.getInstance().with("WH-SRV", "客户端不存在，将缓存 ---> "
                        + item.getOwner()
                        + " , " + item.getAction()
                        + " , state: " + item.getState());


                item.setState(DataItem.STATE_WAITING_IN_WEARSERVICE_2_APPCLIENT);

                dataCacher.save(item);

                if (GlobalDefine.DEBUG_SERVER) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("缓存完成 ---> ")
                            .append(item.getOwner())
                            .append(" , ")
                            .append(item.getAction())
                            .append(" , state: ")
                            .append(item.getState());
                    Log.i("WH-SRV", sb.toString());
                }
                SolidLogger.getInstance().with("WH-SRV", "缓存完成 ---> "
                        + item.getOwner()
                        + " , " + item.getAction()
                        + " , state: " + item.getState());


            } else {

                if (GlobalDefine.DEBUG_SERVER) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("回传成功 ---> ")
                            .append(item.getOwner())
                            .append(" , ")
                            .append(item.getAction())
                            .append(" , state: ")
                            .append(item.getState());
                    Log.i("WH-SRV", sb.toString());
                }

                SolidLogger.getInstance().with("WH-SRV", "回传成功 ---> "
                        + item.getOwner()
                        + " , " + item.getAction()
                        + " , state: " + item.getState());


            }

        }
    }

    /**
     * When bltTransporter.check() fails, the item is cached as waiting for the assistant and
     * rspCallback is never called. The callback's result handling, including the sendingIds
     * cleanup, therefore does not run for that attempt.
     */
    private void sendToAssist(DataItem item, BltTransporter.IResultReceiver rspCallback) {
        if (GlobalDefine.DEBUG_SERVER) {
            Log.i("WH-SRV", "Will send ---> "
                    + item.getOwner()
                    + " , " + item.getAction()
                    + " , to 助手.");
        }

        SolidLogger.getInstance().with("WH-SRV", "Will send ---> "
                + item.getOwner()
                + " , " + item.getAction()
                + " , to 助手.");

        if (!bltTransporter.check()) {

            if (GlobalDefine.DEBUG_SERVER) {
                StringBuilder sb = new StringBuilder();
                sb.append("手表未连接，数据将被缓存 , will CACHE ---> ")
                        .append(item)
                        .append(" \n\n=========\n\n\n");
                Log.i("WH-SRV", sb.toString());
            }

            SolidLogger.getInstance().with("WH-SRV", "手表未连接，数据将被缓存 , will ######CACHE######  ---> "
                    + item
                    + " \n");


            item.setState(DataItem.STATE_WAITING_IN_WEARSERVICE_2_ASSIST);
            dataCacher.save(item);
            return;
        }


        // dataOut reports the outcome through rspCallback. The log after it only records that the
        // send was started, not the result code.
        bltTransporter.dataOut(item, rspCallback);
        if (GlobalDefine.DEBUG_SERVER) {
            StringBuilder sb = new StringBuilder();
            sb.append("Data Sent Result Code --->")
                    .append(" ")
                    .append(item.getOwner())
                    .append(" , ")
                    .append(item.getAction())
                    .append(" , to Assistant. ");

            Log.i("WH-SRV", sb.toString());
        }

        SolidLogger.getInstance().with("WH-SRV", "Data Sent Result Code --->"
                + " "
                + item.getOwner()
                + " , " + item.getAction()
                + " , to Assistant. ");


    }

    /**
     * Replaces the d-path extra with the file's contents, then queues deletion of the file on
     * assistTaskManager. The file is read first, so the item already holds the text when the file
     * is removed.
     */
    private void applyFileData(final String path, final DataItem item) {
        String data = Utils.readFileToString(path);
        item.removeExtraPairByKey("d-path");
        item.setData(data);

        Task task = new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation lastOperation) {
                new File(path).delete();

                return null;
            }
        };
        assistTaskManager.next(task);

    }

    /**
     * Looked up once, on first use, and reused by every later call.
     */
    private static Method containsKeyMethod;

    /**
     * Uses reflection to ask the BLE transfer class, through its static containsKeyId, whether it
     * still holds the id. A missing class or method, any thrown exception, or a non-Boolean result
     * all give false.
     */
    private static boolean containsBleKey(String id) {
        try {
            if (containsKeyMethod == null) {
                Class<?> transferClz = Class.forName("com.normezo.watch.ble.trasnfer.BLEDataTransfor");
                containsKeyMethod = transferClz.getMethod("containsKeyId", String.class);
            }
            Object rs = containsKeyMethod.invoke(null, id);
            return (rs instanceof Boolean) ? (Boolean) rs : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Creates the collector once; later calls keep the existing one.
     */
    private void initEnumCollector() {
        if (enumCollector == null) {
            enumCollector = new ReportEnumCollector(this);
            enumCollector.setName("EC-HttpTransportManager");
        }
    }

    /**
     * Hands the item to processData as a work-thread task on appTaskManager, the manager for items
     * whose destination is the app side.
     */
    private void handleDataFromRemote(DataItem item) {

        synchronized (this) {

            if (Command.isInternal(item.getAction())) {
                Log.i("WH-SERIAL_MODE", "Data from Service WITH ");
            }


            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "Will handleDataFromRemote ---> "
                        + item.getOwner()
                        + " , " + item.getAction()
                        + " , state : " + (item.getState() == DataItem.STATE_PROCESSED_BY_CLOUD ? "已经助手处理" : "未经助手处理过"));
            }


            SolidLogger.getInstance().with("WH-SRV", "Will handleDataFromRemote ---> "
                    + item.getOwner()
                    + " , " + item.getAction()
                    + " , state : " + (item.getState() == DataItem.STATE_PROCESSED_BY_CLOUD ? "已经助手处理" : "未经助手处理过"));


            Task task = new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation prev) {
                    processData(item);
                    return null;
                }
            };
            appTaskManager.next(task).execute();

        }
    }


    /**
     * Identifiers sent to the assistant and not yet answered; dispatchItem creates the queue
     * lazily. An entry can outlive its send, so isAlreadySending also asks BLE before treating an
     * id as in flight.
     */
    private ConcurrentLinkedQueue<String> sendingIds;

    /**
     * Sends one item unless its identifier is null or still in flight. The send itself runs
     * synchronously on the caller's thread.
     */
    private void dispatchItem(final DataItem item, final boolean removeFromCache) {
        if (sendingIds == null) {
            sendingIds = new ConcurrentLinkedQueue<>();
        }


        String itemId = item.getIdentifier();
        if (itemId == null || isAlreadySending(itemId)) {
            TransLogs.ii("***在列表中忽略了****" + itemId);
            return;
        }

        createSendRunnable(item, removeFromCache).run();


        // Internal commands are never recorded, so a repeated internal command is never filtered.
        if (!Command.isInternal(item.getAction())) {
            markSending(itemId);
        }
        TransLogs.ii("***不在列表中并且发送了****" + itemId);


    }


    /**
     * An id counts as in flight only when it is in sendingIds and containsBleKey also reports it.
     * For example, an id that is listed but no longer known to BLE returns false and is sent
     * again.
     */
    private boolean isAlreadySending(String itemId) {
        if (sendingIds != null
            && itemId != null
            && sendingIds.contains(itemId)) {
            // 已在列表中且BLE仍持有该数据时过滤掉
            if(containsBleKey(itemId)){
                TransLogs.ii("***BLE过滤了****" +itemId);
                return true;
            }else{
                TransLogs.ii("***BLE中不存在****" +itemId);
            }
        }
        TransLogs.ii("***isSendingNow false" );
        return false;
    }

    private void markSending(String itemId) {
        if (sendingIds != null
            && itemId != null) {
            sendingIds.add(itemId);
            TransLogs.ii("***加入列表中****" +itemId);
        } else {
            TransLogs.ii("***未能加入列表中****itemId:" +itemId+"sendingItemalreadyList is null?:"+(sendingIds == null));
        }
    }

    /**
     * ConcurrentLinkedQueue.remove drops a single occurrence. markSending does not check for
     * duplicates, so an id recorded twice stays listed after one result.
     */
    private void unmarkSending(String itemId) {
        if (sendingIds != null
            && itemId != null
            && sendingIds.contains(itemId)) {
            sendingIds.remove(itemId);
            TransLogs.ii("***从列表中删除****" +itemId);

        }
    }

    /**
     * Creates the singleton once, using double-checked locking. The context passed on later calls
     * is ignored.
     */
    public static void doInit(Context context) {
        if (instance == null) {
            synchronized (HttpTransportManager.class) {
                if (instance == null) {
                    instance = new HttpTransportManager(context);
                }
            }
        }
    }

    /**
     * Initialises on the first call, so any caller can be the first.
     */
    public static HttpTransportManager getInstance(Context context) {
        doInit(context);
        return instance;
    }

    /**
     * One reusable task that retries cached sends. It is created on the first call to
     * tryProcessCachedRequestWhilePhoneAvalible.
     */
    private Task cachedRequestTask = null;

    /**
     * Try to send caching request again in a work thread
     */
    public void tryProcessCachedRequestWhilePhoneAvalible(Context context) {
        // The lock covers recovering the cacher and queuing the task; the queued task runs later
        // without it.
        synchronized (this) {

            // A missing cacher is recreated from appContext, falling back to the given context. If
            // it is still null, the call ends without queuing anything.
            if (dataCacher == null) {
                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "DataCacher is 空，重新初始化...");
                }
                SolidLogger.getInstance().with("WH-SRV", "DataCacher is 空，重新初始化...");


                appContext = (appContext == null) ? context : appContext;
                dataCacher = DataCacher.getInstance(appContext);

                if (dataCacher == null) {
                    return;
                }
            }

            if(cachedRequestTask == null){
                cachedRequestTask = new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation lastOperation) {


                        // Items waiting for the assistant are reset to STATE_NEW in memory only
                        // and sent with removeFromCache true. Each successful send deletes its
                        // cached row, and a failed send saves the item back as waiting.
                        List<DataItem> items = dataCacher.query(DataItem.STATE_WAITING_IN_WEARSERVICE_2_ASSIST, DataCacher.QUERY_MODE_ALL_ITEM);

                        if (GlobalDefine.DEBUG_SERVER) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("尝试处理缓存在service的请求 有 ==> [ ")
                                    .append(items == null ? 0 : items.size())
                                    .append(" ] 个请求需要重新发起....");
                            Log.i("WH-SRV", sb.toString());
                        }
                        SolidLogger.getInstance().with("WH-SRV", "尝试处理缓存在service的请求 有 ==> [ " + (items == null ? 0 : items.size()) + " ] 个请求需要重新发起....");


                        if (items == null) {
                            return null;
                        }

                        for (final DataItem item : items) {

                            if (item == null) {
                                continue;
                            }

                            item.setState(DataItem.STATE_NEW);

                            // On BLE with free_num at 0 or unset, no cached item is sent on this
                            // pass and all of them stay in the cache unchanged.
                            if (BltTransporter.IS_BLE) {
                                int vssFreeSpace = Settings.System.getInt(appContext.getContentResolver(), "free_num", 0);

                                if (vssFreeSpace > 0) {
                                    // Send
                                    dispatchItem(item, true);
                                }
                            } else {
                                dispatchItem(item, true);
                            }
                        }
                        return null;
                    }
                };//newTask END
            }//if END

            // The single task object is taken out of assistTaskManager and queued again, so
            // repeated calls reuse it rather than creating new tasks.
            assistTaskManager.removeTask(cachedRequestTask);
            assistTaskManager.next(cachedRequestTask).execute();
        }
    }
}
