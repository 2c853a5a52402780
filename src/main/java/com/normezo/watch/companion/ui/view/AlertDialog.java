/*
 * Builds and shows alert dialogs through one shared builder that the static setMessage and
 * setTitle calls hand out. Each of those calls clears the shared builder first, so a dialog is set
 * up by chaining on the builder they return and then calling show, which builds an
 * AlertDialogFragment and displays it. build picks a two-button layout when both a positive and a
 * negative label are set and a single neutral-button layout otherwise, and it uses a different
 * style number when a title is present.
 */
package com.normezo.watch.companion.ui.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.normezo.watch.companion.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

public class AlertDialog extends LoadingDialog {
    /**
     * There is one builder for the whole process, and a second static call resets it even while an
     * earlier chain is still being set up.
     */
    private static Builder sharedBuilder;

    @NonNull
    public static AlertDialog.Builder setMessage(String msg){
        Builder builder = obtainSharedBuilder();
        builder.setMessage(msg);
        return builder;
    }

    @NonNull
    public static AlertDialog.Builder setTitle(String title) {
        Builder builder = obtainSharedBuilder();
        builder.setTitle(title);
        return builder;
    }

    private static Builder obtainSharedBuilder(){
        if(sharedBuilder == null){
            sharedBuilder = new Builder();
        }

        // Clearing here stops the title, buttons and callbacks of an earlier dialog from carrying
        // over into the next one.
        sharedBuilder.clear();

        return sharedBuilder;
    }


    public static class Builder extends LoadingDialog.Builder {
        private String title;
        protected String mNegativeBtn;
        protected String mNeutralBtn;
        protected String mPositiveBtn;

        protected View.OnClickListener mNegativeCallback;
        protected View.OnClickListener mNeutralCallback;
        protected View.OnClickListener mPositiveCallback;

        public DialogFragment build() {
            final AlertDialogFragment dialogFragment;
            // Both labels must be non-null to get two buttons. With only one of them set, the
            // neutral-button branch is taken and that positive or negative label is not shown.
            if(mPositiveBtn != null && mNegativeBtn != null){
                // The style number depends only on whether a title is present, and an empty string
                // counts as no title.
                int style = TextUtils.isEmpty(title) ? 0 : 3;
                dialogFragment = AlertDialogFragment.newInstance(style);

                // A missing callback is replaced with one that just dismisses the dialog, so every
                // button closes it by default. The replacement is stored in the builder field and
                // stays there until the next clear.
                if(mPositiveCallback == null){
                    mPositiveCallback = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogFragment.dismiss();
                        }
                    };
                }

                if(mNegativeCallback == null){
                    mNegativeCallback = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogFragment.dismiss();
                        }
                    };
                }

                dialogFragment.setConfirm(mPositiveBtn,mPositiveCallback);
                dialogFragment.setCancel(mNegativeBtn,mNegativeCallback);
            }else{
                int style = TextUtils.isEmpty(title) ? 1 : 4;
                dialogFragment = AlertDialogFragment.newInstance(style);

                if(mNeutralCallback == null){
                    mNeutralCallback = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogFragment.dismiss();
                        }
                    };
                }

                dialogFragment.setNeutral(mNeutralBtn,mNeutralCallback);
            }

            if(!TextUtils.isEmpty(title)){
                dialogFragment.setTitle(title);
            }

            dialogFragment.setMessage(mMsg);
            dialogFragment.setCancelable(mCancelable);
            // Closing by touching outside is always turned off here, whatever the cancelable flag
            // is.
            dialogFragment.setCanceledOnTouchOutside(false);
            return dialogFragment;
        }

        @Override
        public void clear() {
            title = null;
            mNeutralBtn = mPositiveBtn = mNegativeBtn = null;
            mNeutralCallback = mPositiveCallback = mNegativeCallback = null;
            // Cancelable goes back to true, but the message held by the parent builder is not
            // reset here.
            mCancelable = true;
        }

        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable){
            mCancelable = cancelable;
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(String msg){
            super.setMessage(msg);
            return this;
        }

        public AlertDialog.Builder setNegativeBtn(String negativeBtn, View.OnClickListener callback){
            mNegativeBtn = negativeBtn;
            mNegativeCallback = callback;
            return this;
        }

        public AlertDialog.Builder setNeutralBtn(String neutralBtn, View.OnClickListener callback){
            mNeutralBtn = neutralBtn;
            mNeutralCallback = callback;
            return this;
        }

        public AlertDialog.Builder setPositiveBtn(String positiveBtn, View.OnClickListener callback){
            mPositiveBtn = positiveBtn;
            mPositiveCallback = callback;
            return this;
        }

        public AlertDialog.Builder setTitle(String title){
            this.title = title;
            return this;
        }

        @Override
        public DialogFragment show(Activity activity, String tag) {
            // Any label given through setNeutralBtn is overwritten with the known-button string
            // before the parent's show runs.
            mNeutralBtn = activity.getString(R.string.btn_known);
            return super.show(activity, tag);
        }

        @Override
        public DialogFragment show(FragmentManager manager, String tag) {
            DialogFragment dialogFragment = build();
            // If showing throws, the exception is only printed, and the fragment is still
            // returned.
            try {
                dialogFragment.show(manager,tag);
            } catch (Exception e){
                e.printStackTrace();
            }

            return dialogFragment;
        }
    }
}
