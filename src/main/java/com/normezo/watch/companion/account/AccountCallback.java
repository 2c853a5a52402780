/*
 * Performs the app-wide side effects of a login or logout. Login starts notification handling,
 * unit setup and the weather service. Logout disconnects devices, stops sync and the weather
 * service, deletes cached transport data and sends a local broadcast so the UI can refresh.
 */
package com.normezo.watch.companion.account;

import android.content.Context;
import android.content.Intent;

import com.normezo.watch.companion.bind.BindUtil;
import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.sync.SyncCenter;
import com.normezo.watch.companion.util.Broadcaster;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.util.Log;

public class AccountCallback {
    public static void onLoginSuccess(Context context) {
        Log.d("Account-Callback", "OnLoginSuccess!!");
        //开启通知
        NotificationManager.getManager(context).init();
        //单位设置
        UnitManager.getInstance().init();
        //开启天气服务
        context.startService(new Intent(context, WeatherService.class));
    }

    public static void onLogoutSuccess(Context context, boolean showSyncDevicePrompt) {
        //断开所有已绑定设备
        BindUtil.disconnectAllDevices(context);
        //停止数据同步
        SyncCenter.getCenter(context).release();
        //关闭天气服务
        context.stopService(new Intent(context, WeatherService.class));
        //清空相关的账户信息
        if (showSyncDevicePrompt) {
            // Account data is wiped only when showSyncDevicePrompt is true; AccountLogoutHelper
            // passes its clearData flag here.
            Account.clearAccountData(context);
        }
        //清空缓存数据
        DataCacher.getInstance(context).deleteAll();
        //发送退出广播，刷新UI
        Broadcaster.sendLocalBroadcast(context, "com.normezo.watch.companion.action.LogoutSuccess");
    }
}
