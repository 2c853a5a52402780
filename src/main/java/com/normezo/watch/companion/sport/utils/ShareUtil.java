/*
 * Builds a share image for a sport detail screen and hands it to ShareHelper, showing a loading
 * dialog that cannot be cancelled while it works. share shows the dialog on the calling thread and
 * composes and saves the bitmap on an RxJava io thread. It then delivers a ShareContent on the
 * main thread, and the dialog is dismissed on both the success path and the error path. The dialog
 * lives in one static field shared by every call. shotRecyclerView is a separate helper that
 * renders every adapter item into one tall bitmap.
 */
package com.normezo.watch.companion.sport.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.normezo.watch.companion.share.ShareHelper;
import com.normezo.watch.companion.share.model.ShareContent;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.ui.fragment.BaseSportDetailFragment;
import com.normezo.watch.companion.sport.ui.fragment.SportDetailTrackFragment;
import com.normezo.watch.companion.util.BitmapUtil;
import com.normezo.watch.companion.util.DensityUtil;
import com.normezo.watch.companion.util.FileUtil;
import com.normezo.watch.companion.util.StorageUtil;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ShareUtil {
    /**
     * Only one dialog reference is kept. A second showLoading before dismissLoading replaces it,
     * and dismissLoading then closes only the newest one.
     */
    private static AlertDialogFragment loadingDialog;

    private static void showLoading(Activity activity) {
        loadingDialog = AlertDialogFragment.newInstance(2);
        loadingDialog.setMessage(activity.getString(R.string.running_history_loading));
        loadingDialog.setCancelable(false);

        try {
            // show can throw IllegalStateException once the activity has saved its state. That
            // error is only printed, and the field still holds the dialog, so the later
            // dismissLoading has something to act on.
            loadingDialog.show(activity.getFragmentManager(), "ShareLoading");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private static void dismissLoading() {
        if (null != loadingDialog) {
            try {
                // dismissAllowingStateLoss lets the dialog close even after the activity has saved
                // its state. The field is cleared whether or not this throws.
                loadingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    /**
     * 生成分享图片并分享
     */
    public static void share(final BaseSportDetailFragment fragment, final int target, final int type,
                             final Bitmap bitmap, final Bitmap statusBarBitmap) {
        // The activity and track id are read once on the calling thread. The activity is later
        // used from the io thread for its context and string resources.
        final FragmentActivity activity = fragment.getActivity();
        final long trackId = fragment.getTrackID();

        showLoading(activity);

        Observable.create(new ObservableOnSubscribe<ShareContent>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ShareContent> e) {
                // The whole share directory is deleted before each run, so only the newest share
                // file is left in it.
                FileUtil.deleteFile(StorageUtil.getShareDir(activity.getApplicationContext()));

                Bitmap shareBitmap = null;
                String savePath = StorageUtil.getSharePath(activity.getApplicationContext(), trackId, type);

                boolean saveState = false;
                final ShareContent shareContent = new ShareContent();
                // On a track screen the given bitmap is joined with the watermark, using about
                // 13.3dp padding and 10dp margin. The info bitmap is connected to that result, and
                // the status-bar bitmap is connected last. Other screens only connect the status
                // bar with the given bitmap.
                if (fragment instanceof SportDetailTrackFragment) {
                    final float digitPadding = DensityUtil.dpToPx(activity, 13.3f);
                    final float digitMargin = DensityUtil.dpToPx(activity, 10f);

                    Bitmap digitBitmap = ((SportDetailTrackFragment)fragment).getInfoBitmap();
                    Bitmap markBitmap = ((SportDetailTrackFragment)fragment).getWatermarkBitmap();
                    Bitmap digitMarkBitmap = BitmapUtil.joinBitmap(bitmap, markBitmap, digitPadding, digitMargin);
                    Bitmap joinMarkBitmap = BitmapUtil.connectBitmap(digitBitmap, digitMarkBitmap, true);
                    shareBitmap = BitmapUtil.connectBitmap(statusBarBitmap, joinMarkBitmap, true);
                    // The image is saved at quality 70, and every input and intermediate bitmap is
                    // then recycled. Callers must therefore not use bitmap or statusBarBitmap
                    // after calling share.
                    saveState = BitmapUtil.saveBitmapToFile(savePath, shareBitmap, 70);
                    bitmap.recycle();
                    digitBitmap.recycle();
                    markBitmap.recycle();
                    digitMarkBitmap.recycle();
                    joinMarkBitmap.recycle();
                    if (statusBarBitmap != null)
                        statusBarBitmap.recycle();
                    shareBitmap.recycle();

                    // The image quality field is set to 80 only on the track path.
                    shareContent.setImageQuality(80);
                } else {
                    shareBitmap = BitmapUtil.connectBitmap(statusBarBitmap, bitmap, true);
                    saveState = BitmapUtil.saveBitmapToFile(savePath, shareBitmap, 70);
                    bitmap.recycle();
                    if (statusBarBitmap != null)
                        statusBarBitmap.recycle();
                    shareBitmap.recycle();
                }


                // If saving failed, the ShareContent is still emitted, but without its target,
                // path, content, title or topic set.
                if (saveState) {
                    shareContent.setTarget(target);
                    shareContent.setBitmapUrl(savePath);
                    shareContent.setContent("");
                    shareContent.setTitle(activity.getString(R.string.share_to_sport_trace));
                    shareContent.setTopic(activity.getString(ShareHelper.getTopicByType(target)));
                }

                e.onNext(shareContent);

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShareContent>() {
                    @Override
                    public void accept(@NonNull ShareContent shareContent) {
                        // Sharing runs on the main thread, and the loading dialog is dismissed
                        // after the share call returns.
                        if (null != shareContent) {
                            ShareHelper.getInstance(activity).share(shareContent);
                        }
                        dismissLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // Exceptions thrown while composing or saving arrive here, and the dialog
                        // is still closed.
                        throwable.printStackTrace();
                        dismissLoading();
                    }
                });
    }

    /**
     * @return 截图
     */
    public static Bitmap shotRecyclerView(RecyclerView recyclerView) {
        // Returns null when the adapter is null, when the summed item height is zero, or when the
        // view's measured width is zero.
        Bitmap recyclerViewBitmap = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (null != adapter) {
            int h = 0;
            int itemCount = adapter.getItemCount();
            // LruCache counts each entry as one by default, so this caps the cache at
            // maxMemory/1024/8 entries. A 256 MB heap, for example, allows 32768 entries. Evicted
            // positions come back null in the drawing loop and are skipped.
            LruCache<String, Bitmap> bitmapCache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024L) / 8);
            RecyclerView.ViewHolder holder;
            // 获取Recycler所有ViewHolder总长高
            for (int i = 0; i < itemCount; i++) {
                // A fresh holder is created and bound for every position instead of reusing
                // visible children, so off-screen items are captured too.
                holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);

                // Width is fixed to the RecyclerView's width and height is unconstrained, so each
                // item takes its full content height. Laying out at the origin gives the view its
                // bounds before the drawing cache is built.
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                holder.itemView.layout(0,
                        0,
                        holder.itemView.getMeasuredWidth(),
                        holder.itemView.getMeasuredHeight());

                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();

                Bitmap drawingCache = holder.itemView.getDrawingCache();
                // Items whose drawing cache is null are not stored, but their measured height is
                // still added to h.
                if (drawingCache != null) {
                    bitmapCache.put(String.valueOf(i), drawingCache);
                }
                h += holder.itemView.getMeasuredHeight();
            }

            // 创建指定大小Bitmap
            if (h <= 0 || recyclerView.getMeasuredWidth() <= 0) {
                return null;
            }
            Bitmap bigBitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), h, Bitmap.Config.ARGB_8888);
            recyclerViewBitmap = bigBitmap;
            // 创建画布
            Canvas bigCanvas = new Canvas(bigBitmap);
            Paint paint = new Paint();
            int iHeight = 0;
            // 设置背景色
            Drawable background = recyclerView.getBackground();
            // Only a plain colour background is painted under the items. Any other drawable leaves
            // the new ARGB_8888 bitmap transparent.
            if (background instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable) background;
                int color = colorDrawable.getColor();
                bigCanvas.drawColor(color);
            }

            for (int i = 0; i < itemCount; i++) {
                Bitmap bitmap = bitmapCache.get(String.valueOf(i));
                if (bitmap == null) {
                    continue;
                }
                // Items are stacked downward at the running offset iHeight, and each cached bitmap
                // is recycled as soon as it has been drawn.
                bigCanvas.drawBitmap(bitmap, 0f, iHeight, paint);
                iHeight += bitmap.getHeight();
                bitmap.recycle();
            }
        }

        return recyclerViewBitmap;
    }

}
