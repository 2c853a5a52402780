/*
 * Turns bit-coded sync requests into concrete sync steps for the HTTP transport, and starts
 * per-package syncs driven by a monitor jack. The public kick(Context, int) method tests each bit
 * of the code, and which bits it acts on depends on the static watch flag. On the watch it can
 * push service data to the assist side. Otherwise it can push cached requests to the cloud or
 * cached responses to the watch. The jack variant finds or creates the ProcessStateMonitor for the
 * jack's target package and starts a new sync on AnalysisStage; for one package it first fetches a
 * last-sync time over HTTP on a worker task. Both kick methods and both generators lock the
 * singleton instance, so their bodies never run at the same time.
 */
package com.normezo.watch.transport.httpsupport.global;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.AnalysisStage;
import com.normezo.watch.transport.httpsupport.StageFright.ProcessStateMonitor;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.control.service.HttpTransportManager;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.server.DuplexDataExchangeService;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * <pre>
 * Http传输组件的同步抽象
 * </pre>
 */

public class GlobalDataSyncKicker {
    public static final int KICK_CODE_APP_2_SRV = 1;
    public static final int KICK_CODE_ASSIST_2_CLOUD = 8;
    public static final int KICK_CODE_ASSIST_2_WATCH = 16;
    public static final int KICK_CODE_ASSIST_SYNC_DATA = 64;
    /**
     * Holds the six codes 1, 4, 8, 16, 32 and 64: 1+4+8+16+32+64 = 125. Value 2 is not part of it.
     */
    public static final int KICK_CODE_OF_ALL = 125;
    public static final int KICK_CODE_SRV_2_APP = 32;
    public static final int KICK_CODE_SRV_2_ASSIST = 4;
    private static GlobalDataSyncKicker instance;
    /**
     * Read once when the class loads, so a process stays on either the watch branch or the other
     * branch of kick(Context, int) for its whole life.
     */
    private static final boolean isWatch = GlobalDefine.IS_WATCH;
    /**
     * Created on the first health kick and reused after that, so later health fetches go to the
     * same TaskManager.
     */
    private TaskManager taskManager = null;
    private HttpHealthGetManager healthGetManager;

    private GlobalDataSyncKicker() {
    }

    /**
     * Returns without doing anything when the companion singleton is null. Otherwise it asks the
     * companion to deliver its cached responses while the channel is available.
     */
    private void syncAssistToWatch() {
        if (WearHttpCompanion.getInstance() == null) {
            return;
        }
        WearHttpCompanion.getInstance().tryProcessCachedResponseWhileChannelAvalible();
    }

    /**
     * Flushes the companion's cached requests only when an active network exists and reports
     * connected. If there is no active network, nothing is sent.
     */
    private void syncAssistToCloud(Context paramContext) {
        ConnectivityManager conn = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // This block and the next one only log. They are wrapped in catch-all blocks because a
        // null NetworkInfo (no active network, or no mobile or Wi-Fi interface) would otherwise
        // throw a NullPointerException before the connectivity check below runs.
        if (GlobalDefine.DEBUG_COMPANION)
            try {
                NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                Log.i("WH-ASSIST", "****handleAssist2Cloud 同步，当前: " + "mobile:"
                        + mobileInfo.isConnected() + "\n" + "wifi:" + wifiInfo.isConnected() + "\n" + "active:"
                        + info.getTypeName());
            } catch (Exception e) {
            }

        try {
            NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            SolidLogger.getInstance().with("WH-ASSIST",
                    "****handleAssist2Cloud 同步，当前: " + "mobile:" + mobileInfo.isConnected() + "\n" + "wifi:"
                            + wifiInfo.isConnected() + "\n" + "active:" + info.getTypeName());
        } catch (Exception e) {
        }

        if ((info != null) && (info.isConnected())) {
            WearHttpCompanion wearReqIns = WearHttpCompanion.getInstance();
            if (wearReqIns == null) {
                if (GlobalDefine.DEBUG_SRV) {
                    Log.i("WH-SRV", "***同步 WearHttpCompanion(请求网络用的哟) 初始化失败 !*");
                }

                SolidLogger.getInstance().with("WH-SRV", "***WearHttpCompanion(请求网络用的哟) 同步 初始化失败 !*");
            } else
                wearReqIns.tryProcessCachedRequestWhileNetWorkAvalible();
        }
    }

    /**
     * Builds an explicit intent for DuplexDataExchangeService that copies the action and extras of
     * the given intent, then starts that service.
     */
    private void forwardToExchangeService(Context paramContext, Intent paramIntent) {
        Intent forwardItent = new Intent(paramContext, DuplexDataExchangeService.class);
        forwardItent.setAction(paramIntent.getAction());
        forwardItent.putExtras(paramIntent);
        paramContext.startService(forwardItent);
    }

    /**
     * Reuses the monitor that AnalysisStage already knows for the target package. If there is
     * none, a new monitor is created, given the jack and registered as a report-arrival listener.
     * The monitor must be registered before beginNewSync runs. After that, the companion is nudged
     * in both directions if it exists. The from value is passed to beginNewSync unchanged and may
     * be null.
     */
    private void beginJackSync(Context context, ProcessStateMonitor.Jack jack, boolean manual, String from) {
        String targetPkg = jack.targetAtPackage();
        ProcessStateMonitor stateMonitor = AnalysisStage.getInstance().findProcessStateMonitor(targetPkg);
        if (stateMonitor == null) {
            ProcessStateMonitor localProcessStateMonitor = new ProcessStateMonitor();
            localProcessStateMonitor.inJack(jack);
            AnalysisStage.getInstance().addReportArrivalListener(localProcessStateMonitor);
            stateMonitor = localProcessStateMonitor;
        } else {
            stateMonitor.inJack(jack);
        }
        AnalysisStage.getInstance().beginNewSync(context, stateMonitor, from);
        WearHttpCompanion companion = WearHttpCompanion.getInstance();
        if (companion != null) {
            companion.tryProcessCachedRequestWhileNetWorkAvalible();
            companion.tryProcessCachedResponseWhileChannelAvalible();
        }
    }


    /**
     * Starts the exchange service first with an empty intent, which has no action and no extras,
     * whatever the connection state is.
     */
    private void syncServiceToAssist(Context context) {
        forwardToExchangeService(context, new Intent());
        // Each setting defaults to 0 when it is missing. The link counts as connected if either
        // setting is above 0.
        boolean connectState = Settings.System.getInt(context.getContentResolver(),
                "com.normezo.watch.extra.DEVICE_CONNECTION_STATUS", 0) > 0;
        boolean ctlState = Settings.System.getInt(context.getContentResolver(), "com.normezo.watch.extra.conn.ctrl", 0) > 0;
        boolean connected = connectState || ctlState;
        if (GlobalDefine.DEBUG_BLT) {
            Log.i("WH-BLT", "****handleSrv2Assist 同步，当前: " + (connected ? "已连接" : "断开了"));
        }
        SolidLogger.getInstance().with("WH-BLT", "****handleSrv2Assist 同步，当前: " + (connected ? "已连接" : "断开了"));
        if (connected) {
            HttpTransportManager transportManager = HttpTransportManager.getInstance(context);
            if (transportManager == null) {
                if (GlobalDefine.DEBUG_SRV) {
                    Log.i("WH-SRV", "***Http Transport Manager 初始化失败 !*");
                }
                SolidLogger.getInstance().with("WH-SRV", "***Http Transport Manager 初始化失败 !*");
                return;
            }
            if (GlobalDefine.DEBUG_SRV) {
                Log.i("WH-SRV", "handleSrv2Assist===> 即将出发缓存任务");
            }
            SolidLogger.getInstance().with("WH-SRV", "handleSrv2Assist===> 即将出发缓存任务");
            // Only runs when the link is connected and the transport manager could be obtained; a
            // null manager is logged and the method returns.
            transportManager.tryProcessCachedRequestWhilePhoneAvalible(context);
        }
    }

    /**
     * Lazily creates the single instance while holding the class lock, so two threads calling at
     * once still get one shared object.
     */
    public static GlobalDataSyncKicker getInstance() {
        synchronized (GlobalDataSyncKicker.class) {
            if (instance == null) {
                instance = new GlobalDataSyncKicker();
            }
            return instance;
        }
    }

    /**
     * An empty or null source or target becomes "*" before it is used. For example, source null
     * and target "b" give the extra target = "*#b". Passing target "" as well gives "*#*".
     */
    public DataItem genInternalEnumCollectAction(String source, String target, String action) {
        synchronized (this) {
            if (TextUtils.isEmpty(source)) source = "*";
            if (TextUtils.isEmpty(target)) target = "*";
            DataItem item = new DataItem(null, action, source, null);
            item.setData("<!@@%C%&&!>");
            item.addFlags(DataItem.FLAG_DATA_SYNC_FLOW);
            item.setState(DataItem.STATE_PROCESSED_BY_CLOUD);
            item.addExtraPair("target", source + "#" + target);
            return item;
        }
    }

    /**
     * Builds a sync-flow item in the cloud-processed state, marked with the extra new-sync = "1".
     * Unlike genInternalEnumCollectAction, it sets no data and does not replace empty arguments.
     */
    public DataItem genInternalSyncAction(String target, String action) {
        synchronized (this) {
            DataItem item = new DataItem(null, action, target, null);
            item.addFlags(DataItem.FLAG_DATA_SYNC_FLOW);
            item.setState(DataItem.STATE_PROCESSED_BY_CLOUD);
            item.addExtraPair("new-sync", "1");
            return item;
        }
    }

    /**
     * Tests each bit on its own, so one call can run several steps. For example, code 24 (8 + 16)
     * on the non-watch side syncs to the cloud first and then to the watch. The bits handled
     * depend on the watch flag: on the watch only 1 and 4 are checked; otherwise only 8, 16 and 64
     * are checked.
     */
    public void kick(Context context, int code) {
        synchronized (this) {
            if (isWatch) {
                // Only logs.
                if ((code & KICK_CODE_APP_2_SRV) != 0) {
                    if (GlobalDefine.DEBUG_BLT) {
                        Log.i("WH-BLT", "[KICK]----> CODE_APP_2_SRV not implement ====> ");
                    }
                    SolidLogger.getInstance().with("WH-BLT", "[KICK]----> CODE_APP_2_SRV not implement ====> ");
                }
                if ((code & KICK_CODE_SRV_2_ASSIST) != 0) {
                    if (GlobalDefine.DEBUG_BLT) {
                        Log.i("WH-BLT", "[KICK]----> KICK_CODE_SRV_2_ASSIST  ====> ");
                    }
                    SolidLogger.getInstance().with("WH-BLT", "[KICK]----> KICK_CODE_SRV_2_ASSIST ====> ");
                    syncServiceToAssist(context);
                }
            } else {

                if ((code & KICK_CODE_ASSIST_2_CLOUD) != 0) {
                    if (GlobalDefine.DEBUG_BLT) {
                        Log.i("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_2_CLOUD  ====> ");
                    }
                    SolidLogger.getInstance().with("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_2_CLOUD ====> ");

                    syncAssistToCloud(context);
                }

                if ((code & KICK_CODE_ASSIST_2_WATCH) != 0) {
                    if (GlobalDefine.DEBUG_BLT) {
                        Log.i("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_2_WATCH  ====> ");
                    }
                    SolidLogger.getInstance().with("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_2_WATCH ====> ");
                    syncAssistToWatch();
                }

                // Only logs; this bit starts no sync step.
                if ((code & KICK_CODE_ASSIST_SYNC_DATA) != 0) {
                    if (GlobalDefine.DEBUG_BLT) {
                        Log.i("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_SYNC_DATA  ====> ");
                    }
                    SolidLogger.getInstance().with("WH-BLT", "[KICK]----> KICK_CODE_ASSIST_SYNC_DATA ====> ");
                }

            }
        }
    }

    /**
     * The health package is handled asynchronously because fetchLastSyncTime makes a blocking
     * network call. Its result, which can be "-1" on failure, becomes the from value of the sync.
     * Any other package starts its sync right away on the calling thread, with a null from value.
     */
    public void kick(final Context context, final ProcessStateMonitor.Jack jack, final boolean manual) {

        synchronized (this) {
            if (jack.targetAtPackage().equalsIgnoreCase("com.normezo.watch.health")) {
                // Both helpers are created lazily under the instance lock, so every health kick
                // shares one task queue and one HTTP client holder.
                if (taskManager == null) {
                    taskManager = new TaskManager("assist-trans-load");
                }
                if (healthGetManager == null) {
                    healthGetManager = new HttpHealthGetManager();
                }
                Task taskItem = new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation taskOperation) {
                        String lastSyncTime = healthGetManager.fetchLastSyncTime(context);
                        beginJackSync(context, jack, manual, lastSyncTime);
                        Log.i(HttpHealthGetManager.TAG, "kicked for health");
                        SolidLogger.getInstance().with(HttpHealthGetManager.TAG, "kicked for health");
                        return null;
                    }
                };
                // The task body runs on a worker thread after the lock has been released.
                // beginJackSync therefore runs outside the synchronized block on this path.
                taskManager.next(taskItem).execute();
            } else {
                beginJackSync(context, jack, manual, null);
                Log.i(HttpHealthGetManager.TAG, "kicked for other" + jack.targetAtPackage());
                SolidLogger.getInstance().with(HttpHealthGetManager.TAG, "kicked for other" + jack.targetAtPackage());
            }
        }
    }

    public static class HttpHealthGetManager {

        public static final String TAG = "GET_HEALTH_SYNC";
        OkHttpClient httpClient;

        /**
         * Sends a synchronous GET request carrying the public headers. It returns lastSyncTime
         * when that field is present and not "0". Otherwise it converts effectiveTime to
         * milliseconds. Any exception makes it return "-1"; this includes a null companion, a
         * network failure or a body that is not JSON.
         */
        private String fetchLastSyncTime(Context context) {

            try {
                Request.Builder builder = new Request.Builder();
                PublicParamsBuilder paramsBuilder = WearHttpCompanion.getInstance().getHttpTransporter().getPublicParamsBuilder();
                paramsBuilder.fillPublicHeader(context, null, builder);
                builder.url(getCurrentEffectiveMinutesUrl(paramsBuilder.getUserId()));

                Request request = builder.build();
                // The client is created on first use and kept for later calls on this manager.
                if (httpClient == null)
                    httpClient = new OkHttpClient();
                Log.i(TAG, "request:" + request.toString());
                SolidLogger.getInstance().with(TAG, "request:" + request.toString());

                Response response = httpClient.newCall(request).execute();
                String body = response.body().string();

                Log.i(TAG, "response:" + response.toString() + "--body--" + body);
                SolidLogger.getInstance().with(TAG, "response:" + response.toString() + "--body--" + body);

                JSONObject result = new JSONObject(body);
                String sTime = result.optString("lastSyncTime");
                if (!TextUtils.isEmpty(sTime) && !TextUtils.equals(sTime, "0")) {
                    return sTime;
                } else {
                    // 获取effective time
                    long effective = result.optLong("effectiveTime");
                    // Converts seconds to milliseconds and subtracts the default time zone's
                    // offset at that instant. For example, effectiveTime 100000 with an offset of
                    // +8 h gives 100,000,000 − 28,800,000 = 71,200,000. If the field is missing,
                    // optLong gives 0, so the result is minus the offset at epoch 0.
                    effective = effective * 1000 - TimeZone.getDefault().getOffset(effective * 1000);
                    Log.i(TAG, "effectiveTime UTC:" + effective);
                    return String.valueOf(effective);
                }

            } catch (Exception e) {
                e.printStackTrace();
                SolidLogger.getInstance().with(TAG, "Exception:" + e.toString());
            }
            return "-1";
        }

        /**
         * Adds the user id from the public params to the host. A null id is inserted as the text
         * "null".
         */
        public String getCurrentEffectiveMinutesUrl(String userId) {
            String url = getHost() + "/users/" + userId + "/latestEffectiveUpdateTime";
            return url;
        }

        public String getHost() {
            return "https://api.watchcloud.example";
        }
    }
}
