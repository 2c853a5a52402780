package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Facebook share SDK's ShareDialog: Facebook is an outside app, so a share ends
 * here, where the dialog would open; the contents shown are kept for a run or test to see.
 */
public class ShareDialog {
    /** How the dialog shares. */
    public enum Mode {
        AUTOMATIC
    }

    private static final List<SharePhotoContent> SHOWN = new ArrayList<>();

    public ShareDialog(Activity activity) {
    }

    public void show(SharePhotoContent content, Mode mode) {
        SHOWN.add(content);
    }

    /** The contents shown, oldest first. */
    public static List<SharePhotoContent> getShownContents() {
        return SHOWN;
    }
}
