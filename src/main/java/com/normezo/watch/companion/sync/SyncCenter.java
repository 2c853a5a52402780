/*
 * Runs one combined sync pass for the categories chosen by a bit mask (1 sport, 2 health, 4 AGPS,
 * 8 weather, 0x10 user info and settings). Progress goes to registered listeners on the main
 * thread. A caller sets up the pass with types, silent and transporter, registers listeners, and
 * then starts it through the base class, which calls onStart. The shared fields syncSportType,
 * syncSportState and syncDescription hold the state being reported; each step and the sport/health
 * helper callbacks overwrite them, and notifyStateChanged2 takes a snapshot of them. When the
 * bound device is not connected, only cloud downloads start. Each pass ends with type
 * Integer.MAX_VALUE, after which the listener list is cleared.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.normezo.watch.companion.agps.AGpsSyncHelper;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.weather.WeatherManager;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SyncCenter extends BaseSyncHelper {

    /**
     * STATE_NONE means nothing has been reported since release. The negative values are terminal
     * states; paired with type Integer.MAX_VALUE they mark the end of the whole pass.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_START = 1;
    public static final int STATE_SYNCING = 2;
    public static final int STATE_FINISH_SUCCESS = -1;
    public static final int STATE_FINISH_FAIL = -2;

    /**
     * Every add, remove and clear is done while holding this list's own monitor.
     */
    private final List<SyncListener> listeners = new ArrayList<>();
    /**
     * Bits of the categories to run, e.g. 0x1B selects sport, health, weather and user info but
     * not AGPS.
     */
    private int syncTypes;
    /**
     * When true, notifyStateChanged2 only logs and reaches no listener.
     */
    private boolean silent;

    private int syncSportType;
    private int syncSportState = STATE_NONE;
    private String syncDescription;

    /**
     * Bits of the categories that failed in the last pass; reset at the start of each onStart.
     */
    private int failSyncTypes;
    public static SyncCenter getCenter(@NonNull Context context) {
        return (SyncCenter) getHelper(context, null, SyncCenter.class);
    }

    /**
     * A listener already in the list is not added twice; returns this so calls can be chained with
     * types and silent.
     */
    public SyncCenter listen(@NonNull SyncListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        return this;
    }

    public void removeListener(SyncListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Copies the list and the three state fields before posting, so writes made later during the
     * pass do not change what this notification delivers.
     */
    private void notifyStateChanged2() {
        final List<SyncListener> listenersCopy = new ArrayList<>(listeners);
        final int type = syncSportType;
        final int state = syncSportState;
        final String description = syncDescription;

        Log.d(tag(), "OnStateChanged  : <Listeners : " + listenersCopy.size() + ", Type : " + type + ", State : " + state + ", Description : " + description + ">, IsSilent : " + silent);

        if (silent) { // 不通知
            return;
        }

        Rx.mainThread(new Runnable() {
            @Override
            public void run() {
                for (SyncListener listener : listenersCopy) {
                    listener.onSyncStateChanged(type, state, description);
                }
            }
        });
    }

    /**
     * Registers the listener and replays the current state to every listener, so one that joins
     * mid-pass catches up; does nothing when no state has been set since release (type 0 or
     * STATE_NONE).
     */
    public void notifyStateChanged(SyncListener listener) {
        if (syncSportType == 0 || syncSportState == STATE_NONE) {
            return;
        }
        listen(listener);
        notifyStateChanged2();
    }

    /**
     * Replaces the whole mask rather than adding bits to it.
     */
    public SyncCenter types(int syncTypes) {
        this.syncTypes = syncTypes;
        return this;
    }

    public SyncCenter silent(boolean isSilent){
        silent = isSilent;
        return this;
    }

    /**
     * Only the 0x10 step uses this, and it clears the field afterwards, so each pass that should
     * push user info must set it again.
     */
    public SyncCenter transporter(Transporter transporter) {
        mTransporter = transporter;
        return this;
    }

    @Override
    protected boolean onStart() {
        // Failure bits from the previous pass are dropped here, before anything can fail.
        failSyncTypes = 0;
        Log.d(tag(), "SyncTypes : " + syncTypes + ", Silent : " + silent);
        SyncUtil.waitCurrentDeviceChannelAvailable(mContext, 5);

        // With no connected watch, cloud downloads are started with silent forced on, so listeners
        // hear nothing. Silent is then reset to false whatever the caller set, and the pass counts
        // as successful.
        if (!DeviceManager.getManager(mContext).isBoundDeviceConnected()) {
            silent = true;

            syncCloudOnly();

            silent = false;

            return true;
        }

        boolean status = true;

        SyncSportHealthHelper helper = SyncSportHealthHelper.getHelper(mContext);

        // health data
        if ((syncTypes & 2) > 0) {
            // Health publishes its own START before the cloud health download and the watch-side
            // helper run; that helper's callbacks then report the syncing and finish states.
            syncSportType = 2;
            syncSportState = STATE_START;
            syncDescription = null;
            notifyStateChanged2();
            startCloudHealthSync();
            boolean syncHealthState = helper.type(syncSportType).listen(syncSportHealthListener).start();
            if (!syncHealthState){
                failSyncTypes |= syncSportType;
                Log.d(tag(), "SyncFailTypes : " + failSyncTypes);
            }
            // Non-short-circuit AND: a failed step clears status but never stops the later steps.
            status = status & syncHealthState;
        }

        // sport data
        if ((syncTypes & 1) > 0) {
            // Sport publishes no START here and leaves the field updates to the helper callbacks;
            // the local boolean named syncSportState holds only the helper's result.
            syncSportType = 1;
            startCloudSportSync();
            boolean syncSportState = helper.type(syncSportType).listen(syncSportHealthListener).start();
            if (!syncSportState){
                failSyncTypes |= syncSportType;
                Log.d(tag(), "SyncFailTypes : " + failSyncTypes);
            }
            status = status & syncSportState;
        }

        // AGPS
        if ((syncTypes & 4) > 0) {
            syncSportType = 4;
            syncSportState = STATE_START;
            syncDescription = null;
            notifyStateChanged2();
            // Nothing else starts the AGPS file channel to the watch; starting it again is harmless.
            AGpsSyncHelper.getHelper().startFileTransporter(mContext);
            boolean agpsSuccess = AGpsSyncHelper.getHelper().syncAGpsToWatch(mContext, 10, true).success;
            // No helper listener exists for AGPS, so the terminal state is set and published here.
            syncSportState = agpsSuccess ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
            notifyStateChanged2();
            if (!agpsSuccess){
                failSyncTypes |= syncSportType;
                Log.d(tag(), "SyncFailTypes : " + failSyncTypes);
            }
            status = status & agpsSuccess;
        }

        // user info and settings
        if ((syncTypes & 0x10) > 0 && mTransporter != null) {
            // Runs only when a transporter was supplied; without one, the step is skipped with no
            // failure bit. Its results never affect status.
            SyncUtil.syncUIDToWatch(mContext, mTransporter);
            SyncUtil.syncUserInfoToWatch(mContext, mTransporter);
            SyncUtil.syncSystemTimeToWatch(mTransporter);
            SyncUtil.syncAllUserSettings(mContext, mTransporter);
            SyncTokenHelper.syncTokenToWatch(mContext, mTransporter, false);
            mTransporter = null;
        }

        // weather
        if ((syncTypes & 8) > 0) {
            // The weather service is started and not awaited, so weather never affects status or
            // failSyncTypes.
            WeatherManager.getManager(mContext).cleanSavedWeatherInfoExceptAlert(); // clean others, except alert info.
            Intent intent = new Intent(mContext, WeatherService.class);
            mContext.startService(intent);
        }

        // The last sync time is stored only when every counted step succeeded.
        if (status) {
            Box.putSyncCenterTime(System.currentTimeMillis());
        }

        // Integer.MAX_VALUE is the end-of-pass marker, kept apart from the per-category bit types.
        syncSportType = Integer.MAX_VALUE;
        syncSportState = status ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
        syncDescription = null;
        notifyStateChanged2();

        // Listeners are cleared after the final post; that post already holds its own copy of the
        // list, so they still receive it.
        clearListeners();

        silent = false;

        return status;
    }

    /**
     *直连断开或者蓝牙没打开状态下等的状态下更新云端的数据
     */
    private void syncCloudOnly() {
        Log.d(tag(), "WithoutDevice, Sync CloudData Only!!");

        syncSportType = 2;//仅同步云端健康数据
        syncSportState = STATE_START;
        syncDescription = null;
        notifyStateChanged2();
        startCloudHealthSync();

        syncSportType = 1;//仅同步云端运动数据
        syncSportState = STATE_START;
        syncDescription = null;
        notifyStateChanged2();
        startCloudSportSync();

        // The whole requested mask is marked failed because nothing reached the watch, though the
        // final state published is STATE_FINISH_SUCCESS.
        failSyncTypes = syncTypes;

        syncSportType = Integer.MAX_VALUE;
        syncSportState = STATE_FINISH_SUCCESS;
        syncDescription = null;
        notifyStateChanged2();
        Log.d(tag(), "WithoutDevice, Sync Result : " + true);
    }

    //开启同步云端健康数据
    private void startCloudHealthSync(){
        // Only starts the helpers; their return values are ignored, so cloud results never reach
        // status.
        SyncCloudHealthHelper.getHelper(mContext).start();
        SyncCloudHealthHRHelper.getHelper(mContext).start();
    }

    //开启同步云端运动数据
    private void startCloudSportSync(){
        SyncCloudSportHelper.getHelper(mContext).start();
        SyncCloudFirstbeatHelper.getHelper(mContext).start();
    }

    /**
     * Copies each sport/health helper callback into the shared state fields and publishes it;
     * STATE_SYNCING is the only state that carries a description.
     */
    private SyncSportHealthHelper.SyncListener syncSportHealthListener = new SyncSportHealthHelper.SyncListener() {
        @Override
        public void onSyncStart(int type) {
            Log.i(tag(), "OnSyncSportHealthStart : " + type);
            syncSportType = type;
            syncSportState = STATE_START;
            syncDescription = null;

            notifyStateChanged2();
        }

        @Override
        public void onSyncFinish(int type, boolean result) {
            Log.i(tag(), "OnSyncSportHealthFinish : " + type + ", " + result);
            syncSportType = type;
            syncSportState = result ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
            syncDescription = null;

            notifyStateChanged2();
        }

        @Override
        public void onSyncing(int type, int typeIndex, int typeCount, int itemIndex, String description) {
            Log.i(tag(), "OnSportHealthSyncing : " + type + ", " + description);
            syncSportType = type;
            syncSportState = STATE_SYNCING;
            syncDescription = description;

            notifyStateChanged2();
        }
    };

    /**
     * For example, when health (2) and AGPS (4) fail, this returns 6; after onRelease it is 0.
     */
    public int getLastSyncFailTypes() {
        return failSyncTypes;
    }

    @Override
    protected String tag() {
        return "SyncCenter";
    }

    @Override
    protected void onError() {
        super.onRelease();

        // Every requested category is marked failed, and the end-of-pass FAIL state is published
        // before the listeners are dropped.
        failSyncTypes = syncTypes;

        syncSportType = Integer.MAX_VALUE;
        syncSportState = STATE_FINISH_FAIL;
        syncDescription = null;
        notifyStateChanged2();

        clearListeners();
    }

    @Override
    protected void onRelease() {
        // Resets to the initial state, so notifyStateChanged stays quiet until a new pass reports.
        super.onRelease();
        SyncSportHealthHelper.getHelper(mContext).onRelease();

        syncTypes = 0;
        failSyncTypes = 0;

        clearListeners();

        syncSportType = 0;
        syncSportState = STATE_NONE;
        syncDescription = null;

    }

    /**
     * Type is a category bit or Integer.MAX_VALUE for the end of the pass; state is one of the
     * STATE constants.
     */
    public interface SyncListener {
        void onSyncStateChanged(int type, int state, String description);
    }
}
