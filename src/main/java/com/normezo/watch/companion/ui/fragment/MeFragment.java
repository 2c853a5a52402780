/*
 * The profile tab: avatar, nickname and user ID, plus entries that open the device, status,
 * update, third-party binding, settings, help and about screens. onCreateView only inflates the
 * layout. onActivityCreated defers finding the views, loading the user info and subscribing to
 * RxBus behind two posts, so until that runs the view fields are null and no clicks are wired. Bus
 * events for avatar or nickname changes and for device binding or unbinding refresh the matching
 * views, and the subscription is disposed in onDestroy. The number of bound devices from
 * DeviceManager decides which device entries are visible and which device screen opens.
 */
package com.normezo.watch.companion.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.DeviceBoundEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.event.UserAvatarModifiedEvent;
import com.normezo.watch.companion.event.UserNicknameModifiedEvent;
import com.normezo.watch.companion.firstbeat.FirstbeatTabActivity;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.settings.SettingAboutActivity;
import com.normezo.watch.companion.ui.activity.DeviceListActivity;
import com.normezo.watch.companion.ui.activity.DeviceStatusActivity;
import com.normezo.watch.companion.ui.activity.HelpActivity;
import com.normezo.watch.companion.ui.activity.SettingsActivity;
import com.normezo.watch.companion.ui.activity.ThirdBindActivity;
import com.normezo.watch.companion.ui.view.SettingItemView;
import com.normezo.watch.companion.update.UpdateManager;
import com.normezo.watch.companion.userinfo.UserInfoSettingActivity;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.ImageLoader;
import com.normezo.watch.companion.util.NetworkUtil;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.util.Util;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Profile page.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * RxBus subscription. subscribeEvents replaces it and onDestroy releases it.
     */
    private Disposable eventDisposable;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView uidView;

    /**
     * These three fields stay null until initViews runs after the deferred posts; enableRedDot
     * guards against that.
     */
    private SettingItemView upgradeItem;
    private View deviceBindItem;
    private View deviceItem;


    private void loadUserInfo() {
        // The avatar and nickname are set at once. An empty or null nickname leaves the layout's
        // text as it is.
        ImageLoader.UserAvatar.loadTo(getActivity(), avatarView);
        String nickname = UserInfoManager.get().getNickname();
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        }

        // The UID is read through Rx.io. Nothing is emitted when it is null, so uidView keeps its
        // layout text.
        Rx.io(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String uid = Account.getUID(getContext());
                if (uid != null) {
                    e.onNext(uid);
                }
            }
        }).safeSubscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) {
                // getString throws once the fragment is no longer attached, so a late result is
                // caught and printed instead of crashing.
                try {
                    uidView.setText(getString(R.string.user_id, s));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openDevicePage(Context context) {
        Intent intent;
        // More than one device opens the device list; zero or one device opens the status page for
        // the current device.
        if (DeviceManager.getManager(context).getAllCount() > 1) {
            intent = new Intent(getContext(), DeviceListActivity.class);
        } else {
            intent = new Intent(getContext(), DeviceStatusActivity.class);
        }
        startActivity(intent);
    }

    private void initViews(View rootView) {
        avatarView = rootView.findViewById(R.id.settings_avatar);
        nicknameView = rootView.findViewById(R.id.settings_nickname);
        uidView = rootView.findViewById(R.id.uid);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), UserInfoSettingActivity.class);
                startActivity(intent);
            }
        });

        deviceItem = rootView.findViewById(R.id.setting_device);
        deviceBindItem = rootView.findViewById(R.id.setting_device_bind);
        upgradeItem = rootView.findViewById(R.id.setting_upgrade);

        deviceItem.setOnClickListener(this);
        upgradeItem.setOnClickListener(this);
        deviceBindItem.setOnClickListener(this);
        rootView.findViewById(R.id.setting_status).setOnClickListener(this);
        rootView.findViewById(R.id.setting_third).setOnClickListener(this);
        rootView.findViewById(R.id.setting_setting).setOnClickListener(this);
        rootView.findViewById(R.id.setting_help).setOnClickListener(this);
        rootView.findViewById(R.id.setting_about).setOnClickListener(this);
        updateDeviceVisibility();
        upgradeItem.showIndicator(UpdateManager.getInstance().shouldRedDotDisplay());
    }

    /**
     * Oversea builds always go to the Play Store. Otherwise an update check starts, or a toast is
     * shown if an update is already in progress. The only caller passes manual as true.
     */
    private void checkUpgrade(boolean manual) {
        FragmentActivity activity = getActivity();
        if (Config.isOversea()) {
            Util.toPlayStore(activity);
        } else {
            if (!UpdateManager.getInstance().isUpdating()) {
                UpdateManager.getInstance().checkUpdate(manual, activity);
            } else {
                Toast.makeText(activity, getString(R.string.updating), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void subscribeEvents() {
        // Disposes any earlier subscription first, so calling this again does not leave two
        // consumers on the bus.
        if (eventDisposable != null) {
            eventDisposable.dispose();
        }
        eventDisposable = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // The consumer receives every object posted to the bus. Types other than these
                // four are ignored.
                if (o instanceof UserAvatarModifiedEvent) {
                    ImageLoader.UserAvatar.loadTo(getActivity(), avatarView);
                } else if (o instanceof UserNicknameModifiedEvent) {
                    nicknameView.setText(((UserNicknameModifiedEvent) o).getNewName());
                } else if (o instanceof DeviceBoundEvent) {
                    onDeviceBound();
                } else if (o instanceof DeviceUnboundEvent) {
                    onDeviceUnbound();
                }
            }
        });
    }

    /**
     * Both entries are reset to visible, then one is hidden by count. With 0 devices only the bind
     * entry shows; with 1 device both show; with 2 or more only the device entry shows.
     */
    private void updateDeviceVisibility() {
        deviceItem.setVisibility(View.VISIBLE);
        deviceBindItem.setVisibility(View.VISIBLE);
        int count = DeviceManager.getManager(getActivity()).getAllCount();

        if (count == 0) {
            deviceItem.setVisibility(View.GONE);
        } else if (count >= 2) {
            deviceBindItem.setVisibility(View.GONE);
        }
    }

    private void onDeviceBound() {
        Log.d("Fragment-Me", "OnDeviceBound");
        updateDeviceVisibility();
    }

    private void onDeviceUnbound() {
        Log.d("Fragment-Me", "OnDeviceUnbound");
        updateDeviceVisibility();
    }

    /**
     * A public hook for the host to refresh the red dot. It does nothing before initViews has run.
     */
    public void enableRedDot() {
        if (upgradeItem != null) {
            upgradeItem.showIndicator(UpdateManager.getInstance().shouldRedDotDisplay());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView always returns an inflated view.
        final View rootView = getView();
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, so new Handler() uses the main looper. The setup
                // is therefore queued a second time behind whatever is already waiting there.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        initViews(rootView);
                        loadUserInfo();
                        subscribeEvents();
                    }
                });
            }
        });
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after disposing keeps a later subscribeEvents from disposing
        // it again.
        if (eventDisposable != null) {
            eventDisposable.dispose();
            eventDisposable = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the entries wired in initViews reach this switch. Any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.setting_device:
                openDevicePage(getActivity());
                break;
            case R.id.setting_status:
                startActivity(new Intent(getActivity(), FirstbeatTabActivity.class));
                break;
            case R.id.setting_upgrade:
                checkUpgrade(true);
                break;
            case R.id.setting_third:
                Intent bandIntent = new Intent(getContext(), ThirdBindActivity.class);
                startActivity(bandIntent);
                break;
            case R.id.setting_setting:
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_help:
                onSettingHelpClick();
                break;
            case R.id.setting_about:
                onSettingAboutClick();
                break;
            case R.id.setting_device_bind:
                // Starts the binding flow from this screen; the flag is passed through unchanged.
                InitialState.toBind(getActivity(), false);
                break;
        }
    }

    public void onSettingAboutClick() {
        startActivity(new Intent(getActivity(), SettingAboutActivity.class));
    }

    /**
     * Opens help only when offlineChecking returns true. The analytics event is recorded after the
     * activity is started.
     */
    public void onSettingHelpClick() {
        FragmentActivity activity = getActivity();
        if (NetworkUtil.offlineChecking(activity)) {
            startActivity(new Intent(getActivity(), HelpActivity.class));
            Analytics.event(activity, "open_web_page", "about");
        }
    }
}
