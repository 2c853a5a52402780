/*
 * Keeps a Messenger link from this app to a host service in another package, and sends data items,
 * handshakes and cancel requests over it. The constructor starts a handler thread whose Messenger
 * receives host replies, registers a ready broadcast that triggers a fresh bind, builds the
 * collector that feeds items into sendItem, and then binds. Once a connection arrives, the
 * handshake is sent and items cached while the host was unreachable are replayed on the handler
 * thread. Send failures other than an oversized transaction trigger a bind and store the item in
 * the local cache in the waiting state; binder death and disconnects also rebind. Binding,
 * handshake and cache replay share the instance lock.
 */
package com.normezo.watch.transport.httpsupport.client;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class WearHttpClient {

    /**
     * Bridges collector callbacks to this client: upward data goes out through sendItem, and
     * custom and query commands are passed on to the registered listeners.
     */
    EnumCollector collector;

    /**
     * Set true once a connection delivers the host binder and false when that connection is lost.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);

    private Context context;

    /**
     * Wraps the handler, so host replies sent to it are handled on the handler thread; it is
     * attached as replyTo on every outgoing message.
     */
    private Messenger replyMessenger;

    /**
     * Set from the host binder on each connection and null until the first one, so a send before
     * then throws inside the try of sendItem or sendCancel and takes its failure path.
     */
    private Messenger serviceMessenger;

    private HandlerThread handlerThread;

    private Handler handler;

    private OnServiceStateChangeListener stateChangeListener;

    private OnCustomCommandListener customCommandListener;

    private OnQueryCommandListener queryCommandListener;

    /**
     * The connection most recently passed to bindService; bindHostService unbinds it before
     * binding a new one.
     */
    private ServiceConnection serviceConnection = null;
    /**
     * Component returned by the last startService call, or null if starting failed;
     * rebindHostService stops it before binding again.
     */
    private ComponentName serviceComponent = null;

    /**
     * 收到这个广播表示HostService已经Ready可以接受连接，重新连接即可。
     */
    private BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String act = intent.getAction();
            // Must match the action registered in the constructor; the comparison ignores case.
            if("com.normezo.watch.httpsupport.EXCHANGEE_READY_TO ACCEPT".equalsIgnoreCase(
                    act)) {
                bindHostService();
            }
        }
    };

    /**
     * Order matters: the handler and reply messenger must exist before binding, since a connection
     * sends the handshake with that messenger as replyTo, and the receiver is registered before
     * the bind so a ready broadcast can retry a bind that failed.
     */
    public WearHttpClient(Context context) {
        this.context = context;
        initHandler();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.normezo.watch.httpsupport.EXCHANGEE_READY_TO ACCEPT");
        this.context.registerReceiver(readyReceiver, filter);
        initCollector();
        bindHostService();
    }

    private void initCollector() {
        collector = new EnumCollector() {
            @Override
            protected void data2Upper(DataItem item, OnReportResultListener listener) {
                // Stamps the item with this app's package as owner and reports sendItem's code,
                // which is 0 on every path, even when the item was cached instead of sent.
                String pkg = context.getPackageName();
                item.setOwner(pkg);
                int ret = sendItem(pkg, item);
                listener.onReportResult(ret);
            }

            @Override
            protected void data2Lower(DataItem item, OnReportResultListener listener) {
                // nothing to do here.
            }


            @Override
            protected void dataLocal2Upper(DataItem item) {
                // Attaches every item still waiting in the local cache, each under the app
                // location, as one flattened report-list extra; a null query result adds no
                // entries.
                DataCacher cacher = DataCacher.getInstance(context);
                ReportListInfo info = new ReportListInfo();
                List<DataItem> list = cacher.query(DataItem.STATE_WAITING_IN_APP_FOR_SERVICE_CONNED, DataCacher.QUERY_MODE_ALL_ITEM);
                if (list != null) {
                    for (DataItem it : list) {
                        info.addItem(ReportListInfo.LOCATION_APP, it);
                    }
                }
                item.addExtraPair("report-list", info.flatten());
                item.setOwner(context.getPackageName());
            }

            @Override
            protected void triggerPoorEnergy(DataItem item) {
                // Runs the base handling, then queues a replay of cached items on the handler
                // thread, so they go out later, and finally calls the onItemSent hook, which is
                // empty here.
                super.triggerPoorEnergy(item);
                launchCachedItems();
                onItemSent(item);
            }

            @Override
            protected void onCustomCommand(DataItem item) {
                String act = item.getAction();
                // For the sync action, a non-empty new-sync extra records sync support as true,
                // while a missing or empty one records false; every custom command, this one
                // included, is then passed to the listener if one is set.
                if (TextUtils.equals(act, "sync-internal-for-assist")) {
                    String newSync = item.getExtraValByKey("new-sync");
                    if(!TextUtils.isEmpty(newSync)){
                        Log.i("WH-SERIAL_MODE","-------------感觉对方是个“新的”助手");
                        GlobalDefine.saveSyncSupport(true);
                    }
                    else{
                        Log.i("WH-SERIAL_MODE", "-------------感觉对方是个“旧的”助手");
                        GlobalDefine.saveSyncSupport(false);
                    }
                }
                if (customCommandListener != null) {
                    customCommandListener.onCustomCommand(item);
                }
            }

            @Override
            protected void onQueryCommandArrival(DataItem item) {
                // Base handling runs first, then the listener if one is set.
                super.onQueryCommandArrival(item);
                if (queryCommandListener != null) {
                    queryCommandListener.onQueryCommand(item);
                }
            }
        };
        collector.setName("EC-WearHttpClient");
    }

    private void handleReply(Message msg) {
        // Runs on the handler thread for each host message; the data string, null if the key is
        // absent, goes to handleHostData.
        Bundle b = msg.getData();
        if (b != null) {
            String txt = b.getString("@@@inner-key[![[--][data]");
            handleHostData(txt);
        }
    }

    /**
     * 创建连接Host用的ServiceConnection
     */
    private ServiceConnection createServiceConnection() {

        // The lock covers only creating the object; the callbacks run later, outside it.
        synchronized (this) {
            return new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    // The field is also set when each bind starts, so the latest connection is the
                    // one unbound before any new bind. Any exception from stopping
                    // or unbinding is caught there, and the bind still happens.
                    serviceConnection = this;
                    serviceMessenger = new Messenger(service);
                    try {
                        // Death of the host process notifies the listener and rebinds directly; if
                        // linking fails the exception is only printed and setup continues.
                        serviceMessenger.getBinder().linkToDeath(
                                new IBinder.DeathRecipient() {
                                    @Override
                                    public void binderDied() {
                                        if (GlobalDefine.DEBUG_CLIENT) {
                                            Log.i("WH-APP",
                                                    "[CLIENT] ==>  HOST DEAD!");
                                        }
                                        SolidLogger.getInstance().with("WH-APP",
                                                "[CLIENT] ==>  HOST DEAD!");
                                        if (stateChangeListener != null) {
                                            stateChangeListener
                                                    .onServiceOffline();
                                        }
                                        rebindHostService();
                                    }
                                }, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // The listener and flag are updated before the handshake, which also starts
                    // replaying cached items.
                    if (stateChangeListener != null) {
                        stateChangeListener.onServiceOnline();
                    }
                    connected.set(true);
                    requestHandShake();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (GlobalDefine.DEBUG_CLIENT) {
                        Log.i("WH-APP", "[CLIENT] ==> CLIENT onServiceDisconnected : [" +
                                context.getPackageName() +
                                "] DISCONNECT with host.");
                    }
                    SolidLogger.getInstance().with("WH-APP", "[CLIENT] ==> CLIENT onServiceDisconnected : [" +
                            context.getPackageName() +
                            "] DISCONNECT with host.");
                    connected.set(false);
                    // The rebind is posted to the handler thread instead of running inside this
                    // callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rebindHostService();
                        }
                    });
                }
            };
        }
    }

    /**
     * Starts the host service explicitly by package, with this app's package as an extra, then
     * binds with the same intent; a null result from startService is only logged and the bind is
     * still tried. Any exception in the sequence is logged and swallowed, so callers never see a
     * bind failure.
     */
    private synchronized void bindHostService() {
        if (GlobalDefine.DEBUG_CLIENT) {
            Log.i("WH-APP", context.getPackageName()
                    + " try to rebind host data service <><><><>");
        }
        SolidLogger.getInstance().with("WH-APP", context.getPackageName()
                + " try to rebind host data service <><><><>");

        try {

            // 显式启动
            Intent intent = new Intent("com.normezo.watch.transport.exchangee.HOST_SERVICE");
            intent.setPackage("com.normezo.watch.wearservices");
            intent.putExtra("@@@inner-key[![[--]", context.getPackageName());
            serviceComponent = context.startService(intent);

                if (serviceComponent == null) {
                    if (GlobalDefine.DEBUG_CLIENT) {
                        Log.i("WH-APP", "[CLIENT] ==>"+ context.getPackageName() +
                                "start service 失败");
                    }
                    SolidLogger.getInstance().with("WH-APP", "[CLIENT] ==>"+ context.getPackageName() +
                            "start service 失败");
                } else {
                    if (GlobalDefine.DEBUG_CLIENT) {
                        Log.i("WH-APP", "[CLIENT] ==>"+ context.getPackageName() +
                                "start service 成功");
                    }
                    SolidLogger.getInstance().with("WH-APP", "[CLIENT] ==>"+ context.getPackageName() +
                            "start service 成功");
                }


            // The new connection is created before the old one is unbound; unbind errors, such as
            // for a connection that is no longer registered, are ignored.
            ServiceConnection conn = createServiceConnection();
            if (serviceConnection != null) {
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception ignored) {
                }
            }
            serviceConnection = conn;
            // 尝试绑定服务
            boolean res = context.bindService(
                    intent,
                    conn,
                    Context.BIND_ABOVE_CLIENT);
            if (GlobalDefine.DEBUG_CLIENT) {
                Log.i("WH-APP", "[CLIENT] ==> ["
                        + context.getPackageName()
                        + "] client bind service res================> : " + res);
            }
            SolidLogger.getInstance().with("WH-APP", "[CLIENT] ==> ["
                    + context.getPackageName()
                    + "] client bind service res================> : " + ((res)?"SUCCESS":"FAILED"));


        } catch (Exception e) {
            if (GlobalDefine.DEBUG_CLIENT) {
                Log.i("WH-APP", "[CLIENT] ==> bind service failed : " , e);
            }
            SolidLogger.getInstance().with("WH-APP", "[CLIENT]" + context.getPackageName()+" ==> bind service failed ");
        }
    }

    /**
     * Stopping and unbinding share one try, so if stopService throws, the unbind is skipped;
     * bindHostService then unbinds the previous connection on its own before binding.
     */
    private void rebindHostService() {
        if (GlobalDefine.DEBUG_CLIENT) {
            Log.i("WH-APP", "[CLIENT] ==> ##########REZYGOTE REMOTE############ :" + serviceComponent);
        }
        try{
            if (serviceComponent != null) {
                //尝试停止之前启动的服务
                Intent intent = new Intent();
                intent.setComponent(serviceComponent);
                context.stopService(intent);
            }

            //解除绑定
            context.unbindService(serviceConnection);
        }catch (Exception e){

            e.printStackTrace();
        }
        bindHostService();

    }

    /**
     * Each piece is created only if missing, so the thread, handler and reply messenger are made
     * once per instance.
     */
    private void initHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("wear-http-client-handler");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (GlobalDefine.DEBUG_CLIENT) {
                        Log.i("WH-APP", "client '" + context.getPackageName()
                                + "' received msg !" + msg);
                    }
                    SolidLogger.getInstance().with("WH-APP", "client '" + context.getPackageName()
                            + "' received msg !" + msg);
                    handleReply(msg);
                }
            };
        }
        if (replyMessenger == null) {
            replyMessenger = new Messenger(handler);
        }
    }

    /**
     * Sends the handshake carrying this app's package and the reply messenger; cached items are
     * replayed only after that send succeeds. A RemoteException starts a new bind instead and
     * leaves the cache for the next connection.
     */
    private void requestHandShake() {
        synchronized (this) {
            String pkg = context.getPackageName();
            if (GlobalDefine.DEBUG_CLIENT) {
                Log.i("WH-APP", "\t\t>>>>>> [client] '" + pkg
                        + "' req hand shake ...");
            }
            SolidLogger.getInstance().with("WH-APP", ">>>>>> [client] '" + pkg
                    + "' req hand shake ...");
            Message msg = Message.obtain();
            msg.what = Constants.INNER_ACTION_HANDSHAKE;
            Bundle b = new Bundle();
            b.putString("@@@inner-key[![[--][pkg]", pkg);
            msg.setData(b);
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
                launchCachedItems();
            } catch (RemoteException e) {
                e.printStackTrace();
                bindHostService();
            }
        }
    }

    /**
     * Replay runs on the handler thread: each cached waiting item is reset to new and sent under
     * its stored owner, then the cache is cleared by state. A send that fails inside the loop
     * posts its re-cache runnable, which runs only after this one ends, so after the delete call.
     */
    private void launchCachedItems() {
        synchronized (this) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<DataItem> cached = DataCacher.getInstance(
                                context).query(DataItem.STATE_WAITING_IN_APP_FOR_SERVICE_CONNED, DataCacher.QUERY_MODE_ALL_ITEM);
                        if (GlobalDefine.DEBUG_CLIENT) {
                            Log.i("WH-APP",
                                    "\t\t>>>>>cached client things will launch : "
                                            + (cached == null ? null : cached
                                            .size()));
                        }
                        SolidLogger.getInstance().with("WH-APP", "\t\t>>>>>cached client things will launch : "
                                + (cached == null ? null : cached.size()));
                        if (cached != null) {
                            for (DataItem item : cached) {
                                item.setState(DataItem.STATE_NEW);
                                sendItem(item.getOwner(), item);
                            }
                            DataCacher.getInstance(context).deleteByState(
                                    8);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the serialized item together with the package to the host. Returns 0 on every path, so
     * callers cannot tell a sent item from a cached one.
     */
    int sendItem(String pkg, final DataItem item) {
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putString("@@@inner-key[![[--][data]", item.toString());
        b.putString("@@@inner-key[![[--][pkg]", pkg);
        msg.setData(b);
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (Exception e) {
            // An oversized transaction is retried once with the payload moved to a managed file:
            // the item gets the big-data flag, the file path goes into the d-path extra, its data
            // is cleared, and the shorter string replaces the bundle entry. A failure of that
            // retry is only printed; the item is neither cached nor rebound.
            if (e instanceof TransactionTooLargeException) {
                // 尝试保存到本地
                item.addFlags(DataItem.FLAG_BIG_DATA);
                String data = item.getData();
                item.addExtraPair("d-path",
                        DataUtils.saveToFileAndManage(item.getIdentifier(), data));
                item.setData(null);
                b.putString("@@@inner-key[![[--][data]", item.toString());

                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }else{
                // 发送失败，重新连接并缓存到本地

                e.printStackTrace();
                // Any other failure, including a send before the first connection sets the
                // messenger, starts a bind and, on the handler thread, saves the item in the
                // waiting state so the next successful handshake replays it.
                bindHostService();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalDefine.DEBUG_CLIENT) {
                            Log.i("WH-APP", "CACHED in Client :"
                                    + item.getIdentifier());
                        }
                        SolidLogger.getInstance().with("WH-APP", "CACHED in Client :"
                                + item.getIdentifier());
                        DataCacher cacher = DataCacher.getInstance(context);
                        item.setState(DataItem.STATE_WAITING_IN_APP_FOR_SERVICE_CONNED);
                        cacher.save(item);
                    }
                });


            }

        }
        return 0;
    }

    public void setStateChangeListener(OnServiceStateChangeListener l) {
        this.stateChangeListener = l;
    }

    public void setCustomCommandListener(OnCustomCommandListener l) {
        this.customCommandListener = l;
    }

    public void setQueryCommandListener(OnQueryCommandListener l) {
        this.queryCommandListener = l;
    }

    /**
     * Called after poor-energy handling; empty here and protected, so a subclass can supply
     * behavior.
     */
    protected void onItemSent(DataItem item) {

    }

    /**
     * Parses the host text once for each log call; protected, so a subclass can override it to act
     * on the data.
     */
    protected void handleHostData(String txt) {
        if (GlobalDefine.DEBUG_CLIENT) {
            Log.i("WH-APP", "'" + context.getPackageName()
                    + "' received data from host! " + DataItem.from(txt).toShortString());
        }
        SolidLogger.getInstance().with("WH-APP", "'" + context.getPackageName()
                + "' received data from host! " + DataItem.from(txt).toShortString());
    }


    /**
     * Sends the uuid with the schedule value Constants.Methods.QUERY and no data entry; any send
     * exception, including one before a connection exists, is only printed, and 0 is still
     * returned.
     */
    public int sendCancel(String uuid) {
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putString("@@@inner-key[![[--][uuid]", uuid);
        b.putInt("@@@inner-key[![[--][schedule]", Constants.Methods.QUERY);
        msg.setData(b);
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Receives every custom command after the client's own sync handling.
     */
    public interface OnCustomCommandListener {
        void onCustomCommand(DataItem item);
    }

    /**
     * Receives query commands after the collector's base handling.
     */
    public interface OnQueryCommandListener {
        void onQueryCommand(DataItem item);
    }

}
