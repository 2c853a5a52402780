/*
 * Wraps a single FileTransactionModel file channel in a process-wide instance, created lazily from
 * the first Context passed in, and fans its callbacks out to registered channel and file
 * listeners. Callers add listeners, call start(), and then send files by absolute path. Progress,
 * arrival and send-result events reach every FileListener in registration order, on whatever
 * thread the model delivers them. Incoming file offers are accepted automatically without asking
 * any listener.
 */
package com.normezo.watch.transport;

import android.content.Context;
import android.support.annotation.NonNull;

import com.normezo.watch.util.Log;
import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileTransporter {
    private static final String TAG = "Trans-File";
    private static final String TRANSACTOR_UUID = "c37721af-c98f-49d9-af33-329bb84e17f2";
    private static FileTransporter instance;
    private FileTransactionModel transactionModel;
    /**
     * Each callback loops over the listener lists directly on the delivering thread, with no
     * posting and no locking.
     */
    private FileTransactionModel.FileTransactionModelCallback modelCallback = new FileTransactionModel.FileTransactionModelCallback() {
        @Override
        public void onChannelAvailable(boolean connected) {
            for (Transporter.ChannelListener listener : channelListeners) {
                listener.onChannelChanged(connected);
            }
        }

        @Override
        public void onLinkConnected(DeviceDescriptor deviceDescriptor, boolean connected) {

        }

        @Override
        public void onConfirmForReceiveFile() {

        }

        @Override
        public void onCancelForReceiveFile() {
        }

        @Override
        public void onSendFileProgress(int progress) {
            Log.d(TAG, "OnSendFileProgress : " + progress);
            for (FileListener listener : fileListeners) {
                listener.onSendFileProgress(progress);
            }
        }

        @Override
        public void onRecvFileProgress(int i) {
            Log.d(TAG, "OnReceiveFileProgress : " + i);
            for (FileListener listener : fileListeners) {
                listener.onReceiveFileProgress(i);
            }
        }

        @Override
        public void onFileArrived(File file) {
            Log.d(TAG, "OnFileArrived : " + file);
            for (FileListener listener : fileListeners) {
                listener.onFileArrived(file);
            }
        }

        @Override
        public void onSendResult(DataTransactor.DataTransactResult dataTransactResult) {
            Log.d(TAG, "OnSendResult : " + dataTransactResult.getResultCode() + ", " + dataTransactResult.getTransferedObject());
            // Only results for a transferred File reach listeners. A null object would also fail
            // the instanceof test, so the explicit null check changes nothing.
            if (dataTransactResult.getTransferedObject() == null || !(dataTransactResult.getTransferedObject() instanceof File)) {
                return;
            }
            for (FileListener listener : fileListeners) {
                listener.onSendResult(dataTransactResult);
            }
        }

        @Override
        public void onRequestSendFile(FileInfo info) {
            Log.d(TAG, "OnRequestSendFile : <" +
                    "Name:" + info.name +
                    ", Length:" + info.length +
                    ", ChunkSize:" + info.chunkSize +
                    ", ChunkIndex:" + info.chunkIndex + ">");
            // Every incoming file request is confirmed at once, whatever its name or length.
            transactionModel.notifyConfirmForReceiveFile();
        }
    };
    private List<Transporter.ChannelListener> channelListeners = new ArrayList<>();
    private List<FileListener> fileListeners = new ArrayList<>();

    /**
     * The model is created here but does not run until start() is called.
     */
    private FileTransporter(Context context) {
        Log.d(TAG, "UUID : " + TRANSACTOR_UUID);
        transactionModel = new FileTransactionModel(context, modelCallback, TRANSACTOR_UUID);
    }

    /**
     * Only the first caller's context is used, and later context arguments are ignored.
     */
    public static FileTransporter getTransporter(Context context) {
        if (instance == null) {
            instance = new FileTransporter(context);
        }
        return instance;
    }

    public void addChannelListener(Transporter.ChannelListener cl) {
        channelListeners.add(cl);
    }

    public void addFileListener(FileListener fl) {
        fileListeners.add(fl);
    }

    public void removeChannelListener(Transporter.ChannelListener cl) {
        channelListeners.remove(cl);
    }

    public void removeFileListener(FileListener fl) {
        fileListeners.remove(fl);
    }

    /**
     * Sends by absolute path. A FileNotFoundException is only printed, so no listener hears about
     * that failure, while other outcomes arrive through onSendResult.
     */
    public void send(@NonNull File file) {
        Log.d(TAG, "Send File : " + file.getAbsolutePath() + ", " + file.length());
        try {
            transactionModel.requestSendFile(file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // Calling start repeatedly is harmless, because the model is started only while
        // isStarted() reports false.
        if (!transactionModel.isStarted()) {
            Log.d(TAG, "Start!!");
            transactionModel.start();
        }
    }

    /**
     * Implementers receive every file event from the shared channel. onSendResult is called only
     * when the transferred object is a File.
     */
    public interface FileListener {
        void onFileArrived(File file);

        void onSendResult(DataTransactor.DataTransactResult result);

        void onSendFileProgress(int progress);

        void onReceiveFileProgress(int progress);
    }
}
