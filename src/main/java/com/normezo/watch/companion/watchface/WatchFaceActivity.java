/*
 * Hosts the watch-face screen as a ViewPager. The pager holds the face store fragment first, when
 * the current device's ROM supports it, and the watch-face grid after it. onCreate runs
 * initFragments before initViews, because the pager adapter, the tab strip and the title all read
 * the fragments list and hasFaceStore that initFragments sets. Connection state reaches the grid
 * in two ways: from RxBus events, and from checkDeviceState on every resume. The grid also hears
 * when no device is bound. Image results from request codes 0 and 1 are forwarded to the clip
 * activity to crop a background image.
 */
package com.normezo.watch.companion.watchface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.facestore.SkinStoreFragment;
import com.normezo.watch.companion.ui.activity.ClipWatchFaceBgActivity;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.PagerSlidingTabStrip;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.AvatarTools;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.RxBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class WatchFaceActivity extends FragmentActivity {
    public static final String KEY_DEVICE_ID = "deviceId";
    private ActionbarLayout actionbar;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Its getItem and getCount read fragments, so fragments must exist before this adapter is
     * attached.
     */
    private FragmentPagerAdapter pagerAdapter;
    private TextView deleteView;
    /**
     * Output target for the clip activity, chosen by AvatarTools from the source image's URI.
     */
    private Uri croppedImageUri;
    private Disposable eventSubscription;
    /**
     * Points to the grid instance the pager actually shows. instantiateItem updates it after the
     * fragment manager restores fragments.
     */
    private WatchFaceGridFragment gridFragment;
    private List<Fragment> fragments;
    /**
     * Stays false until initFragments asks DeviceUtil about the current device. initViews reads it
     * for the tab strip's visibility and the title.
     */
    private boolean hasFaceStore = false;


    /**
     * needCheckDuplicate is passed to the clip activity as the isNeedCheckDuplicate extra. The
     * crop is started with request code 2, which onActivityResult does not handle.
     */
    private void startClipActivity(Uri multipleImageUri, boolean needCheckDuplicate) {
        croppedImageUri = AvatarTools.getWatchFaceCroppedImageUri(this, multipleImageUri);
        Intent intent = new Intent(WatchFaceActivity.this, ClipWatchFaceBgActivity.class);
        intent.setDataAndType(multipleImageUri, "image/*");
        intent.putExtra("output", croppedImageUri);
        intent.putExtra("isNeedCheckDuplicate", needCheckDuplicate);
        startActivityForResult(intent, 2);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(com.normezo.watch.hmwatchmanager.R.id.tab_indicator);
        deleteView = (TextView) findViewById(com.normezo.watch.hmwatchmanager.R.id.delete);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a re-creation, the base call can return a fragment the manager restored by
                // tag instead of the one from getItem. Storing it in fragments and gridFragment
                // keeps both pointing at the live instance.
                Object item = super.instantiateItem(container, position);
                fragments.set(position, (Fragment) item);
                if (item instanceof WatchFaceGridFragment) {
                    gridFragment = (WatchFaceGridFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                // Returns 0 until initFragments has built the list.
                return fragments != null ? fragments.size() : 0;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Only index 0 gets the download title. Every later page gets the my-faces title.
                return position == 0
                        ? getString(com.normezo.watch.hmwatchmanager.R.string.download_watch_face)
                        : getString(com.normezo.watch.hmwatchmanager.R.string.my_watch_face);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // With a single page, which is the grid alone, the tab strip is hidden.
        if (hasFaceStore) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap puts the grid in edit mode and relabels the button to select all.
                // Taps after that select every face. onBackPressed restores the delete label.
                if (gridFragment != null) {
                    if (gridFragment.isEditMode()) {
                        gridFragment.allSelect();
                    } else {
                        gridFragment.enterEditMode();
                        deleteView.setText(R.string.all_select);
                    }
                }
            }
        });
        actionbar = (ActionbarLayout) findViewById(com.normezo.watch.hmwatchmanager.R.id.watchface_actionbar);
        if (hasFaceStore) {
            actionbar.setTitleText(getString(com.normezo.midong.webview.R.string.facestore_title));
        } else {
            actionbar.setTitleText(getString(com.normezo.watch.hmwatchmanager.R.string.choose_watch_face));
        }
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void initFragments() {
        fragments = new ArrayList<>();
        gridFragment = new WatchFaceGridFragment();
        Bundle args = new Bundle();
        Intent intent = getIntent();
        // Passes the device id from the launching intent straight to the grid. The value is null
        // when the intent has no such extra.
        args.putString(KEY_DEVICE_ID, intent.getStringExtra(KEY_DEVICE_ID));
        gridFragment.setArguments(args);
        Device device = DeviceManager.getManager(this).getCurrentDevice();
        hasFaceStore = DeviceUtil.isRomSupportWatchFaceStore(device);
        if (hasFaceStore) {
            SkinStoreFragment skinStoreFragment = new SkinStoreFragment();
            // The store fragment is added first, so when it is present the grid sits at pager
            // index 1.
            fragments.add(skinStoreFragment);
        }
        fragments.add(gridFragment);
    }

    private void notifyConnected()
    {
        if (gridFragment != null) {
            gridFragment.onConnected();
        }
    }

    private void notifyDisconnected()
    {
        if (gridFragment != null) {
            gridFragment.onDisconnected();
        }
    }

    private void notifyUnbound()
    {
        if (gridFragment != null) {
            gridFragment.onUnbound();
        }
    }

    private void subscribeRxBus() {
        eventSubscription = RxBus.get().toObservable()
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object event) {
                        if (event instanceof DisconnectedEvent) {
                            // Disconnect events are dropped when no device is current.
                            // checkDeviceState reports that case to the grid as unbound instead.
                            if (DeviceManager.getManager(WatchFaceActivity.this).getCurrentDevice() == null)
                                return;
                            notifyDisconnected();
                        } else if (event instanceof ConnectedEvent) {
                            notifyConnected();
                        }
                    }
                });
    }

    public void updateDeleteTitle(String title) {
        deleteView.setText(title);
    }

    public void updateTitle(String title) {
        actionbar.setTitleText(title);
    }


    public static void to(Context context, String deviceId) {
        Intent intent = new Intent(context, WatchFaceActivity.class);
        // With SINGLE_TOP, an instance already at the top of the task is reused. That instance
        // keeps the device id it read in onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_DEVICE_ID, deviceId);
        context.startActivity(intent);
    }

    /**
     * Picks one of three grid states from the current device: connected, disconnected, or unbound
     * when there is no device. WatchFaceReceiver.askFaces runs only in the connected case.
     */
    public void checkDeviceState() {
        Device device = DeviceManager.getManager(this).getCurrentDevice();
        if (device != null) {
            if (device.isConnected()) {
                notifyConnected();
                WatchFaceReceiver.askFaces();
            } else {
                notifyDisconnected();
            }
        } else {
            notifyUnbound();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results, including the crop result from request 2, end here without
        // any work.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // The returned data URI is resolved to a file path and rebuilt as a file URI. The
                // crop is then started with the duplicate check on.
                startClipActivity(Uri.parse("file:///" +
                        AvatarTools.getPath(this, intent.getData())), true);
                break;
            case 1:
                // Uses the URI that AvatarTools provides, without the duplicate check, and only
                // when an SD card is present. Otherwise the user sees a toast.
                if (AvatarTools.isSdcardExisting()) {
                    startClipActivity(AvatarTools.getImageUri(WatchFaceActivity.this), false);
                } else {
                    Toast.makeText(WatchFaceActivity.this, getString(com.normezo.watch.hmwatchmanager.R.string.no_sdcard_tip), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Leaves edit mode only when the page at index 1 is showing. In every other case the back
        // press leaves the activity.
        if (viewPager.getCurrentItem() == 1 && gridFragment != null && gridFragment.isEditMode()) {
            deleteView.setText(R.string.delete);
            gridFragment.exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.normezo.watch.hmwatchmanager.R.layout.activity_watchface);

        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        initFragments();
        initViews();
        subscribeRxBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes after super, which is possible because the subscription always exists once
        // onCreate has run, so the RxBus listener ends with the activity.
        eventSubscription.dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session that onResume started, so each foreground period forms one
        // session.
        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the grid picks up connection changes that
        // happened while the screen was hidden.
        checkDeviceState();
        Analytics.startSession(this);
    }
}
