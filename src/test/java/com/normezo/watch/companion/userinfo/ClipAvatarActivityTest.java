package com.normezo.watch.companion.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClipAvatarActivityTest {

    @Test
    public void thePictureIsClippedToTheSquareWindowAndSavedAtTheOutputUri() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File picked = new File(dir, "picked.png");
        File avatar = new File(dir, "avatar.jpg");
        // a wide picture: red on the left half, blue on the right half
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipAvatarActivity.class)
                .setDataAndType(Uri.fromFile(picked), "image/*")
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatar));
        Activity activity = Robolectric.buildActivity(ClipAvatarActivity.class, intent).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        activity.findViewById(R.id.finish_clipping).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap clipped;
        try (FileInputStream in = new FileInputStream(avatar)) {
            clipped = BitmapFactory.decodeStream(in);
        }
        assertEquals(clipped.getWidth(), clipped.getHeight());
        // the middle of the picture fills the square: red to the left, blue to the right
        assertTrue(Color.red(clipped.getPixel(clipped.getWidth() / 4, clipped.getHeight() / 2)) > 200);
        assertTrue(Color.blue(clipped.getPixel(clipped.getWidth() * 3 / 4, clipped.getHeight() / 2)) > 200);
    }
}
