package com.normezo.watch.companion.components.bluetoothproxyserver.session;

/**
 * One of the watch's sockets that the proxy carries.
 */
public interface ISocketHandle {
    /** Closes the socket and takes it out of the session. */
    void finish();
}
