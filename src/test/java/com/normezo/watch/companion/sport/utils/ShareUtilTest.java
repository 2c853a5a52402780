package com.normezo.watch.companion.sport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.SportRecords;
import com.normezo.watch.companion.sport.ui.SportDetailActivity;
import com.normezo.watch.companion.sport.ui.SportDetailActivityTest;
import com.normezo.watch.companion.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing a record's track: a tap on a target builds the image of the page and hands it to the target's app. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    private static final long TRACK = 1528632000L;

    @Test
    public void aTappedTargetGetsTheTrackPagesScreenshot() throws Exception {
        SportRecords.outdoorRun(TRACK);
        FragmentActivity history = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SportDetailActivity.showActivity(history, 1, TRACK, SportRecords.SOURCE, -1);
        FragmentActivity detail = SportDetailActivityTest.open(SportDetailActivity.class, history);
        ResolveInfo qzone = new ResolveInfo();
        qzone.activityInfo = new ActivityInfo();
        qzone.activityInfo.packageName = "com.qzone";
        qzone.activityInfo.name = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
        qzone.activityInfo.applicationInfo = new ApplicationInfo();
        qzone.activityInfo.applicationInfo.packageName = "com.qzone";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .addCategory(Intent.CATEGORY_DEFAULT).setType("image/*"), qzone);

        detail.findViewById(R.id.menu_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment panel = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("Share");
        GridView grid = (GridView) panel.getView().findViewById(com.normezo.watch.companion.R.id.grid_view);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
        SportRecords.await(() -> shadowOf(detail.getApplication()).peekNextStartedActivity() != null);

        Intent sent = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals(qzone.activityInfo.name, sent.getComponent().getClassName());
        String path = StorageUtil.getSharePath(detail, TRACK, 0);
        assertEquals(Uri.fromFile(new java.io.File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#MyWorkout# ", sent.getStringExtra(Intent.EXTRA_TEXT));
        // the user's header and the track's figures above the map
        Bitmap image = BitmapFactory.decodeFile(path);
        int screen = detail.getResources().getDisplayMetrics().heightPixels;
        assertTrue(image.getHeight() > screen);
        assertEquals(detail.getResources().getDisplayMetrics().widthPixels, image.getWidth());
    }
}
