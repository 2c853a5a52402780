package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.normezo.watch.companion.cloud.api.FileUploadAPI;
import com.normezo.watch.companion.sync.SyncResult;
import com.normezo.watch.companion.sync.SyncWatchFaceBgHelper;
import com.normezo.watch.companion.ui.fragment.SourceDuplicateFragment;
import com.normezo.watch.companion.ui.view.ClipZoomImageView;
import com.normezo.watch.companion.util.AvatarTools;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Cuts the picture at the intent's data Uri into the watch face background, writes it as JPEG to
 * the "output" Uri, sends it to the watch (SyncWatchFaceBgHelper) and uploads it to the cloud
 * (FileUploadAPI). With "isNeedCheckDuplicate" and a background already made from the same
 * picture, the user first chooses to replace that one or to add the new one beside it.
 */
public class ClipWatchFaceBgActivity extends Activity {
    private static final String TAG = "ClipWatchFaceBgActivity";
    /** How long the watch has to confirm the background, in seconds. */
    private static final int SEND_TIMEOUT = 30;

    private ClipZoomImageView zoomImage;
    private File outFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        zoomImage = (ClipZoomImageView) findViewById(R.id.zoom_image);
        Intent intent = getIntent();
        Uri outputUri = intent.getParcelableExtra("output");
        outFile = new File(outputUri.getPath());
        Bitmap bitmap = AvatarTools.decodeFile(new File(AvatarTools.getPath(this, intent.getData())));
        if (bitmap != null) {
            zoomImage.setImageBitmap(bitmap);
        }
        final boolean checkDuplicate = intent.getBooleanExtra("isNeedCheckDuplicate", false);
        findViewById(R.id.finish_clipping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDuplicate && outFile.exists()) {
                    showDuplicateDialog();
                } else {
                    clipAndSend(outFile);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showDuplicateDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_CONTENT_WITHOUT_BUTTON);
        SourceDuplicateFragment fragment = new SourceDuplicateFragment();
        fragment.setOnItemClickLister(new SourceDuplicateFragment.onItemClickLister() {
            @Override
            public void cover() {
                clipAndSend(outFile);
            }

            @Override
            public void asNew() {
                String name = outFile.getName().replace(".jpg", "_" + System.currentTimeMillis() + ".jpg");
                clipAndSend(new File(outFile.getParentFile(), name));
            }
        });
        dialog.setContent(fragment);
        dialog.show(getFragmentManager(), "source_duplicate");
    }

    private void clipAndSend(final File file) {
        if (!save(file, zoomImage.clip())) {
            Toast.makeText(this, R.string.watchface_bg_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final Context context = getApplicationContext();
        Rx.io(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                SyncWatchFaceBgHelper helper = SyncWatchFaceBgHelper.getHelper();
                helper.startFileTransporter(context);
                helper.setFilePath(file.getPath());
                SyncResult result = helper.syncWFBgToWatch(context, SEND_TIMEOUT);
                String url = FileUploadAPI.uploadPicture(context, file);
                Log.d(TAG, "Watch Face Bg Sent : " + result + ", Uploaded : " + url);
                emitter.onNext(result.success);
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean sent) {
                Toast.makeText(context, sent ? R.string.watchface_bg_sent : R.string.watchface_bg_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
        Intent result = new Intent();
        result.setData(Uri.fromFile(file));
        setResult(RESULT_OK, result);
        finish();
    }

    private boolean save(File file, Bitmap bitmap) {
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "Save Watch Face Bg Error!!", e);
            return false;
        }
    }
}
