package com.normezo.watch.companion.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that another screen may open to have the user sign in (OAuth): such a
 * caller sets the "FromOauth" extra and gets RESULT_OK back instead of the app's own next step.
 */
public abstract class BaseTitleOauthActivity extends FragmentActivity {
    public static final String EXTRA_FROM_OAUTH = "FromOauth";

    /** Whether the screen was opened to sign in for a caller. */
    protected boolean isFromOauth() {
        return getIntent().getBooleanExtra(EXTRA_FROM_OAUTH, false);
    }
}
