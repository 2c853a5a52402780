/*
 * Drives a remote Wi-Fi access point and FTP server over a Transporter channel. Commands go out as
 * named actions, and enableWifiAP adds the SSID, password and key management in a DataBundle.
 * Replies come back through dataListener, which routes each action to the AP or FTP forwarder.
 * Each forwarder passes the event to a single registered listener and catches and logs whatever it
 * throws. It is a process-wide singleton: init creates it once and connects the transport, get
 * returns null before init, and release disconnects; SSID and PSWD are generated once when the
 * class loads.
 */
package com.normezo.watch.companion.wififtp;

import android.content.Context;
import android.os.Bundle;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.security.SecureRandom;
import java.util.Random;

public class WatchWifiFtpUtil {
    /**
     * These AP state values arrive as key_old_state and key_new_state and are passed on unchanged;
     * this class never compares against them.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    public static final int KEY_MGMT = 4;
    /**
     * Like the AP states, these FTP state values are passed through to listeners and not tested
     * here.
     */
    public static final int FTP_STATE_DISABLE = 1;
    public static final int FTP_STATE_ENABLE = 2;
    public static final int FTP_STATE_UNKNOW = 3;
    /**
     * Set by the static block below to acme-watch- followed by a number from 0 to 9998.
     */
    public static String SSID;
    /**
     * Generated once per class load, so every caller that passes PSWD reuses the same value until
     * the process restarts.
     */
    public static final String PSWD = newPassword();

    /**
     * Draws 16 characters independently and uniformly from the 62 letters and digits with
     * SecureRandom, which gives 16 × log2(62), or about 95 bits.
     */
    static String newPassword() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private Context context;
    private Transporter transporter;

    private WatchAPStateListener apStateListener;
    private WatchFTPListener ftpListener;

    static {
        StringBuilder sb = new StringBuilder();
        sb.append("acme-watch-");
        // nextInt(9999) yields 0 to 9998 with no padding, so a name can be as short as
        // acme-watch-0.
        sb.append(new Random().nextInt(9999));
        SSID = sb.toString();
    }

    /**
     * Actions it does not know are ignored. The forwarders it calls are instance fields whose
     * initializers run before the constructor body, so they are set before connectTransport
     * registers this listener.
     */
    private Transporter.DataListener dataListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem dataItem) {
            String action = dataItem.getAction();
            if ("on_ap_enable_result".equals(action)) {
                DataBundle dataBundle = dataItem.getData();
                int code = dataBundle.getInt("key_result_code");
                String data = dataBundle.getString("key_result_data");
                apStateForwarder.onAPEnableResult(code, data);
            } else if ("on_ap_state_changed".equals(action)) {
                DataBundle dataBundle = dataItem.getData();
                int oldState = dataBundle.getInt("key_old_state");
                int newState = dataBundle.getInt("key_new_state");
                apStateForwarder.onAPStateChanged(oldState, newState);
            } else if ("ftp_on_state_changed".equals(action)) {
                DataBundle dataBundle = dataItem.getData();
                int oldState = dataBundle.getInt("key_old_state");
                int newState = dataBundle.getInt("key_new_state");
                ftpForwarder.onFTPServerStateChanged(oldState, newState);
            } else if ("ftp_on_file_upload".equals(action)) {
                DataBundle dataBundle = dataItem.getData();
                String path = dataBundle.getString("key_path");
                ftpForwarder.onFileUpload(path);
            } else if ("ftp_on_file_download".equals(action)) {
                DataBundle dataBundle = dataItem.getData();
                String path = dataBundle.getString("key_path");
                ftpForwarder.onFileDownload(path);
            } else if ("ftp_on_file_delete".equals(action)) {
                DataBundle dataBundle = dataItem.getData();
                String path = dataBundle.getString("key_path");
                ftpForwarder.onFileDelete(path);
            }
        }
    };
    /**
     * Reads ftpListener on each event, so a listener set or cleared later takes effect at once.
     * With no listener the event is dropped, and an Exception thrown by the listener is logged
     * instead of propagating into the transport callback.
     */
    private WatchFTPListener ftpForwarder = new WatchFTPListener() {
        @Override
        public void onFTPServerStateChanged(int oldState, int newState) {
            if (ftpListener != null) {
                try {
                    ftpListener.onFTPServerStateChanged(oldState, newState);
                } catch (Exception e) {
                    Log.d("WatchWifiFtpUtil", "dispatch onFTPServerStateChanged error: ", e);
                }
            }
        }

        @Override
        public void onFileUpload(String path) {
            if (ftpListener != null) {
                try {
                    ftpListener.onFileUpload(path);
                } catch (Exception e) {
                    Log.d("WatchWifiFtpUtil", "dispatch onFileUpload error: ", e);
                }
            }
        }

        @Override
        public void onFileDownload(String path) {
            if (ftpListener != null) {
                try {
                    ftpListener.onFileDownload(path);
                } catch (Exception e) {
                    Log.d("WatchWifiFtpUtil", "dispatch onFileDownload error: ", e);
                }
            }
        }

        @Override
        public void onFileDelete(String path) {
            if (ftpListener != null) {
                try {
                    ftpListener.onFileDelete(path);
                } catch (Exception e) {
                    Log.d("WatchWifiFtpUtil", "dispatch onFileDelete error: ", e);
                }
            }
        }

    };
    /**
     * Same forwarding rules as ftpForwarder, applied to apStateListener.
     */
    private WatchAPStateListener apStateForwarder = new WatchAPStateListener() {
        @Override
        public void onAPEnableResult(int resultCode, String resultData) {
            if (apStateListener != null) {
                try {
                    apStateListener.onAPEnableResult(resultCode, resultData);
                } catch (Exception e) {
                    Log.d("WatchWifiFtpUtil", "dispatch onAPEnableResult error: ", e);
                }
            }
        }

        @Override
        public void onAPStateChanged(int oldState, int newState) {
            if (apStateListener != null) {
                try {
                    apStateListener.onAPStateChanged(oldState, newState);
                } catch (Exception e) {
                    Log.d("WatchWifiFtpUtil", "dispatch onAPStateChanged error: ", e);
                }
            }
        }
    };

    private static WatchWifiFtpUtil instance;

    private WatchWifiFtpUtil(Context context) {
        this.context = context;
        // Connecting in the constructor means the transport is live as soon as init returns.
        connectTransport();
    }

    private void shutdown() {
        disconnectTransport();
    }

    private void connectTransport() {
        // The data listener is added before the service is connected. The service and channel
        // listeners added afterwards only log, and a failed connection is ignored.
        transporter = Transporter.get(context, "com.normezo.wififtp");
        transporter.addDataListener(dataListener);
        transporter.connectTransportService();
        transporter.addServiceConnectionListener(new Transporter.ServiceConnectionListener() {
            @Override
            public void onServiceConnected(Bundle bundle) {
                Log.d("WatchWifiFtpUtil", "onServiceConnected");
            }

            @Override
            public void onServiceConnectionFailed(Transporter.ConnectionResult connectionResult) {

            }

            @Override
            public void onServiceDisconnected(Transporter.ConnectionResult connectionResult) {
                Log.d("WatchWifiFtpUtil", "onServiceDisconnected");
            }
        });
        transporter.addChannelListener(new Transporter.ChannelListener() {
            @Override
            public void onChannelChanged(boolean connected) {
                Log.d("WatchWifiFtpUtil", "onChannelChanged " + connected);
            }
        });
    }

    private void disconnectTransport() {
        transporter.disconnectTransportService();
    }

    public static WatchWifiFtpUtil get() {
        // Returns null until init has run.
        return instance;
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls ignore their Context, so the first
        // one is kept for the life of the instance.
        if (instance == null) {
            instance = new WatchWifiFtpUtil(context);
        }
    }

    public static void release() {
        // Disconnects the transport but leaves instance set, so get keeps returning it and init
        // will not create a new one.
        if (instance != null) {
            instance.shutdown();
        }
    }

    public void disableFTP() {
        // Sends the bare action with no payload; nothing here waits for a reply, and later events
        // come only through dataListener.
        transporter.send("disable_ftp");
    }

    public void disableWifiAP() {
        transporter.send("disable_ap");
    }

    public void enableFTP() {
        transporter.send("enable_ftp");
    }

    public void enableWifiAP(String ssid, int keyMgmt, String pswd) {
        // Packs the three values under key_ssid, key_pswd and key_keymgmt and sends them with the
        // enable_ap action.
        DataBundle dataBundle = new DataBundle();
        dataBundle.putString("key_ssid", ssid);
        dataBundle.putString("key_pswd", pswd);
        dataBundle.putInt("key_keymgmt", keyMgmt);
        transporter.send("enable_ap", dataBundle);
    }

    public void setWatchAPStateListener(WatchAPStateListener listener) {
        // A single slot: a new listener replaces the old one, and null detaches it.
        apStateListener = listener;
    }

    public void setWatchFTPListener(WatchFTPListener listener) {
        ftpListener = listener;
    }

    public void startWatchService() {
        transporter.send("start_service");
    }

    /**
     * Called from dataListener through ftpForwarder, with states as the raw ints received and
     * paths exactly as sent.
     */
    public interface WatchFTPListener {
        void onFTPServerStateChanged(final int oldState, final int newState);

        void onFileUpload(String path);

        void onFileDownload(String path);

        void onFileDelete(String path);
    }

    /**
     * Called through apStateForwarder; resultCode and resultData are the unparsed values of
     * key_result_code and key_result_data.
     */
    public interface WatchAPStateListener {
        void onAPEnableResult(int resultCode, String resultData);

        void onAPStateChanged(int oldState, int newState);
    }
}
