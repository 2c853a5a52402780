package com.normezo.watch.companion.wififtp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.normezo.watch.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's side of the Wi-Fi FTP link to the watch: joins the access point that the watch opens
 * (connectAP), logs in to the watch's FTP server at that network's gateway (connectFTP) and uploads
 * the files it is given (uploadFile) one at a time as transfer tasks, on its own thread. A task
 * waits until FTP is connected; a finished one leaves the list, a failed one stays until it is
 * retried or removed. FTPCallbacks are called on the main thread.
 */
public class PhoneWifiFtpUtil {
    private static final String TAG = "PhoneWifiFtpUtil";
    private static final String[] SUPPORTED_SUFFIXES = {".mp3", ".gpx"};
    private static final int TIMEOUT_MS = 10000;
    private static int ftpPort = 2121;
    private static PhoneWifiFtpUtil instance;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<FTPCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ArrayList<TransferTask> tasks = new ArrayList<>();
    private final FTPClient client = new FTPClient();
    private volatile boolean ftpConnected;
    private volatile APConnectCallback apConnectCallback;
    private volatile String apSsid;
    private boolean apConnected;
    private int nextTaskId = 1;

    /** Wi-Fi state changes: whether the phone is on the watch's access point now. */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkAP();
        }
    };

    private PhoneWifiFtpUtil(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        client.setConnectTimeout(TIMEOUT_MS);
        client.setDefaultTimeout(TIMEOUT_MS);
        this.context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PhoneWifiFtpUtil(context);
        }
    }

    /** Null until init, and again after release. */
    public static PhoneWifiFtpUtil get() {
        return instance;
    }

    /** Closes the FTP connection and drops the tasks and callbacks. */
    public static synchronized void release() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    /** The port of the watch's FTP server. */
    public static void setFtpPort(int port) {
        ftpPort = port;
    }

    public static boolean isSupportFileType(String name) {
        for (String suffix : SUPPORTED_SUFFIXES) {
            if (name != null && name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the tasks of files the file manager does not handle; null is left alone. */
    public static void cleanUnSupportFileType(ArrayList<TransferTask> taskList) {
        if (taskList != null) {
            Iterator<TransferTask> iterator = taskList.iterator();
            while (iterator.hasNext()) {
                if (!isSupportFileType(iterator.next().getLocalName())) {
                    iterator.remove();
                }
            }
        }
    }

    private void shutdown() {
        context.unregisterReceiver(wifiReceiver);
        callbacks.clear();
        apConnectCallback = null;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ftpConnected = false;
                closeClient();
            }
        });
        worker.shutdown();
    }

    public void registerFTPCallback(FTPCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterFTPCallback(FTPCallback callback) {
        callbacks.remove(callback);
    }

    public void setAPConnectCallback(APConnectCallback callback) {
        apConnectCallback = callback;
    }

    /**
     * Joins the network ssid with its password (keyMgmt is the WifiConfiguration.KeyMgmt bit). The
     * APConnectCallback hears onConnected once the phone is on it, also when it already was, and
     * onDisconnected when it leaves it.
     */
    public void connectAP(String ssid, int keyMgmt, String pswd) {
        apSsid = "\"" + ssid + "\"";
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = apSsid;
        config.preSharedKey = "\"" + pswd + "\"";
        config.allowedKeyManagement.set(keyMgmt);
        int networkId = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                apConnected = false;
                checkAP();
            }
        });
    }

    /** On the main thread. */
    private void checkAP() {
        WifiInfo info = wifiManager.getConnectionInfo();
        boolean joined = apSsid != null && info != null && apSsid.equals(info.getSSID());
        if (joined != apConnected) {
            apConnected = joined;
            Log.d(TAG, "access point " + apSsid + (joined ? " joined" : " left"));
            APConnectCallback callback = apConnectCallback;
            if (callback != null) {
                if (joined) {
                    callback.onConnected();
                } else {
                    callback.onDisconnected();
                }
            }
        }
    }

    /** Logs in to the FTP server at the gateway of the network the phone is on, then runs the queued tasks. */
    public void connectFTP() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (ftpConnected) {
                    return;
                }
                DhcpInfo dhcp = wifiManager.getDhcpInfo();
                int gateway = dhcp == null ? 0 : dhcp.gateway;
                // the address's bytes, lowest first
                String host = (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "."
                        + (gateway >>> 24);
                try {
                    client.connect(host, ftpPort);
                    if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login("anonymous", "")) {
                        throw new IOException("refused: " + client.getReplyString());
                    }
                    client.enterLocalPassiveMode();
                    client.setFileType(FTP.BINARY_FILE_TYPE);
                    ftpConnected = true;
                } catch (IOException e) {
                    Log.e(TAG, "cannot connect to " + host + ":" + ftpPort, e);
                    closeClient();
                }
                if (ftpConnected) {
                    dispatch(new Event() {
                        public void send(FTPCallback callback) {
                            callback.onConnected();
                        }
                    });
                    runQueuedTasks();
                } else {
                    connectionLost();
                }
            }
        });
    }

    public void disconnectFTP() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (ftpConnected) {
                    closeClient();
                    connectionLost();
                }
            }
        });
    }

    /**
     * Uploads file to remotePath on the watch once FTP is connected. A file that already has a task
     * for that path uses it again (a failed one is tried again); otherwise a new task is added.
     */
    public void uploadFile(File file, String remotePath) {
        TransferTask task = null;
        boolean added = false;
        boolean retried = false;
        synchronized (tasks) {
            for (TransferTask t : tasks) {
                if (t.localPath.equals(file.getPath()) && t.remotePath.equals(remotePath)) {
                    task = t;
                }
            }
            if (task == null) {
                task = new TransferTask(nextTaskId++, file, remotePath);
                tasks.add(task);
                added = true;
            } else if (task.state == TransferTask.STATE_FAILED) {
                task.state = TransferTask.STATE_WAITING;
                task.progress = 0;
                retried = true;
            }
            task.queued = task.state == TransferTask.STATE_WAITING;
        }
        final TransferTask changed = task;
        if (added) {
            dispatch(new Event() {
                public void send(FTPCallback callback) {
                    callback.onTaskAdd(changed);
                }
            });
        } else if (retried) {
            dispatchStateChanged(changed);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runQueuedTasks();
            }
        });
    }

    /**
     * Puts failed tasks back to waiting and asks for their files to be uploaded again
     * (onNeedRetryTask); they run when uploadFile is called for them.
     */
    public void retryTransferTask(final TransferTask... retryTasks) {
        for (final TransferTask task : retryTasks) {
            synchronized (tasks) {
                if (!tasks.contains(task) || task.state != TransferTask.STATE_FAILED) {
                    continue;
                }
                task.state = TransferTask.STATE_WAITING;
                task.progress = 0;
                task.queued = false;
            }
            dispatchStateChanged(task);
        }
        dispatch(new Event() {
            public void send(FTPCallback callback) {
                callback.onNeedRetryTask(retryTasks);
            }
        });
    }

    /** Takes the task off the list; one being uploaded is deleted on the watch once its upload ends. */
    public void removeTransferTask(int taskId) {
        TransferTask removed = null;
        synchronized (tasks) {
            for (TransferTask task : tasks) {
                if (task.id == taskId) {
                    removed = task;
                }
            }
            if (removed == null) {
                return;
            }
            tasks.remove(removed);
            removed.state = TransferTask.STATE_REMOVED;
        }
        final TransferTask task = removed;
        dispatch(new Event() {
            public void send(FTPCallback callback) {
                callback.onTaskRemove(task);
            }
        });
    }

    /** A copy of the tasks in the list, oldest first. */
    public ArrayList<TransferTask> getTransferTaskList() {
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }

    public int getTaskCount() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    /** On the worker: uploads the queued waiting tasks in order while FTP is connected. */
    private void runQueuedTasks() {
        while (ftpConnected) {
            TransferTask next = null;
            synchronized (tasks) {
                for (TransferTask task : tasks) {
                    if (task.state == TransferTask.STATE_WAITING && task.queued) {
                        next = task;
                        task.state = TransferTask.STATE_TRANSFERRING;
                        break;
                    }
                }
            }
            if (next == null) {
                return;
            }
            upload(next);
        }
    }

    private void upload(final TransferTask task) {
        dispatchStateChanged(task);
        boolean stored = false;
        boolean lost = false;
        try (InputStream in = new FileInputStream(task.localPath)) {
            client.setCopyStreamListener(new CopyStreamListener() {
                @Override
                public void bytesTransferred(CopyStreamEvent event) {
                }

                @Override
                public void bytesTransferred(final long totalBytesTransferred, int bytesTransferred, long streamSize) {
                    int progress = (int) (totalBytesTransferred * 100 / Math.max(task.size, 1));
                    if (progress != task.progress) {
                        task.progress = progress;
                        dispatch(new Event() {
                            public void send(FTPCallback callback) {
                                callback.onFileUploadProgress(task, (int) totalBytesTransferred);
                            }
                        });
                    }
                }
            });
            stored = client.storeFile(task.remotePath, in);
            if (!stored) {
                Log.w(TAG, "upload " + task + " refused: " + client.getReplyString());
            }
        } catch (IOException e) {
            Log.e(TAG, "upload " + task + " failed", e);
            lost = !(e instanceof FileNotFoundException);
        }
        boolean removed;
        synchronized (tasks) {
            removed = task.state == TransferTask.STATE_REMOVED;
            if (!removed) {
                task.state = stored ? TransferTask.STATE_SUCCEED : TransferTask.STATE_FAILED;
                if (stored) {
                    tasks.remove(task);
                }
            }
        }
        if (removed) {
            final boolean deleted = deleteRemote(task.remotePath);
            dispatch(new Event() {
                public void send(FTPCallback callback) {
                    callback.onFileDelete(task, deleted);
                }
            });
        } else {
            final boolean succeed = stored;
            dispatch(new Event() {
                public void send(FTPCallback callback) {
                    callback.onFileUpload(task, succeed);
                }
            });
            dispatchStateChanged(task);
        }
        if (lost) {
            closeClient();
            connectionLost();
        }
    }

    private boolean deleteRemote(String remotePath) {
        try {
            return client.deleteFile(remotePath);
        } catch (IOException e) {
            return false;
        }
    }

    /** On the worker: FTP is gone, so the tasks waiting for it fail. */
    private void connectionLost() {
        ftpConnected = false;
        List<TransferTask> failed = new ArrayList<>();
        synchronized (tasks) {
            for (TransferTask task : tasks) {
                if (task.state == TransferTask.STATE_WAITING) {
                    task.state = TransferTask.STATE_FAILED;
                    failed.add(task);
                }
            }
        }
        for (TransferTask task : failed) {
            dispatchStateChanged(task);
        }
        dispatch(new Event() {
            public void send(FTPCallback callback) {
                callback.onDisconnected();
            }
        });
    }

    private void closeClient() {
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (IOException e) {
            Log.w(TAG, "close: " + e);
        }
    }

    private void dispatchStateChanged(final TransferTask task) {
        dispatch(new Event() {
            public void send(FTPCallback callback) {
                callback.onTaskStateChanged(task);
            }
        });
    }

    private void dispatch(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FTPCallback callback : callbacks) {
                    event.send(callback);
                }
            }
        });
    }

    private interface Event {
        void send(FTPCallback callback);
    }

    /** Whether the phone is on the watch's access point. */
    public interface APConnectCallback {
        void onConnected();

        void onDisconnected();
    }

    /** The FTP connection and the transfer tasks. */
    public interface FTPCallback {
        void onFileUpload(TransferTask task, boolean success);

        /** transferedSize: the bytes of the file sent so far. */
        void onFileUploadProgress(TransferTask task, int transferedSize);

        void onFileDelete(TransferTask task, boolean success);

        void onFileDownload(TransferTask task, boolean success);

        void onConnected();

        void onDisconnected();

        void onTaskAdd(TransferTask task);

        void onTaskRemove(TransferTask task);

        void onNeedRetryTask(TransferTask... tasks);

        void onTaskStateChanged(TransferTask task);
    }

    /** One file to upload: its state, and its progress in percent. */
    public static class TransferTask {
        public static final int STATE_WAITING = 0;
        public static final int STATE_TRANSFERRING = 1;
        public static final int STATE_SUCCEED = 2;
        public static final int STATE_FAILED = 3;
        public static final int STATE_REMOVED = 4;

        private final int id;
        private final String localPath;
        private final String remotePath;
        private final long size;
        private volatile int state = STATE_WAITING;
        private volatile int progress;
        private boolean queued;

        TransferTask(int id, File file, String remotePath) {
            this.id = id;
            this.localPath = file.getPath();
            this.remotePath = remotePath;
            this.size = file.length();
        }

        public int getID() {
            return id;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getLocalName() {
            return new File(localPath).getName();
        }

        public int getState() {
            return state;
        }

        public int getProgress() {
            return progress;
        }

        @Override
        public String toString() {
            return "TransferTask{" + id + " " + localPath + " -> " + remotePath + ", state " + state + ", " + progress + "%}";
        }
    }
}
