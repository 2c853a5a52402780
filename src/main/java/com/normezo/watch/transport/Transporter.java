package com.normezo.watch.transport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.normezo.watch.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client module's way to the watch: one per module name (get). It binds DataTransportService
 * (connectTransportService), sends items under its module name and hands on what the watch sends
 * for that module, the channel state and each send result. Listeners are called on the service's
 * worker thread.
 */
public class Transporter {
    private static final String TAG = "Trans-Client";
    private static final Map<String, Transporter> transporters = new HashMap<>();

    private final Context context;
    private final String moduleName;
    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<ChannelListener> channelListeners = new CopyOnWriteArrayList<>();
    private final List<ServiceConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Map<String, DataSendResultCallback> pendingCallbacks = new ConcurrentHashMap<>();
    private volatile ITransportDataService service;
    private boolean binding;

    private final ITransportDataListener.Stub dataListener = new ITransportDataListener.Stub() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            for (DataListener listener : dataListeners) {
                listener.onDataReceived(item);
            }
        }
    };

    private final ITransportChannelListener.Stub channelListener = new ITransportChannelListener.Stub() {
        @Override
        public void onChannelChanged(boolean connected) {
            for (ChannelListener listener : channelListeners) {
                listener.onChannelChanged(connected);
            }
        }
    };

    /** The service reports every result to every client; each takes the ones it sent. */
    private final ITransportCallbackListener.Stub resultListener = new ITransportCallbackListener.Stub() {
        @Override
        public void onResultBack(DataTransportResult result) {
            DataSendResultCallback callback = pendingCallbacks.remove(result.getTransportDataItem().getId());
            if (callback != null) {
                callback.onResultBack(result);
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ITransportDataService connected = ITransportDataService.Stub.asInterface(binder);
            if (connected == null) {
                Log.w(TAG, moduleName + ": no transport service behind " + name);
                for (ServiceConnectionListener listener : connectionListeners) {
                    listener.onServiceConnectionFailed(new ConnectionResult(ConnectionResult.NO_SERVICE));
                }
                return;
            }
            try {
                connected.registerDataListener(moduleName, dataListener);
                connected.registerChannelListener(moduleName, channelListener);
                connected.registersendCallbackListener(resultListener);
            } catch (RemoteException e) {
                Log.e(TAG, moduleName + ": register failed", e);
                return;
            }
            service = connected;
            Log.d(TAG, moduleName + ": transport service connected");
            for (ServiceConnectionListener listener : connectionListeners) {
                listener.onServiceConnected(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            for (ServiceConnectionListener listener : connectionListeners) {
                listener.onServiceDisconnected(new ConnectionResult(ConnectionResult.DISCONNECTED));
            }
        }
    };

    private Transporter(Context context, String moduleName) {
        this.context = context.getApplicationContext();
        this.moduleName = moduleName;
    }

    public static Transporter get(Context context, String moduleName) {
        synchronized (transporters) {
            Transporter transporter = transporters.get(moduleName);
            if (transporter == null) {
                transporter = new Transporter(context, moduleName);
                transporters.put(moduleName, transporter);
            }
            return transporter;
        }
    }

    /** Binds DataTransportService; a bound or binding transporter stays as it is. */
    public synchronized void connectTransportService() {
        if (binding) {
            return;
        }
        binding = context.bindService(new Intent(context, DataTransportService.class), connection,
                Context.BIND_AUTO_CREATE);
        if (!binding) {
            for (ServiceConnectionListener listener : connectionListeners) {
                listener.onServiceConnectionFailed(new ConnectionResult(ConnectionResult.NO_SERVICE));
            }
        }
    }

    public synchronized void disconnectTransportService() {
        ITransportDataService bound = service;
        service = null;
        if (bound != null) {
            try {
                bound.unregistersendCallbackListener(resultListener);
                bound.unregisterDataListener(moduleName);
                bound.unregisterChannelListener(moduleName);
            } catch (RemoteException e) {
                Log.w(TAG, moduleName + ": unregister failed", e);
            }
        }
        if (binding) {
            binding = false;
            context.unbindService(connection);
        }
    }

    public boolean isTransportServiceConnected() {
        return service != null;
    }

    public void send(String action) {
        send(action, new DataBundle(), null);
    }

    public void send(String action, DataBundle data) {
        send(action, data, null);
    }

    /**
     * Without a connected service the callback hears code 1 at once, as when no watch is linked.
     */
    public void send(String action, DataBundle data, DataSendResultCallback callback) {
        TransportDataItem item = new TransportDataItem(moduleName, action, data);
        ITransportDataService bound = service;
        if (bound == null) {
            Log.w(TAG, moduleName + ": not connected, cannot send " + action);
            if (callback != null) {
                callback.onResultBack(new DataTransportResult(item, 1));
            }
            return;
        }
        if (callback != null) {
            pendingCallbacks.put(item.getId(), callback);
        }
        try {
            bound.sendData(item);
        } catch (RemoteException e) {
            Log.e(TAG, moduleName + ": send failed", e);
            if (pendingCallbacks.remove(item.getId()) != null) {
                callback.onResultBack(new DataTransportResult(item, 1));
            }
        }
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public void addChannelListener(ChannelListener listener) {
        channelListeners.add(listener);
    }

    public void removeChannelListener(ChannelListener listener) {
        channelListeners.remove(listener);
    }

    public void addServiceConnectionListener(ServiceConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public interface DataListener {
        void onDataReceived(TransportDataItem item);
    }

    public interface ChannelListener {
        void onChannelChanged(boolean connected);
    }

    public interface DataSendResultCallback {
        void onResultBack(DataTransportResult result);
    }

    public interface ServiceConnectionListener {
        void onServiceConnected(Bundle bundle);

        void onServiceConnectionFailed(ConnectionResult result);

        void onServiceDisconnected(ConnectionResult result);
    }

    /** Why the transport service could not be had or went away. */
    public static class ConnectionResult {
        public static final int NO_SERVICE = 1;
        public static final int DISCONNECTED = 2;

        private final int errorCode;

        public ConnectionResult(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        @Override
        public String toString() {
            return "ConnectionResult{" + errorCode + "}";
        }
    }
}
