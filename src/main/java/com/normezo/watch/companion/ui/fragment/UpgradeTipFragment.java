/*
 * Fills a title and a text view from the array returned by UpdateManager.getUpdateInfo(). Element
 * 0 is the version name and element 1 is the description text.
 */
package com.normezo.watch.companion.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.update.UpdateManager;
import com.normezo.watch.hmwatchmanager.R;

public class UpgradeTipFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upgrade_content, container, false);
        TextView titleView = rootView.findViewById(com.normezo.watch.companion.R.id.title);
        TextView content = rootView.findViewById(R.id.upgrade_text);

        String[] upgradeContent = UpdateManager.getInstance().getUpdateInfo();
        // With fewer than two entries, or no description text, the inflated layout is returned
        // unchanged.
        if (upgradeContent.length < 2 || upgradeContent[1] == null) {
            return rootView;
        }
        String title;
        // A null version name gives the forced-update tip. Otherwise the name is formatted into
        // the found-version string: for {"1.2.3", "Fixes"} the title takes "1.2.3" and the text
        // shows "Fixes".
        if (upgradeContent[0] == null) {
            title = getString(R.string.update_force_tip);
        } else {
            title = String.format(getString(R.string.update_new_version_found_tip), upgradeContent[0]);
        }
        titleView.setText(title);
        content.setText(upgradeContent[1]);
        return rootView;
    }
}
