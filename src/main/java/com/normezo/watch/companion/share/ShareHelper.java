/*
 * Builds the list of share targets shown to the user and sends a chosen image to the matching app
 * or SDK. A single shared instance holds the current Activity, a map from each installed package
 * to an activity that accepts image shares, and SDK clients that are created on first use. One of
 * the two list builders fills that map from a package query and marks each item enabled only when
 * a matching app is installed. share() then uses the content's target code either to call an SDK,
 * to launch an explicit send intent from the map, or to copy the image into the share store
 * folder.
 */
package com.normezo.watch.companion.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.normezo.watch.companion.R;
import com.normezo.watch.companion.share.model.ShareContent;
import com.normezo.watch.companion.share.model.ShareItem;
import com.normezo.watch.companion.util.BitmapUtil;
import com.normezo.watch.companion.util.FileUtil;
import com.normezo.watch.companion.util.StorageUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the WeChat event handler; shareToWeChat registers this instance when it first
 * creates the WeChat client, and onReq/onResp only log.
 */
public class ShareHelper implements IWXAPIEventHandler {

    /**
     * Target codes stored in ShareItem.type and read back through ShareContent.getTarget() in
     * share(); each value is distinct and the switch relies on that.
     */
    public static final int SHARE_TYPE_WECHAT_FRIEND = 1;
    public static final int SHARE_TYPE_WECHAT_PENGYOUQUAN = 2;
    public static final int SHARE_TYPE_WEIBO = 3;
    public static final int SHARE_TYPE_QZONE = 4;
    public static final int SHARE_TYPE_QQ = 5;
    public static final int SHARE_TYPE_LINE = 6;
    public static final int SHARE_TYPE_FACEBOOK = 7;
    public static final int SHARE_TYPE_TWITTER = 8;
    public static final int SHARE_TYPE_SAVE_LOCAL = 9;
    public static final int SHARE_TYPE_DELETE = 10;

    private static final String TAG = "ShareHelper";

    /**
     * Held until destroy() clears it; the Activity passed to any later getInstance call is ignored
     * while this is set.
     */
    private static ShareHelper instance;

    private Activity activity;

    private HashMap<String, String> shareActivityMap;

    /**
     * The three SDK clients are created lazily on the first share to their target and then reused
     * for the life of this instance.
     */
    private IWXAPI wxApi;

    private IWeiboShareAPI weiboApi;

    private Tencent tencentApi;

    /**
     * Defaults to true, so both lists end with the delete item unless a caller turns it off first.
     */
    private boolean showDeleteItem = true;

    private ShareHelper(Activity ctx) {
        activity = ctx;
    }

    /**
     * Not synchronized; the first caller's Activity becomes the one used for every intent, toast
     * and SDK call until destroy().
     */
    public static ShareHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareHelper(activity);
        }

        return instance;
    }

    /**
     * Returns a string resource id: the Twitter code gets its own topic string, and every other
     * code, including unknown ones, gets the shared default.
     */
    public static int getTopicByType(int type) {
        if (type == SHARE_TYPE_TWITTER) {
            return R.string.share_to_topic_twitter;
        }

        return R.string.share_to_topic;
    }

    /**
     * Nulling the static field lets the next getInstance build a fresh helper around a new
     * Activity; the SDK clients stay with the old object and are not reused.
     */
    public void destroy() {
        if (activity != null) {
            activity = null;
        }

        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Rebuilds shareActivityMap from scratch on every call, so shareToPackage afterwards sees the
     * packages installed at that moment.
     */
    public List<ShareItem> getNormalShareItemList() {
        List<ShareItem> dataSource = new ArrayList<ShareItem>();

        shareActivityMap = new HashMap<String, String>();

        // weixin
        ShareItem weixin = new ShareItem();
        weixin.iconResID = R.drawable.share_weixin_selector;
        weixin.nameResID = R.string.share_weixin_label;
        weixin.type = SHARE_TYPE_WECHAT_FRIEND;

        // pengyouquan
        ShareItem pengyouQuan = new ShareItem();
        pengyouQuan.iconResID = R.drawable.share_pengyouquan_selector;
        pengyouQuan.nameResID = R.string.share_pengyouquan_label;
        pengyouQuan.type = SHARE_TYPE_WECHAT_PENGYOUQUAN;

        // weibo
        ShareItem weibo = new ShareItem();
        weibo.iconResID = R.drawable.share_weibo_selector;
        weibo.nameResID = R.string.share_weibo_label;
        weibo.type = SHARE_TYPE_WEIBO;

        // qq
        ShareItem qq = new ShareItem();
        qq.iconResID = R.drawable.share_qq_selector;
        qq.nameResID = R.string.share_qq_label;
        qq.type = SHARE_TYPE_QQ;

        // qq zone
        ShareItem qqCoin = new ShareItem();
        qqCoin.iconResID = R.drawable.share_qq_zone_selector;
        qqCoin.nameResID = R.string.share_qq_zone_label;
        qqCoin.type = SHARE_TYPE_QZONE;

        // Enable flags are set per resolved activity, not from the map, so both WeChat entries can
        // be enabled even though the map keeps one class for that package.
        List<ResolveInfo> resolveList = queryShareActivities(activity.getApplicationContext());
        if (resolveList != null && resolveList.size() > 0) {
            for (ResolveInfo info : resolveList) {
                String packageName = info.activityInfo.applicationInfo.packageName;
                String className = info.activityInfo.name;

                shareActivityMap.put(packageName, className);

                if ("com.sina.weibo".equalsIgnoreCase(packageName) ||
                        "com.sina.weibog3".equalsIgnoreCase(packageName)) {
                    weibo.enable = true;
                } else if ("com.tencent.mm".equalsIgnoreCase(packageName)) {
                    // WeChat exposes separate activities for timeline and chat shares; the class
                    // name decides which of the two items gets enabled.
                    if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equalsIgnoreCase(className)) {
                        pengyouQuan.enable = true;
                    } else if ("com.tencent.mm.ui.tools.ShareImgUI".equalsIgnoreCase(className)) {
                        weixin.enable = true;
                    }
                } else if ("com.qzone".equalsIgnoreCase(packageName)) {
                    qqCoin.enable = true;
                } else if ("com.tencent.mobileqq".equalsIgnoreCase(packageName)) {
                    if ("com.tencent.mobileqq.activity.JumpActivity".equalsIgnoreCase(className)) {
                        qq.enable = true;
                    }
                }
            }
        }

        // Order here is the display order: chat, timeline, QQ, QZone, then save and delete, which
        // are always enabled.
        dataSource.add(weixin);
        dataSource.add(pengyouQuan);
        dataSource.add(qq);
        dataSource.add(qqCoin);
        dataSource.add(createLocalSaveItem());

        if (showDeleteItem) {
            dataSource.add(createDeleteItem());
        }

        return dataSource;
    }

    /**
     * Same flow as the normal list but for the overseas set; it queries with the Activity itself
     * rather than the application context, and it also replaces shareActivityMap.
     */
    public List<ShareItem> getOverseaShareItemList() {
        List<ShareItem> dataSource = new ArrayList<ShareItem>();

        shareActivityMap = new HashMap<String, String>();

        // line
        ShareItem line = new ShareItem();
        line.iconResID = R.drawable.share_line_selector;
        line.nameResID = R.string.share_line_label;
        line.type = SHARE_TYPE_LINE;

        // twitter
        ShareItem twitter = new ShareItem();
        twitter.iconResID = R.drawable.share_twitter_selector;
        twitter.nameResID = R.string.share_twitter_label;
        twitter.type = SHARE_TYPE_TWITTER;

        // facebook
        ShareItem facebook = new ShareItem();
        facebook.iconResID = R.drawable.share_facebook_selector;
        facebook.nameResID = R.string.share_facebook_label;
        facebook.type = SHARE_TYPE_FACEBOOK;

        // weixin
        ShareItem weixin = new ShareItem();
        weixin.iconResID = R.drawable.share_weixin_selector;
        weixin.nameResID = R.string.share_weixin_label;
        weixin.type = SHARE_TYPE_WECHAT_FRIEND;

        // pengyouquan
        ShareItem pengyouQuan = new ShareItem();
        pengyouQuan.iconResID = R.drawable.share_pengyouquan_selector;
        pengyouQuan.nameResID = R.string.share_pengyouquan_label;
        pengyouQuan.type = SHARE_TYPE_WECHAT_PENGYOUQUAN;

        List<ResolveInfo> resolveList = queryShareActivities(activity);
        if (resolveList != null && resolveList.size() > 0) {
            for (ResolveInfo info : resolveList) {
                String packageName = info.activityInfo.applicationInfo.packageName;
                String className = info.activityInfo.name;

                // Every resolved package is stored, including ones no item uses, so shareToPackage
                // can later look up any installed handler.
                shareActivityMap.put(packageName, className);

                if ("com.tencent.mm".equalsIgnoreCase(packageName)) {
                    if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equalsIgnoreCase(className)) {
                        pengyouQuan.enable = true;
                    } else if ("com.tencent.mm.ui.tools.ShareImgUI".equalsIgnoreCase(className)) {
                        weixin.enable = true;
                    }
                } else if ("jp.naver.line.android".equalsIgnoreCase(packageName)) {
                    line.enable = true;
                } else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
                    facebook.enable = true;
                } else if ("com.twitter.android".equalsIgnoreCase(packageName)) {
                    twitter.enable = true;
                }
            }
        }

        // Display order: LINE, Twitter, Facebook, WeChat chat, WeChat timeline, then save and
        // delete.
        dataSource.add(line);
        dataSource.add(twitter);
        dataSource.add(facebook);
        dataSource.add(weixin);
        dataSource.add(pengyouQuan);
        dataSource.add(createLocalSaveItem());

        if (showDeleteItem) {
            dataSource.add(createDeleteItem());
        }

        return dataSource;
    }

    public boolean isShowDeleteItem() {
        return showDeleteItem;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "WX onReq:" + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "WX onResp:" + baseResp.errCode + ":" + baseResp.errStr);
    }

    public void setShowDeleteItem(boolean showDeleteItem) {
        this.showDeleteItem = showDeleteItem;
    }

    /**
     * SHARE_TYPE_DELETE and any unknown code fall through to the default branch and do nothing
     * here.
     */
    public void share(ShareContent content) {
        int shareType = content.getTarget();
        switch (shareType) {
            case SHARE_TYPE_WEIBO:
                shareToWeibo(content);
                break;

            case SHARE_TYPE_WECHAT_FRIEND: {
                // The two WeChat targets share one path and differ only in the scene constant
                // passed to the request.
                shareToWeChat(content, SendMessageToWX.Req.WXSceneSession);
                break;
            }

            case SHARE_TYPE_WECHAT_PENGYOUQUAN: {
                shareToWeChat(content, SendMessageToWX.Req.WXSceneTimeline);
                break;
            }

            case SHARE_TYPE_QQ: {
                shareToQQ(content);
                break;
            }

            case SHARE_TYPE_QZONE: {
                // QZone, Twitter and LINE go through an explicit system send intent rather than an
                // SDK, so they depend on shareActivityMap having an entry for the package.
                shareToPackage("com.qzone", content);
                break;
            }

            case SHARE_TYPE_FACEBOOK: {
                shareToFacebook(content);
                break;
            }

            case SHARE_TYPE_TWITTER: {
                shareToPackage("com.twitter.android", content);
                break;
            }

            case SHARE_TYPE_LINE: {
                shareToPackage("jp.naver.line.android", content);
                break;
            }

            case SHARE_TYPE_SAVE_LOCAL:
                saveImageToLocal(content);
                break;

            default:
                break;
        }
    }

    /**
     * Produces a unique-enough transaction id by suffixing the current milliseconds; for "img" at
     * 12345 ms the result is "img12345", and a null prefix gives just "12345".
     */
    private String appendTimestamp(String target) {
        String ts = null;
        if (target == null) {
            ts = String.valueOf(System.currentTimeMillis());
        } else {
            StringBuilder b = new StringBuilder();
            b.append(target).append(System.currentTimeMillis());

            ts = b.toString();
        }

        return ts;
    }

    private ShareItem createDeleteItem() {
        // delete
        ShareItem delete = new ShareItem();
        delete.iconResID = R.drawable.share_delete;
        delete.nameResID = R.string.share_to_delete;
        delete.type = SHARE_TYPE_DELETE;
        delete.enable = true;
        return delete;
    }

    private ShareItem createLocalSaveItem() {
        // save local
        ShareItem saveLocal = new ShareItem();
        saveLocal.iconResID = R.drawable.share_to_local;
        saveLocal.nameResID = R.string.share_to_local;
        saveLocal.type = SHARE_TYPE_SAVE_LOCAL;
        saveLocal.enable = true;
        return saveLocal;
    }

    /**
     * Returns null when any step throws. The file is decoded once at full size only to measure it,
     * then decoded again with the chosen sample size.
     */
    private Bitmap decodeSampledBitmap(String imagePath) {
        Bitmap result = null;

        try {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            int bmpSize = BitmapUtil.getBitmapSize(bmp);
            int resampleSize = 1;
            // images above 2 MB are decoded with a larger sample size
            boolean needResample = bmpSize > (2 * 1024 * 1024);
            if (needResample) {
                // Ceiling division by 2 MB: a 5 MB bitmap (5,242,880 bytes) gives 2.5, so ratio is
                // 3; exactly 4 MB gives ratio 2. The square root is passed on because sampling
                // shrinks both width and height.
                int ratio = bmpSize % (2 * 1024 * 1024) == 0 ? bmpSize / (2 * 1024 * 1024) : (bmpSize / (2 * 1024 * 1024) + 1);
                resampleSize = BitmapUtil.calculateInSampleSize(imagePath, Math.sqrt(ratio));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize of 1 keeps full resolution, which is what images at or below 2 MB get.
            options.inSampleSize = resampleSize;
            result = BitmapFactory.decodeStream(new FileInputStream(imagePath), null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Builds the map only when neither list builder has run yet; an existing map, even a stale
     * one, is left as is.
     */
    private void ensureShareActivityMap() {
        if (shareActivityMap == null) {
            shareActivityMap = new HashMap<String, String>();

            List<ResolveInfo> resolveList = queryShareActivities(activity);
            if (resolveList != null && resolveList.size() > 0) {
                for (ResolveInfo info : resolveList) {
                    String packageName = info.activityInfo.applicationInfo.packageName;
                    String className = info.activityInfo.name;

                    shareActivityMap.put(packageName, className);
                }
            }
        }
    }

    /**
     * Does nothing when the path is empty, the file is missing or the copy fails; no message is
     * shown in those cases.
     */
    private void saveImageToLocal(ShareContent content) {
        String imagePath = content.getBitmapUrl();
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            String targetPath = StorageUtil.getShareStorePath();
            if (FileUtil.copyFile(imagePath, targetPath)) {
                // The toast reports the store directory, while the copy goes to the full file path
                // from getShareStorePath().
                String message = activity.getString(R.string.share_save_success, StorageUtil.getShareStoreDirPath());

                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

                // Asks the media scanner to index the copied file so it appears in gallery apps
                // without waiting for a rescan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(targetPath));
                intent.setData(uri);
                activity.getApplicationContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Lists activities that accept ACTION_SEND with any image MIME type in the default category;
     * with flags 0 no extra filtering is applied.
     */
    private List<ResolveInfo> queryShareActivities(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("image/*");

        PackageManager pkgManager = context.getPackageManager();
        return pkgManager.queryIntentActivities(shareIntent, 0);
    }

    private void shareToFacebook(ShareContent content) {
        // Initializes the SDK on demand so a Facebook share works even if nothing set it up
        // earlier.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }

        Bitmap bmp = BitmapFactory.decodeFile(content.getBitmapUrl());

        SharePhoto photo = null;
        if (bmp != null) {
            photo = new SharePhoto.Builder().setBitmap(bmp).build();
        }
        // The photo stays null when the file cannot be decoded, and it is still passed to the
        // content builder.
        SharePhotoContent shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
        new ShareDialog(activity).show(shareContent, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Sends through an explicit component so the chooser is skipped. The class comes from
     * shareActivityMap, and a package missing from it gives a null class name.
     */
    private void shareToPackage(String packageName, ShareContent content) {
        ensureShareActivityMap();

        String targetClassName = shareActivityMap.get(packageName);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setComponent(new ComponentName(packageName, targetClassName));

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());

        StringBuilder b = new StringBuilder();
        // Topic and body are joined with no separator, so any spacing has to be part of the topic
        // string.
        b.append(content.getTopic()).append(content.getContent());
        shareIntent.putExtra(Intent.EXTRA_TEXT, b.toString());

        String stream = content.getBitmapUrl();
        // With an image the intent carries a file Uri and an image type; without one it falls back
        // to a plain-text share.
        if (!TextUtils.isEmpty(stream)) {
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(stream)));
        } else {
            shareIntent.setType("text/plain");
        }

        // Required because the activity is started from the application context rather than from
        // an Activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplicationContext().startActivity(shareIntent);
    }

    private void shareToQQ(ShareContent content) {
        if (tencentApi == null) {
            // Created once on the application context; the Activity is still passed to each
            // shareToQQ call to host the QQ UI.
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        }

        // image-only share (req_type 5)
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl", content.getBitmapUrl());
        // The listener callbacks are empty, so completion, error and cancel produce no feedback.
        tencentApi.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void shareToWeChat(ShareContent content, int target) {
        if (wxApi == null) {
            // Registration and handleIntent run only on this first-time setup; handleIntent routes
            // the current Activity intent to onReq/onResp on this object.
            wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            wxApi.handleIntent(activity.getIntent(), this);
        }

        String stream = content.getBitmapUrl();

        WXImageObject image = new WXImageObject();
        // WeChat receives the image by file path; the decoded bitmap below is used only for the
        // thumbnail.
        image.setImagePath(stream);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = image;

        Bitmap thumbBmp = null;
        Bitmap bmp = BitmapFactory.decodeFile(stream);
        if (bmp != null) {
            // Scales to exactly 150 by 150 whatever the source aspect ratio, then frees the full
            // bitmap at once to limit memory use.
            thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            // thumbData stays unset when the file cannot be decoded; the true argument is passed
            // along with the content's quality setting.
            msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true, content.getImageQuality());
        }

        // Only the topic is sent as text; the title and body from ShareContent are not used for
        // WeChat.
        msg.description = content.getTopic();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Ids look like "img" followed by the current milliseconds, so each request gets its own
        // transaction.
        req.transaction = appendTimestamp("img");
        req.message = msg;
        req.scene = target;
        wxApi.sendReq(req);
    }

    private void shareToWeibo(ShareContent content) {
        if (weiboApi == null) {
            // Setup runs once: the client is registered, and any response already in the Activity
            // intent is only logged.
            Intent intent = activity.getIntent();

            weiboApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
            weiboApi.registerApp();
            weiboApi.handleWeiboResponse(intent, new IWeiboHandler.Response() {

                @Override
                public void onResponse(BaseResponse baseResponse) {
                    Log.d(TAG, "Weibo response code:" + baseResponse.errCode + ":" + baseResponse.errMsg);
                }
            });
        }

        WeiboMessage weiboMessage = new WeiboMessage();

        ImageObject image = new ImageObject();
        // Uses the sampled decode so large images are shrunk first; a failed decode leaves a null
        // bitmap in the image object.
        image.setImageObject(decodeSampledBitmap(content.getBitmapUrl()));
        weiboMessage.mediaObject = image;

        SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
        // Milliseconds are used directly as the transaction id, with no prefix, unlike WeChat.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = weiboMessage;
        weiboApi.sendRequest(activity, req);
    }

}
