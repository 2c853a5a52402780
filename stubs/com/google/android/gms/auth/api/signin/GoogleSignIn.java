package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stands in for Google Sign-In's GoogleSignIn (Google Play services are not served): the intent
 * that opens the Google sign-in of Play services and the account read from its result (extras
 * "id" and "id_token").
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token"));
    }
}
