package com.normezo.watch.companion.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.signature.StringSignature;
import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.event.UserAvatarModifiedEvent;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's pictures through Glide: the user's avatar, and the round crop of watch face previews.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private ImageLoader() {
    }

    /**
     * The user's avatar: the local picture (avatarLocalUri) when there is one, else the picture
     * at the avatar URL, else the default avatar of the user's gender; always cut round.
     */
    public static class UserAvatar {

        private UserAvatar() {
        }

        /** The default avatar: 0 is female, any other gender male. */
        private static int defaultAvatar(UserInfo info) {
            return info.getGender() == 0 ? R.drawable.avatar_default_female : R.drawable.avatar_default_male;
        }

        /** The file of the local avatar, or null when the user has none. */
        private static File localFile(UserInfo info) {
            String uri = info.getAvatarLocalUri();
            if (TextUtils.isEmpty(uri)) {
                return null;
            }
            String path = Uri.parse(uri).getPath();
            return TextUtils.isEmpty(path) ? null : new File(path);
        }

        public static void loadTo(Context context, ImageView view) {
            UserInfo info = UserInfoManager.get();
            int defaultRes = defaultAvatar(info);
            File file = localFile(info);
            if (file != null && file.exists()) {
                // A new picture may take the old one's path, so the file's time is in the key.
                Glide.with(context).load(file)
                        .signature(new StringSignature(file.getPath() + file.lastModified()))
                        .placeholder(defaultRes).error(defaultRes)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .into(view);
            } else if (!TextUtils.isEmpty(info.getAvatar()) && !"null".equals(info.getAvatar())) {
                Glide.with(context).load(info.getAvatar())
                        .placeholder(defaultRes).error(defaultRes)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .into(view);
            } else {
                Glide.clear(view);
                view.setImageResource(defaultRes);
            }
        }

        /**
         * Fetches the picture at the avatar URL in the background and keeps it as the local
         * avatar; screens showing the avatar are told by UserAvatarModifiedEvent.
         */
        public static void download(final Context context, final UserInfo info) {
            final String url = info.getAvatar();
            if (TextUtils.isEmpty(url) || "null".equals(url)) {
                return;
            }
            Rx.io(new Runnable() {
                @Override
                public void run() {
                    File dir = new File(context.getFilesDir(), "avatar");
                    File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
                    if (!save(url, dir, file)) {
                        return;
                    }
                    File old = localFile(info);
                    if (old != null && old.exists()) {
                        old.delete();
                    }
                    info.setAvatarLocalUri(Uri.fromFile(file).toString());
                    UserInfoManager.save(info);
                    RxBus.get().postMainThread(new UserAvatarModifiedEvent());
                }
            }).safeSubscribe();
        }

        private static boolean save(String url, File dir, File file) {
            Request request = new Request.Builder().url(url).build();
            try {
                Response response = CloudClient.OkHttp.doRequest(request);
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        Log.w(TAG, "Download Avatar Fail : " + response.code());
                        return false;
                    }
                    dir.mkdirs();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                    return true;
                } finally {
                    response.close();
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.w(TAG, "Download Avatar Error!!", e);
                return false;
            }
        }
    }

    /**
     * Cuts a picture to the largest circle in its middle, the rest transparent.
     */
    public static class CropCircleTransformation extends BitmapTransformation {

        public CropCircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int left = (toTransform.getWidth() - size) / 2;
            int top = (toTransform.getHeight() - size) / 2;
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            if (left != 0 || top != 0) {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.setTranslate(-left, -top);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "ImageLoader.CropCircleTransformation";
        }
    }
}
