package com.google.android.gms.auth.api.signin;

/**
 * Stands in for Google Sign-In's GoogleSignInAccount (Google Play services are not served): the
 * signed-in Google user's id and ID token.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount[id=" + id + "]";
    }
}
