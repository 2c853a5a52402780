/*
 * Shows two tappable choices and reports the tap to a listener set from outside: the cover
 * background calls cover(), and the as-new background calls asNew(). Before either callback, the
 * fragment dismisses its parent if that parent is an android.app.DialogFragment. onResume and
 * onPause mark the page's start and end for Analytics.
 */
package com.normezo.watch.companion.ui.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;

public class SourceDuplicateFragment extends Fragment {

    /**
     * rootView and the two backgrounds are set in onCreateView and are only used there.
     */
    private View rootView;
    private View coverBg;
    private View asNewBg;
    private onItemClickLister itemClickListener;

    private void dismissParentDialog() {
        Fragment parent = getParentFragment();
        // A fragment that is not nested, or whose parent is not a dialog, dismisses nothing.
        if (parent != null && (parent instanceof DialogFragment)) {
            ((DialogFragment) parent).dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_source_duplicate, container, false);
        coverBg = rootView.findViewById(R.id.watch_face_cover_bg);
        asNewBg = rootView.findViewById(R.id.watch_face_as_new_bg);

        coverBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent dialog is dismissed before the listener runs. If no listener is set,
                // the tap only closes the dialog.
                dismissParentDialog();
                if (itemClickListener != null) {
                    itemClickListener.cover();
                }
            }
        });
        asNewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissParentDialog();
                if (itemClickListener != null) {
                    itemClickListener.asNew();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics.endPage mirrors the startPage call in onResume under the same page name, so
        // the two calls bracket the time the page is visible.
        Analytics.endPage("SourceDuplicateFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.startPage("SourceDuplicateFragment");
    }

    /**
     * The listener is kept only in a field, so a recreated fragment starts with none until this is
     * called again.
     */
    public void setOnItemClickLister(onItemClickLister itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface onItemClickLister {
        void cover();

        void asNew();
    }
}
