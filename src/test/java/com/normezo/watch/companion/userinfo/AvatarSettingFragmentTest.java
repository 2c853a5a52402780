package com.normezo.watch.companion.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvatarSettingFragmentTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AlertDialogFragment dialog = AlertDialogFragment.newInstance(6);

    /** Opens the avatar source choice as the profile screen does and taps the row rowId. */
    private ShadowActivity.IntentForResult choose(int rowId) {
        dialog.setContent(new AvatarSettingFragment());
        dialog.setNeutral("Cancel", v -> dialog.dismiss());
        dialog.show(activity.getFragmentManager(), "Avatar setting");
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void theCameraAndTheGalleryStartWithTheirRequestCodes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity.IntentForResult camera = choose(R.id.takephoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertFalse(dialog.isAdded());

        ShadowActivity.IntentForResult gallery = choose(R.id.choose);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        assertEquals(0, gallery.requestCode);
    }

    @Test
    public void withoutAnSdCardTheCameraIsNotStarted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(choose(R.id.takephoto));
        assertEquals("Please insert an SD card", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
    }
}
