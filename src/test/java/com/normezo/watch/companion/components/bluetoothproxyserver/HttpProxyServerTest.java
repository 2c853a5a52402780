package com.normezo.watch.companion.components.bluetoothproxyserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.solvodor.iwds.datatransactor.StandInWatch;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(NewProcessTestRunner.class)
@Config(shadows = HttpProxyServerTest.ListeningAdapter.class)
public class HttpProxyServerTest {

    /** Keeps the RFCOMM sockets the app listens on, for the watch to connect to. */
    @Implements(BluetoothAdapter.class)
    public static class ListeningAdapter extends ShadowBluetoothAdapter {
        static final LinkedBlockingQueue<BluetoothServerSocket> listening = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
            listening.add(socket);
            return socket;
        }
    }

    private DataOutputStream toPhone;
    private DataInputStream fromPhone;

    /** The watch connects to the socket the app listens on once the watch's link is up. */
    private void connectWatch() throws Exception {
        ServiceHost.startTransportService();
        assertTrue(ServiceHost.await(() -> !ListeningAdapter.listening.isEmpty()));
        BluetoothSocket watch = shadowOf(ListeningAdapter.listening.take()).deviceConnected(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInWatch.ADDRESS));
        toPhone = new DataOutputStream(shadowOf(watch).getInputStreamFeeder());
        fromPhone = new DataInputStream(shadowOf(watch).getOutputStreamSink());
    }

    private void send(int type, long id, String body) throws IOException {
        toPhone.writeShort(type);
        toPhone.writeLong(id);
        toPhone.writeByte(0);
        toPhone.writeInt(body.length());
        toPhone.writeBytes(body);
        toPhone.flush();
    }

    /** The bodies of the phone's frames for id up to the one of group (4 closes a socket). */
    private String receive(long id, int group) throws IOException {
        ByteArrayOutputStream bodies = new ByteArrayOutputStream();
        byte last;
        do {
            fromPhone.readShort();
            assertEquals(id, fromPhone.readLong());
            last = fromPhone.readByte();
            byte[] body = new byte[fromPhone.readInt()];
            fromPhone.readFully(body);
            bodies.write(body);
        } while (last != group);
        return bodies.toString();
    }

    @Test
    public void theWatchsRequestReachesTheServerItsAnswerComesBackAndTheProxyListensAgainAfterTheWatchLeft() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            exchange.sendResponseHeaders(200, 8);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("hi watch".getBytes());
            }
        });
        server.start();
        connectWatch();

        send(1537, 7, "GET /hello HTTP/1.1\r\nHost: 127.0.0.1:" + server.getAddress().getPort()
                + "\r\nConnection: close\r\n\r\n");
        String response = receive(7, 4);
        assertTrue(response.startsWith("HTTP/1.1 200"));
        assertTrue(response.endsWith("\r\n\r\nhi watch"));

        toPhone.close();
        assertNotNull(ListeningAdapter.listening.poll(10, TimeUnit.SECONDS));
        server.stop(0);
    }

    @Test
    public void aLookUpIsAnsweredWithTheAddressAndASocketToNoServerIsClosed() throws Exception {
        connectWatch();
        send(1540, 3, "localhost");
        assertEquals("127.0.0.1", receive(3, 0));

        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        send(1537, 4, "GET / HTTP/1.1\r\nHost: 127.0.0.1:" + closed.getLocalPort() + "\r\n\r\n");
        assertEquals("", receive(4, 4));
    }
}
