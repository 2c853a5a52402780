package com.solvodor.iwds.datatransactor;

import android.content.Context;

import com.solvodor.iwds.DeviceDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * File transfer over one link channel. A send is offered first (requestSendFile sends a FileInfo)
 * and goes out only when the other end confirms, from the offered chunk index on; a send that the
 * link breaks off is reported to the interrupt callback. A file the other end offers is announced
 * through onRequestSendFile and comes once notifyConfirmForReceiveFile answers it.
 */
public class FileTransactionModel implements DataTransactor.DataTransactorCallback {
    /** The answers to an offered file. */
    public static final String CONFIRM_RECEIVE_FILE = "iwds.file.confirm";
    public static final String CANCEL_RECEIVE_FILE = "iwds.file.cancel";

    protected final DataTransactor m_transactor;
    private final FileTransactionModelCallback callback;
    private final FileTransactionInterruptCallback interruptCallback;
    private File offered;
    private int offeredIndex;

    public FileTransactionModel(Context context, FileTransactionModelCallback callback, String uuid) {
        this(context, callback, null, uuid);
    }

    public FileTransactionModel(Context context, FileTransactionModelCallback callback,
            FileTransactionInterruptCallback interruptCallback, String uuid) {
        this.callback = callback;
        this.interruptCallback = interruptCallback;
        m_transactor = new DataTransactor(context, this, uuid);
    }

    public void start() {
        m_transactor.start();
    }

    public void stop() {
        m_transactor.stop();
    }

    public boolean isStarted() {
        return m_transactor.isStarted();
    }

    public void requestSendFile(String path) throws FileNotFoundException {
        requestSendFile(path, 0);
    }

    /** Offers the file to go from chunk index on (0: all of it). */
    public void requestSendFile(String path, int index) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        offered = file;
        offeredIndex = index;
        m_transactor.send(new FileInfo(file.getName(), file.length(), DataTransactor.CHUNK_SIZE, index));
    }

    public void notifyConfirmForReceiveFile() {
        m_transactor.send(CONFIRM_RECEIVE_FILE);
    }

    @Override
    public void onLinkConnected(DeviceDescriptor deviceDescriptor, boolean connected) {
        callback.onLinkConnected(deviceDescriptor, connected);
    }

    @Override
    public void onChannelAvailable(boolean connected) {
        callback.onChannelAvailable(connected);
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult result) {
        callback.onSendResult(result);
        if (result.getTransferedObject() instanceof File && interruptCallback != null
                && result.getResultCode() != DataTransactor.DataTransactResult.RESULT_OK) {
            interruptCallback.onSendFileInterrupted(result.getResultCode());
        }
    }

    /** The other end's answer to an offer, an offer of its own, or a file that came. */
    @Override
    public void onDataArrived(Object data) {
        if (CONFIRM_RECEIVE_FILE.equals(data) && offered != null) {
            callback.onConfirmForReceiveFile();
            m_transactor.send(offered, (long) offeredIndex * DataTransactor.CHUNK_SIZE);
            offered = null;
        } else if (CANCEL_RECEIVE_FILE.equals(data) && offered != null) {
            offered = null;
            callback.onCancelForReceiveFile();
        } else if (data instanceof FileInfo) {
            callback.onRequestSendFile((FileInfo) data);
        } else if (data instanceof File) {
            callback.onFileArrived((File) data);
        }
    }

    @Override
    public void onSendFileProgress(int progress) {
        callback.onSendFileProgress(progress);
    }

    @Override
    public void onRecvFileProgress(int progress) {
        callback.onRecvFileProgress(progress);
    }

    public interface FileTransactionModelCallback {
        void onLinkConnected(DeviceDescriptor deviceDescriptor, boolean connected);

        void onChannelAvailable(boolean connected);

        void onSendResult(DataTransactor.DataTransactResult result);

        void onSendFileProgress(int progress);

        void onRecvFileProgress(int progress);

        void onConfirmForReceiveFile();

        void onCancelForReceiveFile();

        void onRequestSendFile(FileInfo info);

        void onFileArrived(File file);
    }

    /** A transfer broken off (the code of its result) or failed. */
    public interface FileTransactionInterruptCallback {
        void onRecvFileInterrupted(int value);

        void onFileTransferError(int value);

        void onSendFileInterrupted(int value);
    }
}
