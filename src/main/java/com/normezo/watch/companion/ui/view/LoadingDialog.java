package com.normezo.watch.companion.ui.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;

import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

/**
 * A loading dialog: an AlertDialogFragment in its loading style with the builder's message.
 */
public class LoadingDialog {

    public static class Builder {
        protected String mMsg;
        /** Whether the back key dismisses the dialog. */
        protected boolean mCancelable = true;

        public Builder setMessage(String msg) {
            mMsg = msg;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** Forgets the message and makes the next dialog cancelable again. */
        public void clear() {
            mMsg = null;
            mCancelable = true;
        }

        public DialogFragment show(Activity activity, String tag) {
            return show(activity.getFragmentManager(), tag);
        }

        /** Shows a new dialog; one that can't be shown (the activity saved its state) is still returned. */
        public DialogFragment show(FragmentManager manager, String tag) {
            AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_LOADING);
            dialogFragment.setMessage(mMsg);
            dialogFragment.setCancelable(mCancelable);
            try {
                dialogFragment.show(manager, tag);
            } catch (IllegalStateException e) {
                Log.w("LoadingDialog", "Show Loading Fail", e);
            }
            return dialogFragment;
        }
    }
}
