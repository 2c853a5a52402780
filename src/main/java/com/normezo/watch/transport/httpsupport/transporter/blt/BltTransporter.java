/*
 * Moves DataItems between watch and phone over a Transporter channel and hands incoming items to
 * overridable hooks. dataOut first runs check(), and if that fails it caches the item with a
 * waiting state. Otherwise it turns the item into a prioritized bundle and sends it. Unless the
 * bond is iOS BLE, it also arms a TimeoutTrigger on the shared timeout thread and registers it in
 * pendingCallbacks under the item identifier. Either the send callback or the trigger reports
 * through notifySendResult. A successful send schedules a look-aside task that retries cached
 * items 40 s later. start must run before any other call, since it sets context and transporter.
 */
package com.normezo.watch.transport.httpsupport.transporter.blt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.control.service.HttpTransportManager;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.translogutils.DataParser;
import com.normezo.watch.transport.httpsupport.translogutils.TransLogs;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BltTransporter implements Transporter.DataListener {
    private static final String TAGBLT = "WH-BLT";
    private static final String TAGSERIAL = "WH-SERIAL_MODE";
    private static final String TAGSRV = "WH-SRV";

    public static final String CONN_BLE_CTRL = "com.normezo.watch.extra.conn.ctrl";
    public static final  String EXTRA_DEVICE_CONNECTION_STATUS      = "com.normezo.watch.extra.DEVICE_CONNECTION_STATUS";
    public static final  String ACTION_DEVICE_CONNECTION_CHANGED_IOS = "com.normezo.watch.action.DEVICE_CONNECTION_CHANGED_IOS";
    public static final  String ACTION_DEVICE_CONNECTION_CHANGED     = "com.normezo.watch.action.DEVICE_CONNECTION_CHANGED";
    public static final String KEY_DEVICE_BOND_TYPE = "com.normezo.watch.key.DEVICE_BOND_TYPE";
    public static final int VALUE_DEVICE_BOND_TYPE_NONE = 0;
    public static final int VALUE_DEVICE_BOND_TYPE_ANDROID = 1;
    public static final int VALUE_DEVICE_BOND_TYPE_IOS_BLE = 2;


    public static final String ACTION_WATCH_CONNECT_WITH_COMPANION = "com.normezo.watch.WATCH_CONNED_4_COMPANION";

    /**
     * Set by start from the bond-type system setting and static, so it is shared by every
     * instance; when true, dataOut arms no timeout trigger and the receiver hears only from the
     * send callback.
     */
    public static boolean IS_BLE = false;
    public interface IResultReceiver {
        /**
         * @param resultCode transport result code; -1 when the time-out trigger fired before the send callback returned.
         */
        void onResult(int resultCode);
    }

    private Context context;
    private Transporter transporter = null;

    /**
     * Milliseconds dataOut waits for the send callback before the trigger reports -1; start sets
     * it to 300000 (300 s) for an iOS BLE bond and to 15000 otherwise, and being static the last
     * start call decides.
     */
    private static long callbackTimeout = 15000;
    /**
     * One background looper shared by all instances; it runs both the timeout triggers and the
     * look-aside tasks, so they never run concurrently with each other.
     */
    private static HandlerThread timeoutThread = new HandlerThread("http-support-timeout-monitor");

    /**
     * Watch-side retry: it runs only if the cache holds items saved by dataOut with the
     * wear-service-to-assist waiting state, and then asks HttpTransportManager to process them.
     */
    private Runnable watchLookSideTask = new Runnable() {
        @Override
        public void run() {
            if (GlobalDefine.DEBUG_BLT) {
                Log.i(TAGBLT, "<WATCH>  LOOKSIDE LAUNCH#$%^&*$%^&++++++++++++++++++!");
            }
            SolidLogger.getInstance().with(TAGBLT, "<WATCH>  LOOKSIDE LAUNCH#$%^&*$%^&++++++++++++++++++!");
            List l = DataCacher.getInstance(context).query(DataItem.STATE_WAITING_IN_WEARSERVICE_2_ASSIST, DataCacher.QUERY_MODE_ALL_ITEM);
            if (l != null && l.size() > 0) {
                HttpTransportManager.getInstance(context).tryProcessCachedRequestWhilePhoneAvalible(context);
            }
        }
    };

    /**
     * Phone-side counterpart: it looks for items cached with the companion-to-watch waiting state
     * and asks WearHttpCompanion to resend them.
     */
    private Runnable phoneLookSideTask = new Runnable() {
        @Override
        public void run() {
            if (GlobalDefine.DEBUG_BLT) {
                Log.i(TAGBLT, "<PHONE> --> LOOKSIDE LAUNCH#$%^&*$%^&++++++++++++++++++!");
            }

            SolidLogger.getInstance().with(TAGBLT, "<PHONE> --> LOOKSIDE LAUNCH#$%^&*$%^&++++++++++++++++++!");
            List l = DataCacher.getInstance(context).query(DataItem.STATE_WAITING_IN_COMPANION_2_WATCH, DataCacher.QUERY_MODE_ALL_ITEM);
            if (l != null && l.size() > 0) {
                WearHttpCompanion.getInstance().tryProcessCachedResponseWhileChannelAvalible();
            }
        }
    };

    static {
        // Static initializers run in source order, so the thread is started before timeoutHandler
        // below asks for its looper; HandlerThread.getLooper returns null for a thread that was
        // never started.
        timeoutThread.start();
    }

    private static Handler timeoutHandler = new Handler(timeoutThread.getLooper());

    // 等待返回
    private static ConcurrentHashMap<String, TimeoutTrigger> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * One trigger per dataOut call on a non-BLE bond; onTheWay becomes true only after run() has
     * reported -1, and the send callback reads it to choose its branch.
     */
    class TimeoutTrigger implements Runnable {
        boolean onTheWay = false;
        DataItem item;
        IResultReceiver receiver;

        TimeoutTrigger(DataItem item, IResultReceiver r) {
            this.item = item;
            this.receiver = r;
        }

        @Override
        public void run() {
            // Items without an identifier are never put into pendingCallbacks, so there is no
            // entry to resolve and nothing is reported.
            if (item.getIdentifier() == null) {
                return;
            }

            // A missing entry means notifySendResult already removed it for the send callback, so
            // the timeout stays silent instead of reporting a second result.
            if (pendingCallbacks != null && pendingCallbacks.get(item.getIdentifier()) == null) {
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i(TAGBLT, "Not Found Time Out Trigger For:" + item.getIdentifier() + " . IGNORED.");
                }
                SolidLogger.getInstance().with(TAGBLT, "Not Found Time Out Trigger For:" + item.getIdentifier() + " . IGNORED.");
                return;
            }

            if (GlobalDefine.DEBUG_BLT) {
                Log.i(TAGBLT, "callbackTrigger deployed:" + item.getIdentifier());
            }
            SolidLogger.getInstance().with(TAGBLT, "callbackTrigger deployed:" + item.getIdentifier());
            onTheWay = true;
            notifySendResult(item, -1, receiver);
        }
    }

    /**
     * Reports a send outcome: it drops the identifier's entry from pendingCallbacks, then calls
     * the receiver. Holding this monitor makes the callback and the timeout thread take turns.
     */
    private void notifySendResult(DataItem item, int code, IResultReceiver receiver) {
        synchronized (this) {
            if (item.getIdentifier() == null) {
                // 没有唯一码无法处理
                return;
            }
            boolean removeRes;
            if (pendingCallbacks != null) {
                // removeRes is true only for the first report on a registered identifier; it is
                // only logged, and the receiver is called whether or not an entry was removed.
                removeRes = pendingCallbacks.remove(item.getIdentifier()) != null;
            } else {
                removeRes = false;
            }
            if (GlobalDefine.DEBUG_BLT) {
                Log.i(TAGBLT, "Data send result code rev ---> " + item.getOwner() + " , " + item.getAction() + " , CODE： " + code + " , targetWho : " + item.getIdentifier() + " , remove trigger res: " + removeRes);
            }
            SolidLogger.getInstance().with(TAGBLT, "Data send result code rev ---> " + item.getOwner() + " , " + item.getAction() + " , CODE： " + code + " , targetWho : " + item.getIdentifier() + " , remove trigger res: " + removeRes);
            if (receiver != null) {
                receiver.onResult(code);
            }
        }
    }

    /**
     * Decides whether onDataReceived routes an item to handleInnerCommand; the decision rests
     * entirely on Command.isInternal applied to the action.
     */
    private boolean isInternalCommand(DataItem item) {
        if (Command.isInternal(item.getAction())) {

            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i(TAGSERIAL, "==> Take as 内部命令: " + item.toShortString());
            }

            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                SolidLogger.getInstance().with(TAGSERIAL, "==> Take as 内部命令: " + item.toShortString());
            }

            return true;
        }

        return false;
    }

    protected void handleInnerCommand(DataItem item) {

    }


    /**
     * Gates sending in this order: a transporter must exist; on the watch, at least one of the two
     * connection settings must be above 0; and the transport service must be connected. For
     * example, status 0 and ble ctrl 1 still count as connected.
     */
    public boolean check() {
        if (transporter == null) {
            if (GlobalDefine.DEBUG_BLT) {
                Log.i(TAGBLT, "Transporter is NULL!");
            }
            SolidLogger.getInstance().with(TAGSRV, "Transporter is NULL!");
            return false;
        }

        if (context != null && GlobalDefine.IS_WATCH) {
            boolean blt_connected = false;
            if (Settings.System.getInt(context.getContentResolver(), EXTRA_DEVICE_CONNECTION_STATUS, 0) > 0 ||
                    Settings.System.getInt(context.getContentResolver(), CONN_BLE_CTRL, 0) > 0) {
                blt_connected = true;
            }
            if (GlobalDefine.DEBUG_BLT) {
                Log.i(TAGBLT, "\n\t\t\tSettings.System.getInt(mContext.getContentResolver(), CONN_BLE_CTRL, 0) = " + Settings.System.getInt(context.getContentResolver(), CONN_BLE_CTRL, 0) + "\n");
            }
            if (!blt_connected) {
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i(TAGBLT, "\n\t\t\t******  手表跟手机压根就没连接! ******\n");
                }
                SolidLogger.getInstance().with(TAGBLT, "\n\t\t\t******  手表跟手机压根就没连接! ******\n");
                return false;
            }
        }

        // Reached on the phone directly, and on the watch only after a setting showed a link; a
        // null context skips the settings test entirely.
        if (!transporter.isTransportServiceConnected()) {
            if (GlobalDefine.DEBUG_BLT) {
                Log.i(TAGBLT, "Transporter service NOT connected!");
            }
            SolidLogger.getInstance().with(TAGBLT, "Transporter service NOT connected!");
            return false;
        }
        return true;
    }

    /**
     * Returns false when the item was only cached for a later look-aside retry. True means it was
     * handed to transporter.send, not that it was delivered; the real outcome arrives through
     * receiver.
     */
    public final boolean dataOut(final DataItem item, final IResultReceiver receiver) {
        if (!check()) {
            // The state is picked per side so that the matching look-aside task (watch or phone)
            // later finds the item in the cache.
            if (GlobalDefine.IS_WATCH) {
                item.setState(DataItem.STATE_WAITING_IN_WEARSERVICE_2_ASSIST);
            } else {
                item.setState(DataItem.STATE_WAITING_IN_COMPANION_2_WATCH);
            }
            DataCacher.getInstance(context).save(item);
            return false;
        }


        final DataBundle bundle = DataUtils.createDataItemToDataBundle(item);

        // Internal commands always get priority 3. Other items take the integer in extra "p", so
        // "2" gives 2, while a missing or non-numeric value throws inside the try and leaves 0.
        if (Command.isInternal(item.getAction())) {
            bundle.putInt("priority", 3);
        } else {
            String p = item.getExtraValByKey("p");
            int priority = 0;
            try {
                priority = Integer.valueOf(p);
            } catch(Exception e) {}
            bundle.putInt("priority", priority);
        }


        if (GlobalDefine.DEBUG_BLT) {
            Log.i(TAGBLT, "Sending ---> " + item.getOwner() + " , " + item.getAction());
        }
        SolidLogger.getInstance().with(TAGBLT, "Sending ---> " + item.getOwner() + " , " + item.getAction());

        // Built before send so the callback can read onTheWay and cancel this exact runnable.
        final TimeoutTrigger trigger = new TimeoutTrigger(item, receiver);

        transporter.send(item.getAction(), bundle, new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(DataTransportResult dataTransportResult) {
                int resultCode = dataTransportResult.getResultCode();
                TransLogs.i(new DataParser(item, DataParser.FLAG_SEND).bleSendResText(item, resultCode));
                // False means the timeout has not reported yet, so this callback gives the
                // receiver its only result.
                if (!trigger.onTheWay) {
                    if (GlobalDefine.DEBUG_BLT) {
                        Log.i(TAGBLT, "callbackTrigger.onTheWay NOT on the way:" + item.getIdentifier());
                    }

                    SolidLogger.getInstance().with(TAGBLT, "callbackTrigger.onTheWay NOT on the way:" + item.getIdentifier());
                    timeoutHandler.removeCallbacks(trigger);
                    notifySendResult(item, resultCode, receiver);
                } else {
                    timeoutHandler.removeCallbacks(trigger);
                    if (GlobalDefine.DEBUG_BLT) {
                        Log.i(TAGBLT, "callbackTrigger.onTheWay ON the way.....SHIT.....:" + item.getIdentifier());
                    }
                    SolidLogger.getInstance().with(TAGBLT, "callbackTrigger.onTheWay ON the way.....SHIT.....:" + item.getIdentifier());
                    notifySendResult(item, resultCode, receiver);
                }

                // Only code 0 (success) restarts the look-aside timer, so cached items are retried
                // while the channel is evidently working.
                if (resultCode == 0) {
                    lookSideBlt();
                }
            }
        });

        // The trigger is armed only on non-iOS-BLE bonds and only after send returns; an item with
        // no identifier still gets a posted trigger, but it exits at its null check.
        if (!IS_BLE) {
            if (GlobalDefine.DEBUG_BLT) {
                Log.i(TAGBLT, "WITH --- CALL BACK --- DELAY !FOR ANDROID.");
            }
            // 超时触发器: send 的结果回调不返回时以 -1 结束等待
            timeoutHandler.postDelayed(trigger, callbackTimeout);
            if (item.getIdentifier() != null) {
                pendingCallbacks.put(item.getIdentifier(), trigger);
            }
        }

        if (GlobalDefine.DEBUG_BLT) {
            Log.i(TAGBLT, "After send ---> " + item.getOwner() + " , " + item.getAction() + " , targetWho " + item.getIdentifier());
        }
        SolidLogger.getInstance().with(TAGBLT, "After send ---> " + item.getOwner() + " , " + item.getAction() + " , targetWho " + item.getIdentifier());
        return true;
    }

    /**
     * Entry point for incoming transport data. A short wake lock keeps the CPU up while the bundle
     * becomes a DataItem, which is then routed to handleInnerCommand or to plainItemDataIn.
     */
    @Override
    public final void onDataReceived(TransportDataItem transportDataItem) {

        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wk = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake-for-http-sync");
        // The timed acquire releases the lock after 5000 ms on its own; nothing here releases it
        // explicitly.
        wk.acquire(5000);

        DataItem item = DataUtils.createDataBundleToDataItem(transportDataItem.getData());

        if (GlobalDefine.DEBUG_BLT) {
            Log.i(TAGBLT, "on data received from WearCompanion: " + item.toShortString());
        }
        SolidLogger.getInstance().with(TAGBLT, "on data received from WearCompanion: " + item.toShortString());
        if (isInternalCommand(item)) {
            handleInnerCommand(item);
        } else {
            plainItemDataIn(item);
        }
    }

    protected void plainItemDataIn(DataItem item) {

    }

    /**
     * Reads the bond type into IS_BLE and obtains the transporter for this module's channel. This
     * object is registered as data listener before the service connection is requested. Whenever
     * the channel opens, an ACTION_WATCH_CONNECT_WITH_COMPANION broadcast is sent.
     */
    public final void start(Context context) {
        IS_BLE = Settings.System.getInt(context.getContentResolver(),
                KEY_DEVICE_BOND_TYPE, VALUE_DEVICE_BOND_TYPE_NONE) == VALUE_DEVICE_BOND_TYPE_IOS_BLE;
        this.context = context;
        transporter = Transporter.get(context, ModuleDef.BLE_TRANS_CHANNEL_MODULE_NAME);

        transporter.addDataListener(this);
        transporter.connectTransportService();
        transporter.addChannelListener(new Transporter.ChannelListener() {
            @Override
            public void onChannelChanged(boolean isChannelOpen) {
                if (isChannelOpen) {
                    if (BltTransporter.this.context != null) {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_WATCH_CONNECT_WITH_COMPANION);
                        BltTransporter.this.context.sendBroadcast(intent);
                    }
                }
            }
        });


        // Same setting as IS_BLE, read again: bond type 2 (iOS BLE) gives 300000 ms, while any
        // other value, including a missing setting, gives 15000 ms.
        callbackTimeout = Settings.System.getInt(context.getContentResolver(),
                KEY_DEVICE_BOND_TYPE, VALUE_DEVICE_BOND_TYPE_NONE) == VALUE_DEVICE_BOND_TYPE_IOS_BLE ? 300000 : 15000;
        if (GlobalDefine.DEBUG_SERIAL_MODE) {
            Log.i(TAGSERIAL, "\n\t\t\t*当前callback 保证的time-out时间: " + (callbackTimeout / 1000) + " 秒\n");
        }

        if (GlobalDefine.DEBUG_SERIAL_MODE) {
            SolidLogger.getInstance().with(TAGSERIAL, "\n\t\t\t*当前callback 保证的time-out时间: " + (callbackTimeout / 1000) + " 秒\n");
        }
    }

    /**
     * Undoes start's data listener and service connection and clears context; check() skips its
     * settings test once context is null.
     */
    public final void stop(Context context) {
        transporter.removeDataListener(this);
        transporter.disconnectTransportService();
        this.context = null;
    }

    public Transporter getTransporter() {
        return transporter;
    }

    /**
     * Returns true for sync-flow items without consulting BltORMM; other items pass only if
     * BltORMM.markLook finds a mark for them.
     */
    public boolean hasMark(DataItem item) {
        synchronized (this) {
            if (item.hasFlag(DataItem.FLAG_DATA_SYNC_FLOW)) {
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i(TAGBLT, "FLAG_DATA_SYNC_FLOW 放行 ---> " + item.getOwner() + " , " + item.getIdentifier());
                }

                SolidLogger.getInstance().with(TAGBLT, "FLAG_DATA_SYNC_FLOW 放行 ---> " + item.getOwner() + " , " + item.getIdentifier());
                return true;
            }
            if (BltORMM.getInstance(context).markLook(item)) {
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i(TAGBLT, "Has mark ---> " + item.getOwner() + " , " + item.getIdentifier());
                }

                SolidLogger.getInstance().with(TAGBLT, "Has mark ---> " + item.getOwner() + " , " + item.getIdentifier());
                return true;
            } else {
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i(TAGBLT, "Ignore from mark down ---> " + item.getOwner() + " , " + item.getIdentifier());
                }
                SolidLogger.getInstance().with(TAGBLT, "Ignore from mark down ---> " + item.getOwner() + " , " + item.getIdentifier());
                return false;
            }
        }
    }

    /**
     * Delegates to BltORMM.markDown and returns its result; it runs under the same monitor as
     * hasMark, so both calls on one instance run one at a time.
     */
    public boolean removeMark(DataItem item) {
        synchronized (this) {
            boolean res = BltORMM.getInstance(context).markDown(item);
            if (GlobalDefine.DEBUG_BLT) {
                Log.i(TAGBLT, "Remove mark ---> " + item.getOwner() + " , " + item.getIdentifier() + " res : " + res);
            }
            SolidLogger.getInstance().with(TAGBLT, "Remove mark ---> " + item.getOwner() + " , " + item.getIdentifier() + " res : " + res);
            return res;
        }
    }

    /**
     * Debounces the side-specific retry: each call cancels the pending task and reposts it 40000
     * ms later. A run of successful sends therefore fires it once, 40 s after the last success.
     */
    public void lookSideBlt() {
        Runnable task;
        if (GlobalDefine.IS_WATCH) {
            task = watchLookSideTask;
        } else {
            task = phoneLookSideTask;
        }
        if (GlobalDefine.DEBUG_BLT) {
            Log.i(TAGBLT, (GlobalDefine.IS_WATCH ? "<WATCH> " : "<PHONE> ") + "==> LOOKSIDE TOUCH REMOVE & RELAUNCH! ");
        }
        SolidLogger.getInstance().with(TAGBLT, (GlobalDefine.IS_WATCH ? "<WATCH> " : "<PHONE> ") + "==> LOOKSIDE TOUCH REMOVE & RELAUNCH! ");

        timeoutHandler.removeCallbacks(task);
        timeoutHandler.postDelayed(task, 40000);
    }

}
