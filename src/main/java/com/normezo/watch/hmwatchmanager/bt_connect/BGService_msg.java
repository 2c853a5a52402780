package com.normezo.watch.hmwatchmanager.bt_connect;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.normezo.watch.datatrans.CMyTransObj;
import com.normezo.watch.util.Log;
import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;

/**
 * The older message channel to the watch: each start intent (its action, the "url" extra and the
 * "bd" bundle) is packed by DataPackingManager and sent on the channel.
 */
public class BGService_msg extends Service {
    static final String MSG_UUID = "3f2e4d5c-6b7a-4d8e-9f01-a2b3c4d5e6f7";
    private static final String TAG = "BGService-Msg";

    private DataTransactor mTransactor;

    @Override
    public void onCreate() {
        super.onCreate();
        mTransactor = new DataTransactor(this, new DataTransactor.DataTransactorCallback() {
            @Override
            public void onLinkConnected(DeviceDescriptor deviceDescriptor, boolean connected) {
            }

            @Override
            public void onChannelAvailable(boolean connected) {
                Log.d(TAG, "OnChannelAvailable : " + connected);
            }

            @Override
            public void onSendResult(DataTransactor.DataTransactResult result) {
                Log.d(TAG, "OnSendResult : " + result.getResultCode());
            }

            @Override
            public void onDataArrived(Object data) {
            }

            @Override
            public void onSendFileProgress(int progress) {
            }

            @Override
            public void onRecvFileProgress(int progress) {
            }
        }, MSG_UUID);
        mTransactor.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            Bundle bundle = intent.getBundleExtra("bd");
            CMyTransObj obj = DataPackingManager.packing(intent.getAction(), intent.getStringExtra("url"), bundle);
            if (obj != null && obj.mUrl != null) {
                Log.d(TAG, "Send : " + obj.mUrl);
                mTransactor.send(obj);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mTransactor.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
