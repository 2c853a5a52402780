package com.normezo.watch.companion.components.bluetoothproxyserver.session;

import android.content.Context;

import com.normezo.watch.companion.components.bluetoothproxyserver.HttpProxyServer;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.HttpData;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.HttpDataFactory;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.ProxyLog;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Looks up the host names the watch asks for (body: the name) and answers with a frame of the
 * same type and id whose body is the address; an unknown name gets an empty body in group 4.
 */
public class DNSHandler {
    private static final String TAG = "DNSHandler";
    private volatile boolean finished;

    public DNSHandler(Context context) {
    }

    public void addDnsRequest(final HttpData request) {
        HttpProxyServer.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String host = new String(request.getBody(), StandardCharsets.UTF_8).trim();
                byte[] answer = new byte[0];
                byte group = HttpDataFactory.GROUP_CLOSE;
                try {
                    answer = InetAddress.getByName(host).getHostAddress().getBytes(StandardCharsets.UTF_8);
                    group = 0;
                } catch (Exception e) {
                    ProxyLog.W(TAG, "no address for " + host + ": " + e);
                }
                ServerTransportSession session = ServerTransportSession.getInstance();
                if (!finished && session != null) {
                    session.addData2SendQue(HttpDataFactory.getHttpData(request.getType(), request.getId(),
                            group, (short) answer.length, answer));
                }
            }
        });
    }

    /** Answers no more look-ups. */
    public void finish() {
        finished = true;
    }
}
