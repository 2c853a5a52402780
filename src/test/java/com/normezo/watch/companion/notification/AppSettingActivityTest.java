package com.normezo.watch.companion.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(NewProcessTestRunner.class)
public class AppSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = NotificationManager.getManager(app);
    private RecyclerView list;

    private void install(String packageName, String label, Boolean on) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = app.getCacheDir().getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        if (on != null) {
            NotificationApp app = new NotificationApp();
            app.packageName = packageName;
            app.on = on;
            notifications.addApp(app);
        }
    }

    /** The rows as shown, top to bottom: an app's label with "+" (shown on the watch) or "-". */
    private List<String> rows() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name);
            if (name != null) {
                Switch shown = list.getChildAt(i).findViewById(R.id.app_switch);
                rows.add(name.getText() + (shown.isChecked() ? "+" : "-"));
            }
        }
        return rows;
    }

    private void tap(String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name);
            if (name != null && name.getText().toString().equals(label)) {
                list.getChildAt(i).findViewById(R.id.click_area).performClick();
            }
        }
    }

    @Test
    public void tappingAnAppMovesItBetweenShownAndBlockedAndStoresTheChoice() throws Exception {
        install("com.example.chat", "Chat", true);
        install("com.example.game", "Game", false);
        install("com.example.mail", "Mail", null);
        AppSettingActivity screen = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        list = screen.findViewById(R.id.app_list);
        assertTrue(ServiceHost.await(() -> list.getAdapter() != null));
        // Mail, with no choice and no launcher, is left out while the smart filter is on
        assertEquals("[Chat+, Game-]", rows().toString());

        tap("Chat");
        assertEquals("[Chat-, Game-]", rows().toString());
        assertFalse(notifications.isInUserWhitelist("com.example.chat"));
        tap("Game");
        assertEquals("[Game+, Chat-]", rows().toString());
        assertTrue(notifications.isInUserWhitelist("com.example.game"));

        // the smart filter's switch turns it off and lists the app without a launcher
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.click_area).performClick();
        assertFalse(notifications.isSmartFilterON());
        assertTrue(ServiceHost.await(() -> rows().contains("Mail-")));

        list.getChildAt(0).findViewById(R.id.disallow_all).performClick();
        assertTrue(rows().containsAll(Arrays.asList("Chat-", "Game-", "Mail-")));
        assertFalse(rows().toString().contains("+"));
        assertFalse(notifications.isInUserWhitelist("com.example.game"));
    }
}
