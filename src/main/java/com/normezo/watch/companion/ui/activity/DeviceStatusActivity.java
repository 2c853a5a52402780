/*
 * Shows the status and settings of one paired watch: connection state, battery, firmware version,
 * storage, a watch-face preview, a row of app shortcuts and links to the setting screens. onCreate
 * picks the device, builds the app list, binds the views, subscribes to the event bus and
 * registers transport listeners, in that order. Bus events for connect, disconnect, watch-face and
 * main-device changes refresh the views, and transport data updates the battery and storage text.
 * All handlers share the device field and the appItems list, and onDestroy disposes the
 * subscription and removes the listeners.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.normezo.watch.companion.battery.BatteryInfoHelper;
import com.normezo.watch.companion.battery.BatteryInfoView;
import com.normezo.watch.companion.bind.BindUtil;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DeviceMainSwitchEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.SettingItemView;
import com.normezo.watch.companion.unlock.UnlockScanHelper;
import com.normezo.watch.companion.unlock.UnlockUtil;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DensityUtil;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.watchface.WatchFace;
import com.normezo.watch.companion.watchface.WatchFaceActivity;
import com.normezo.watch.companion.watchface.WatchFaceManager;
import com.normezo.watch.companion.ximalaya.XimaCategoryActivity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DeviceStatusActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "DeviceStatusActivity";

    /**
     * Event name sent to Analytics each time the screen-unlock item is tapped.
     */
    private static final String KEY_TAG = "ScreenUnlock";

    /**
     * Rows of the horizontal app list, read directly by the adapter, so any change here must be
     * followed by a notify call on the adapter.
     */
    private List<AppItem> appItems = new ArrayList<>();
    private AppListAdapter adapter;
    /**
     * Keeps the file-manager row from being added twice, since both loadAppItems and
     * onDeviceConnected may add it and connect events can repeat.
     */
    private boolean ftpItemAdded = false;

    private TextView connectStateView;
    private TextView versionInfoView;
    private TextView storageInfoView;
    private RecyclerView recyclerView;
    private View topMaskView;
    private View bottomMaskView;

    /**
     * The watch shown here; it stays null only when onCreate finds no device, which is why the
     * lifecycle methods below check it before use.
     */
    private Device device;

    private SettingItemView watchFaceItem;
    private SettingItemView unlockItem;
    private BatteryInfoView batteryInfoView;
    private ImageView watchFaceView;
    private ImageView watchBgView;
    private View mainDeviceView;

    /**
     * Set once in initViews; when true the watch-face item shows the store title instead of a
     * local face count.
     */
    private boolean watchFaceStoreSupported = false;

    private Disposable eventSubscription;
    private Transporter transporter;
    /**
     * A true channel state asks the watch for battery and storage; the replies come back through
     * dataListener.
     */
    private Transporter.ChannelListener channelListener = new Transporter.ChannelListener() {
        @Override
        public void onChannelChanged(boolean state) {
            if (state){
                SyncUtil.syncRequestBattery(transporter, true);
                SyncUtil.syncRequestDeviceStorage(DeviceStatusActivity.this, transporter);
            }
        }
    };

    /**
     * Data for an inactive device is dropped; view changes are posted with Rx.mainThread so they
     * run on the UI thread.
     */
    private Transporter.DataListener dataListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            if (!device.isActive()) {
                Log.w(TAG, "Device is Inactivated, Ignore!!");
                return;
            }
            String action = item.getAction();
            final DataBundle bundle = item.getData();
            if ("com.normezo.watch.companion.transport.SyncBattery".equals(action)) {
                Rx.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (batteryInfoView != null)
                            batteryInfoView.updateBatteryViews(getApplicationContext(), BatteryInfoHelper.getBatteryInfo(bundle));
                    }
                });
            } else if ("com.normezo.watch.companion.transport.SyncDeviceInfoStorage".equals(action)) {
                // The save runs on the callback thread, and only the text refresh is posted to the
                // main thread.
                DeviceUtil.saveStorageInfo(DeviceStatusActivity.this, device, bundle);
                Rx.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStorageInfo(device.isConnected());
                    }
                });
            }
        }
    };

    /**
     * Needs a non-null device and an already filled appItems list, because the adapter attached
     * here reads it at once.
     */
    private void initViews() {
        mainDeviceView = findViewById(R.id.setting_main_device);
        watchFaceView = findViewById(R.id.watch_face);
        watchBgView = findViewById(R.id.device_watch_bg);
        watchFaceItem = findViewById(R.id.setting_watchface);
        unlockItem = findViewById(R.id.setting_screen_unlock);
        batteryInfoView = findViewById(R.id.battery_info_root_layout);
        connectStateView = findViewById(R.id.connect_state);
        versionInfoView = findViewById(R.id.version_info);
        storageInfoView = findViewById(R.id.storage_info);
        topMaskView = findViewById(R.id.mask_view_top);
        bottomMaskView = findViewById(R.id.mask_view_bottom);
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new AppListAdapter();
        recyclerView.setAdapter(adapter);
        // A 30dp gap, converted to pixels once, is put to the right of every app item by the
        // decoration below.
        final int itemOffset = (int)DensityUtil.dpToPx(this, 30);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, itemOffset, 0);
            }
        });

        // The first paint uses the selected watch face, and the connected flag chooses the status
        // text and battery state.
        updateDeviceBackground();
        updateWatchFacePreview(false);
        if(device.isConnected()) {
            connectStateView.setText(R.string.connect_status_connect);
            batteryInfoView.onDeviceConnected();
            updateVersionInfo(true);
            updateStorageInfo(true);
        } else {
            connectStateView.setText(R.string.connect_status_disconnect);
            batteryInfoView.onDeviceDisconnected();
            updateVersionInfo(false);
            updateStorageInfo(false);
        }

        watchFaceStoreSupported = DeviceUtil.isRomSupportWatchFaceStore(device);
        if (watchFaceStoreSupported) {
            watchFaceItem.setTitleText(getString(com.normezo.midong.webview.R.string.facestore_title));
        } else {
            // Without store support the item shows how many faces are known for this device's CPU
            // id.
            watchFaceItem.setInfoText(getString(R.string.watch_face_count, WatchFaceManager.getManager().getWatchFaceCount(device.getCpuId())));
            watchFaceItem.setTitleText(getString(R.string.choose_watch_face));
        }

        watchFaceItem.setOnClickListener(this);
        unlockItem.setOnClickListener(this);
        mainDeviceView.setOnClickListener(this);
        // The switch-to-main item is shown only for an inactive device; onSwitchToMainDeviceClick
        // hides it again after a switch that succeeds.
        if (!device.isActive()) {
            mainDeviceView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.setting_widget_order).setOnClickListener(this);
        findViewById(R.id.setting_unit).setOnClickListener(this);
        findViewById(R.id.setting_more).setOnClickListener(this);

        ActionbarLayout actionbarLayout = findViewById(R.id.actionbar);
        actionbarLayout.setTitleText(DeviceUtil.getDeviceName(getApplicationContext(), device));
        actionbarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The same support check is repeated in updateUnlockSetting, which runs later and can show
        // or hide the item again.
        if (!DeviceCompatibility.isSupportUnlockScreen(this)) {
            unlockItem.setVisibility(View.GONE);
        }
    }

    /**
     * The masks cover the content while this screen's device is not the connected one.
     */
    private void setMaskVisibility(int visibility) {
        topMaskView.setVisibility(visibility);
        bottomMaskView.setVisibility(visibility);
    }

    /**
     * Commands are matched ignoring case: "reply" refreshes the face count (only without store
     * support) and the preview, "set" refreshes only the preview, and any other command is
     * ignored.
     */
    private void onWatchFaceArriving(final WatchFaceArrivingEvent event) {
        if (event.getCmd().equalsIgnoreCase("reply")) {
            if (!watchFaceStoreSupported)
            watchFaceItem.setInfoText(getString(R.string.watch_face_count, WatchFaceManager.getManager().getWatchFaceCount(device.getCpuId())));
            updateWatchFacePreview(false);
        }
        else if (event.getCmd().equalsIgnoreCase("set")) {
            updateWatchFacePreview(false);
        }
    }

    /**
     * A connect for another address shows the masks and changes nothing else; for this device the
     * masks go away and status, unlock, storage and version are refreshed.
     */
    private void onDeviceConnected(String address) {
        if (!address.equals(device.address())) {
            Log.d(TAG,"OnConnected : " + address + ", " + device);
            setMaskVisibility(View.VISIBLE);
            return;
        }
        setMaskVisibility(View.GONE);
        batteryInfoView.onDeviceConnected();
        connectStateView.setText(R.string.connect_status_connect);
        updateUnlockSetting(true);

        updateStorageInfo(true);
        updateVersionInfo(true);
        // The firmware may report file-transfer support only after connecting, so the row is added
        // here when loadAppItems did not already add it.
        if(!ftpItemAdded && DeviceUtil.isRomSupportFTP(device)) {
            ftpItemAdded = true;
            appItems.add(new AppItem(AppItem.TYPE_FTP, R.string.file_manager,
                    R.drawable.ic_setting_app_file_transport));
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Masks are shown before the address check, so a disconnect of any watch covers this screen,
     * while status changes only for this device.
     */
    private void onDeviceDisconnected(String address) {
        setMaskVisibility(View.VISIBLE);
        if (!address.equals(device.address())) {
            Log.d(TAG,"OnDisconnected : " + address + ", " + device);
            return;
        }

        batteryInfoView.onDeviceDisconnected();
        connectStateView.setText(R.string.connect_status_disconnect);
        updateUnlockSetting(true);

        updateStorageInfo(false);
        updateVersionInfo(false);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either case shows the unknown text.
     */
    private void updateVersionInfo(boolean connected) {
        String version = DeviceUtil.getRomVersion(device);
        if (!TextUtils.isEmpty(version)) {
            versionInfoView.setText(getString(R.string.watch_version_info, version));
        } else {
            versionInfoView.setText(getString(R.string.watch_version_info,
                    getString(R.string.device_status_value_unknown)));
        }
    }

    /**
     * Both sizes are divided by 1024 twice and labelled with the storage_g unit string; for
     * example 3145728 available and 8388608 total give "3.00/8.00" followed by that unit.
     */
    private void updateStorageInfo(boolean connected) {
        String availableSize = "";
        // The pattern "0.00" always gives two decimals and at least one integer digit, so 0.5 is
        // shown as "0.50".
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        // A negative value in either field is treated as unknown, and the unknown text is shown
        // instead of the sizes.
        if (device.info().storageAvailable()>=0 && device.info().storageTotal()>=0) {
            // The float cast comes before division, so 1572864 gives 1.50; integer division would
            // truncate it to 1.
            availableSize = decimalFormat.format((float)device.info().storageAvailable()/1024/1024);

            String totalSize = decimalFormat.format((float)device.info().storageTotal()/1024/1024);

            availableSize = availableSize+"/"+totalSize+" " + getString(R.string.storage_g);
        }
        if (!TextUtils.isEmpty(availableSize)) {
            storageInfoView.setText(getString(R.string.watch_storage_info, availableSize));
        } else {
            storageInfoView.setText(getString(R.string.watch_storage_info,
                    getString(R.string.device_status_value_unknown)));
        }
    }

    /**
     * Every bus event is received and filtered by type; the Disposable is kept so onDestroy can
     * stop delivery.
     */
    private void subscribeEvents() {
        eventSubscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object event) throws Exception {
                if (event instanceof ConnectedEvent) {
                    onDeviceConnected(((ConnectedEvent)event).address);
                } else if (event instanceof DisconnectedEvent) {
                    onDeviceDisconnected(((DisconnectedEvent)event).address);
                } else if (event instanceof WatchFaceArrivingEvent) {
                    onWatchFaceArriving((WatchFaceArrivingEvent) event);
                } else if (event instanceof DeviceMainSwitchEvent) {
                    updateDeviceBackground();
                }
            }
        });
    }

    /**
     * Every caller in this file passes false, so the selected face is used. If no face is found,
     * the previous image stays in place.
     */
    private void updateWatchFacePreview(boolean init){
        WatchFace watchFace = null;
        if (init) {
            watchFace = WatchFaceManager.getManager().getDefaultWatchFace(this, true,
                    device.getCpuId());
        } else {
            watchFace = WatchFaceManager.getManager().getSelectedWatchFace(this, true,
                    device.getCpuId());
        }
        if (watchFace == null) {
            return;
        }
        // The preview thumbnail bytes are decoded into a bitmap, which is then wrapped in a
        // drawable with rounded corners.
        Bitmap bitmap = BitmapFactory.decodeByteArray(watchFace.previewThumb, 0,
                watchFace.previewThumb.length);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                getResources(), bitmap);
        // Integer half of the width; a 200px-wide thumbnail gets radius 100, which makes a square
        // thumbnail a circle.
        drawable.setCornerRadius(bitmap.getWidth()/2);
        watchFaceView.setImageDrawable(drawable);
    }

    /**
     * Chooses the background by model: one of two images for the Everest line, otherwise the
     * generic image, which a null device also gets.
     */
    private void updateDeviceBackground() {
        if (device != null && DeviceUtil.isModelEverest(device)) {
            if (DeviceUtil.isModelEverestS(device)) {
                watchBgView.setImageResource(R.drawable.device_everest_s_watch_bg);
            } else {
                watchBgView.setImageResource(R.drawable.device_everest_watch_bg);
            }
        } else {
            watchBgView.setImageResource(R.drawable.device_watch_bg);
        }
    }

    /**
     * Every caller passes true, so the phone's support check alone decides whether the item is
     * shown.
     */
    private void updateUnlockSetting(boolean show){
        if(DeviceCompatibility.isSupportUnlockScreen(this) && show) {
            Device device = this.device;
            UnlockScanHelper.getHelper(this).checkHasConnected();
            String watchAddress = "";
            // The watch address is looked up only when this device has unlocked the phone before;
            // otherwise it stays empty and enable remains 0.
            if (UnlockUtil.hasUnlockByWatch(this, device.addressShort())) {
                watchAddress = Box.getWatchRandomAddress();
            }
            int enable = 0;
            // enable becomes 1 only when a watch address exists, a password is set and
            // unlock-by-watch is turned on for that address.
            if(!TextUtils.isEmpty(watchAddress) && UnlockUtil.isSetPassword(this)) {
                enable = UnlockUtil.isUseUnlockByWatch(this, watchAddress) ? 1 : 0;
            }

            unlockItem.setVisibility(View.VISIBLE);
            unlockItem.setInfoText(getString(enable != 0 ? R.string.alert_enable: R.string.alert_disable));

            // For the active device a changed value is saved, and a change to 0 also shows the
            // close-unlock dialog, so repeated calls with the same state do nothing.
            if(device.isActive()) {
                int oldValue = UnlockUtil.readScreenUnlockEnable(this);
                // Only for Active Device State Change!!
                if (oldValue != enable) {
                    UnlockUtil.saveScreenUnlockEnable(this, enable);
                    Log.d(TAG, "Save Unlock Screen Enable : " + enable);
                    if (enable == 0) {
                        UnlockScanHelper.getHelper(this).showCloseUnlockDialog(this);
                    }
                }
            }
        } else {
            unlockItem.setVisibility(View.GONE);
        }
    }

    /**
     * With a "Device" extra the device is looked up by that address; without it the current device
     * is used, or the first stored device when there is no current one.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_status);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this,true);
        String address = getIntent().getStringExtra("Device");

        DeviceManager manager = DeviceManager.getManager(this);
        if (!TextUtils.isEmpty(address)) {
            device = manager.find(address);
        } else {
            device = manager.getCurrentDevice();
            if (device == null && manager.getAllCount() > 0) {
                device = manager.getAll().get(0);
            }
        }

        // This return comes after setContentView, so the layout shows with no views bound, no
        // listeners and a null transporter; the later lifecycle methods check for that.
        if (device == null) {
            Log.w(TAG, "No Device for : " + address + ", Abort!!");
            return;
        }

        // Logs the whole device, serialized with Gson.
        Log.d(TAG,"Device : " + device + ", " + new Gson().toJson(device, Device.class));

        // loadAppItems must come before initViews, because initViews creates the adapter that
        // reads the list.
        loadAppItems();
        initViews();
        subscribeEvents();

        transporter = Transporter.get(getApplicationContext(), "com.normezo.watch.companion");
        transporter.addChannelListener(channelListener);
        transporter.addDataListener(dataListener);

        // initViews has already set the status text; this call also sets the masks and the unlock
        // item, and may add the file-manager row.
        if (device.isConnected()) {
            onDeviceConnected(device.address());
        } else {
            onDeviceDisconnected(device.address());
        }
    }

    @Override
    protected void onDestroy() {
        // The unlock helper is released even when onCreate stopped early without a device.
        UnlockScanHelper.getHelper(this).release();
        if(eventSubscription != null){
            eventSubscription.dispose();
        }
        if (transporter != null) {
            transporter.removeChannelListener(channelListener);
            transporter.removeDataListener(dataListener);
        }
        super.onDestroy();
    }

    /**
     * For an active device the battery request is sent with false here and with true again in
     * onResume.
     */
    public void onPause() {
        super.onPause();
        if (device != null && device.isActive())
            SyncUtil.syncRequestBattery(transporter, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An inactive device gets no requests and no unlock refresh on resume; storage is
        // requested only while connected, but the unlock item is refreshed either way.
        if (device != null && device.isActive()) {
            if (device.isConnected()) {
                SyncUtil.syncRequestBattery(transporter, true);
                SyncUtil.syncRequestDeviceStorage(this, transporter);
            }

            updateUnlockSetting(true);
        }
    }

    /**
     * One entry of the app list; type decides which screen a tap opens, and titleRes and iconRes
     * are resource ids for the row.
     */
    class AppItem {
        static final int TYPE_SPORT = 0;
        static final int TYPE_WEATHER = 1;
        static final int TYPE_XIMALAYA = 2;
        static final int TYPE_FTP = 3;

        int type;
        int titleRes;
        int iconRes;

        public AppItem(int type, int titleRes, int iconRes) {
            this.type = type;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * A raw Adapter whose overrides pass to typed helpers; the cast in onBindViewHolder holds
     * because onCreateViewHolder only creates AppViewHolder.
     */
    class AppListAdapter extends RecyclerView.Adapter {
        public AppViewHolder onCreateItemView(ViewGroup viewGroup, int i) {
            AppViewHolder holder = new AppViewHolder(getLayoutInflater().inflate(
                    R.layout.app_setting_list_item, null));
            return holder;
        }

        public void bindItemView(AppViewHolder holder , int position) {
            // Entries added in this file are never null; the check just skips binding for one that
            // is.
            final AppItem item = appItems.get(position);
            if (item == null)
                return;

            holder.titleView.setText(item.titleRes);
            holder.iconView.setImageResource(item.iconRes);
            // The click listener is set again on every bind because holders are recycled, so each
            // listener captures the item at the current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A type not listed falls to default, and the tap does nothing.
                    switch (item.type) {
                        case AppItem.TYPE_SPORT:
                            openSportSetting();
                            break;
                        case AppItem.TYPE_WEATHER:
                            openWeather();
                            break;
                        case AppItem.TYPE_XIMALAYA:
                            openXimalaya();
                            break;
                        case AppItem.TYPE_FTP:
                            openFileManager();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return appItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItemView((AppViewHolder)viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return onCreateItemView(viewGroup, i);
        }

        /**
         * Keeps the title and icon views found once by id, so binding does not search the layout
         * each time.
         */
        class AppViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private TextView titleView;
            private ImageView iconView;

            public AppViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                titleView = itemView.findViewById(com.normezo.watch.companion.R.id.title);
                iconView = itemView.findViewById(com.normezo.watch.companion.R.id.icon);
            }
        }
    }

    /**
     * Clears first, so a call rebuilds the list: sport, weather, the Ximalaya row only when the
     * config is not oversea, then file manager when the firmware supports it.
     */
    private void loadAppItems() {
        appItems.clear();
        appItems.add(new AppItem(AppItem.TYPE_SPORT, R.string.sport,
                R.drawable.ic_setting_app_sport));
        appItems.add(new AppItem(AppItem.TYPE_WEATHER, R.string.widget_weather,
                R.drawable.ic_setting_app_weather));
        if (!Config.isOversea()) {
            appItems.add(new AppItem(AppItem.TYPE_XIMALAYA, R.string.ximalaya,
                    R.drawable.ic_setting_app_xmly));
        }
        // This also sets ftpItemAdded, so onDeviceConnected does not add the same row again.
        if (DeviceUtil.isRomSupportFTP(device)) {
            ftpItemAdded = true;
            appItems.add(new AppItem(AppItem.TYPE_FTP, R.string.file_manager,
                    R.drawable.ic_setting_app_file_transport));
        }
    }

    /**
     * Routes clicks by view id; an id with no case does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setting_watchface:
                onSettingWatchfaceClick();
                break;
            case R.id.setting_app:
                onSettingAppClick();
                break;
            case R.id.setting_widget_order:
                onSettingWidgetClick();
                break;
            case R.id.setting_unit:
                onSettingUnitClick();
                break;
            case R.id.setting_screen_unlock:
                onSettingMiuiUnlockClick();
                break;
            case R.id.setting_more:
                onSettingMoreClick();
                break;
            case R.id.setting_main_device:
                onSwitchToMainDeviceClick();
                break;
            default:
                break;
        }
    }

    public void onSettingAppClick() {
        Intent intent = new Intent(this, WidgetSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void onSettingMiuiUnlockClick() {
        // If the phone firmware supports unlock, the helper checks the watch's random address;
        // otherwise a toast explains the limit. The analytics event is sent in both cases.
        if (DeviceUtil.isRomSupportUnlock(this)) {
            UnlockScanHelper.getHelper(this).checkWatchRandomAddress(this);
        } else {
            Toast.makeText(this, R.string.unsupport_unlock_rom_tips, Toast.LENGTH_SHORT).show();
        }
        Analytics.event(this, KEY_TAG);
    }

    public void onSettingMoreClick() {
        Intent intent = new Intent(DeviceStatusActivity.this, DeviceMoreSettingActivity.class);
        // The address goes in the "Device" extra, the same key onCreate reads, so the next screen
        // can find this device the same way.
        intent.putExtra("Device", device.address());
        startActivity(intent);
    }

    public void onSettingUnitClick() {
        Intent intent = new Intent(this, SetUnitActivity.class);
        startActivity(intent);
    }

    public void onSettingWatchfaceClick() {
        // The watch-face screen is opened for this device's CPU id, the same key used for the face
        // count and preview.
        WatchFaceActivity.to(this, device.getCpuId());
    }

    public void onSettingWidgetClick() {
        Intent intent = new Intent(this, WidgetAndAppActivity.class);
        // The target screen receives this device's model under the "deviceModel" extra.
        intent.putExtra("deviceModel", DeviceUtil.getNormezoModel(device));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * After the switch the device is looked up again; only if it is now active is the item hidden
     * and the event posted, which this screen's own subscriber also handles by redrawing the
     * background.
     */
    public void onSwitchToMainDeviceClick() {
        BindUtil.switchMainDevice(this, device.address());

        if (!DeviceManager.getManager(this).find(device.address()).isActive()) {
            return;
        }
        mainDeviceView.setVisibility(View.GONE);
        RxBus.get().post(new DeviceMainSwitchEvent(device.address()));
    }

    /**
     * Of the four app shortcuts only sport passes the device address; weather, Ximalaya and file
     * manager start without extras.
     */
    private void openSportSetting() {
        Intent intent = new Intent(this, SportSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("Device", device.address());
        startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses the target screen when it is already on top instead of
     * stacking a second copy; the other shortcuts here set it too.
     */
    private void openWeather() {
        Intent intent = new Intent(this, WeatherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openXimalaya() {
        Intent intent = new Intent(this, XimaCategoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openFileManager() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
