/*
 * Runs a bound Android service that relays messages between client apps and a pluggable Exchangee.
 * A client binds, gets the service Messenger, and sends a handshake carrying its package name and
 * a replyTo Messenger. That pair goes into the static clientMessengers map, a death link removes
 * it when the client dies, and cached replies are replayed two seconds later. Later messages are
 * handled on one HandlerThread and passed to the Exchangee as either a query by UUID or raw JSON
 * data. The Exchangee sends results back by looking up each item's owner in the same map.
 */
package com.normezo.watch.transport.httpsupport.transporter.server;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.AlarmDriver;
import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.client.Constants;
import com.normezo.watch.transport.httpsupport.control.service.HttpTransportManager;
import com.normezo.watch.transport.httpsupport.global.SyncNodeSwitcher;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.translogutils.DataParser;
import com.normezo.watch.transport.httpsupport.translogutils.TransLogs;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lifecycle order matters: onCreate tears down leftover static state before building anew, and the
 * handler is created lazily by whichever of onBind or onStart runs first.
 */
public class DuplexDataExchangeService extends Service {

    /**
     * Maps a client package name to that client's reply Messenger and is shared by the service and
     * the Exchangee; it is null before initMessaging and after onDestroy, which is why every
     * reader checks for null.
     */
    private static ConcurrentHashMap<String, Messenger> clientMessengers;
    // 交换网关的实现
    private static Exchangee exchangee;

    /**
     * Wall-clock millis recorded each time resetService runs.
     */
    private long lastRestartTime = 0;

    private int bindCount = 0;
    private int startCount = 0;
    private int errorCount = 0;
    private int retryCount = 0;
    private int sendCount = 0;
    private int dropCount = 0;

    /**
     * Null is ignored, so this method can't clear the gateway; being static, the gateway outlives
     * individual service instances.
     */
    public static void setExchangee(Exchangee exchangee) {
        if (exchangee == null) {
            return;
        }
        DuplexDataExchangeService.exchangee = exchangee;
    }

    /**
     * Subclasses supply the inbound handlers onDataFromClient and query, while the base class
     * supplies delivery back to clients through the shared map.
     */
    public static abstract class Exchangee {

        private Context context;

        public Exchangee(Context context) {
            this.context = context;
        }

        /**
         * Overwrites the item's owner with the given package and sends it; the same DataItem is
         * mutated on every call, so a broadcast loop leaves the owner set to the last key visited,
         * and the boolean from sendToClient is not checked.
         */
        private void forwardToOwner(DataItem item, String owner) {
            if (TextUtils.isEmpty(owner)) {
                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "扔掉了 ！Drop for : " + owner);
                }
                SolidLogger.getInstance().with("WH-SRV", "扔掉了 ！Drop for : " + owner);
                return;
            }
            item.setOwner(owner);
            // 发回去
            sendToClient(item);
            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "Duplex exchange 继续下报 ---> " + item.getOwner() + " , " + item.getAction());
            }
            SolidLogger.getInstance().with("WH-SRV", "Duplex exchange 继续下报 ---> " + item.getOwner() + " , " + item.getAction());
        }

        /**
         * 将内部 action 的数据分发给目标客户端，无目标时分发给所有客户端
         */
        public boolean dispatchToAllClient(DataItem item) {

            // Only actions that Command.isInternal accepts are dispatched; false tells the caller
            // nothing was sent.
            if (!Command.isInternal(item.getAction())) {
                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "NOT internal action for : " + item);
                }
                SolidLogger.getInstance().with("WH-SRV", "NOT internal action for : " + item);
                return false;
            }

            if (clientMessengers == null) {
                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "Service 内部map是空的。。。。！");
                }
                SolidLogger.getInstance().with("WH-SRV", "Service 内部map是空的。。。。！");
                return false;
            }

            String who = item.getOwner();

            // The target extra is only tested for emptiness and its value is never used as the
            // destination: target absent and owner pkgA gives a broadcast; target "x" and owner
            // pkgA sends only to pkgA; target "x" and an empty owner broadcasts.
            String custom = item.getExtraValByKey("target");
            if (TextUtils.isEmpty(custom)) {
                who = "*";
            }

            if (TextUtils.isEmpty(who)) {
                who = "*";
            }

            if (TextUtils.equals("*", who)) {

                try {
                    // Iterating a ConcurrentHashMap key set is weakly consistent, so clients added
                    // or removed mid-loop cause no ConcurrentModificationException; true is
                    // returned once the loop ends, even if some sends found no messenger.
                    for (Iterator<String> iterator = clientMessengers.keySet().iterator(); iterator.hasNext(); ) {
                        forwardToOwner(item, iterator.next());
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (GlobalDefine.DEBUG_SERVER)
                        Log.i("WH-SRV", "Failed to dispatch for : " + item, e);
                    SolidLogger.getInstance().with("WH-SRV", "Failed to dispatch for : " + item, e);
                    return false;
                }

            } else {
                Set<String> map = clientMessengers.keySet();
                boolean hasK = (map != null) && (map.contains(who));
                // An owner that never handshook, or whose binder died, gets false without any send
                // attempt.
                if (!hasK) {
                    if (GlobalDefine.DEBUG_SERVER) {
                        Log.i("WH-SRV", "Failed to dispatch for : " + who + " , NOT FOUND PKG. ACTION IS: " + item.getExtraValByKey("who"));
                    }
                    SolidLogger.getInstance().with("WH-SRV", "Failed to dispatch for : " + who + " , NOT FOUND PKG. ACTION IS: " + item.getExtraValByKey("who"));
                    return false;
                }
                try {
                    forwardToOwner(item, who);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        public abstract void onDataFromClient(String jsonString);

        /**
         * @param identifier Normally it's an UUID.
         */
        public abstract void query(String identifier);

        /**
         * 是否有客户端连接
         */
        public boolean hasClient() {
            // Locks this Exchangee instance, not the service, while the map it reads is static.
            synchronized (this) {
                return !(clientMessengers == null || clientMessengers.isEmpty());
            }
        }


        /**
         * 从服务发送至客户端
         */
        public boolean sendToClient(DataItem dataItem) {
            // A null item counts as delivered.
            if (dataItem == null) {
                return true;
            }

            // Copying the static reference first means a concurrent onDestroy that nulls the field
            // can't cause a NullPointerException between the check and the get.
            ConcurrentHashMap<String, Messenger> messengers = clientMessengers;
            Messenger messenger = messengers == null ? null : messengers.get(dataItem.getOwner());
            // Logged before the messenger check, so undeliverable items are logged too.
            TransLogs.i(new DataParser(dataItem, DataParser.FLAG_RECEIVE).getImportanceInfo());
            // Caching is left to the caller: scheduleCacheReplay, for example, keeps the item in
            // DataCacher when this returns false.
            if (messenger == null) {
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i("WH-BLT", "sendToClient ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , " + "发现: 客户端不存在...通知并缓存到下次处理！");
                }
                SolidLogger.getInstance().with("WH-BLT", "sendToClient ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , " + "发现客户端不存在...通知并####缓存####到下次处理！");
                return false;
            }

            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            // The item travels as its toString form under the data key, with its identifier under
            // the uuid key; the client has to read these same literal keys.
            bundle.putString("@@@inner-key[![[--][data]", dataItem.toString());
            bundle.putString("@@@inner-key[![[--][uuid]", dataItem.getIdentifier());
            message.setData(bundle);
            message.replyTo = messenger;
            try {
                messenger.send(message);
            } catch (Exception e) {
                // Only TransactionTooLargeException triggers the file fallback; any other send
                // failure returns false.
                if (e instanceof TransactionTooLargeException) {
                    // Removes any file already stored for this identifier under
                    // /sdcard/.http-trans before the payload is saved again.
                    File file = new File("/sdcard/.http-trans" + File.separator + dataItem.getIdentifier());
                    if (file.exists()) {
                        file.delete();
                    }

                    // Too large for a binder transaction: move the payload to a file and send its path instead.
                    final String path = DataUtils.saveToFileAndManage(dataItem.getIdentifier(), dataItem.getData());

                    // Clearing the data and adding FLAG_BIG_DATA plus the d-path extra shrinks the
                    // serialized item.
                    dataItem.setData(null);
                    dataItem.addFlags(DataItem.FLAG_BIG_DATA);
                    dataItem.addExtraPair("d-path", path);
                    // The bundle is the object already attached to the message, so rewriting its
                    // data key changes what the resend carries.
                    bundle.putString("@@@inner-key[![[--][data]", dataItem.toString());
                    try {
                        messenger.send(message);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    // Reports success after the file fallback even if the second send throws
                    // RemoteException.
                    return true;
                } else {
                    e.printStackTrace();
                }
                return false;
            }

            return true;
        }

    }

    /**
     * One background thread processes every client message in order.
     */
    private HandlerThread handlerThread;
    /**
     * Null means messaging is not initialized; onBind and onStart use that as their lazy-init
     * test.
     */
    private Handler handler = null;
    private Messenger messenger = null;

    private Context context = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding may come before onStart, so the handler is built here if needed.
        if (handler == null) {
            initMessaging();
        }
        if (messenger == null) {
            // Created once and reused for later binds.
            messenger = new Messenger(handler);
        }
        return messenger.getBinder();
    }

    /**
     * Runs the full onDestroy teardown (alarm, handler thread, client map, DataCacher,
     * SyncNodeSwitcher), then switches the node with SWITCH_CLIENT_2_SERVICE.
     */
    private void resetService() {
        lastRestartTime = System.currentTimeMillis();
        onDestroy();
        SyncNodeSwitcher.self().changeTo(SyncNodeSwitcher.SWITCH_CLIENT_2_SERVICE, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Static state outlives a service instance, so the map and cache left by a previous
        // instance are cleared before anything else starts.
        resetService();

        context = this.getApplicationContext();

        SolidLogger.withContext(context);

        HttpTransportManager.doInit(context);

        // The interval argument is 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours; the returned
        // PendingIntent is kept so onDestroy can cancel it.
        alarmIntent = AlarmDriver.startAlarmDriver(this, 2 * 60 * 60 * 1000L);

        Log.i("WH-SRV", "-------------- Init Http-Support API -------ver 1.09.4 ---------");
        SolidLogger.getInstance().with("WH-SRV", "-------------- Init Http-Support API -------ver 1.10 ---------");
    }


    private PendingIntent alarmIntent;

    @Override
    public void onDestroy() {
        super.onDestroy();

        AlarmDriver.cancelAlarmDriver(this, alarmIntent);

        // Drops pending runnables, including a queued cache replay or ready broadcast, before the
        // looper quits.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            // quitSafely lets messages that are already due finish before the thread ends.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        // Once this map is nulled, Exchangee sends find no messenger and return false.
        if (clientMessengers != null) {
            clientMessengers.clear();
            clientMessengers = null;
        }

        DataCacher.cleanUp();
        SyncNodeSwitcher.self().destory();
    }

    private void initMessaging() {
        // Locks the service, so concurrent initialization from onBind and onStart can't create two
        // maps or threads.
        synchronized (DuplexDataExchangeService.this) {
            if (clientMessengers == null) {
                clientMessengers = new ConcurrentHashMap<>();
            } else {
                clientMessengers.clear();
            }

            // The thread is created once; its priority is raised only after it has started.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("wear-http-host-service");
                handlerThread.start();
                handlerThread.setPriority(Thread.MAX_PRIORITY);
            }

            // Each call builds a new Handler on the same looper.
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message messageReceived) {

                    switch (messageReceived.what) {
                        // Handshake order matters: registration must come first because the death
                        // link and the replay both need the stored messenger, and a null package
                        // makes both return early.
                        case Constants.INNER_ACTION_HANDSHAKE: {
                            // 握手
                            String pkg = acceptHandshake(messageReceived);
                            watchClientDeath(pkg);
                            scheduleCacheReplay(pkg, 2 * 1000);
                            return;
                        }

                        default:
                            break;
                    }

                    Bundle messageData = messageReceived.getData();
                    String pkg = messageData.getString("@@@inner-key[![[--][pkg]");
                    if (GlobalDefine.DEBUG_SERVER) {
                        Log.i("WH-SRV", "===WearService 收到一个从: '" + pkg + "' 发来的请求<<<<<<<<");
                    }
                    SolidLogger.getInstance().with("WH-ASSIST", "===WearService 收到一个从: '" + pkg + "' 发来的请求<<<<<<<<");

                    if (TextUtils.isEmpty(pkg)) {
                        if (GlobalDefine.DEBUG_SERVER) {
                            Log.i("WH-SRV", "[DataService] ==> NO PKG !! IGNORE. " + messageReceived.getData());
                        }
                        SolidLogger.getInstance().with("WH-SRV", "[DataService] ==> NO PKG !! IGNORE. " + messageReceived.getData());
                        return;
                    }

                    // A first message from an unknown package registers its replyTo implicitly; an
                    // existing mapping is never overwritten here.
                    Messenger messenger1 = clientMessengers.get(pkg);
                    if (messenger1 == null) {
                        Messenger replyTo = messageReceived.replyTo;
                        clientMessengers.put(pkg, messageReceived.replyTo);
                    }

                    routeClientData(pkg, messageData);
                }
            };
        }
    }

    /**
     * Returns the package on success and null when the package is empty or the reply Messenger is
     * missing or already registered.
     */
    private String acceptHandshake(Message message) {
        String pkg = message.getData().getString("@@@inner-key[![[--][pkg]");
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        if (GlobalDefine.DEBUG_SERVER) {
            Log.i("WH-SRV", "client: '" + pkg + "' 请求握手...");
        }
        SolidLogger.getInstance().with("WH-SRV", "client: '" + pkg + "' 请求握手...");
        Messenger replyTo = message.replyTo;
        // ConcurrentHashMap.contains(Object) tests values, so a reply Messenger already stored
        // under any package is refused; a known package with a new Messenger is accepted and
        // overwritten.
        boolean success = replyTo != null && !clientMessengers.contains(replyTo);
        if (!success) {
            return null;
        }

        clientMessengers.put(pkg, replyTo);

        if (GlobalDefine.DEBUG_SERVER) {
            Log.i("WH-SRV", "client: '" + pkg + "' >>>>> 握手成功.");
        }
        SolidLogger.getInstance().with("WH-SRV", "client: '" + pkg + "' >>>>> 握手成功.");

        return pkg;
    }

    /**
     * 监听客户端死亡事件
     */
    private void watchClientDeath(final String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Messenger messenger1 = clientMessengers.get(pkg);
        if (messenger1 == null) {
            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "===没有信使于link death with: '" + pkg + "' .");
            }
            SolidLogger.getInstance().with("WH-SRV", "===没有信使于link death with: '" + pkg + "' .");
            return;
        }

        IBinder binder = messenger1.getBinder();

        try {
            // binderDied runs on a binder thread, not the handler thread, and removes the entry by
            // package name rather than by messenger.
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    if (GlobalDefine.DEBUG_SRV) {
                        Log.i("WH-SRV", "@@@@@@ 客户端  ' " + pkg + "' 挂掉了..Mapping...");
                    }
                    SolidLogger.getInstance().with("WH-SRV", "@@@@@@ 客户端  ' " + pkg + "' 挂掉了..整理Mapp...");
                    if (clientMessengers != null) {
                        clientMessengers.remove(pkg);
                    }
                }
            }, 0);
        } catch (RemoteException e) {
            // linkToDeath throws RemoteException when the binder is already dead; the mapping then
            // stays until something else removes it.
            e.printStackTrace();
        }
    }

    /**
     * 在客户端连接后尝试为它回传之前期望它取得的请求
     */
    private void scheduleCacheReplay(final String pkg, long delay) {
        // Posted to the handler so the replay runs on the message thread after the client has had
        // time to get ready.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "===握手完毕，尝试检查client: '" + pkg + "' 是否有暂存在service端的请求...");
                }
                SolidLogger.getInstance().with("WH-SRV", "====____===握手完毕，尝试检查client: '" + pkg + "' 是否有暂存在service端的请求...");
                DataCacher cacher = DataCacher.getInstance(context);
                if (cacher == null) {
                    if (GlobalDefine.DEBUG_SERVER) {
                        Log.i("WH-SRV", "Cacher 竟然是 NULL？？？");
                    }
                    SolidLogger.getInstance().with("WH-SRV", "Cacher 竟然是 NULL？？？");
                    return;
                }
                // The query is not filtered by package, so every waiting item is retried and
                // routed by its own owner, possibly to other connected clients.
                List<DataItem> pending = cacher.query(DataItem.STATE_WAITING_IN_WEARSERVICE_2_APPCLIENT, DataCacher.QUERY_MODE_ALL_ITEM);
                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "该client: '" + pkg + "' 有 [ " + (pending == null ? 0 : pending.size()) + " ] 个请求需要回传....");
                }
                SolidLogger.getInstance().with("WH-SRV", "该client: '" + pkg + "' 有 [ " + (pending == null ? 0 : pending.size()) + " ] 个请求需要回传....");

                if (pending == null) {
                    return;
                }

                for (DataItem item : pending) {
                    if (item == null) {
                        continue;
                    }

                    if (GlobalDefine.DEBUG_SERVER) {
                        Log.i("WH-SRV", "尝试回传曾经缓存 的client: '" + pkg + "' 的请求返回 ： " + item.getIdentifier() + " , " + item.getAction());
                    }
                    SolidLogger.getInstance().with("WH-SRV", "尝试回传曾经缓存 的client: '" + pkg + "' 的请求返回 ： " + item.getIdentifier() + " , " + item.getAction());
                    if (exchangee != null) {
                        // The state is set before sending; a failed send leaves the item in the
                        // cache for the next replay.
                        item.setState(DataItem.STATE_PROCESSED_BY_CLOUD);
                        if (exchangee.sendToClient(item)) {
                            if (GlobalDefine.DEBUG_SERVER) {
                                Log.i("WH-SRV", "client: '" + pkg + "' 的请求  " + item.getIdentifier() + " , " + item.getAction() + " , 尝试从数据库移除...");
                            }
                            SolidLogger.getInstance().with("WH-SRV", "client: '" + pkg + "' 的请求  " + item.getIdentifier() + " , " + item.getAction() + " , 尝试从数据库移除...");
                            // A cached item is deleted only after sendToClient reports success.
                            boolean removed = cacher.delete(item.getIdentifier());
                            if (GlobalDefine.DEBUG_SERVER) {
                                Log.i("WH-SRV", "client: '" + pkg + "' 的请求  " + item.getIdentifier() + " , " + item.getAction() + " , 移除完毕 , 结果" + removed);
                            }
                            SolidLogger.getInstance().with("WH-SRV", "client: '" + pkg + "' 的请求  " + item.getIdentifier() + " , " + item.getAction() + " , 移除完毕 , 结果" + removed);
                        }
                    }
                }
            }
        }, delay);
    }

    private void routeClientData(String pkg, Bundle messageData) {
        // A missing schedule key reads as -1, and such a message is treated as data rather than a
        // query.
        int schedule = messageData.getInt("@@@inner-key[![[--][schedule]", -1);
        if (schedule != -1 && schedule == Constants.Methods.QUERY) {
            // request query
            if (exchangee == null) {
                return;
            }
            String queryUUID = messageData.getString("@@@inner-key[![[--][uuid]");
            exchangee.query(queryUUID);
            return;
        }
        // Without a gateway, client data is silently dropped.
        if (exchangee == null) {
            return;
        }
        exchangee.onDataFromClient(messageData.getString("@@@inner-key[![[--][data]"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default Service.onStartCommand calls onStart, so this call triggers the ready
        // broadcast; START_STICKY asks the system to recreate the service after it is killed.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (handler == null) {
            initMessaging();
        }

        // The ready broadcast is delayed by 388 ms and sent through the application context; it
        // never arrives if onDestroy clears the handler first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "<><><><><>发出 Service Ready..<><><><><>");
                }
                SolidLogger.getInstance().with("WH-ASSIST", "<><><><><>Host Ready notify Service Ready..<><><><><>");
                Intent intent = new Intent("com.normezo.watch.httpsupport.EXCHANGEE_READY_TO ACCEPT");
                context.sendBroadcast(intent);
            }
        }, 388);
    }

    public interface OnTransStateChangeListener {

        void onStateChange(DataItem item, int origin);

    }

}
