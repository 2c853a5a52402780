package com.normezo.watch.companion.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.share.ShareHelper;
import com.normezo.watch.companion.share.model.ShareContent;
import com.normezo.watch.companion.util.BitmapUtil;
import com.normezo.watch.companion.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Share: the panel lists the targets (enabled where their app is installed); a tap reports the
 * target, and the share content built for it is handed to the target's app.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePanelFragmentTest {
    private final List<Integer> tapped = new ArrayList<>();

    private static void install(FragmentActivity activity, String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
    }

    private GridView showPanel(FragmentActivity activity) {
        SharePanelFragment panel = new SharePanelFragment();
        panel.setShareListener(new SharePanelFragment.ShareListener() {
            @Override
            public void share(int type) {
                tapped.add(type);
            }
        });
        panel.show(activity.getSupportFragmentManager(), "Share");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) panel.getView().findViewById(R.id.grid_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String image(FragmentActivity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "share.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(BitmapUtil.bmpToByteArray(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), true, 80));
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void listsTheTargetsAndHandsTheTappedOneTheShare() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        install(activity, "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        GridView grid = showPanel(activity);
        assertEquals(6, grid.getAdapter().getCount());
        TextView label = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.label);
        assertEquals("Qzone", label.getText().toString());
        tap(grid, 3);
        assertEquals(ShareHelper.SHARE_TYPE_QZONE, (int) tapped.get(0));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // the share content as the detail screen builds it for the target
        ShareContent content = new ShareContent();
        content.setTarget(tapped.get(0));
        content.setBitmapUrl(image(activity));
        content.setContent("");
        content.setTitle("Track");
        content.setTopic(activity.getString(ShareHelper.getTopicByType(tapped.get(0))));
        ShareHelper.getInstance(activity).share(content);
        Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.qzonex.module.operation.ui.QZonePublishMoodActivity", sent.getComponent().getClassName());
        assertEquals("#MyWorkout# ", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(content.getBitmapUrl())), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aMissingAppGetsAToastAndSaveCopiesTheImageForTheGallery() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tap(showPanel(activity), 0);
        assertTrue(tapped.isEmpty());
        assertEquals("This app is not installed", ShadowToast.getTextOfLatestToast());

        ShareContent content = new ShareContent();
        content.setTarget(ShareHelper.SHARE_TYPE_SAVE_LOCAL);
        content.setBitmapUrl(image(activity));
        ShareHelper.getInstance(activity).share(content);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(StorageUtil.getShareStoreDirPath(), saved.getParent());
        assertEquals(new File(content.getBitmapUrl()).length(), saved.length());
        assertEquals("Saved to " + saved.getParent(), ShadowToast.getTextOfLatestToast());
    }
}
