package com.normezo.watch.companion.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.normezo.watch.notification.data.NotificationData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(NewProcessTestRunner.class)
public class NotificationListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager settings = NotificationManager.getManager(app);

    private void choose(String packageName, boolean on) {
        NotificationApp choice = new NotificationApp();
        choice.packageName = packageName;
        choice.on = on;
        settings.addApp(choice);
    }

    private StatusBarNotification post(NotificationListenerService listener, String pkg, int id, String title,
                                       String text) {
        Notification notification = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(title).setContentText(text).build();
        StatusBarNotification posted = new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
        listener.onNotificationPosted(posted);
        return posted;
    }

    @Test
    public void aPostedNotificationThatTheSettingsLetThroughReachesTheWatchAndLeavesItWhenRemoved() throws Exception {
        // the listener the manifest declares for the system to bind, and the user's consent to it
        List<ResolveInfo> declared = app.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        assertEquals(1, declared.size());
        ServiceInfo info = declared.get(0).serviceInfo;
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, info.permission);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(info.packageName, info.name).flattenToString());
        NotificationListenerService listener = Robolectric.buildService(
                Class.forName(info.name).asSubclass(NotificationListenerService.class)).create().get();
        ServiceHost.startTransportService();

        choose("com.example.chat", true);
        choose("com.example.game", false);
        choose("com.tencent.mm", true);
        settings.setKeywordFilterON(true);
        settings.addKeyword("Alice");

        StatusBarNotification chat = post(listener, "com.example.chat", 1, "Bob", "See you at 8");
        post(listener, "com.example.game", 2, "Game", "Come back");
        post(listener, "com.tencent.mm", 3, "Carol", "Hello");
        StatusBarNotification alice = post(listener, "com.tencent.mm", 4, "Alice", "Lunch?");
        settings.setUserON(false);
        post(listener, "com.example.chat", 5, "Bob", "Still there?");
        settings.setUserON(true);
        listener.onNotificationRemoved(chat);

        assertNotNull(StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID,
                item -> NotificationListener.ACTION_REMOVED.equals(((TransportDataItem) item).getAction()), 5000));
        List<String> watch = new ArrayList<>();
        for (Object received : StandInWatch.get().received(DataTransportService.TRANSACTOR_UUID)) {
            TransportDataItem item = (TransportDataItem) received;
            if (NotificationListener.MODULE.equals(item.getModuleName())) {
                DataBundle data = item.getData();
                NotificationData shown = data.getParcelable("Notification");
                watch.add(item.getAction().substring(item.getAction().lastIndexOf('.') + 1) + " " + data.getString("Key")
                        + (shown == null ? "" : " " + data.getString("Package") + " " + shown.title + ": " + shown.text));
            }
        }
        assertEquals("[Posted " + chat.getKey() + " com.example.chat Bob: See you at 8, Posted " + alice.getKey()
                + " com.tencent.mm Alice: Lunch?, Removed " + chat.getKey() + "]", watch.toString());
    }
}
