/*
 * Runs a Bluetooth RFCOMM listener under the PROXY service UUID, accepts one client and hands the
 * socket to TransferWrapper and a ServerTransportSession with a DNSHandler. An RxBus subscription
 * drives the lifecycle: a connected event calls init, which checks the phone link, gets the
 * default adapter, opens the listen socket with retries and then submits an accept task to the
 * shared pool. Disconnect and unbind events release the wrapper and the session. The listen socket
 * is shared between the event thread and the pool task and is closed after a single accept, so
 * every new client needs another init, which a transfer error also triggers.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;

import com.normezo.watch.companion.components.bluetoothproxyserver.session.BluetoothServerTransfer;
import com.normezo.watch.companion.components.bluetoothproxyserver.session.DNSHandler;
import com.normezo.watch.companion.components.bluetoothproxyserver.session.ServerTransportSession;
import com.normezo.watch.companion.components.bluetoothproxyserver.session.TransferWrapper;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.ProxyLog;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.Utils;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.util.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class HttpProxyServer {
    private Context context;
    private Disposable eventSubscription;
    private BluetoothAdapter adapter;
    /**
     * Service record UUID for the listen socket; a client must connect with the same UUID to reach
     * accept.
     */
    public static final ParcelUuid PROXY = ParcelUuid.
            fromString("00008888-0000-1000-8000-00805F9B34FB");
    /**
     * Created lazily by getThreadPool; volatile so the double-checked locking there publishes a
     * fully built pool to other threads.
     */
    private static volatile ExecutorService threadPool;
    /**
     * Read by the retry loop in initServerSocket; when true, retrying stops and any socket just
     * opened is closed.
     */
    private volatile boolean stopped = false;
    /**
     * Written by initServerSocket, read by the accept task and nulled by closeListenSocket, so it
     * can be touched from the event thread and pool threads at once.
     */
    private BluetoothServerSocket serverSocket = null;

    /**
     * The subscription stays live until release() disposes it; every event is logged, and only
     * three event types act.
     */
    public HttpProxyServer(Context context) {
        this.context = context;
        eventSubscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                ProxyLog.D("HttpProxyServer", "Event : " + o);
                if (o instanceof ConnectedEvent) {
                    ProxyLog.D("HttpProxyServer", "手表连接，重新初始化蓝牙连接");
                    // init runs on the thread that emitted the event and may sleep there for up to
                    // about 3 seconds of retries.
                    init();
                } else if (o instanceof DisconnectedEvent) {
                    ProxyLog.D("HttpProxyServer", "手表断开连接，释放Session");
                    // Each singleton is released only when getInstance returns non-null; unbind
                    // below is handled exactly like disconnect.
                    if (TransferWrapper.getInstance() != null) {
                        TransferWrapper.getInstance().release();
                    }

                    if (ServerTransportSession.getInstance() != null) {
                        ServerTransportSession.getInstance().releaseSession();
                    }
                } else if (o instanceof DeviceUnboundEvent) {
                    ProxyLog.D("HttpProxyServer", "手表解绑，释放Session");
                    if (TransferWrapper.getInstance() != null) {
                        TransferWrapper.getInstance().release();
                    }

                    if (ServerTransportSession.getInstance() != null) {
                        ServerTransportSession.getInstance().releaseSession();
                    }
                }
            }
        });
    }


    private void initServerSocket() {
        ProxyLog.D("HttpProxyServer", "Server蓝牙Socket初始化开始...");
        // Any socket left from an earlier init is closed first, which also makes a still-blocked
        // accept from that earlier task fail.
        closeListenSocket();
        boolean success = false;
        // At most 10 attempts with a 300 ms sleep after each failure, so up to 10 × 300 = 3000 ms
        // of waiting before giving up.
        for (int attempt = 0; attempt < 10 && !stopped; attempt++) {
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord("HTTP PROXY", PROXY.getUuid());
                success = true;
            } catch (Exception e) {
                ProxyLog.E("HttpProxyServer", "Error create RfcommListenSocket " + e.toString());
                success = false;
            }
            if (success) {
                break;  // job done
            } else if (adapter == null) {
                break;
            } else {
                int state = adapter.getState();
                // Retrying is only worthwhile while Bluetooth is on or turning on; any other state
                // ends the loop at once.
                if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_TURNING_ON) {
                    ProxyLog.W("HttpProxyServer", "initRfcommSocket failed as BT is (being) turned off");
                    break;
                }
            }

            try {
                ProxyLog.V("HttpProxyServer", "wait 300 ms");
                Thread.sleep(300);
            } catch (InterruptedException e) {
                ProxyLog.E("HttpProxyServer", "socketAcceptThread thread was interrupted (3)");
                success = false;
                break;
            }
        }
        // A stop requested during the retries wins over a socket that was just opened.
        if (stopped) {
            closeListenSocket();
            success = false;
        }
        if (success) {
            ProxyLog.V("HttpProxyServer", "成功创建蓝牙监听 socket ");
        } else {
            ProxyLog.E("HttpProxyServer", "Error to create listening socket after 10 try");
        }
        ProxyLog.D("HttpProxyServer", "蓝牙ServerSocket初始化结束.");
    }

    final private void closeListenSocket() {
        // Locks the same monitor as start, so closing cannot interleave with submitting an accept
        // task; the field is nulled only when close succeeds.
        synchronized (this) {
            ProxyLog.D("HttpProxyServer", "Close listen Socket : ");
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                    serverSocket = null;
                } catch (IOException e) {
                    ProxyLog.E("HttpProxyServer", "Close listen Socket error: " + e);
                }
            }
        }
    }

    /**
     * One fixed pool of 30 threads is shared by every instance; the second null check inside the
     * lock stops two threads from both creating it.
     */
    public static ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (HttpProxyServer.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(30);
                }
            }
        }
        return threadPool;
    }

    public void init() {
        ProxyLog.D("HttpProxyServer", "系统初始化开始...");
        // Without a phone connection nothing is opened or started.
        if (!Utils.isConnectWithPhone(context)) {
            ProxyLog.D("HttpProxyServer", "没有与手表连接，放弃初始化蓝牙");
            return;
        }

        try {
            // The count is only logged; any exception from reading it is caught so initialisation
            // continues.
            ProxyLog.I("HttpProxyServer", "当前线程池中活动线程数为：" +
                    ((ThreadPoolExecutor) threadPool).getActiveCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = BluetoothAdapter.getDefaultAdapter();
        initServerSocket();

        ProxyLog.D("HttpProxyServer", "系统初始化完成.");

        // start runs even if socket creation failed; serverSocket is then null and the accept task
        // ends through its Exception handler.
        start();
    }

    public void release() {
        // Only the event subscription is disposed; the listen socket and the shared pool are left
        // as they are.
        eventSubscription.dispose();
    }

    public void start() {
        synchronized (this) {
            // The lock guards only the submission; the task itself runs later on a pool thread.
            getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    ProxyLog.I("HttpProxyServer", ">>>>>> 启动 蓝牙连接 监听线程 >>>>>>");

                    try {
                        ProxyLog.D("HttpProxyServer", "等待客户端蓝牙socket连接 ........");
                        // Blocks until a client connects; closing the socket from another thread
                        // makes this throw, and the task logs it and ends.
                        BluetoothSocket socket = serverSocket.accept();

                        ProxyLog.D("HttpProxyServer", "有客户端蓝牙socket连接 开始 " +
                                "ServerTransportSession:" + socket);

                        // On a send or receive error the handler calls init, which reopens the
                        // listen socket and waits for a new client.
                        TransferWrapper.initialize(new BluetoothServerTransfer(
                                socket, new BluetoothServerTransfer.SocketErrorHandler() {
                            @Override
                            public void onSocketError() {
                                ProxyLog.D("HttpProxyServer", "收发数据出错，重新初始化蓝牙端口");
                                init();
                            }
                        }));

                        // The session is set up after the wrapper holding the connected socket.
                        ServerTransportSession.init(new DNSHandler(context));

                        /*
                          serverSocket只监听一次，accept后就要closeListenSocket
                         */
                        closeListenSocket();
                    } catch (IOException e) {
                        ProxyLog.E("HttpProxyServer", "IOException:" + e.toString());
                    } catch (Exception e) {
                        ProxyLog.E("HttpProxyServer", "Exception:" + e.toString());
                    }

                    ProxyLog.I("HttpProxyServer", "<<<<<< 蓝牙监听线程退出 <<<<<<");
                }
            });
        }
    }

    public static void main(String[] args) {

    }
}
