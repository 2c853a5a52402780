package com.normezo.watch.companion.components.bluetoothproxyserver.session;

import com.normezo.watch.companion.components.bluetoothproxyserver.Config;
import com.normezo.watch.companion.components.bluetoothproxyserver.HttpProxyServer;
import com.normezo.watch.companion.components.bluetoothproxyserver.constants.RequestMethod;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.HttpData;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.HttpDataFactory;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.ProxyLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One socket of the watch, carried to the server its first frame names: an HTTP request goes to
 * the server of its Host header (or absolute URI) as it is; a CONNECT is answered with "200
 * Connection Established" and then tunnelled. What the watch sends after (mReceiveQueue) goes to
 * the server, what the server answers goes back as frames of the socket's id; either side's close
 * closes the socket (group 4).
 */
public class SocketHandle implements ISocketHandle {
    private static final String TAG = "SocketHandle";
    private static final byte[] ESTABLISHED = "HTTP/1.1 200 Connection Established\r\n\r\n"
            .getBytes(StandardCharsets.ISO_8859_1);

    /** The watch's further frames for this socket. */
    public final BlockingQueue<HttpData> mReceiveQueue = new LinkedBlockingQueue<HttpData>(Config.BLOCKING_QUEUE_SIZE);
    private final long id;
    private final Socket socket = new Socket();
    private boolean finished;

    public SocketHandle(final byte[] request, long id, int type) {
        this.id = id;
        HttpProxyServer.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                open(request);
            }
        });
    }

    private void open(byte[] request) {
        try {
            String head = head(request);
            RequestMethod method = method(head);
            InetSocketAddress server = server(head, method);
            socket.connect(new InetSocketAddress(server.getHostString(), server.getPort()), 10000);
            if (method == RequestMethod.CONNECT) {
                send((byte) 0, ESTABLISHED);
            } else {
                socket.getOutputStream().write(request);
            }
        } catch (Exception e) {
            ProxyLog.W(TAG, id + " not opened: " + e);
            send(HttpDataFactory.GROUP_CLOSE, new byte[0]);
            finish();
            return;
        }
        HttpProxyServer.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
        download();
    }

    private void upload() {
        try {
            OutputStream out = socket.getOutputStream();
            while (true) {
                HttpData data = mReceiveQueue.take();
                if (data.getGroup() == HttpDataFactory.GROUP_CLOSE) {
                    break;
                }
                out.write(data.getBody());
            }
        } catch (Exception e) {
            ProxyLog.W(TAG, id + " upload: " + e);
        }
        finish();
    }

    private void download() {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int read;
            while ((read = in.read(buffer)) != -1) {
                send((byte) 0, Arrays.copyOf(buffer, read));
            }
        } catch (Exception e) {
            ProxyLog.W(TAG, id + " download: " + e);
        }
        synchronized (this) {
            if (finished) {
                return;
            }
        }
        send(HttpDataFactory.GROUP_CLOSE, new byte[0]);
        finish();
    }

    private void send(byte group, byte[] body) {
        ServerTransportSession session = ServerTransportSession.getInstance();
        if (session != null) {
            session.addData2SendQue(HttpDataFactory.getHttpBodyData(id, group, body));
        }
    }

    @Override
    public void finish() {
        ServerTransportSession session = ServerTransportSession.getInstance();
        if (session != null && session.getHandler(id) == this) {
            session.removeHandler(id);
        }
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        try {
            socket.close();
        } catch (Exception e) {
            ProxyLog.W(TAG, id + " close: " + e);
        }
        mReceiveQueue.offer(HttpDataFactory.getHttpBodyData(id, HttpDataFactory.GROUP_CLOSE, new byte[0]));
    }

    /** The request's head: up to the empty line. */
    static String head(byte[] request) {
        String text = new String(request, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        return end < 0 ? text : text.substring(0, end);
    }

    /** The method of the request line; IllegalArgumentException for one HTTP has not. */
    static RequestMethod method(String head) {
        return RequestMethod.valueOf(head.substring(0, Math.max(head.indexOf(' '), 0)));
    }

    /**
     * The server (unresolved): a CONNECT's target, else the Host header's, else the absolute URI's;
     * without a port 443 for CONNECT, 80 else.
     */
    static InetSocketAddress server(String head, RequestMethod method) {
        String[] lines = head.split("\r\n");
        String authority = lines[0].split(" ")[1];
        if (method != RequestMethod.CONNECT) {
            String uri = authority;
            authority = null;
            for (String line : lines) {
                if (line.regionMatches(true, 0, "Host:", 0, 5)) {
                    authority = line.substring(5).trim();
                }
            }
            if (authority == null) {
                int start = uri.indexOf("://");
                if (start < 0) {
                    throw new IllegalArgumentException("no server in " + lines[0]);
                }
                int slash = uri.indexOf('/', start + 3);
                authority = uri.substring(start + 3, slash < 0 ? uri.length() : slash);
            }
        }
        int colon = authority.lastIndexOf(':');
        if (colon < 0) {
            return InetSocketAddress.createUnresolved(authority, method == RequestMethod.CONNECT ? 443 : 80);
        }
        return InetSocketAddress.createUnresolved(authority.substring(0, colon),
                Integer.parseInt(authority.substring(colon + 1)));
    }
}
