/*
 * Runs a bound, sticky Android service that relays TransportDataItem messages between client
 * modules in other processes and one DataTransactor per watch device id. Start intents decide
 * whether the foreground notification shows and which transactors exist. Binder calls and most
 * transactor callbacks are posted onto a single worker HandlerThread, so the listener maps and
 * callback list are touched only on that thread, while the transactor map is also guarded by its
 * own lock. Outgoing items go to every transactor or to one chosen by device id. Incoming items go
 * to the listeners registered under the item's module name, and send results go to every callback
 * listener. Remote listeners are dropped when a call to them throws DeadObjectException.
 */
package com.normezo.watch.transport;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;
import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataTransportService extends Service {
    public static final String TRANSACTOR_UUID = "5a177e43-82e6-d483-b7e3-d7072047e3cc";
    private static final String TAG = "Trans-Service";
    private static final String NOTIFICATION_CLICKED = "com.solvodor.iwds.notification.clicked";
    private static final String EXTRA_IS_FOREGROUND = "IsForeground";
    private static final String EXTRA_IS_DEVICE_CONNECTED = "IsDeviceConnected";
    private static final String EXTRA_IS_DEVICE_UNBOUND = "IsDeviceUnbound";
    private static final String EXTRA_CONTENT_TEXT = "ContentText";
    private static final String EXTRA_DEVICE_ID = "DeviceId";
    private static final String EXTRA_UUID = "UUID";
    private static final String START_STICKY_INTENT = "com.normezo.watch.transport.DataTransportService.Start";
    /**
     * Keyed by device id, holding at most one transactor per id. It is written from onStartCommand
     * and onDestroy on the main thread and read by dispatches on the worker thread, so every
     * access synchronizes on this map.
     */
    private final Map<String, DataTransactor> transactors = new ArrayMap<>();
    /**
     * Maps a module name to its remote listeners. A module may hold several listeners, and each
     * one receives every arriving item for that module. Only runnables on the worker handler touch
     * it, so it has no lock.
     */
    private final Map<String, List<ITransportDataListener>> moduleDataListeners = new ArrayMap<>();
    private final Map<String, List<ITransportChannelListener>> moduleChannelListeners = new ArrayMap<>();
    /**
     * These listeners receive every send result, whatever module or device it belongs to.
     */
    private final List<ITransportCallbackListener> callbackListeners = new ArrayList<>();
    private HandlerThread workerThread;
    /**
     * Created in onCreate, which runs before onBind can hand out the binder, and set to null in
     * onDestroy.
     */
    private Handler handler;
    /**
     * One flag shared by all transactors, so the last onLinkConnected report wins. With devices A
     * and B, if A reports true and then B reports false, the flag reads false.
     */
    private static volatile boolean sLinkConnected;

    /**
     * Every method only posts a runnable and returns, so remote callers never wait on transport
     * work, and the runnables run one at a time in posting order.
     */
    private IBinder binder = new ITransportDataService.Stub() {
        @Override
        public void sendData(final TransportDataItem item) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchData(item);
                }
            });
        }

        @Override
        public void registerDataListener(final String moduleName, final ITransportDataListener listener) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Register DataListener, Module : " + moduleName + ", " + listener);
                    List<ITransportDataListener> listeners = moduleDataListeners.get(moduleName);
                    if (listeners == null) {
                        listeners = new ArrayList<>();
                        moduleDataListeners.put(moduleName, listeners);
                    }
                    // Nothing checks for duplicates, so a listener registered twice under one
                    // module is called twice for each item.
                    listeners.add(listener);
                }
            });
        }

        @Override
        public void unregisterDataListener(final String moduleName) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Unregistering takes only a module name, so it drops every listener
                    // registered under that module at once.
                    if (!moduleDataListeners.containsKey(moduleName)) {
                        Log.d(TAG, "Unregister DataListener, Module : " + moduleName + " isn't exist");
                        return;
                    }
                    List<ITransportDataListener> listeners = moduleDataListeners.get(moduleName);
                    if (listeners != null) {
                        moduleDataListeners.remove(moduleName);
                        Log.d(TAG, "Unregister DataListener, Module : " + moduleName);
                    }
                }
            });
        }

        @Override
        public void registerChannelListener(final String moduleName, final ITransportChannelListener listener) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Register ChannelListener, Module : " + moduleName + ", " + listener);
                    List<ITransportChannelListener> listeners = moduleChannelListeners.get(moduleName);
                    if (listeners == null) {
                        listeners = new ArrayList<>();
                        moduleChannelListeners.put(moduleName, listeners);
                    }
                    listeners.add(listener);
                }
            });
        }

        @Override
        public void unregisterChannelListener(final String moduleName) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!moduleChannelListeners.containsKey(moduleName)) {
                        Log.d(TAG, "Unregister ChannelListener, Module : " + moduleName + " isn't exist");
                        return;
                    }
                    List<ITransportChannelListener> listeners = moduleChannelListeners.get(moduleName);
                    if (listeners != null) {
                        moduleChannelListeners.remove(moduleName);
                        Log.d(TAG, "Unregister ChannelListener, Module : " + moduleName);
                    }
                }
            });
        }

        @Override
        public void registersendCallbackListener(final ITransportCallbackListener listener) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Register SendResultCallback : " + listener);
                    // Null listeners are ignored, but duplicates are not filtered, so a listener
                    // added twice gets each result twice.
                    if (listener != null) {
                        callbackListeners.add(listener);
                    }
                }
            });
        }

        @Override
        public void unregistersendCallbackListener(final ITransportCallbackListener listener) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callbackListeners.contains(listener)) {
                        Log.d(TAG, "Unregister SendResultCallback : " + listener);
                        callbackListeners.remove(listener);
                    }
                }
            });
        }

        @Override
        public void registerComponentName(ComponentName componentName, String did) throws RemoteException {
            //not impl now
        }

        @Override
        public void sendDataTo(final String did, final TransportDataItem item) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchDataTo(did, item);
                }
            });
        }
    };

    /** Whether the watch's link is up, as a transactor last heard it. */
    public static boolean isLinkConnected() {
        return sLinkConnected;
    }

    private Notification buildForegroundNotification(boolean foreground, String contentText) {
        // The click intent starts whatever activity handles NOTIFICATION_CLICKED and clears its
        // task first. Because requestCode and flags are both 0, later builds get back the same
        // matching PendingIntent.
        Intent launcher = new Intent(NOTIFICATION_CLICKED);
        launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, 0, launcher, 0);

        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(appName)
                .setContentText(contentText)
                .setContentIntent(pi);
        // Priority is set only when DeviceCompatibility.isO() returns false. From Android O on, a
        // notification's importance comes from its channel rather than from its priority.
        if (!DeviceCompatibility.isO()) {
            builder.setPriority(Notification.PRIORITY_MIN);
        }
        return builder.build();
    }

    private void showForeground(String contentText) {
        // cancel and startForeground share id 8888, so a notification already posted under that id
        // is removed before the foreground one takes its place.
        NotificationManagerCompat.from(this).cancel(8888);
        startForeground(8888, buildForegroundNotification(true, contentText));
    }

    private void hideForeground(String contentText) {
        // Passing true also removes the notification itself.
        stopForeground(true);
    }

    /**
     * Does nothing when the device id or uuid is empty. If a transactor already exists for the id,
     * it is kept even when the uuid differs. A new transactor is started before it is stored, and
     * it gets a callback bound to this id.
     */
    private void startTransactor(String did, String uuid) {
        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(uuid)) {
            Log.w(TAG, "Start Transactor without did/uuid : " + did + ", UUID : " + uuid);
            return;
        }
        synchronized (transactors) {
            DataTransactor dataTransactor = transactors.get(did);
            Log.i(TAG, "Start Transactor : " + did + ", UUID : " + uuid + ", Already contains : " + dataTransactor);
            if (dataTransactor == null) {
                dataTransactor = new DataTransactor(this, new TransactorCallback(did), uuid);
                dataTransactor.start();
                transactors.put(did, dataTransactor);
                Log.d(TAG, "Transactors : " + transactors.toString());
            }
        }
    }

    private void stopTransactor(String did) {
        if (TextUtils.isEmpty(did)) {
            Log.w(TAG, "Stop Transactor without did : " + did);
            return;
        }
        // The id is removed from the map even when no transactor was stored, so a second call for
        // the same id is harmless.
        synchronized (transactors) {
            DataTransactor dataTransactor = transactors.get(did);
            Log.i(TAG, "Stop Transactor : " + did + ", " + dataTransactor);
            if (dataTransactor != null) {
                dataTransactor.stop();
            }
            transactors.remove(did);
            Log.d(TAG, "Transactors : " + transactors.toString());
        }
    }

    /**
     * Sends the item to every transactor under the map lock. An exception from one send is logged
     * and ends delivery to the remaining transactors.
     */
    private void dispatchData(TransportDataItem data) {
        try {
            Log.d(TAG, "SendData : " + data);
            Log.v(TAG, data.getData() + "");
            synchronized (transactors) {
                if (transactors.size() > 0) {
                    for (DataTransactor dataTransactor : transactors.values()) {
                        if (dataTransactor != null) {
                            dataTransactor.send(data);
                        }
                    }
                } else {
                    // With no transactors at all, listeners get result code 1 and a null device id
                    // at once, on the worker thread.
                    notifySendResult(null, new DataTransportResult(data, 1));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "SendDataErr", e);
        }
    }

    /**
     * Sends only to the transactor for did. An unknown or empty id yields result code 1 for the
     * callback listeners instead of a send.
     */
    private void dispatchDataTo(String did, TransportDataItem data) {
        try {
            Log.d(TAG, "SendData : " + data + ", " + did);
            Log.v(TAG, data.getData() + "");
            synchronized (transactors) {
                DataTransactor dataTransactor = transactors.get(did);
                if (dataTransactor != null) {
                    dataTransactor.send(data);
                } else {
                    notifySendResult(did, new DataTransportResult(data, 1));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "SendDataErr", e);
        }
    }

    private void stopAllTransactors() {
        synchronized (transactors) {
            Log.i(TAG, "Stop All Transactors!!");
            for (DataTransactor dataTransactor : transactors.values()) {
                Log.d(TAG, "Stop Transactor : " + dataTransactor);
                if (dataTransactor != null) {
                    dataTransactor.stop();
                }
            }
            transactors.clear();
            Log.d(TAG, "Transactors : " + transactors.toString());
        }
    }

    /**
     * Must run on the worker thread, because callbackListeners is a plain list, and all of its
     * callers do. A DeadObjectException removes that listener through the iterator. Any other
     * exception is reported to Analytics, and the listener is kept.
     */
    private void notifySendResult(String did, DataTransportResult result) {
        Iterator<ITransportCallbackListener> iterator = callbackListeners.iterator();
        while (iterator.hasNext()) {
            ITransportCallbackListener callbackListener = iterator.next();
            try {
                callbackListener.onResultBack(result);
            } catch (Exception e) {
                Log.e(TAG, "OnSendResult Err", e);
                if (e instanceof DeadObjectException) {
                    iterator.remove();
                } else {
                    Analytics.exception(new Exception("OnSendResult Err", e));
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "DataTransportService onCreate!!");
        // One worker thread serializes all posted work for the whole service.
        workerThread = new HandlerThread("DataTransportServiceThread");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "DataTransportService onDestroy");

        // The looper must be quit first, otherwise join() never returns
        workerThread.quitSafely();
        // quitSafely still lets messages that are already due run, so join returns only after
        // every queued send and callback has finished.
        try {
            workerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        workerThread = null;
        handler = null;
        stopForeground(true);
        // Transactors are stopped only after the worker has drained, so no queued send runs
        // against a stopped transactor.
        stopAllTransactors();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These defaults apply when the intent is null, as on a START_STICKY restart. The
        // notification is then hidden, and no transactor is started or stopped.
        boolean isForeground = false;
        boolean isConnected = false;
        boolean isDeviceUnbound = false;
        String contentText = "";
        String did = null;
        String uuid = null;
        if (intent != null) {
            isForeground = intent.getBooleanExtra(EXTRA_IS_FOREGROUND, false);
            isConnected = intent.getBooleanExtra(EXTRA_IS_DEVICE_CONNECTED, false);
            isDeviceUnbound = intent.getBooleanExtra(EXTRA_IS_DEVICE_UNBOUND, false);
            // This is null when the extra is absent, and it is passed on that way.
            contentText = intent.getStringExtra(EXTRA_CONTENT_TEXT);
            did = intent.getStringExtra(EXTRA_DEVICE_ID);
            uuid = intent.getStringExtra(EXTRA_UUID);
        }
        Log.d(TAG, "OnStartCommand, Foreground : " + isForeground + ", Connected : " +
                isConnected + ", IsDeviceUnbound : " + isDeviceUnbound + ", ContentTitle : " +
                contentText + ", DID : " + did + ", UUID : " + uuid);
        if (isForeground) {
            showForeground(contentText);
        } else {
            hideForeground(contentText);
        }
        // Unbound wins over connected. An intent with both IsDeviceUnbound and IsDeviceConnected
        // set to true stops the transactor for that id.
        if (isDeviceUnbound) {
            stopTransactor(did);
        } else if (isConnected) {
            startTransactor(did, uuid);
        }
        // The broadcast goes out on every start command, whatever the extras were.
        sendBroadcast(new Intent(START_STICKY_INTENT));
        return START_STICKY;
    }

    /**
     * One callback exists per transactor and carries that transactor's device id for logs and
     * results. Apart from onLinkConnected, every event is posted to the worker handler before it
     * touches shared state.
     */
    class TransactorCallback implements DataTransactor.DataTransactorCallback {
        private String deviceId;

        TransactorCallback(String did) {
            deviceId = did;
        }

        @Override
        public void onChannelAvailable(final boolean connected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "OnChannelAvailable : " + connected + ", " + deviceId);
                    Iterator<List<ITransportChannelListener>> it_l = moduleChannelListeners
                            .values().iterator();
                    while (it_l.hasNext()) {
                        List<ITransportChannelListener> listeners = it_l.next();
                        try {
                            Iterator<ITransportChannelListener> it = listeners.iterator();
                            while (it.hasNext()) {
                                ITransportChannelListener listener = it.next();
                                try {
                                    listener.onChannelChanged(connected);
                                } catch (DeadObjectException e1) {
                                    e1.printStackTrace();
                                    it.remove();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "OnChannelChangedErr", e);
                            Analytics.exception(new Exception("OnChannelChangedErr", e));
                        }
                    }
                }
            });
        }

        @Override
        public void onDataArrived(final Object data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        TransportDataItem item = (TransportDataItem) data;
                        String moduleName = item.getModuleName();
                        List<ITransportDataListener> listeners = moduleDataListeners.get
                                (moduleName);
                        Log.d(TAG, "OnDataArrived : " + item + ", DID : " + deviceId +
                                ", Listeners : " + listeners);
                        Log.v(TAG, item.getData() + "");
                        if (listeners != null && listeners.size() > 0) {
                            Iterator<ITransportDataListener> it = listeners.iterator();
                            while (it.hasNext()) {
                                ITransportDataListener listener = it.next();
                                Log.d(TAG, "OnDataArrived Listener : " + listener);
                                try {
                                    listener.onDataReceived(item);
                                } catch (DeadObjectException e1) {
                                    e1.printStackTrace();
                                    it.remove();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "OnDataArrivedErr", e);
                        Analytics.exception(new Exception("OnDataArrivedErr", e));
                    }
                }
            });
        }

        @Override
        public void onLinkConnected(final DeviceDescriptor deviceDescriptor, final boolean connected) {
            Log.i(TAG, "OnLinkConnected : " + connected + ", " + deviceDescriptor);
            sLinkConnected = connected;
            // The app's screens and parts hear the watch come and go (DeviceManager posts it).
            DeviceManager.getManager(DataTransportService.this).setConnected(deviceDescriptor.devAddress, connected);
        }

        @Override
        public void onSendFileProgress(int i) {

        }

        @Override
        public void onRecvFileProgress(int i) {

        }

        @Override
        public void onSendResult(final DataTransactor.DataTransactResult dataTransactResult) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final TransportDataItem item = dataTransactResult.getTransferedObject()
                            instanceof TransportDataItem ? (TransportDataItem)
                            dataTransactResult.getTransferedObject() : null;
                    if (item == null) {
                        Log.w(TAG, "OnSendResult : DataItem is Null!!");
                        return;
                    }
                    DataTransportResult result = new DataTransportResult(item,
                            dataTransactResult.getResultCode());
                    Log.d(TAG, "OnSendResult : " + result + ", " + deviceId);
                    notifySendResult(deviceId, result);
                }
            });
        }
    }

}
