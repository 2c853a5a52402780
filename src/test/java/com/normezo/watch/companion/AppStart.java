package com.normezo.watch.companion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.passport.Configs;
import com.normezo.passport.server.StandInAccountServer;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.server.StandInCloudServer;
import com.normezo.watch.companion.ximalaya.server.StandInAudioServer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start in Robolectric (README): boots CompanionApplication from the manifest, starts the
 * launcher activity or the one named by -Dactivity (string extras from -Dextras=key=value,...),
 * prints the texts its screen shows and saves a PNG of its window. Run only by the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName());
        // the account, cloud and audio content clients talk to the stand-in services (README), never
        // to their hosts
        StandInAccountServer accounts = StandInAccountServer.start();
        Configs.setServer(accounts.url());
        Cloud.setHost(StandInCloudServer.start(accounts).url());
        CommonRequest.setBaseUrl(StandInAudioServer.start().url());
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            if (found.isEmpty()) {
                System.out.println("Launcher activity: none in the manifest yet");
                return;
            }
            name = found.get(0).activityInfo.name;
        }
        Intent intent = new Intent();
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Activity: " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("app.start.png", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
