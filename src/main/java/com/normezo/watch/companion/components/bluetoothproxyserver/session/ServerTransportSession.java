/*
 * Runs a single session that carries proxy traffic between a Bluetooth link and per-connection
 * socket handles. init builds the session, and the constructor at once starts a receive thread and
 * a send thread on HttpProxyServer's pool. The receive thread reads a 15-byte header and then a
 * body from HttpData.getBytesFromBTSocket, and routes each frame by type to the DNS handler, to a
 * new SocketHandle, or to an existing handle's mReceiveQueue. Frames given to addData2SendQue wait
 * in a bounded queue until the send thread writes them through TransferWrapper. releaseSession
 * stops both threads, finishes the DNS handler and every handle, and clears the shared instance.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver.session;

import com.normezo.watch.companion.components.bluetoothproxyserver.HttpProxyServer;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.HttpData;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.HttpDataFactory;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.ProxyLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 代理服务器的会话
 */
public class ServerTransportSession {
    private static final String TAG = "ServerTransportSession";
    /**
     * Set only by init and cleared by releaseSession, so getInstance returns null before the first
     * init and after a release.
     */
    private static ServerTransportSession instance;

    private static void D(String info) {
        ProxyLog.D(TAG, info);
    }

    private static void V(String info) {
        ProxyLog.V(TAG, info);
    }

    private static void I(String info) {
        ProxyLog.I(TAG, info);
    }

    private static void W(String info) {
        ProxyLog.W(TAG, info);
    }

    private static void E(String info) {
        ProxyLog.E(TAG, info);
    }


    /**
     * Keyed by the id read from each frame header; addHandler, getHandler and removeHandler touch
     * it only while holding lock.
     */
    private Map<Long, ISocketHandle> handles = new HashMap<Long, ISocketHandle>();
    /**
     * Capacity is 500: put blocks producers while the queue is full, whereas the offer in
     * SendThread.shutdown returns false instead of waiting.
     */
    private BlockingQueue<HttpData> sendQueue = new LinkedBlockingQueue<HttpData>(500);


    /**
     * A zero-length array used only as the monitor guarding handles.
     */
    private byte[] lock = new byte[0];

    private ReceiveThread receiveThread;
    private SendThread sendThread;

    private DNSHandler dnsHandler;

    private byte[] emptyBuffer = new byte[0];

    /**
     * Submitting both threads to the pool here means that constructing a session starts reading
     * from and writing to Bluetooth straight away.
     */
    private ServerTransportSession(DNSHandler dnsHandler) {
        this.dnsHandler = dnsHandler;
        if (this.receiveThread != null) {
            this.receiveThread.shutdown();
        }
        if (this.sendThread != null) {
            this.sendThread.shutdown();
        }
        this.receiveThread = new ReceiveThread();
        this.sendThread = new SendThread();
        HttpProxyServer.getThreadPool().execute(receiveThread);
        HttpProxyServer.getThreadPool().execute(sendThread);
    }

    /**
     * Each pass finishes whichever handle the key set yields first; the loop ends only when the
     * map is empty, so each finish call must lead to that handle's entry leaving handles.
     */
    private void clearHandles() {
        while (this.handles.size() > 0) {
            Set<Long> keySet = this.handles.keySet();
            this.handles.get(keySet.iterator().next()).finish();
        }
        this.handles.clear();
    }

    public static ServerTransportSession getInstance() {
        return instance;
    }

    /**
     * The old session is released first, which stops its threads and sets instance to null, before
     * the replacement is built and stored.
     */
    public static void init(DNSHandler dnsHandler) {
        if (instance != null) {
            getInstance().releaseSession();
            D("重新创建 ServerTransportSession");
        }
        instance = new ServerTransportSession(dnsHandler);
    }

    /**
     * Blocks while 500 frames are waiting; if the wait is interrupted, the frame is not queued and
     * only a stack trace is printed.
     */
    public void addData2SendQue(HttpData data) {
        try {
            this.sendQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void addHandler(long id, SocketHandle handle) {
        synchronized (lock) {
            this.handles.put(id, handle);
        }
    }

    /**
     * Drops the reference without calling finish, so releaseSession finishes the handler before it
     * reaches this call.
     */
    public void clearDNSHandler() {
        this.dnsHandler = null;
    }

    /**
     * Blocks until a frame is available, or throws if the calling thread is interrupted.
     */
    public HttpData getDataFromSendQue() throws InterruptedException {
        return sendQueue.take();
    }

    /**
     * The cast holds because addHandler accepts only SocketHandle values.
     */
    public SocketHandle getHandler(long id) {
        synchronized (lock) {
            return (SocketHandle) this.handles.get(id);
        }
    }

    /**
     * The threads are stopped first so no new frames are routed, and only then are the DNS handler
     * and the handles finished; instance is cleared even if this object is not the current one.
     */
    public void releaseSession() {
        D("releaseSession " + this);
        if (this.receiveThread != null) {
            receiveThread.shutdown();
        }
        if (this.sendThread != null) {
            this.sendThread.shutdown();
        }
        if (this.dnsHandler != null) {
            this.dnsHandler.finish();
            this.dnsHandler = null;
        }
        clearDNSHandler();
        clearHandles();
        instance = null;
    }

    public void removeHandler(long id) {
        synchronized (lock) {
            this.handles.remove(id);
        }
    }

    /**
     * stopped is volatile so a run loop sees a shutdown issued from another thread, and interrupt
     * wakes a thread blocked in I/O or a queue.
     */
    abstract class StoppableThread extends Thread {
        protected volatile boolean stopped = false;

        public void shutdown() {
            this.stopped = true;
            interrupt();
        }
    }

    /**
     * 从蓝牙读取手表端发来的数据，按类型分发给对应的Socket Handle或DNS处理。
     */
    class ReceiveThread extends StoppableThread {
        ReceiveThread() {
        }

        public void run() {
            I(">>>>>> 蓝牙数据接收线程启动 >>>>>>");
            while (!this.stopped) {
                try {
                    // A null or short header ends the thread for good; nothing restarts it short
                    // of a new init.
                    byte[] headBuffer = HttpData.getBytesFromBTSocket(15);
                    if (headBuffer == null) {
                        shutdown();
                        E("UpLinkThread head is null  ");
                        I("<<<<<< 蓝牙数据接收线程退出 <<<<<<");
                        return;
                    } else if (headBuffer.length != 15) {
                        shutdown();
                        E("UpLinkThread head length  != HttpData.HTTP_DATA_HEAD_LEN");
                        I("<<<<<< 蓝牙数据接收线程退出 <<<<<<");
                        return;
                    } else {
                        // The type, id, group and body length are all taken from the 15-byte
                        // header by HttpData's accessors.
                        short type = HttpData.getType(headBuffer);
                        long id = HttpData.getId(headBuffer);
                        byte group = HttpData.getGroup(headBuffer);
                        int length = HttpData.getlength(headBuffer);
                        V(" 收到手表端发来的请求 >>>>>>>>>> type = " + type + "   id = " + id + "   group = " + group + "   length = " + length);
                        // With length 0 no body is read, the frame is dropped, and the loop goes
                        // on to the next 15-byte header.
                        if (length == 0) {
                            W("收到了长度为0的数据！");
                        } else {
                            byte[] body = HttpData.getBytesFromBTSocket(length);
                            // A failed body read ends the loop by setting stopped directly,
                            // without calling shutdown or interrupt.
                            if (body == null) {
                                this.stopped = true;
                                I("<<<<<< 蓝牙数据接收线程退出 body null <<<<<<");
                                return;
                            }
                            switch (type) {
                                case 1543:
                                    // For an unknown id, a group 4 frame is ignored, and any other
                                    // frame becomes the first body of a new handle.
                                    if (getHandler(id) == null) {
                                        if (group == 4) {
                                            W("Socket " + id + " 已经关闭连接，不需要再关闭了！");
                                        } else {
                                            D("收到新的 https 请求数据. 创建Socket Handle id：" + id);
                                            addHandler(id, new SocketHandle(body, id, type));
                                        }
                                    } else {
                                        D("已存在的Socket Id：" + id);
                                        // Looked up again because the handle can be removed
                                        // between the two separate lock acquisitions; if it is
                                        // gone, the frame is dropped.
                                        SocketHandle handle = getHandler(id);
                                        if (handle != null) {
                                            // The body length is narrowed to short here, so a
                                            // length above 32767 wraps when it is stored in the
                                            // HttpData.
                                            HttpData data = HttpDataFactory.getHttpData(type, id, group, (short) length, body);
                                            try {
                                                handle.mReceiveQueue.put(data);
                                                break;
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    break;
                                case 1540:
                                    D("发送DNS请求...");
                                    // DNS frames are dropped once clearDNSHandler or
                                    // releaseSession has set the handler to null.
                                    if (dnsHandler != null) {
                                        dnsHandler.addDnsRequest(HttpDataFactory.getHttpData(type, id, group, (short) length, body));
                                        break;
                                    } else {
                                        D("没有DNS处理Handler...");
                                        break;
                                    }
                                case 1537:
                                    // Always creates a handle, and HashMap.put replaces any
                                    // existing handle that has the same id.
                                    addHandler(id, new SocketHandle(body, id, 1537));
                                    break;
                                default:
                                    D("没有特别处理得类型:" + type);
                                    SocketHandle handle2 = getHandler(id);
                                    if (handle2 != null) {
                                        // Only the id, group and body are wrapped; the frame's own
                                        // type is not passed on to the handle.
                                        HttpData data2 = HttpDataFactory.getHttpBodyData(id, group, body);
                                        try {
                                            handle2.mReceiveQueue.put(data2);
                                            break;
                                        } catch (InterruptedException e2) {
                                            e2.printStackTrace();
                                            break;
                                        }
                                    } else {
                                        D("UpLinkThread can not find handle id = " + id);
                                        break;
                                    }
                            }
                        }
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                    I("<<<<<< 蓝牙数据接收线程退出 <<<<<<");
                    return;
                }
            }
            I("<<<<<< 蓝牙数据接收线程退出 <<<<<<");
        }
    }


    class SendThread extends StoppableThread {
        SendThread() {
        }

        /**
         * 放入结束标记，使阻塞在发送队列上的线程退出。
         */
        public void shutdown() {
            this.stopped = true;
            HttpData data = HttpDataFactory.getHttpData((short) 1536, -1L, (byte) 0, (short) HttpDataFactory.HTTP_DATA_EOT.length, HttpDataFactory.HTTP_DATA_EOT);
            if (!sendQueue.offer(data)) {
                W("发送队列已满，未放入结束标记");
            }
            interrupt();
        }

        public void run() {
            I(">>>>>> 发送数据到蓝牙线程启动 >>>>>>");
            while (!this.stopped) {
                try {
                    D("获取数据发送到客户端...");
                    HttpData data = getDataFromSendQue();
                    if (data == null) {
                        W("取到空数据 getDataFromSendQue!");
                    } else if (data.getType() == 1536) {
                        I("<<<<<< 发送数据到蓝牙线程退出 <<<<<<");
                        return;
                    } else {
                        V("取到数据发送到客户端 :" + data.getType() + "    id = " + data.getId() + "    " + data.getGroup() + "    " + data.getLength());
                        if (TransferWrapper.getInstance() == null) {
                            D("没有初始化 TransferWrapper！！");
                            // The current frame is discarded and the loop exits after this pass,
                            // because shutdown sets stopped.
                            shutdown();
                        } else {
                            try {
                                // A write failure ends the thread, so no later frames in the queue
                                // are sent.
                                TransferWrapper.getInstance().sendData(data.getBytes());
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                I("<<<<<< 发送数据到蓝牙线程退出 <<<<<< " + ex.toString());
                                return;
                            }
                        }
                    }
                } catch (InterruptedException ex1) {
                    ex1.printStackTrace();
                    I("<<<<<< 发送数据到蓝牙线程退出 <<<<<< " + ex1.toString());
                    return;
                }
            }
            I("<<<<<< 发送数据到蓝牙线程退出 <<<<<<");
        }
    }
}
