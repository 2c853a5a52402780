package com.normezo.watch.companion.components.bluetoothproxyserver.session;

import android.bluetooth.BluetoothSocket;

import com.normezo.watch.companion.components.bluetoothproxyserver.utils.ProxyLog;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The proxy's end of the watch's RFCOMM socket: reads and writes its bytes. The first failure or
 * end of the link (not one after close) is reported once to the SocketErrorHandler.
 */
public class BluetoothServerTransfer {
    private static final String TAG = "BluetoothServerTransfer";

    private final BluetoothSocket socket;
    private final SocketErrorHandler errorHandler;
    private final DataInputStream in;
    private final OutputStream out;
    private volatile boolean closed;
    private boolean reported;

    public interface SocketErrorHandler {
        void onSocketError();
    }

    public BluetoothServerTransfer(BluetoothSocket socket, SocketErrorHandler errorHandler) throws IOException {
        this.socket = socket;
        this.errorHandler = errorHandler;
        InputStream input = socket.getInputStream();
        this.in = new DataInputStream(input);
        this.out = socket.getOutputStream();
    }

    /** Exactly length bytes; null when the link ended. */
    public byte[] read(int length) throws IOException {
        byte[] bytes = new byte[length];
        try {
            in.readFully(bytes);
            return bytes;
        } catch (EOFException e) {
            ProxyLog.W(TAG, "link ended");
            failed();
            return null;
        } catch (IOException e) {
            failed();
            throw e;
        }
    }

    public void send(byte[] data) throws IOException {
        try {
            synchronized (out) {
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            failed();
            throw e;
        }
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            ProxyLog.E(TAG, "close: " + e);
        }
    }

    private void failed() {
        synchronized (this) {
            if (closed || reported) {
                return;
            }
            reported = true;
        }
        close();
        errorHandler.onSocketError();
    }
}
