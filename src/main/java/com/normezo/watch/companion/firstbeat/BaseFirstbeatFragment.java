package com.normezo.watch.companion.firstbeat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.hmwatchmanager.R;

/**
 * Base of the Firstbeat pages (VO2max, sport load): inflates the page's layout, lets it set up its
 * views and then its tips, knowing whether an Everest watch (the one that measures these) is bound
 * and whether any data is stored.
 */
public abstract class BaseFirstbeatFragment extends Fragment {

    /** Whether the current watch is an Everest. */
    protected boolean mBindedEverest;

    /** Whether the page has data to show (isExistData when the view was made). */
    protected boolean mExistData;

    /** The page's layout. */
    protected abstract int getLayout();

    /** Sets up the page's views in its inflated layout. */
    protected abstract void initView(View rootView);

    /** Whether data for the page is stored. */
    public abstract boolean isExistData();

    /** Shows the hints that fit the bound watch and the stored data. */
    public abstract void updateTips();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Device device = DeviceManager.getManager(getContext()).getCurrentDevice();
        mBindedEverest = device != null && (DeviceUtil.isModelEverest(device) || DeviceUtil.isModelEverestS(device));
        mExistData = isExistData();
        View rootView = inflater.inflate(getLayout(), container, false);
        initView(rootView);
        return rootView;
    }

    /** Tells that the data shown is not updated without an Everest watch. */
    protected void showUpdateToast() {
        Toast.makeText(getContext(), R.string.firstbeat_update_tips, Toast.LENGTH_SHORT).show();
    }
}
