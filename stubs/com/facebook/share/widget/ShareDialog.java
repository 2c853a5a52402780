package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.SharePhotoContent;

/**
 * Stands in for the Facebook share SDK's ShareDialog: Facebook is an outside app, so a share ends
 * here, where the dialog would open.
 */
public class ShareDialog {
    /** How the dialog shares. */
    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
    }

    public void show(SharePhotoContent content, Mode mode) {
    }
}
