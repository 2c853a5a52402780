package com.normezo.watch.companion.miot;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.account.Account;

/**
 * The user's smart home (MIoT) identity that the voice assistant passes on so that the watch can
 * control the user's smart home devices. The user is the Xiaomi account the app is signed in with;
 * this app holds no smart home session of its own, so its token and session id are empty.
 */
public class SmartHomeServer {
    private static final SmartHomeServer sInstance = new SmartHomeServer();

    public static SmartHomeServer get() {
        return sInstance;
    }

    /** The Xiaomi account id (MIID), "" unless signed in with Xiaomi. */
    public String getMiotUid() {
        return Account.getMIID(CompanionApplication.getContext());
    }

    public String getMiotToken() {
        return "";
    }

    public String getMiotSessionId() {
        return "";
    }
}
