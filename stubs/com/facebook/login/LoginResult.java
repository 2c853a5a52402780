package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stands in for the Facebook SDK's LoginResult: the token of a Facebook login.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
