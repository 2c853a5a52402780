/*
 * Runs location updates from the SGLocClient library on command and forwards each fix as a
 * DataBundle. handleCmdBundle turns start and stop commands into handler messages, and the handler
 * starts or stops the client. Location callbacks are also reposted to the handler, which packs
 * them with buildLocationBundle and sends them with sendBundleData. locClient is the only client
 * state: it is non-null while updates run. A channel disconnect stops the client.
 */
package com.normezo.watch.companion.sogoulocation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.componentlinker.service.BaseComponent;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.util.Log;
import com.sogou.map.loc.SGErrorListener;
import com.sogou.map.loc.SGLocClient;
import com.sogou.map.loc.SGLocListener;
import com.sogou.map.loc.SGLocation;

public class SogouLocCmp extends BaseComponent{
    private static final String TAG = "SogouLocCmp";
    private static final String CMD_START_LOCATION = "start_location_update";
    private static final String CMD_STOP_LOCATION = "stop_location_update";

    private static final int MSG_START_LOCATION = 0;
    private static final int MSG_STOP_LOCATION = 1;
    private static final int MSG_PAUSE_LOCATION = 2;
    private static final int MSG_RESUME_LOCATION = 3;
    private static final int MSG_LOCATE_SUCCEED = 4;

    private boolean started = false;
    private SGLocClient locClient = null;

    public SogouLocCmp(String name, Context selfContext) {
        super(name, selfContext);

    }

    /**
     * Copies the fix into flat keys. Null address, city, county and province values become the
     * literal string null, so receivers always get a string. elapsedRealtimeNanos is read from
     * this device's clock when the bundle is built, not from the fix, and time and createTime both
     * carry getCreateTime.
     */
    private DataBundle buildLocationBundle(SGLocation sGLocation){
        DataBundle dataBundle = new DataBundle();
        dataBundle.putFloat("accuracy",sGLocation.getAccuracy());
        dataBundle.putDouble("altitude",sGLocation.getAltitude());
        dataBundle.putFloat("bearing",sGLocation.getBearing());
        dataBundle.putDouble("latitude",sGLocation.getLatitude());
        dataBundle.putDouble("longitude",sGLocation.getLongitude());
        dataBundle.putLong("elapsedRealtimeNanos",SystemClock.elapsedRealtimeNanos());
        dataBundle.putFloat("speed",sGLocation.getSpeed());

        dataBundle.putLong("time",sGLocation.getCreateTime());
        dataBundle.putString("address",sGLocation.getAddress() == null ? "null" : sGLocation.getAddress());
        dataBundle.putString("city",sGLocation.getCity() == null ? "null" : sGLocation.getCity());
        dataBundle.putString("country",sGLocation.getCounty() == null ? "null" : sGLocation.getCounty());
        dataBundle.putString("province",sGLocation.getProvince() == null ? "null" : sGLocation.getProvince());
        dataBundle.putByte("confidence", sGLocation.getConfidence());
        dataBundle.putLong("createTime",sGLocation.getCreateTime());
        dataBundle.putByte("type",sGLocation.getType());
        return dataBundle;
    }

    /**
     * A second call finds locClient null and only logs. The listeners and the watch are cleared
     * before destroy, and the field is nulled so the next start builds a new client.
     */
    private void stopRequest() {
        Log.d(TAG,"stopRequest");
        if (locClient == null) {
            Log.w(TAG,"not start location request");
            return;
        }
        locClient.clearErrorListener();
        locClient.clearWatch();
        locClient.clearLocListener();
        locClient.destroy();
        locClient = null;
    }

    /**
     * A start while a client exists is ignored, interval included. For example, starting with 3000
     * and then with 5000 keeps watching at 3000 until a stop.
     */
    private void startRequest(int interval) {
        Log.d(TAG,"startRequest interval:" + interval);

        if (locClient != null) {
            Log.w(TAG,"already start request");
            return;
        }
        locClient = new SGLocClient(mContext);
        locClient.setKey("YOUR_SOGOU_LOCATION_KEY");
        locClient.setStrategy(2);
        locClient.setExtra(1);
        locClient.setProp("go2map-coordinate", "latlon");
        locClient.addLocListener(locListener);
        locClient.addErrorListener(errorListener);
        locClient.watchLocation(interval);
    }

    @Override
    public void handleCmdBundle(DataBundle dataBundle) {
        super.handleCmdBundle(dataBundle);
        String cmd = dataBundle.getString("key_cmd");
        // A missing command is only logged; null then matches neither command string, so no
        // message is sent.
        if( cmd == null ){
            Log.w(TAG, "CMD not found");
        }
        // Defaults to 3000 when the bundle has no loc_update_interval; the value reaches
        // startRequest through the message's arg1.
        int interval = dataBundle.getInt("loc_update_interval",3000);
        if ( CMD_START_LOCATION.equals(cmd)) {
            handler.sendMessage(handler.obtainMessage(MSG_START_LOCATION,interval,0));
        } else if ( CMD_STOP_LOCATION.equals(cmd)) {
            handler.sendEmptyMessage(MSG_STOP_LOCATION);
        }
    }

    /**
     * Created in a field initializer with no Looper argument, so it binds to the looper of the
     * thread that constructs the component, and every message below is handled serially there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_START_LOCATION: {
                    startRequest(msg.arg1);
                    break;
                }
                case MSG_STOP_LOCATION: {
                    stopRequest();
                    break;
                }

                case MSG_PAUSE_LOCATION: {
                    // Pause and resume do nothing when no client is running.
                    if (locClient != null) {
                        locClient.pause();
                    }
                    break;
                }

                case MSG_RESUME_LOCATION : {
                    if (locClient != null) {
                        locClient.resume();
                    }
                    break;
                }

                case MSG_LOCATE_SUCCEED : {
                    SGLocation sgLocation = (SGLocation) msg.obj;
                    DataBundle dataBundle = buildLocationBundle(sgLocation);
                    sendBundleData(dataBundle);
                    break;
                }

                default: {
                    Log.w(TAG, "unknow message");
                    break;
                }
            }
        }
    };

    @Override
    public void onChannelChanged(boolean connected) {
        super.onChannelChanged(connected);
        Log.d(TAG,"onChannelChanged :" + connected);
        // On disconnect, stopRequest runs directly on the calling thread rather than through the
        // handler.
        started = connected;
        if (!started) {
            stopRequest();
        }
    }

    private SGLocListener locListener = new SGLocListener() {
        @Override
        public void onLocationUpdate(SGLocation sGLocation) {
            Log.d(TAG, "onLocationUpdate new"+ sGLocation);
            Analytics.event(mContext,"watch200001");
            // The fix is reposted to the handler, so bundling and sending happen on the handler's
            // thread, not inside the library callback.
            handler.sendMessage(handler.obtainMessage(MSG_LOCATE_SUCCEED,sGLocation));
        }
    };
    private SGErrorListener errorListener = new SGErrorListener() {
        @Override
        public void onError(int code, String s) {
            Log.e(TAG,"onError code:" + code + " msg:" + s);
            Analytics.event(mContext,"watch200002",s);
        }
    };
}
