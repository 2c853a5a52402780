/*
 * Gives empty bodies for the ten FTPCallback methods listed here. A subclass registered as a
 * callback then overrides only the events it needs and inherits do-nothing handlers for the rest.
 */
package com.normezo.watch.companion.wififtp;

/**
 * Abstract only so that it must be subclassed; it declares no abstract methods of its own, so a
 * subclass compiles without overriding anything.
 */
public abstract class FTPCallbackAdaptor implements PhoneWifiFtpUtil.FTPCallback {
    @Override
    public void onFileUpload(PhoneWifiFtpUtil.TransferTask task, boolean success) {

    }

    @Override
    public void onFileUploadProgress(PhoneWifiFtpUtil.TransferTask task, int transferedSize) {

    }

    @Override
    public void onFileDelete(PhoneWifiFtpUtil.TransferTask task, boolean success) {

    }

    @Override
    public void onFileDownload(PhoneWifiFtpUtil.TransferTask task, boolean success) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onTaskAdd(PhoneWifiFtpUtil.TransferTask task) {

    }

    @Override
    public void onTaskRemove(PhoneWifiFtpUtil.TransferTask task) {

    }

    @Override
    public void onNeedRetryTask(PhoneWifiFtpUtil.TransferTask... tasks) {

    }

    @Override
    public void onTaskStateChanged(PhoneWifiFtpUtil.TransferTask task) {

    }
}
