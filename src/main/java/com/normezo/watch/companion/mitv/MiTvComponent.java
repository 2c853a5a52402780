/*
 * Bridges JSON commands from the watch link to a Mi TV: handleCmd parses a JSON string, runs its
 * "common_commond" value through initCommonCommond and passes any "address" to init, which
 * connects a MiAirKan client and saves the IP in shared preferences so the constructor can
 * reconnect on the next start. Remote-key and voice commands go through that client, while
 * discovery runs through UpnpDeviceDetector, whose listener reports matching TVs as JSON. Volume
 * lookups run on a HandlerThread worker that does an HTTP GET and posts the body back to mHandler.
 * mHandler, the Wi-Fi receiver and the connection callback all turn events into JSON strings
 * passed to sendCmd. Voice audio arrives through handleData and is forwarded only after
 * start_voice has succeeded.
 */
package com.normezo.watch.companion.mitv;

import android.accounts.NetworkErrorException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.normezo.watch.companion.mitv.cybergarage.DeviceDetectListener;
import com.normezo.watch.companion.mitv.cybergarage.MiLinkDevice;
import com.normezo.watch.companion.mitv.cybergarage.UpnpDeviceDetector;
import com.normezo.watch.componentlinker.service.BaseComponent;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.util.Log;
import com.xiaomi.mitv.airkan.sdk.MiAirKan;
import com.xiaomi.mitv.airkan.sdk.impl.MiAirKanFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one worker thread, one Wi-Fi receiver and at most one MiAirKan client; the
 * client is created on the first connect and reused for every later address.
 */
public class MiTvComponent extends BaseComponent {

    private static final String TAG = "MiTvComponent";
    private static final int MESSAGE_SEARCH_DLAN = 1000;
    /**
     * Codes 1001 to 1004 are handled by mHandler on the constructing thread's looper; 101 and 102
     * below are handled by WorkerHandler on the worker thread.
     */
    public static final int MSG_WIFI_ENAABLE = 1001;
    public static final int MSG_WIFI_DISABLE = 1002;
    private static final int MSG_RESPONSE_VOLUME_PARAM = 1003;
    private static final int MSG_MITV_ERROR = 1004;
    private static final int MSG_REQUEST_VOICE_PARAM = 101;
    /**
     * Preference file and key holding the last non-empty TV IP given to init(String); init() reads
     * it back during construction.
     */
    private static final String MITV_PARAM = "mitv_param";
    private static final String MITV_PARAM_IP = "mitv_param_ip";
    private MiAirKan miAirKan;
    private Handler mHandler;
    private HandlerThread mWorkThread;
    private WorkerHandler mWorkHandler;
    /**
     * IPs already announced in the current search, so a TV the detector reports several times
     * yields one add message; cleared by each new search and by stopSearch.
     */
    private ArrayList<String> mHasSendIP;
    private WifiStateReceiver mWifiStateMonitor;
    private UpnpDeviceDetector mUpnpDeviceDetector;
    private DeviceDetectListener mUpnpDetectorListener;
    private final ConnectivityManager connectivityManager;
    private static final int MSG_STOP_SEARCH =102;
    /**
     * handleData forwards audio only while both flags are true: mStartVoice is set as soon as
     * start_voice is requested, and mTvVoiceReady only once the start callback reports result code
     * 0.
     */
    private boolean mStartVoice = false;
    private  boolean mTvVoiceReady = false;
    /**
     * Volume endpoint built from the last non-empty IP; it stays null until then, which makes
     * getVolumeParam return null.
     */
    private String voiceUrl;

    public MiTvComponent(String mName, Context mContext) {
        super(mName, mContext);
        mHasSendIP = new ArrayList<>();
        mWorkThread = new HandlerThread("search-dlan");
        // A Handler built with no arguments binds to the looper of the thread running this
        // constructor; it must exist before init() runs below, because the connection callback
        // posts to it.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WIFI_ENAABLE:
                        JSONObject jsonObjectEnable = new JSONObject();
                        try {
                            jsonObjectEnable.put("state", "error");
                            jsonObjectEnable.put("error_type", "wifi_enable");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendCmd(jsonObjectEnable.toString());
                        Log.d(TAG, "==MSG_WIFI_ENAABLE==" + jsonObjectEnable.toString());
                        break;
                    case MSG_WIFI_DISABLE:
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state", "error");
                            jsonObject.put("error_type", "wifi_disable");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendCmd(jsonObject.toString());
                        Log.d(TAG, "==MSG_WIFI_DISABLE==" + jsonObject.toString());
                        break;
                    // Example: a body {"data":{...}} becomes {"state":"normal","voice":{...}}; a
                    // body with no "data" object, or one that fails to parse, still sends an empty
                    // {}.
                    case MSG_RESPONSE_VOLUME_PARAM:
                        String volumeString = (String) msg.obj;
                        Log.d(TAG, "==volumeString==" + volumeString);
                        JSONObject jsonObjectVolume = new JSONObject();
                        try {
                            JSONObject voiceParam = new JSONObject(volumeString);
                            JSONObject paramData = voiceParam.optJSONObject("data");
                            if (null != paramData) {
                                jsonObjectVolume.put("state", "normal");
                                jsonObjectVolume.put("voice", paramData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendCmd(jsonObjectVolume.toString());
                        break;
                    case MSG_MITV_ERROR:
                        Log.d(TAG, "==MSG_MITV_ERROR==");
                        JSONObject mitvStatusObject = new JSONObject();
                        try {
                            mitvStatusObject.put("state", "error");
                            mitvStatusObject.put("error_type", "mitv_disable");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendCmd(mitvStatusObject.toString());
                        break;
                    default:
                        break;
                }
            }
        };
        mUpnpDetectorListener = new DeviceDetectListener() {
            @Override
            public void onDetectorStarted() {
                Log.i(TAG, "Upnp device detector started");
            }

            @Override
            public void onDetectorStopped() {
                Log.i(TAG, "Upnp device detector stopped");
            }

            @Override
            public void onDeviceInform(MiLinkDevice device) {
                Log.i(TAG, "Upnp device inform complete" + device.toString());
                Log.d(TAG, "add device : uuid : "+ device.udn + "   name : "+ device.name +"  url "+device.ip+"   "+device.manufacture);
                // Only devices whose manufacturer is exactly "Xiaomi" and whose model is
                // "Projection" or "Xiaomi MediaRenderer" are reported; any other device returns
                // without sending.
                if (!"Xiaomi".equals(device.manufacture)) {
                    return;
                }
                if ("Projection".equals(device.modelName) || "Xiaomi MediaRenderer".equals(device.modelName)) {
                    // Duplicates are matched by IP, so a second inform for the same IP during one
                    // search is dropped.
                    if(mHasSendIP.contains(device.ip)){
                        Log.d(TAG,"has send ip "+device.ip);
                        return;
                    }
                    mHasSendIP.add(device.ip);
                } else {
                    return;
                }
                JSONObject jsonObjectDevice = new JSONObject();
                JSONObject jsonObjectAllData = new JSONObject();
                try {
                    jsonObjectDevice.put("action", "add");
                    jsonObjectDevice.put("uuid", device.udn);
                    jsonObjectDevice.put("name", device.name);
                    jsonObjectDevice.put("url",device.ip);
                    jsonObjectAllData.put("device", jsonObjectDevice);
                    jsonObjectAllData.put("state", "normal");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString(), e, new Object[0]);
                }
                sendCmd(jsonObjectAllData.toString());
            }

            // Removal is reported for any device, with no manufacturer or model filter. The IP
            // stays in mHasSendIP, so the same IP is not announced again until the list is
            // cleared.
            @Override
            public void onDeviceRemove(MiLinkDevice device) {
                Log.i(TAG, "Upnp device remove complete" + device.toString());
                JSONObject jsonObjectDevice = new JSONObject();
                JSONObject jsonObjectAllData = new JSONObject();
                try {
                    jsonObjectDevice.put("action", "remove");
                    jsonObjectDevice.put("uuid", device.udn);
                    jsonObjectDevice.put("name", device.name);
                    jsonObjectDevice.put("url",device.ip);
                    jsonObjectAllData.put("device", jsonObjectDevice);
                    jsonObjectAllData.put("state", "normal");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString(), e, new Object[0]);
                }
                sendCmd(jsonObjectAllData.toString());
            }
        };
        // Starting the thread first lets getLooper return its looper, so the worker handler exists
        // before init() or any command can queue volume requests.
        mWorkThread.start();
        mWorkHandler = new WorkerHandler(mWorkThread.getLooper());
        // Reconnects to the IP saved by a previous run, if there is one.
        init();
        mUpnpDeviceDetector = new UpnpDeviceDetector(mContext, mUpnpDetectorListener);
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // state at once; if Wi-Fi is off at that moment, the receiver sends wifi_disable straight
        // away.
        registerWifiReceiver();
    }

    private void init(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(MITV_PARAM, Context.MODE_PRIVATE);
        String ip = sharedPreferences.getString(MITV_PARAM_IP,"");
        Log.d(TAG, "sharedPreferences read is "+ip);
        if(!TextUtils.isEmpty(ip)) {
            init(ip);
        }
    }

    private void init(String ip) {
        // The client is created once; later addresses only change its IP and reconnect.
        if (miAirKan == null) {
            miAirKan = MiAirKanFactory.create();
        }
        if(!TextUtils.isEmpty(ip)){
            SharedPreferences sharedPreferences= mContext.getSharedPreferences(MITV_PARAM, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString(MITV_PARAM_IP,ip);
            editor.commit();
            Log.d(TAG, "sharedPreferences write is "+ip);
            StringBuffer voiceUrlBuffer = new StringBuffer();
            voiceUrlBuffer.append("http://");
            voiceUrlBuffer.append(ip);
            voiceUrlBuffer.append(":6095/controller?action=getvolume");
            voiceUrl = voiceUrlBuffer.toString();
            Log.d(TAG, "voiceurl address is : " +voiceUrl);
        }
        miAirKan.setIp(ip);
        MiAirKan.Callback callback = new MiAirKan.Callback() {
            public void onResult(int i, int i1, String s) {
                Log.d(TAG, "miAirKan connect i : " + i + "   i1: " + i1 + " "+ s);
                // Result codes 11 through 18 inclusive are sent on as a mitv_disable error; for
                // example 12 sends it, while 10 or 19 are only logged.
                if (i1 > 10 && i1 < 19) {
                    mHandler.sendEmptyMessage(MSG_MITV_ERROR);
                }
            }
        };
        // The same callback object is given to both connect and setCallback, so every result it
        // receives goes through the range check above.
        miAirKan.connect(callback);
        miAirKan.setCallback(callback);
        Log.d(TAG, "DlanHelperTest init");
    }

    public void registerWifiReceiver() {
        mWifiStateMonitor = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWifiStateMonitor, intentFilter);
        Log.d(TAG, "registerWifiReceiver----" + mWifiStateMonitor);
    }

    /**
     * Calling this twice, or before registerWifiReceiver, makes unregisterReceiver throw
     * IllegalArgumentException.
     */
    public void unregisterWifiReceiver() {
        mContext.unregisterReceiver(mWifiStateMonitor);
    }

    private void searchTvdevices() {
       Log.d(TAG, "DlanHelpadadadadadadaderTest search");
       // Clearing first lets TVs found by an earlier search be announced again.
       mHasSendIP.clear();
       mUpnpDeviceDetector.search();
    }

    /**
     * Runs in two passes. The first switch handles commands that need no TV connection; the second
     * runs only once a MiAirKan client exists and maps key and voice commands onto it.
     */
    private void initCommonCommond(String commond) {
        switch (commond) {
            case "start_search":
                searchTvdevices();
                break;
            case "stop_search":
                try {
                    stopSearch();
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "wifi_connection":
                // Only the disconnected case gets a reply; nothing is sent while Wi-Fi is
                // connected.
                if (!isWifiConn()) {
                    mHandler.sendEmptyMessage(MSG_WIFI_DISABLE);
                }
                break;
            case "volume_param":{
                // The HTTP lookup is handed to the worker thread because Android forbids network
                // I/O on the main thread.
                mWorkHandler.sendEmptyMessage(MSG_REQUEST_VOICE_PARAM);
                break;
            }
            case "unregister":
                unregisterWifiReceiver();
                break;
        }
        // Until an address has been set there is no client, so key and voice commands are dropped
        // without a reply.
        if (miAirKan == null) return;
        switch (commond) {
            case "up":
                miAirKan.key().up();
                break;
            case "down":
                miAirKan.key().down();
                break;
            case "left":
                miAirKan.key().left();
                break;
            case "right":
                miAirKan.key().right();
                break;
            case "back":
                miAirKan.key().back();
                break;
            case "menu":
                miAirKan.key().menu();
                break;
            case "power":
                miAirKan.key().power();
                break;
            case "ok":
                miAirKan.key().ok();
                break;
            case "volume_down":
                miAirKan.key().volumeDown();
                // After a volume key the current volume is fetched, so the watch receives a new
                // reading; the request is queued behind any earlier worker messages.
                mWorkHandler.sendEmptyMessage(MSG_REQUEST_VOICE_PARAM);
                break;
            case "volume_up":
                miAirKan.key().volumeUp();
                mWorkHandler.sendEmptyMessage(MSG_REQUEST_VOICE_PARAM);
                break;
            case "start_voice":
                mStartVoice =true;
                // mTvVoiceReady changes only in this asynchronous callback; audio that arrives
                // before it fires, or after a non-zero result, is dropped by handleData.
                miAirKan.voice().start(new MiAirKan.Callback() {
                    @Override
                    public void onResult(int i, int i1, String s) {
                        Log.d(TAG, "start voice result " + "type:" + i + " result code:" + i1 + " result message:" + s);
                        if(i1!=0) {
                            mTvVoiceReady = false;
                        } else {
                            mTvVoiceReady =true;
                        }
                    }
                });
                break;
            case "stop_voice":
                Log.d(TAG, "stop voice of mi tv");
                // Both flags are cleared, so audio arriving after this point is not sent.
                mStartVoice = false;
                miAirKan.voice().stop();
                mTvVoiceReady = false;
                break;
            default:
                Log.d(TAG, "unsupported commond" + commond);
                break;
        }
    }

    public void handleCmd(String cmd) {
        Log.d(TAG, "handle cmd <" + cmd + ">");
        if (!TextUtils.isEmpty(cmd)) {
            try {
                // The command runs before the address. With both present, the command uses the
                // previous client (or is skipped if there is none), and only then does init
                // connect to the new address.
                JSONObject jsonObject = new JSONObject(cmd);
                 String commond = jsonObject.optString("common_commond");
                 String address =jsonObject.optString("address");
                    if(!TextUtils.isEmpty(commond)) {
                        initCommonCommond(commond);
                        Log.d(TAG, "initCommonCommond " + commond);
                    }
                    if(!TextUtils.isEmpty(address)){
                        init(address);
                        Log.d(TAG, "init address " + address);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void handleCmdBundle(DataBundle bundle) {
        // The command arrives as a JSON string under "key_cmd".
        String cmd = bundle.getString("key_cmd");
        Log.d(TAG, "receive cmd <" + cmd + "> for target [" + 16843853 + "]");
        handleCmd(cmd);
    }

    @Override
    public void handleData(byte[] data) {
        Log.d(TAG, "receive byte data length : "+ data.length + " (bytes)");
         // Both flags being true means miAirKan was non-null when start_voice ran, because that
         // case sits behind the null check.
         if(mTvVoiceReady&&mStartVoice) {
             miAirKan.voice().send(data);
         }

    }

    public boolean isWifiConn() {
        // True only when the active network is Wi-Fi and connected; no active network gives false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();
    }

    class WifiStateReceiver extends BroadcastReceiver {
        /**
         * Starts true, so the first DISABLED broadcast reports wifi_disable and ENABLED is
         * reported only after a DISABLED; each transition gives one message.
         */
        private boolean isConnected = true;
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ACTION :" + intent.getAction());
            // A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so it is ignored.
            switch (intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, 0)) {
                case android.net.wifi.WifiManager.WIFI_STATE_ENABLING:

                    break;
                case android.net.wifi.WifiManager.WIFI_STATE_ENABLED:
                    if(!isConnected){
                        mHandler.sendEmptyMessage(MSG_WIFI_ENAABLE);
                    }
                    isConnected = true;
                    Log.d(TAG, "WifiStateReceiver  : WifiManager.WIFI_STATE_ENABLED" + this);
                    break;
                case android.net.wifi.WifiManager.WIFI_STATE_DISABLING:
                    break;
                case android.net.wifi.WifiManager.WIFI_STATE_DISABLED:
                    if(isConnected){
                        mHandler.sendEmptyMessage(MSG_WIFI_DISABLE);
                    }
                    isConnected = false;
                    Log.d(TAG, "WifiStateReceiver  : WifiManager.WIFI_STATE_DISABLED this:" + this);
                    break;
                case android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN:
                    break;
            }
        }
    }

    class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Does the same cancel as stopSearch, but on the worker thread.
                case MSG_STOP_SEARCH:
                    if(mUpnpDeviceDetector != null) {
                        mUpnpDeviceDetector.cancel();
                    }
                    break;
                case MSG_REQUEST_VOICE_PARAM:{
                    // getVolumeParam returns the raw body, or null when there is no IP yet, the
                    // status is not 200 or any exception occurs; in those cases no reply is
                    // posted.
                    String url = getVolumeParam();
                    if(!TextUtils.isEmpty(url)){
                        Message message = Message.obtain();
                        message.what = MSG_RESPONSE_VOLUME_PARAM;
                        message.obj  = url;
                        mHandler.sendMessage(message);
                    }
                    break;
                }
                default:
                    Log.w(TAG, "unknown message:" + msg.what);
            }
        }
    }

    public void stopSearch() {
        Log.d(TAG, "DlanHelperTest stopSearch");
        mHasSendIP.clear();
        // Drops any queued worker-side stop, then cancels discovery directly on the calling
        // thread.
        mWorkHandler.removeMessages(MSG_STOP_SEARCH);
        mUpnpDeviceDetector.cancel();
    }

    private String getStringFromInputStream(InputStream is) {
        ByteArrayOutputStream os= null;
        try {
            os = new ByteArrayOutputStream();
            // Each read takes at most 1024 bytes until it returns -1; a 2500-byte body read in
            // full chunks arrives as 1024, 1024 and 452 bytes. toString decodes with the platform
            // default charset.
            byte[] buffer=new byte[1024];
            int len=-1;
            while ((len=is.read(buffer))!=-1) {
                os.write(buffer,0,len);
            }
            is.close();
            String state=os.toString();
            os.close();
            return state;
        } catch (Throwable throwable) {
            // A failure here escapes without a throws clause; an IOException is still caught by
            // getVolumeParam's catch of Exception.
            throw sneakyRethrow(throwable);
        }
    }

    private String getVolumeParam(){
        if (TextUtils.isEmpty(voiceUrl)) {
             return null;
        }
        Log.d(TAG," request voice param  , url is "+ voiceUrl);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(voiceUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The read timeout is 5 s and the connect timeout 10 s, so a stalled TV can hold the
            // worker for several seconds while queued messages wait behind it.
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(10 * 1000);
            int code = conn.getResponseCode();

            if (code == 200) {
                InputStream is = conn.getInputStream();
                String state = getStringFromInputStream(is);
                Log.d(TAG," voice param is "+ state);
                return state;
            } else {
                // A non-200 status is turned into an exception, so it takes the catch path below
                // and ends as null.
                throw new NetworkErrorException("response status is "+code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path, including the successful return.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at runtime, so the original throwable is thrown
        // unchanged; callers infer T as RuntimeException and need no throws clause.
        throw (T) thrown;
    }

}
