package com.normezo.watch.companion.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;

import java.io.File;

/**
 * The app's pictures.
 */
public class ImageLoader {

    private ImageLoader() {
    }

    /** The user's avatar. */
    public static class UserAvatar {

        private UserAvatar() {
        }

        /**
         * Shows the user's local avatar picture in the view; without one the view keeps the
         * picture its layout gives.
         */
        public static void loadTo(Context context, ImageView view) {
            UserInfo info = UserInfoManager.get();
            String uri = info == null ? null : info.getAvatarLocalUri();
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            String path = Uri.parse(uri).getPath();
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                view.setImageURI(Uri.fromFile(new File(path)));
            }
        }
    }
}
