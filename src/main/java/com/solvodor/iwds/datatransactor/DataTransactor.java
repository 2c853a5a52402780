package com.solvodor.iwds.datatransactor;

import android.content.Context;

import com.normezo.watch.util.Log;
import com.solvodor.iwds.DeviceDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One channel of the watch link, named by a UUID. What send() hands over arrives at the watch's
 * end of the channel; a File goes in chunks, with progress. What the watch sends, and the link's
 * state, come back through the callback. Sends and callbacks run in order on the transactor's own
 * thread. Below it the link ends in the stand-in watch (StandInWatch).
 */
public class DataTransactor {
    static final int CHUNK_SIZE = 16 * 1024;

    private final Context context;
    private final DataTransactorCallback callback;
    private final String uuid;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread worker = new Thread(runnable, "iwds-transactor");
            worker.setDaemon(true);
            return worker;
        }
    });
    private volatile boolean started;
    private OutputStream incoming;
    private File incomingFile;

    public DataTransactor(Context context, DataTransactorCallback callback, String uuid) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isStarted() {
        return started;
    }

    /** Opens the channel; the callback hears the link's state at once. */
    public void start() {
        if (!started) {
            started = true;
            StandInWatch.get().open(this);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            StandInWatch.get().close(this);
        }
    }

    /**
     * The result comes through onSendResult: 0 when the watch has it, 1 when there is no link or
     * the channel is closed. While the watch holds back its confirmations, none comes.
     */
    public void send(final Object data) {
        send(data, 0);
    }

    /** As send(data); a File goes from byte from on, the rest of a transfer taken up again. */
    void send(final Object data, final long from) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                int code = data instanceof File ? sendFile((File) data, from) : carry(data);
                if (code != StandInWatch.NO_REPLY) {
                    callback.onSendResult(new DataTransactResult(data, code));
                }
            }
        });
    }

    private int carry(Object data) {
        return started ? StandInWatch.get().carry(this, data) : DataTransactResult.RESULT_FAILED;
    }

    private int sendFile(File file, long sent) {
        long length = file.length();
        try (InputStream in = new FileInputStream(file)) {
            in.skip(sent);
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            do {
                read = Math.max(in.read(buffer), 0);
                int code = carry(new FileChunk(file.getName(), length, sent, Arrays.copyOf(buffer, read)));
                if (code != DataTransactResult.RESULT_OK) {
                    return code;
                }
                sent += read;
                callback.onSendFileProgress(length == 0 ? 100 : (int) (sent * 100 / length));
            } while (sent < length);
            return DataTransactResult.RESULT_OK;
        } catch (IOException e) {
            Log.e("DataTransactor", "cannot read " + file, e);
            return DataTransactResult.RESULT_FAILED;
        }
    }

    /** From the link: the watch connected or went away. */
    void linkChanged(final DeviceDescriptor watch, final boolean connected) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                callback.onLinkConnected(watch, connected);
                callback.onChannelAvailable(connected);
            }
        });
    }

    /** From the link: something the watch sent on this channel. */
    void arrived(final Object data) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                if (data instanceof FileChunk) {
                    receive((FileChunk) data);
                } else {
                    callback.onDataArrived(data);
                }
            }
        });
    }

    /** Writes a file the watch sends to files/iwds/ of the app, and hands it on when complete. */
    private void receive(FileChunk chunk) {
        try {
            if (chunk.offset == 0) {
                File dir = new File(context.getFilesDir(), "iwds");
                dir.mkdirs();
                incomingFile = new File(dir, new File(chunk.name).getName());
                incoming = new FileOutputStream(incomingFile);
            }
            incoming.write(chunk.bytes);
            long received = chunk.offset + chunk.bytes.length;
            callback.onRecvFileProgress(chunk.length == 0 ? 100 : (int) (received * 100 / chunk.length));
            if (received >= chunk.length) {
                incoming.close();
                callback.onDataArrived(incomingFile);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("DataTransactor", "cannot write " + chunk.name, e);
        }
    }

    public interface DataTransactorCallback {
        void onLinkConnected(DeviceDescriptor deviceDescriptor, boolean connected);

        void onChannelAvailable(boolean connected);

        void onSendResult(DataTransactResult result);

        void onDataArrived(Object data);

        void onSendFileProgress(int progress);

        void onRecvFileProgress(int progress);
    }

    /** What was sent and how it went: RESULT_OK, or the reason it did not arrive. */
    public static class DataTransactResult {
        public static final int RESULT_OK = 0;
        public static final int RESULT_FAILED = 1;

        private final Object transferedObject;
        private final int resultCode;

        public DataTransactResult(Object transferedObject, int resultCode) {
            this.transferedObject = transferedObject;
            this.resultCode = resultCode;
        }

        public Object getTransferedObject() {
            return transferedObject;
        }

        public int getResultCode() {
            return resultCode;
        }
    }
}
