/*
 * Groups visible map points lying within a pixel radius of each other into cluster markers, and
 * reclusters whenever the camera stops moving. Work is split over two HandlerThreads. The cluster
 * thread appends to mClusterItems, builds mClusters and posts results to the marker thread, which
 * adds, replaces or re-icons markers. A full recompute (what 0 on both sides) replaces every
 * marker, while addClusterItem takes an incremental path (cluster what 1, then marker what 1 or
 * 2). The shared flag mIsCanceled abandons a stale recompute, and onDestroy quits both threads, so
 * work posted afterwards is not run.
 */
package com.amap.api.maps.utils.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *使用方法
    1.调用构造方法 ClusterMarkerOverlay(AMap aMap, int distance, Context context)
    2.调用addClusterItem,添加 ClusterItem, 在可见范围内的点会被聚合并添加到地图中.
    3.不再使用时调用onDestroy释放资源。
 */
public class ClusterMarkerOverlay {

    // 地图中的点标识
    private List<Marker> mAddMarkers = new ArrayList<Marker>();
    // 聚合后的点标识
    private List<ClusterMarker> mClusters;
    // 需要聚合的点
    private List<ClusterItemInterface> mClusterItems;
    /**
     * 聚合点的显示范围，这里指像素距离<br>
     */
    private int mClusterSize;
    // 每个像素代表的米数
    private float mPXInMeters;
    //自定义的渲染器
    private ClusterRender mClusterRender;
    private AMap mAMap;
    private Context mContext;
    /**
     * Icons keyed by cluster count, holding at most 80; every marker showing the same count shares
     * one.
     */
    private LruCache<Integer, BitmapDescriptor> mLruCache;
    private Handler mClusterHandler;//单线程Handler
    private ClusterMarkerClickListener mClusterClickListener;
    private HandlerThread mMarkerHandlerThread = new HandlerThread("addMarker");
    private HandlerThread mClusterThread = new HandlerThread("calculateCluster");
    private Handler mMarkerHandler;
    /**
     * Set by assignClusters and onDestroy and cleared when a recompute starts; calculateClusters
     * checks it for each item and again before posting.
     */
    private boolean mIsCanceled = false;
    //聚合范围的大小,单位为米
    private double mClusterDistance;
    /**
     * One fade-in animation reused for every newly added marker.
     */
    private AlphaAnimation mAddAnimation = new AlphaAnimation(0, 1f);
    /**
     * Default backgrounds keyed by size bucket 1 to 4, each built once on first use.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<Integer, Drawable>();

    public ClusterMarkerOverlay(AMap aMap, int distance, Context context) {
        this(aMap, null, distance, context);

    }

    /**
     * clusterItems is stored as given, not copied, so the caller's list is later appended to on
     * the cluster thread.
     */
    public ClusterMarkerOverlay(AMap aMap, List<ClusterItemInterface> clusterItems, int distance, Context context) {
        //图标被移出缓存时回收其位图
        mLruCache = new LruCache<Integer, BitmapDescriptor>(80) {
            @Override
            protected void entryRemoved(boolean evicted, Integer key, BitmapDescriptor oldValue, BitmapDescriptor newValue) {
                // LruCache calls this on eviction, on replacement and for evictAll, so each
                // dropped icon's bitmap is recycled, including all of them in onDestroy.
                oldValue.getBitmap().recycle();
            }
        };
        if (clusterItems != null) {
            mClusterItems = clusterItems;
        } else {
            mClusterItems = new ArrayList<ClusterItemInterface>();
        }
        mContext = context;
        mClusters = new ArrayList<ClusterMarker>();
        mAMap = aMap;
        this.mClusterSize = distance;
        mPXInMeters = mAMap.getScalePerPixel();
        // The radius in meters is meters-per-pixel times the pixel size; for example, 2.5 m/px
        // with distance 100 gives 250 m.
        mClusterDistance = mPXInMeters * mClusterSize;
        mAMap.setOnCameraChangeListener(onCameraChangeListener);
        mAMap.setOnMarkerClickListener(onMarkerClickListener);
        // The threads and handlers must exist before assignClusters posts to mClusterHandler.
        initThreadHandler();
        assignClusters();

    }

    AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {

        @Override
        public void onCameraChangeFinish(CameraPosition arg0) {

            // Zooming changes meters-per-pixel, so the meter radius is recomputed before
            // reclustering the newly visible area.
            mPXInMeters = mAMap.getScalePerPixel();
            mClusterDistance = mPXInMeters * mClusterSize;

            assignClusters();
        }

        @Override
        public void onCameraChange(CameraPosition arg0) {

        }

    };

    AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {

            //处理聚合marker的点击事件
            ClusterMarker clusterMarker = (ClusterMarker) marker.getObject();

            if (mClusterClickListener != null) {
                if (clusterMarker != null) {

                    // A listener returning false falls back to zooming to the cluster's items.
                    if (!mClusterClickListener.onClusterMarkerClick(marker, clusterMarker.getClusterItems())) {

                        handleClusterClick(clusterMarker.getClusterItems());
                    }
                }
                // While a listener is set, every click is consumed; without one, false leaves the
                // click to the map.
                return true;
            }

            return false;
        }
    };

    /**
     * 处理聚合点被点后的放大功能
     */
    private void handleClusterClick(List<ClusterItemInterface> clusterItems) {
        //这里需要一个范围，点的范围或者边界
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (ClusterItemInterface clusterItem : clusterItems) {
            builder.include(clusterItem.getPosition());
        }
        // The bounds enclose every item of the cluster, and the camera fits them with 10 px of
        // padding.
        LatLngBounds bounds = builder.build();
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
    }

    /**
     * 将mClusterItems中点重新聚合，得到mClusters<br>
     * 聚合计算在计算线程中进行。
     * */
    private void assignClusters() {
        //赋值的时候，先把计算的线程取消掉
        mIsCanceled = true;
        //移除尚未处理的聚合计算请求，只保留最新的一次
        mClusterHandler.removeMessages(0);
        // Dropping queued what-0 messages leaves at most one pending full recompute, while queued
        // item additions (what 1) stay in the queue.
        mClusterHandler.sendEmptyMessage(0);

    }

    /**
     * 计算出所有的聚合ClusterMarker,通过handler发送到显示线程，显示出来
     */
    private void calculateClusters() {
        //计算聚合的时候，用户连续拖动地图，取消计算进度，加快响应速度
        mIsCanceled = false;
        // mClusters is rebuilt from scratch, and items outside the visible bounds are skipped
        // entirely.
        mClusters.clear();
        LatLngBounds latLngBounds = mAMap.getProjection().getVisibleRegion().latLngBounds;
        for (ClusterItemInterface markerItem : mClusterItems) {
            //计算已被取消则停止
            if (mIsCanceled) {
                return;
            }
            LatLng latlng = markerItem.getPosition();
            if (latLngBounds.contains(latlng)) {
                // Greedy clustering: an item joins the first cluster whose center is closer than
                // mClusterDistance, and otherwise starts a new cluster at its own position, so the
                // result depends on item order.
                ClusterMarker cluster = getCluster(latlng, mClusters);
                if (cluster != null) {
                    cluster.addClusterItem(markerItem);
                    continue;
                }
                ClusterMarker clusterMarker = new ClusterMarker(latlng);
                mClusters.add(clusterMarker);
                clusterMarker.addClusterItem(markerItem);
            }
        }
        //复制一份聚合点列表发送给显示线程
        List<ClusterMarker> clustersCopy = new ArrayList<ClusterMarker>();
        // The posted copy keeps the marker thread's list intact when the next recompute clears
        // mClusters; the ClusterMarker objects themselves are shared.
        clustersCopy.addAll(mClusters);
        Message message = Message.obtain();
        message.what = 0;
        message.obj = clustersCopy;
        //发送的时候，再判断一下单线程的计算线程状态
        if(mIsCanceled){
            return;
        }
        mMarkerHandler.sendMessage(message);
    }

    /**
     * 计算单个聚合点
     *
     * @param listItem
     */
    private void calculateSingleCluster(ClusterItemInterface listItem) {
        // Runs on the cluster thread right after the item is appended; an item outside the visible
        // area stays stored but is not drawn until a later full recompute.
        LatLngBounds latLngBounds = mAMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng latlng = listItem.getPosition();
        if (!latLngBounds.contains(latlng)) {
            return;
        }

        ClusterMarker cluster = getCluster(latlng, mClusters);
        if (cluster != null) {
            cluster.addClusterItem(listItem);
            Message message = Message.obtain();
            message.what = 2;
            message.obj = cluster;
            //移除单线程之前的更新
            mMarkerHandler.removeMessages(2);
            mMarkerHandler.sendMessageDelayed(message, 2);
        } else {
            ClusterMarker clusterMarker = new ClusterMarker(latlng);
            mClusters.add(clusterMarker);
            clusterMarker.addClusterItem(listItem);

            Message message = Message.obtain();
            message.what = 1;
            message.obj = clusterMarker;
            // A new cluster gets its own marker without touching the existing markers.
            mMarkerHandler.sendMessage(message);
        }
    }

    /**
     * 向Map添加聚合点
     *
     * @param clusters
     */
    private void addClusterToMap(List<ClusterMarker> clusters) {

        //1.清掉之前的点
        ArrayList<Marker> removeMarkers = new ArrayList<Marker>();
        // Old markers move to a separate list and mAddMarkers is cleared first, so afterwards it
        // holds only the markers added below.
        removeMarkers.addAll(mAddMarkers);
        mAddMarkers.clear();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // All fading markers share one listener: the first end callback removes every old marker
        // and empties the list, so later callbacks find nothing left.
        MarkerRemovalListener removalListener = new MarkerRemovalListener(removeMarkers);
        for (Marker pMarker : removeMarkers) {
            pMarker.setAnimation(alphaAnimation);
            pMarker.setAnimationListener(removalListener);
            pMarker.startAnimation();
        }

        //2.添加现在的点
        for (ClusterMarker pCluster : clusters) {
            addSingleClusterToMap(pCluster);
        }
    }

    /**
     * 增加单个的Cluster点，并添加动画效果
     *
     * @param cluster
     */
    private void addSingleClusterToMap(ClusterMarker cluster) {
        LatLng latlng = cluster.getCenterLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        // The icon is centered on the cluster position and chosen by item count.
        markerOptions.anchor(0.5f, 0.5f).icon(getBitmapDes(cluster.getClusterCount())).position(latlng);
        Marker marker = mAMap.addMarker(markerOptions);
        marker.setAnimation(mAddAnimation);
        // setObject lets the click listener recover the cluster, setMarker lets updateCluster find
        // this marker, and mAddMarkers lets the next full redraw and onDestroy remove it.
        marker.setObject(cluster);
        marker.startAnimation();
        cluster.setMarker(marker);
        mAddMarkers.add(marker);

    }

    /**
     * 更新聚合点的图标，不添加动画效果
     *
     * @param cluster
     */
    private void updateCluster(ClusterMarker cluster) {
        // Expects the marker set by addSingleClusterToMap; the marker thread handles messages in
        // queue order.
        Marker marker = cluster.getMarker();
        marker.setIcon(getBitmapDes(cluster.getClusterCount()));

    }

    /**
     * 查找与该点距离小于聚合范围的聚合点
     *
     * @param clusterLatlng 聚合点的坐标
     * @param clusters      已经所有聚合种点
     * @return 找到的聚合点，没有则返回null
     */
    private ClusterMarker getCluster(LatLng clusterLatlng, List<ClusterMarker> clusters) {
        for (ClusterMarker clusterMarker : clusters) {
            LatLng centerLatLng = clusterMarker.getCenterLatLng();
            // Returns the first cluster in list order that is within range, not the nearest one,
            // and the distance must be strictly below mClusterDistance.
            if (AMapUtils.calculateLineDistance(clusterLatlng, centerLatLng) < mClusterDistance) {
                return clusterMarker;
            }
        }

        return null;
    }

    /**
     * 返回指定聚合个数对应的图标，已生成的图标会被缓存
     *
     * @param num 聚合点包含的个数
     * @return 聚合点的图标
     */
    private BitmapDescriptor getBitmapDes(int num) {
       // Icons are cached per count, so all clusters of the same size reuse one descriptor.
       BitmapDescriptor bitmapDescriptor = mLruCache.get(num);
        if (bitmapDescriptor == null) {
            TextView tv = new TextView(mContext);
            // A single item shows only its background, with no number.
            if (num > 1) {
                tv.setText(String.valueOf(num));
            }
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // A custom renderer wins when it returns a drawable, and a null return falls back to
            // the default background.
            if(mClusterRender != null){
                Drawable drawable = mClusterRender.getDrawAble(num);
                if(drawable != null){
                    tv.setBackground(drawable);
                }else{
                    tv.setBackground(getClusterDefaultDrawable(num));
                }
            }else {
                tv.setBackground(getClusterDefaultDrawable(num));
            }

            bitmapDescriptor = BitmapDescriptorFactory.fromView(tv);
            mLruCache.put(num, bitmapDescriptor);

        }
        return bitmapDescriptor;
    }

    /**
     * 默认的clustermarker渲染器
     * @param count
     * @return
     */
    private Drawable getClusterDefaultDrawable(int count){
        Drawable drawable;
        // The radius is 80 dp in pixels, so each circle bitmap is 160 dp across.
        int pxSize = dp2px(mContext,80);
        // The buckets are: one item uses the map's default marker image, while 2–4, 5–9 and 10 or
        // more use circles of rising opacity. A count below 1 falls into the 2–4 bucket.
        if(count == 1){
            drawable = mBackDrawAbles.get(1);
            if(drawable == null){
                drawable =
                        new BitmapDrawable(BitmapDescriptorFactory.defaultMarker().getBitmap());
                mBackDrawAbles.put(1,drawable);
            }
        }else if(count < 5){
            drawable = mBackDrawAbles.get(2);
            if(drawable == null){
                drawable = new BitmapDrawable(null,drawCircle(pxSize,Color.argb(159, 210, 154, 6)));
                mBackDrawAbles.put(2,drawable);
            }
        }else if(count < 10){
            drawable = mBackDrawAbles.get(3);
            if(drawable == null){
                drawable = new BitmapDrawable(null,drawCircle(pxSize,Color.argb(199, 217, 114, 0)));
                mBackDrawAbles.put(3,drawable);
            }
        }else {
            drawable = mBackDrawAbles.get(4);
            if(drawable == null){
                drawable = new BitmapDrawable(null,drawCircle(pxSize,Color.argb(235, 215, 66, 2)));
                mBackDrawAbles.put(4,drawable);
            }
        }

        return drawable;
    }

    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest; at density 2.0, 80 dp gives 160.5 and
        // then 160 px.
        return (int) (dp * scale + 0.5f);
    }

    private Bitmap drawCircle(int radius, int color) {
        Bitmap bitmap = Bitmap.createBitmap(2 * radius, 2 * radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        RectF rectF = new RectF(0, 0, 2 * radius, 2 * radius);
        paint.setColor(color);
        // A full 360-degree sweep with useCenter fills the circle inscribed in the square bitmap.
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;
    }

    /**
     * 增加一个点到Map中
     *
     * @param item
     */
    public void addClusterItem(ClusterItemInterface item) {

        // The item is appended and clustered on the cluster thread, not on the caller's thread.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = item;
        mClusterHandler.sendMessage(message);
    }

    /**
     * 调用这个方法的时候必须和Activity的生命周期保持一致
     */
    public void onDestroy() {
        // Cancelling first makes a running recompute stop at its next item. The queues are then
        // emptied and both loopers quit before markers are removed and the cache is evicted, which
        // recycles every cached icon bitmap.
        mIsCanceled = true;
        //清空单线程中的计算点的消息任务
        mClusterHandler.removeCallbacksAndMessages(null);
        mMarkerHandler.removeCallbacksAndMessages(null);
        mClusterThread.quit();
        mMarkerHandlerThread.quit();
        for (Marker marker : mAddMarkers) {
            marker.remove();
        }
        mAddMarkers.clear();
        mLruCache.evictAll();
    }

    /**
     * 设置Cluster渲染器
     *
     * @param clusterRender
     */
    public void setClusterRenderer(ClusterRender clusterRender) {
        this.mClusterRender = clusterRender;
    }

    /**
     * 给Cluster聚合点注册了点击事件
     *
     * @param clusterClickListener
     */
    public void setOnClusterClickListener(ClusterMarkerClickListener clusterClickListener) {
        this.mClusterClickListener = clusterClickListener;
    }


    /**
     * 单线程来计算点的显示
     */
    class ClusterHandler extends Handler {

        ClusterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // what 0 is a full recompute from assignClusters, and what 1 carries a new item from
            // addClusterItem.
            switch (msg.what) {
                case 0:
                    calculateClusters();
                    break;
                case 1:
                    ClusterItemInterface item = (ClusterItemInterface) msg.obj;
                    mClusterItems.add(item);
                    calculateSingleCluster(item);
                    break;
                default:
                    break;
                }

        }
    }

    /**
     * 在添加Marker的线程中执行增加、更新点的操作
     */
    class MarkerHandler extends Handler {

        MarkerHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            // what 0 replaces all markers with a list from calculateClusters, 1 adds one new
            // cluster marker, and 2 refreshes an existing cluster's icon.
            switch (msg.what) {
                case 0:
                    List<ClusterMarker> clusters = (List<ClusterMarker>) msg.obj;
                    addClusterToMap(clusters);
                    break;
                case 1:
                    ClusterMarker cluster = (ClusterMarker) msg.obj;
                    addSingleClusterToMap(cluster);
                    break;
                case 2:
                    ClusterMarker marker = (ClusterMarker) msg.obj;
                    updateCluster(marker);
                    break;
                default:
                    break;
            }

        }

    }

    private void initThreadHandler() {
        // Each thread must be started before getLooper, which waits until that looper is ready.
        mMarkerHandlerThread.start();
        mClusterThread.start();
        mMarkerHandler = new MarkerHandler(mMarkerHandlerThread.getLooper());
        mClusterHandler = new ClusterHandler(mClusterThread.getLooper());
    }

    /**
     * 动画结束后去除不要的Marker
     */
    class MarkerRemovalListener implements Animation.AnimationListener {

        /**
         * Markers to remove once their fade-out ends, in a list built by addClusterToMap for this
         * listener alone.
         */
        private List<Marker> markers;

        MarkerRemovalListener(List<Marker> markers) {
            this.markers = markers;
        }

        @Override
        public void onAnimationEnd() {

            for (Marker pMarker : markers) {
                pMarker.remove();
            }
            markers.clear();

        }

        @Override
        public void onAnimationStart() {

        }

    }

    /**
     * Only getPosition is read, to test visibility, measure cluster distance and build zoom
     * bounds.
     */
    public interface ClusterItemInterface {
        /**
         * 返回聚合点的坐标
         * @return
         */
        LatLng getPosition();
    }


    /**
     * Invoked from onMarkerClick with the clicked marker and that cluster's items.
     */
    public interface ClusterMarkerClickListener {

        /**
         * 返回true 我们自己实现放大地图功能
         * 返回false　则用内置的方法实现。
         * @param clusterMarker
         * @param clusters
         * @return
         */
        public boolean onClusterMarkerClick(Marker clusterMarker, List<ClusterItemInterface> clusters);
    }

    /**
     * 自定义ClusterMarker显示的内容
     */
    public interface ClusterRender {
        /**
         * @param clusterNum ClusterMarker中包含的marker个数
         * @return 返回显示的内容Drawable,如果为null,使用默认的
         */
        Drawable getDrawAble(int clusterNum);
    }


}
