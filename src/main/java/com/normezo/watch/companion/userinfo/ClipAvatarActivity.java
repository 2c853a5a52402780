/*
 * Shows the image named by the launching intent's data URI in a zoomable clipping view. When the
 * user confirms, it writes the clipped region as a JPEG to the file behind the EXTRA_OUTPUT URI.
 * Confirming finishes with RESULT_OK and an empty intent, so the caller must read the picture from
 * the output file it supplied. Cancelling goes through onBackPressed and leaves that file
 * untouched.
 */
package com.normezo.watch.companion.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.normezo.watch.companion.ui.view.ClipZoomImageView;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.AvatarTools;
import com.normezo.watch.hmwatchmanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipAvatarActivity extends Activity {
    private static final String TAG = "ClipAvatarActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        final ClipZoomImageView zoomImage = (ClipZoomImageView) findViewById(R.id.zoom_image);
        Intent intent = getIntent();
        Uri inputUri = intent.getData();
        final Uri outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Log.v(TAG, inputUri.toString());
        // AvatarTools.getPath turns the input URI into a filesystem path, so the bitmap can be
        // decoded from a file.
        File file = new File(AvatarTools.getPath(this, inputUri));
        if(file == null)
            Log.v(TAG, "file not found!");
        Bitmap bitmap = AvatarTools.decodeFile(file);
        // When decoding returns null, the clipping view is left without an image.
        if(bitmap != null)
            zoomImage.setImageBitmap(bitmap);
        findViewById(R.id.finish_clipping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap clippedBitmap = zoomImage.clip();
                String path = outputUri.getPath();
                Log.v(TAG, path);
                if(path != null) {
                    File outFile = new File(path);
                    // Any earlier file at the output path is removed before the new clip is
                    // written.
                    if(outFile.exists())
                        outFile.delete();
                    saveBitmap(path, clippedBitmap);
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
    }

    public void saveBitmap(String outFilePath, Bitmap bitmap){
        File file = new File(outFilePath);
        if(file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. A FileNotFoundException or IOException only
            // prints a stack trace, and the method returns without signalling failure to the click
            // handler.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.v(TAG, "image stored!");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
