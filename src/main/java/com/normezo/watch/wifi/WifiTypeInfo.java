package com.normezo.watch.wifi;

import java.io.Serializable;

/**
 * A Wi-Fi network for the watch to join, as the phone sends it over the watch link: its name, its
 * security type (AddWifiActivity's NONE, WEP, WPA, EAP) and, for EAP, the method (PEAP 0, TLS 1,
 * TTLS 2, PWD 3, SIM 4, AKA 5), the phase-2 check (none 0, PAP 1, MSCHAP 2, MSCHAPv2 3, GTC 4) and
 * the identities. eapType stays -1 for a network without EAP.
 */
public class WifiTypeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ssid;
    public int ssidType;
    public int eapType = -1;
    public int phase2Type;
    public String id;
    public String anonymousId;
    public String password;

    /** Leaves the password out, as this goes to the log. */
    @Override
    public String toString() {
        return "WifiTypeInfo{ssid=" + ssid + ", ssidType=" + ssidType + ", eapType=" + eapType
                + ", phase2Type=" + phase2Type + ", id=" + id + ", anonymousId=" + anonymousId + "}";
    }
}
