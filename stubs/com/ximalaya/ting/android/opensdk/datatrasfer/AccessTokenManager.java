package com.ximalaya.ting.android.opensdk.datatrasfer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the audio content SDK's AccessTokenManager (not served): keeps the access token
 * that the API's token request gave, until it expires, and the parameters of that request (a
 * client-credentials grant for this install's device id).
 */
public final class AccessTokenManager {
    private static final AccessTokenManager INSTANCE = new AccessTokenManager();

    private final String deviceId = UUID.randomUUID().toString();
    private String accessToken;
    private long expiresAt;

    private AccessTokenManager() {
    }

    public static AccessTokenManager getInstanse() {
        return INSTANCE;
    }

    public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        params.put("device_id", deviceId);
        return params;
    }

    /** Keeps token for expiresIn seconds. */
    public synchronized void setAccessToken(String token, long expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + expiresIn * 1000;
    }

    /** The token kept, or null when there is none or it has expired. */
    public synchronized String getAccessToken() {
        return System.currentTimeMillis() < expiresAt ? accessToken : null;
    }
}
