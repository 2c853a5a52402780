package com.normezo.watch.transport.httpsupport.client;

public interface OnServiceStateChangeListener {

    /**
     * Called when the service goes offline.
     */
    public void onServiceOffline();

    /**
     * Called when the service is online again.
     */
    public void onServiceOnline();

}
