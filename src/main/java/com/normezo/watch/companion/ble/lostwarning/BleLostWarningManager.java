/*
 * Keeps a phone-side monitor of the bound watch running only while the watch is connected and at
 * least one of two lost-warning settings equals STATE_OPEN. Bus events (connect, disconnect,
 * unbind), an initial device check and setting changes are all turned into messages on one
 * Handler. As a result, starting and stopping the monitor and updating the enabled flag happen on
 * that handler's thread, in arrival order. A single instance is created by init and fetched by
 * get. Whenever the transport channel becomes available, it also pushes a setting to the watch
 * marking the phone as supporting the feature.
 */
package com.normezo.watch.companion.ble.lostwarning;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.settings.WatchSettings;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import unnamed.LostWarningMonitor;

public class BleLostWarningManager {
    /**
     * Set once by init; get returns null until init has run.
     */
    private  static BleLostWarningManager INSTANCE;

    private Context context;
    /**
     * Current monitor, or null while stopped; startLostWarning stops any previous one before
     * replacing it, so at most one is held.
     */
    private LostWarningMonitor lostWarning;
    /**
     * Last applied enabled state; message 108 compares against it, so repeating the same setting
     * value does not restart the monitor.
     */
    private boolean enabled = false;
    private Transporter transporter;
    private Disposable subscription;
    private CommandHandler handler;



    /**
     * The handler must exist before checkDeviceState, which posts to it; that first message is
     * handled after the constructor returns, on the handler's looper.
     */
    private BleLostWarningManager(Context context){
        Log.d("BleLostWarningManager","BleLostWarningManager 20180105");
        this.context = context;
        handler = new CommandHandler();
        checkDeviceState();
        subscribeEvents();
        initTransporter();
    }

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructed the
     * manager. Codes as dispatched: 105 connected, 106 disconnected, 107 unbound, 108 setting
     * change carrying a Boolean in obj.
     */
    class CommandHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 105:
                    onDeviceConnected();
                    break;
                case  106:
                    onDeviceDisconnected();
                    break;
                case 107:
                    onDeviceUnbound();
                    break;
                case 108:
                    Log.d("BleLostWarningManager","  CMD_ON_SETTING_CHANGED "+msg.obj);
                    boolean on = (Boolean) msg.obj;
                    // Only a change acts: with enabled true, on true does nothing and on false
                    // stops the monitor.
                    if(enabled != on){
                        enabled = on;
                        if(enabled) {
                            Log.d("BleLostWarningManager","  isLostWarningEnable true");
                            startLostWarning();
                        }else {
                            Log.d("BleLostWarningManager","  isLostWarningEnable false");
                            stopLostWarning();
                        }
                    }
                    break;
            }
        }
    }

    private void subscribeEvents(){
        subscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // A disconnect while no current device exists posts nothing.
                if(o instanceof DisconnectedEvent){
                    Device device = DeviceManager.getManager(context).getCurrentDevice();
                    if(device == null)
                        return;
                    handler.sendEmptyMessage(106);
                }else if(o instanceof ConnectedEvent) {
                    handler.sendEmptyMessage(105);
                }else if(o instanceof DeviceUnboundEvent) {
                    handler.sendEmptyMessage(107);
                }
            }
        });
    }

    private void initTransporter(){
        transporter = Transporter.get(context, "com.normezo.watch.companion");
        transporter.connectTransportService();
        transporter.addChannelListener(new Transporter.ChannelListener() {
            @Override
            public void onChannelChanged(boolean channelAvailable) {
                // The support flag is pushed again each time the channel becomes available; an
                // unavailable channel sends nothing.
                if(channelAvailable){
                   Log.d("BleLostWarningManager","  Enable lost warning feature support to watch.");
                   SyncUtil.syncUserSettingsToWatch(Transporter.get(context, "com.normezo.watch.companion"),
                           "normezo.watch.localonly.phone_support_lost_warning",true);
                }
            }
        });
    }

    private void onDeviceConnected(){
        Log.d("BleLostWarningManager","onDeviceConnected: ");
         // Rereads the stored settings rather than keeping the old flag, and overwrites enabled so
         // later 108 messages compare against this fresh value.
         enabled = isLostWarningEnabled();
         if(enabled) {
             Log.d("BleLostWarningManager","  isLostWarningEnable true");
             startLostWarning();
         } else {
             Log.d("BleLostWarningManager","  isLostWarningEnable false");
             stopLostWarning();
         }
    }

    private void onDeviceDisconnected(){
        Log.d("BleLostWarningManager","onDeviceDisconnected");
        stopLostWarning();
    }

    private void onDeviceUnbound(){
        Log.d("BleLostWarningManager","onDeviceUnbound");
        stopLostWarning();
    }

    /**
     * Either setting equal to STATE_OPEN turns the feature on; a null setting counts as off
     * because equals is called on the constant.
     */
    private boolean isLostWarningEnabled(){
        String lostOn = WatchSettings.get(context.getContentResolver(), "normezo.watch.localonly.ble_lost_anti_lost");
        String farAway = WatchSettings.get(context.getContentResolver(),"normezo.watch.localonly.ble_lost_far_away");
        return (LostWarningConstant.STATE_OPEN.equals(lostOn) || LostWarningConstant.STATE_OPEN.equals(farAway));
    }

    private void startLostWarning(){
        Log.d("BleLostWarningManager","startLostWarning");
        if(lostWarning != null) {
            lostWarning.stop();
            lostWarning = null;
        }
        // A new monitor is kept even when no device is connected or bound; it is then never
        // started and only a toast is shown.
        lostWarning = new LostWarningMonitor(context);
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if(device != null){
            if(device.isConnected()) {
                String address = device.address();
                Log.d("BleLostWarningManager","  current watch "+address);
                // Passes 30 * 1000 = 30000 as the first argument, together with the watch address.
                lostWarning.start(30 * 1000, address);
            }else {
                Toast.makeText(context, "No device connected.", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(context, "No device bound.", Toast.LENGTH_SHORT).show();
        }
    }

    public static BleLostWarningManager get(){
        return INSTANCE;
    }

    private void stopLostWarning(){
        Log.d("BleLostWarningManager","stopLostWarning");
        if(lostWarning != null) {
            lostWarning.stop();
            lostWarning = null;
        }
    }

    public static void init(Context context){
        if(INSTANCE == null){
            INSTANCE = new BleLostWarningManager(context);
        }
    }

    /**
     * Posts 105 when the current device is connected, 106 when it exists but is disconnected, and
     * 107 when there is none; the handler then starts or stops the monitor accordingly.
     */
    public void checkDeviceState(){
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if(device != null){
            if(device.isConnected()){
                handler.sendEmptyMessage(105);
            }else {
                handler.sendEmptyMessage(106);
            }
        }else {
            handler.sendEmptyMessage(107);
        }
    }

    /**
     * key carries the anti-lost setting value and value the far-away one; a null for either is
     * filled from the stored setting, so a caller may pass only the one that changed.
     */
    public void onSettingsChanged(String key, String value){
        Log.d("BleLostWarningManager","onSettingsChanged input: lost:"+key+" faraway:"+value);
        if(key == null) {
            key = WatchSettings.get(context.getContentResolver(), "normezo.watch.localonly.ble_lost_anti_lost");
        }
        if(value == null) {
            value = WatchSettings.get(context.getContentResolver(),"normezo.watch.localonly.ble_lost_far_away");
        }
        boolean on = (LostWarningConstant.STATE_OPEN.equals(key) || LostWarningConstant.STATE_OPEN.equals(value));
        Log.d("BleLostWarningManager","  enable:"+on+" lost:"+key+" faraway:"+value);
        // Posting rather than acting directly keeps the state change on the handler thread, in
        // order with connection messages.
        handler.obtainMessage(108,on).sendToTarget();
    }

}
