/*
 * Lists the device's .mp3 and .gpx files from MediaStore in two pager tabs, lets the user tick
 * files, and uploads them to the bound watch over Wi-Fi FTP. Upload proceeds in stages: the watch
 * enables its access point, then its FTP server, then the phone joins that access point and
 * connects to FTP. Each stage is a message run on a dedicated HandlerThread by FtpHandler, and
 * listener callbacks post the next message when a stage reports its state. checkAllState folds the
 * watch and phone flags into currentState, so a new upload can resume from the deepest stage
 * already reached. Chosen files also fly toward fixed screen points in a tween-engine animation,
 * which a separate thread drives by posting elapsed time to the UI thread.
 */
package com.normezo.watch.companion.wififtp;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.ui.view.PagerSlidingTabStrip;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * setAnimationView must supply the layer and the two target views before an upload runs, because
 * animateFilesToUpload adds clones to that layer and pulses both views.
 */
public class FileManagerFragment extends Fragment{


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        // The two ListViews are inflated without a parent because TabPagerAdapter.instantiateItem
        // adds them to the pager itself.
        rootView = inflater.inflate(R.layout.fragment_ftp_local_explorer, container, false);
        fogLayer = rootView.findViewById(R.id.fog_layer);
        listViews[musicTabIndex] = (ListView) inflater.inflate(R.layout.view_file_list_view, null, false);
        listAdapters[musicTabIndex] = new FileListAdapter(getActivity(), inflater, R.layout.list_item_file_upload, R.drawable.ftp_icon_music);
        listViews[musicTabIndex].setAdapter(listAdapters[musicTabIndex]);
        listViews[musicTabIndex].setOnItemClickListener(new FileItemClickListener(musicTabIndex));
        listViews[gpxTabIndex] = (ListView) inflater.inflate(R.layout.view_file_list_view, null, false);
        listAdapters[gpxTabIndex] = new FileListAdapter(getActivity(), inflater, R.layout.list_item_file_upload, R.drawable.ftp_icon_gpx);
        listViews[gpxTabIndex].setAdapter(listAdapters[gpxTabIndex]);
        listViews[gpxTabIndex].setOnItemClickListener(new FileItemClickListener(gpxTabIndex));
        viewPager = (ViewPager) rootView.findViewById(com.normezo.watch.companion.R.id.view_pager);
        // With only two pages, a limit of 3 keeps both list pages attached, so the pager never
        // destroys one while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabPagerAdapter());
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator);
        tabStrip.setViewPager(viewPager);
        attentionView = rootView.findViewById(R.id.attention);

        uploadButton = rootView.findViewById(R.id.btn_upload);
        // selectedFiles is a field, not view state, so a selection can outlive a view rebuild; the
        // button's enabled state here follows the same rule as FileItemClickListener.
        if (selectedFiles.isEmpty()) {
            uploadButton.setAlpha(0.5f);
            uploadButton.setEnabled(false);
        }
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's confirm button calls uploadFiles itself, so this branch starts no
                // upload directly.
                if (shouldShowApWarning()) {
                    showConnectApWarning();
                }else{

                    uploadFiles();
                }
            }
        });

        // Besides starting both searches, this creates ftpThread and ftpHandler, which every
        // connection step and upload message is posted to.
        startFileSearch();

        phoneFtpUtil = PhoneWifiFtpUtil.get();
        WatchWifiFtpUtil.get().startWatchService();
        // ftpCallback routes retry requests and phone FTP connect and disconnect events back into
        // this fragment's state machine.
        phoneFtpUtil.registerFTPCallback(ftpCallback);

        // Must run before animateFilesToUpload, whose Tween.to calls on View targets rely on the
        // accessor registered here.
        registerTweenAccessor();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        log("onDestroyView");
        // Clearing the watch listeners first stops new AP and FTP state messages from being posted
        // to a handler whose looper is about to quit.
        WatchWifiFtpUtil.get().setWatchAPStateListener(null);
        WatchWifiFtpUtil.get().setWatchFTPListener(null);
        if(musicSearch != null){
            musicSearch.dispose();
            musicSearch = null;
        }
        if(gpxSearch != null){
            gpxSearch.dispose();
            gpxSearch = null;
        }
        // quitSafely lets messages already due finish and then ends the loop;
        // removeCallbacksAndMessages then drops whatever is still queued, including the delayed
        // phone FTP connect.
        ftpThread.getLooper().quitSafely();
        ftpHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // killAll drops the running timelines; stopTween with Integer.MAX_VALUE always passes its
        // id >= tweenCounter test, so it bumps the counter and the ticking thread's loop ends.
        tweenManager.killAll();
        stopTween(Integer.MAX_VALUE);
    }

    /**
     * Gates every debug line written through log() and the direct Log.d calls below.
     */
    private boolean logEnabled = true;
    private String logTag = FileManagerFragment.class.getSimpleName();
    /**
     * Shows the fog over the UI and clears all connection flags without disabling anything on the
     * watch, so the next upload starts again from the watch access point step.
     */
    public void onDisconnected() {
        if (fogLayer.getVisibility() == View.GONE) {
            fogLayer.setVisibility(View.VISIBLE);
        }
        resetState();
    }

    public void onConnected () {
        if (fogLayer.getVisibility() == View.VISIBLE) {
            fogLayer.setVisibility(View.GONE);
        }
    }

    public void onUnbound() {
        if (fogLayer.getVisibility() == View.GONE) {
            fogLayer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Matching is by case-sensitive endsWith, so a name like "Song.MP3" gets no target directory.
     */
    private final String mp3Suffix = ".mp3";
    private final String gpxSuffix = ".gpx";

    private final int musicTabIndex = 0;
    private final int gpxTabIndex = 1;

    private final String musicDir = "Music/";
    private final String gpxDir = "gpxdata/";

    /**
     * Maps a file to its remote folder by extension: "song.mp3" gives "Music/", "route.gpx" gives
     * "gpxdata/", and anything else or null gives null, which the upload step skips.
     */
    @Nullable
    private final String getTargetDir(File file){
        if(file!=null){
            final String name = file.getName();
            if(name.endsWith(mp3Suffix)){
                return musicDir;
            } else if (name.endsWith(gpxSuffix)) {
                return gpxDir;
            }
        }
        return null;
    }

    /**
     * Kept so onDestroyView can dispose the searches.
     */
    private Disposable musicSearch;
    private Disposable gpxSearch;

    private PhoneWifiFtpUtil phoneFtpUtil;

    private View rootView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View uploadButton;
    private View attentionView;
    /**
     * Both arrays are indexed by musicTabIndex and gpxTabIndex; the length of listViews is also
     * the pager's page count.
     */
    private ListView[] listViews = new ListView[2];
    private FileListAdapter[] listAdapters = new FileListAdapter[2];
    /**
     * Files ticked in either tab. contains and remove use File.equals, which compares paths.
     * uploadFiles moves these into pendingUploads and then clears this list.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();
    private View fogLayer;

    /**
     * Set only when a search delivers results; until then onPageSelected leaves the attention view
     * as it is for that tab.
     */
    private boolean musicLoaded = false;
    private boolean gpxLoaded = false;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // For a tab whose search has finished, shows the attention view when its list is empty and
        // hides it when the list has items; a tab still loading does not change it.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case musicTabIndex:
                    if (musicLoaded) {
                        if (listAdapters[musicTabIndex].getCount() > 0) {
                            if (attentionView.getVisibility() != View.GONE) {
                                attentionView.setVisibility(View.GONE);
                            }
                        } else {
                            if (attentionView.getVisibility() != View.VISIBLE) {
                                attentionView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case gpxTabIndex:
                    if (gpxLoaded) {
                        if (listAdapters[gpxTabIndex].getCount() > 0) {
                            if (attentionView.getVisibility() != View.GONE) {
                                attentionView.setVisibility(View.GONE);
                            }
                        } else {
                            if (attentionView.getVisibility() != View.VISIBLE) {
                                attentionView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * titles is built with getString when the adapter is constructed, so it needs an attached
     * fragment; onCreateView creates it.
     */
    class TabPagerAdapter extends PagerAdapter {
        String[] titles = new String[]{
                getString(R.string.file_manager_title_music),
                getString(R.string.file_manager_title_gpx),
        };

        @Override
        public int getCount() {
            return FileManagerFragment.this.listViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the ListView itself as the page key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(FileManagerFragment.this.listViews[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(FileManagerFragment.this.listViews[position]);
            return FileManagerFragment.this.listViews[position];
        }
    }

    /**
     * Runs two independent searches, one per suffix; each observer clears its tab's adapter on
     * subscribe and then adds the whole result list in one addAll. onError is empty, so a failed
     * search leaves that tab empty and its loaded flag false.
     */
    private void startFileSearch(){
        final Observable<List<File>> musicSearchTask = Rx.io(new ObservableOnSubscribe<List<File>>() {
            @Override
            public void subscribe(ObservableEmitter<List<File>> e) throws Exception {
                List<File> files = searchFiles(mp3Suffix);
                e.onNext(files);
            }
        });
        musicSearchTask.safeSubscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                musicSearch = d;
                listAdapters[musicTabIndex].clear();
            }

            @Override
            public void onNext(@NonNull Object o) {
                // The raw Observer gets an Object, which is cast back to the List<File> emitted by
                // searchFiles.
                addResults((List<File> )o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            private void addResults(@NonNull List<File> files) {
                listAdapters[musicTabIndex].addAll(files);
                musicLoaded = true;
            }
        });
        Observable<List<File>> gpxSearchTask = Rx.io(new ObservableOnSubscribe<List<File>>() {
            @Override
            public void subscribe(ObservableEmitter<List<File>> e) throws Exception {
                List<File> files = searchFiles(gpxSuffix);
                e.onNext(files);
            }
        });
        gpxSearchTask.safeSubscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                gpxSearch = d;
                listAdapters[gpxTabIndex].clear();
            }

            @Override
            public void onNext(@NonNull Object o) {
                addResults((List<File> )o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            private void addResults(@NonNull List<File> files) {
                listAdapters[gpxTabIndex].addAll(files);
                gpxLoaded = true;
            }
        });

        // A new HandlerThread is started on each onCreateView; onDestroyView quits its looper.
        ftpThread = new HandlerThread("FTPThread");
        ftpThread.start();
        ftpHandler = new FtpHandler(ftpThread.getLooper());
    }


    /**
     * Queries MediaStore's external Files table for rows whose _data path ends with the suffix. It
     * returns existing files newest first and an empty list when the query yields no cursor.
     */
    private List<File> searchFiles(String suffix){
        ArrayList<File> results = new ArrayList<>();

        long timeMillis = System.currentTimeMillis();
        if(logEnabled){
            Log.d(logTag,"start search...");
        }
        Uri resolverUri = MediaStore.Files.getContentUri("external");
        // The suffix is joined into a LIKE pattern with a leading % wildcard, so ".gpx" becomes
        // "_data LIKE '%.gpx'" and matches any path ending that way.
        String where = "_data LIKE '%"+ suffix +"'";
        // Ascending by modification date; the loop below walks from the last row back, so results
        // come out newest first.
        String order = MediaStore.Files.FileColumns.DATE_MODIFIED;
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(resolverUri, new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE}, where, null, order);
        if(cursor == null){
            return results;
        }
        if(logEnabled){
            Log.d(logTag,"found "+cursor.getCount());
        }
        if (cursor.moveToLast()) {
            do {
                // filePath是文件的全路径
                String filePath = cursor.getString(0);
                // 检查文件是否存在
                if (new File(filePath).exists()) {
                    if(logEnabled){
                        Log.d(logTag,filePath);
                    }
                    results.add(new File(filePath));
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();

        if(logEnabled){
            // Milliseconds are integer-divided by 1000, so a 1500 ms search logs "1s".
            Log.d(logTag,"finished. take "+(System.currentTimeMillis() - timeMillis) / 1000 + "s");
        }

        return results ;
    }

    /**
     * Divides by 1024 while the value is above 900, up to petabytes, then picks decimals by size.
     * For example, 5,000,000 bytes becomes 4882.8 KB, then 4.77 MB, shown as "4.8" with
     * simplification. 950 bytes becomes 0.93 KB, printed as "0.93".
     */
    private static String formatFileSize(Resources resources, long bytes, boolean needSimplify){
        if(resources == null){
            return "";
        }
        float divideBase = 1024.0f;
        // Using 900 rather than 1024 moves up a unit early, so values between 900 and 1023 show as
        // a fraction of the next unit instead of a three-digit number.
        float level = 900.0f;
        float fileSize = bytes;
        int unitResId = R.string.byteShort;
        if(fileSize > level){
            unitResId = R.string.kilobyteShort;
            fileSize /= divideBase;
        }

        if(fileSize > level){
            unitResId = R.string.megabyteShort;
            fileSize /= divideBase;
        }

        if(fileSize > level){
            unitResId = R.string.gigabyteShort;
            fileSize /= divideBase;
        }

        if(fileSize > level){
            unitResId = R.string.terabyteShort;
            fileSize /= divideBase;
        }

        if(fileSize > level){
            unitResId = R.string.petabyteShort;
            fileSize /= divideBase;
        }

        String number;
        // Below 1 always gets two decimals; 1 to 10 and 10 to 100 are shortened to one and zero
        // decimals only when needSimplify is true; 100 and above never show decimals.
        if(fileSize < 1){
            number = String.format("%.2f",fileSize);
        }else if(fileSize < 10){
            if(needSimplify){
                number = String.format("%.1f",fileSize);
            }else{
                number = String.format("%.2f",fileSize);
            }
        }else if(fileSize < 100){
            if(needSimplify){
                number = String.format("%.0f",fileSize);
            }else{
                number = String.format("%.2f",fileSize);
            }
        }else{
            number = String.format("%.0f",fileSize);
        }

        // The fileSizeSuffix string resource formats the number with the unit text; String.format
        // uses the default locale, so the decimal separator can differ.
        return resources.getString(R.string.fileSizeSuffix, number ,resources.getString(unitResId));
    }

    /**
     * The constructor's position is a tab index, while onItemClick's position parameter is the
     * row, which shadows it; this.position selects which adapter the row belongs to.
     */
    class FileItemClickListener implements AdapterView.OnItemClickListener{
        private int position;
        private FileItemClickListener(int position){
            this.position = position;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored while an upload batch is being queued, so the selection cannot
            // change mid-hand-off.
            if (uploadBusy) {
                return;
            }

            File file = (File) FileManagerFragment.this.listAdapters[this.position].getItem(position);
            if (FileManagerFragment.this.selectedFiles.contains(file)) {
                FileManagerFragment.this.selectedFiles.remove(file);
            } else {
                FileManagerFragment.this.selectedFiles.add(file);
            }
            if (FileManagerFragment.this.selectedFiles.isEmpty()) {
                FileManagerFragment.this.uploadButton.setAlpha(0.5f);
                FileManagerFragment.this.uploadButton.setEnabled(false);
            } else {
                FileManagerFragment.this.uploadButton.setAlpha(1.0f);
                FileManagerFragment.this.uploadButton.setEnabled(true);
            }
            FileListAdapter adapter = FileManagerFragment.this.listAdapters[this.position];
            // Rebinding the rows redraws their check boxes from selectedFiles.
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * selected records whether the bound file was in selectedFiles at the last getView.
     * animateFilesToUpload reads it from the visible rows to decide which icons fly.
     */
    static class ItemViewHolder{
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        View checkView;
        boolean selected;
    }
    /**
     * Each tab gets its own adapter instance with its own icon, set once when a row is first
     * inflated, because recycled rows stay within the same list.
     */
    class FileListAdapter extends ArrayAdapter<File> {
        private LayoutInflater inflater;
        private int itemLayout;
        private int iconRes;

        public FileListAdapter(@NonNull Context context, LayoutInflater inflater, int itemLayout, int iconRes) {
            super(context, itemLayout);
            this.inflater = inflater;
            this.itemLayout = itemLayout;
            this.iconRes = iconRes;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Activity context = FileManagerFragment.this.getActivity();
            View itemView = convertView;
            ItemViewHolder holder;
            // A row is inflated and given a holder only when there is nothing to recycle;
            // otherwise the holder stored in its tag is reused.
            if (itemView == null) {
                itemView = inflater.inflate(itemLayout, parent,false);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) itemView.findViewById(R.id.file_item_img);
                holder.icon.setImageResource(iconRes);
                holder.nameText = (TextView) itemView.findViewById(R.id.file_item_text);
                holder.sizeText = (TextView) itemView.findViewById(R.id.file_item_size);
                holder.checkView = itemView.findViewById(R.id.file_item_text_check);
                itemView.setTag(holder);
            }
            holder = (ItemViewHolder) itemView.getTag();
            // Only binds data when the position is inside the adapter; otherwise the row is
            // returned as it was.
            if (getCount() > position ){
                File file = getItem(position);
                holder.nameText.setText(file.getName());
                // File.length is read on each bind, so the size shown follows the file on disk at
                // draw time.
                holder.sizeText.setText(formatFileSize(FileManagerFragment.this.getResources(), file.length(), true));
                if (FileManagerFragment.this.selectedFiles.contains(file)) {
                    holder.selected = true;
                    holder.checkView.setBackgroundResource(R.drawable.ftp_chkbox_checked);
                } else {
                    holder.selected = false;
                    holder.checkView.setBackgroundResource(R.drawable.ftp_chkbox_normal);
                }
            }
            return itemView;
        }
    }
    /**
     * Message codes for the connection and upload steps run on ftpThread by FtpHandler;
     * msgUploadIdle is handled by uiHandler instead.
     */
    private final int msgWatchEnableAp = 101;
    private final int msgWatchEnableFtp = 102;
    private final int msgWatchDisableFtp = 103;
    private final int msgPhoneConnectAp = 104;
    private final int msgPhoneConnectFtp = 105;
    private final int msgPhoneDisconnectFtp = 106;
    private final int msgUploadFiles = 107;
    private final int msgRetryFiles = 108;
    private final int msgFileListRefresh = 50;
    private final int msgUploadIdle = 51;

    /**
     * Posted by the watch listeners; arg1 carries the old state and arg2 the new one.
     */
    private final int msgWatchApStateChanged = 1001;
    private final int msgWatchFtpStateChanged = 1002;

    private HandlerThread ftpThread;
    private FtpHandler ftpHandler;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * clears uploadBusy once MSG_UPLOAD_FILES has taken the pending queue.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgUploadIdle:
                    setUploadBusy(false);
                    break;
            }
        }
    };
    /**
     * Runs every connection step in order on ftpThread. The chain is: enable the watch AP; its
     * AP-enabled report triggers enable FTP; its FTP-enabled report triggers phone connect AP;
     * apConnectCallback then schedules phone connect FTP after 2 s.
     */
    class FtpHandler extends Handler {
        public FtpHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgWatchEnableAp:
                    log("do MSG_WATCH_ENABLE_AP");
                    // The watch listeners are attached here rather than at view creation, so watch
                    // state reports reach this handler only after an upload has started the chain.
                    WatchWifiFtpUtil.get().setWatchAPStateListener(watchApStateListener);
                    WatchWifiFtpUtil.get().setWatchFTPListener(watchFtpListener);
                    // A fresh password is made for each AP enable and kept in apPassword, so the
                    // later phone connect step uses the same one.
                    apPassword = WatchWifiFtpUtil.newPassword();
                    WatchWifiFtpUtil.get().enableWifiAP(WatchWifiFtpUtil.SSID, WatchWifiFtpUtil.KEY_MGMT, apPassword);
                    break;
                case msgWatchEnableFtp:
                    log("do MSG_WATCH_ENABLE_FTP");
                    WatchWifiFtpUtil.get().enableFTP();
                    break;
                case msgWatchDisableFtp:
                    log("do MSG_WATCH_DISABLE_FTP");
                    WatchWifiFtpUtil.get().disableFTP();
                    break;
                case msgPhoneConnectAp:
                    log("do MSG_PHONE_CONNECT_AP");
                    phoneFtpUtil.setAPConnectCallback(apConnectCallback);
                    // SSID is the static value set by uploadFilesInternal, so the watch's AP and
                    // the phone's connection use the same name.
                    phoneFtpUtil.connectAP(WatchWifiFtpUtil.SSID, WatchWifiFtpUtil.KEY_MGMT, apPassword);
                    break;
                case msgPhoneConnectFtp:
                    log("do MSG_PHONE_CONNECT_FTP");
                    phoneFtpUtil.connectFTP();
                    break;
                case msgPhoneDisconnectFtp:
                    log("do MSG_PHONE_DISCONNECT_FTP");
                    phoneFtpUtil.disconnectFTP();
                    break;
                case msgUploadFiles:
                    FileManagerFragment.this.log("do MSG_UPLOAD_FILES");
                    List<File> files;
                    // The queue is copied and cleared under its lock, so files added while this
                    // batch is being handed over by uploadFiles or retryTasks go into the next
                    // batch.
                    synchronized (FileManagerFragment.this.pendingUploads) {
                        files = (ArrayList<File>) FileManagerFragment.this.pendingUploads.clone();
                        FileManagerFragment.this.pendingUploads.clear();
                    }
                    // The busy flag is cleared as soon as the batch is taken, not when its
                    // transfers finish.
                    uiHandler.sendEmptyMessage(msgUploadIdle);
                    // uploadFilesInternal sends this message right after the next connection step,
                    // so it runs before the asynchronous readiness callbacks arrive; files go to
                    // phoneFtpUtil.uploadFile whatever currentState is at that moment.
                    if (!files.isEmpty()) {
                        final List<File> finalFiles = files;
                        for (final File file : finalFiles) {
                            String targetDir = getTargetDir(file);
                            log("MSG_UPLOAD_FILES upload " + file.getName() + " to " + targetDir);
                            if (targetDir != null) {
                                // The remote path is the target folder plus the file name, for
                                // example "Music/" + "song.mp3".
                                phoneFtpUtil.uploadFile(file, targetDir + file.getName());
                            }
                        }
                    }
                    break;
                case msgRetryFiles:
                    FileManagerFragment.this.log("do MSG_RETRY_FILES");
                    // obj is the task array passed to onNeedRetryTask.
                    PhoneWifiFtpUtil.TransferTask[] retryTask = (PhoneWifiFtpUtil.TransferTask[]) msg.obj;
                    retryTasks(retryTask);
                    break;
                // New AP states other than the enabled and disabled constants are ignored and do
                // not update watchApState.
                case msgWatchApStateChanged:
                    int newState = msg.arg2;
                    // 13: AP enabled, 11: AP disabled
                    if(newState == WatchWifiFtpUtil.WIFI_AP_STATE_ENABLED){
                        if(logEnabled){
                            Log.d(logTag,"onFTPServerStateChanged: WIFI_AP_STATE_ENABLED");
                        }
                        watchApState = newState;
                        checkAllState();
                        sendEmptyMessage(msgWatchEnableFtp);
                    } else if (newState == WatchWifiFtpUtil.WIFI_AP_STATE_DISABLED) {
                        if(logEnabled){
                            Log.d(logTag,"onFTPServerStateChanged: WIFI_AP_STATE_DISABLED");
                        }
                        watchApState = newState;
                        checkAllState();
                        sendEmptyMessage(msgWatchDisableFtp);
                    }
                    break;
                // The FTP state is stored and folded into currentState for every report, but only
                // the enable state moves the chain on to the phone's AP connection.
                case msgWatchFtpStateChanged:
                    int newFtpState = msg.arg2;
                    watchFtpState = newFtpState;
                    checkAllState();
                    // 2: FTP server enabled
                    if(newFtpState == WatchWifiFtpUtil.FTP_STATE_ENABLE){
                        if(logEnabled){
                            Log.d(logTag,"onFTPServerStateChanged: FTP_STATE_ENABLE");
                        }
                        sendEmptyMessage(msgPhoneConnectAp);
                    }else{
                        if(logEnabled){
                            Log.d(logTag,"onFTPServerStateChanged: FTP_STATE_DISABLE");
                        }
                    }

                    break;
            }
        }


    }


    /**
     * The stages are ordered; checkAllState picks the deepest one whose prerequisites all hold,
     * and uploadFilesInternal resumes with the step after it.
     */
    private final int stateIdle = -1;
    private final int stateWatchApReady = 0;
    private final int stateWatchFtpReady = 1;
    private final int statePhoneApReady = 2;
    private final int statePhoneFtpReady = 3;
    private int currentState = stateIdle;

    /**
     * Both start at -1 until a watch listener reports a state.
     */
    private int watchApState = -1;
    private int watchFtpState = -1;
    private boolean phoneApConnected = false;
    private boolean phoneFtpConnected = false;
    /**
     * Doubles as its own lock; uploadFiles, retryTasks and MSG_UPLOAD_FILES all change it inside
     * synchronized blocks.
     */
    private ArrayList<File> pendingUploads = new ArrayList<>();
    /**
     * True from the upload tap until MSG_UPLOAD_FILES takes the queue; item clicks are ignored
     * while it is set.
     */
    private boolean uploadBusy = false;
    /**
     * Once the user confirms the warning, this flag hides it for the rest of this fragment's life,
     * even if the stored preference is still true.
     */
    private boolean showApWarning = true;
    // Set on ftpThread each time the watch AP is enabled, and read there when the phone joins it.
    private String apPassword;

    /**
     * Each level counts only if every level before it holds. For example, watch AP and FTP enabled
     * with the phone on the AP but not yet on FTP gives statePhoneApReady. If the watch AP is not
     * enabled, the result is stateIdle whatever the phone flags say.
     */
    private void checkAllState(){
        log("checkAllState...");
        if (watchApState == WatchWifiFtpUtil.WIFI_AP_STATE_ENABLED) {
            currentState = stateWatchApReady;
            log("  watch ap ready");
            if (watchFtpState == WatchWifiFtpUtil.FTP_STATE_ENABLE) {
                currentState = stateWatchFtpReady;
                log("  watch ftp ready");
                if (phoneApConnected) {
                    currentState = statePhoneApReady;
                    log("  phone ap ready");
                    if (phoneFtpConnected) {
                        log("  phone ftp ready");
                        currentState = statePhoneFtpReady;
                    } else {
                        log("  phone ftp not work");
                    }
                } else {
                    log("  phone ap not work");
                }
            } else {
                log("  watch ftp not work");
            }
        } else {
            currentState = stateIdle;
            log("  watch ap not work");
        }
    }

    private void log(String message){
        if(logEnabled){
            Log.d(logTag,message);
        }
    }

    /**
     * Forwards AP state changes to ftpHandler, so they are handled on ftpThread in order with the
     * other steps; enable results are ignored.
     */
    private WatchWifiFtpUtil.WatchAPStateListener watchApStateListener = new WatchWifiFtpUtil.WatchAPStateListener() {
        @Override
        public void onAPStateChanged(int oldState, int newState) {
            ftpHandler.obtainMessage(msgWatchApStateChanged, oldState, newState).sendToTarget();
        }

        @Override
        public void onAPEnableResult(int result, String s) {

        }
    };
    /**
     * Only server state changes are acted on; the file events from the watch are only logged.
     */
    private WatchWifiFtpUtil.WatchFTPListener watchFtpListener = new WatchWifiFtpUtil.WatchFTPListener() {
        @Override
        public void onFTPServerStateChanged(int oldState, int newState) {
            ftpHandler.obtainMessage(msgWatchFtpStateChanged, oldState, newState).sendToTarget();
        }

        @Override
        public void onFileDelete(String s) {
            log("report from watch onFileDelete " + s);
        }

        @Override
        public void onFileDownload(String s) {
            log("report from watch onFileDownload " + s);
        }

        @Override
        public void onFileUpload(String s) {
            log("report from watch onFileUpload " + s);
        }
    };
    /**
     * Tracks the phone's Wi-Fi link to the watch's access point and drives the next step or a
     * reset.
     */
    private PhoneWifiFtpUtil.APConnectCallback apConnectCallback = new PhoneWifiFtpUtil.APConnectCallback() {
        @Override
        public void onConnected() {
            log("Phone AP onConnected.");
            phoneApConnected = true;
            checkAllState();
            // Phone FTP connect is scheduled 2 s after the AP link comes up rather than at once.
            ftpHandler.sendEmptyMessageDelayed(msgPhoneConnectFtp, 2000L);
        }

        @Override
        public void onDisconnected() {
            log("Phone AP onDisconnected.");
            phoneApConnected = false;
            // If any stage had been reached, the watch's FTP and AP are switched off and every
            // flag reset, so the next upload starts the whole chain again.
            if (currentState != stateIdle) {
                resetConnection();
            }
            checkAllState();
            ftpHandler.sendEmptyMessage(msgPhoneDisconnectFtp);
            // The warning dialog appears only if the phone still has transfer tasks when the link
            // drops.
            if (phoneFtpUtil.getTaskCount() > 0) {
                showDisconnectWarning();
            }
        }
    };
    /**
     * Retry requests are moved onto ftpThread; per-file progress and result callbacks are left
     * empty.
     */
    private PhoneWifiFtpUtil.FTPCallback ftpCallback = new PhoneWifiFtpUtil.FTPCallback() {
        @Override
        public void onNeedRetryTask(PhoneWifiFtpUtil.TransferTask... taskArr) {
            log("onNeedRetryTask ");
            ftpHandler.obtainMessage(msgRetryFiles, taskArr).sendToTarget();
        }

        @Override
        public void onFileUpload(PhoneWifiFtpUtil.TransferTask task, boolean ok) {

        }

        @Override
        public void onFileDownload(PhoneWifiFtpUtil.TransferTask task, boolean ok) {

        }

        @Override
        public void onFileDelete(PhoneWifiFtpUtil.TransferTask task, boolean ok) {

        }

        @Override
        public void onFileUploadProgress(PhoneWifiFtpUtil.TransferTask task, int progress) {

        }

        @Override
        public void onTaskAdd(PhoneWifiFtpUtil.TransferTask task) {

        }

        @Override
        public void onTaskStateChanged(PhoneWifiFtpUtil.TransferTask task) {

        }

        @Override
        public void onTaskRemove(PhoneWifiFtpUtil.TransferTask task) {

        }

        @Override
        public void onConnected() {
            log("Phone FTP onConnected");
            phoneFtpConnected = true;
            checkAllState();
        }

        // A lost FTP session also tears down the watch side once any stage was reached, as in the
        // AP disconnect case.
        @Override
        public void onDisconnected() {
            log("Phone FTP onDisconnected");
            phoneFtpConnected = false;
            if (currentState != stateIdle) {
                resetConnection();
            }
            checkAllState();
        }
    };

    /**
     * Turns off the watch's FTP server before its access point, then clears the local flags.
     */
    private void resetConnection() {
        log("reset.");
        WatchWifiFtpUtil.get().disableFTP();
        WatchWifiFtpUtil.get().disableWifiAP();
        resetState();
    }

    /**
     * The watch fields are set to their disabled constants rather than back to -1; either way
     * checkAllState then reports stateIdle.
     */
    private void resetState(){
        log("resetState.");
        currentState = stateIdle;
        phoneApConnected = false;
        watchApState = WatchWifiFtpUtil.WIFI_AP_STATE_DISABLED;
        phoneFtpConnected = false;
        watchFtpState = WatchWifiFtpUtil.FTP_STATE_DISABLE;
    }

    /**
     * Runs the device checks, starts the flying-icon animation, moves the selection into
     * pendingUploads and then starts or resumes the connection chain. The busy flag is set first
     * and cleared again if no device is bound or connected.
     */
    private void uploadFiles() {
        log("uploadFiles.");
        if (!selectedFiles.isEmpty()) {
            setUploadBusy(true);
            Device device = DeviceManager.getManager(getActivity()).getCurrentDevice();
            if (device == null) {
                Toast.makeText(getActivity(), "No device bound.", Toast.LENGTH_SHORT).show();
                setUploadBusy(false);
                return;
            }
            if (!device.isConnected()) {
                Toast.makeText(getActivity(), "No device connected.", Toast.LENGTH_SHORT).show();
                setUploadBusy(false);
                return;
            }
            // The animation runs before selectedFiles is cleared, because it reads each visible
            // row's holder.selected, which still reflects the last binding.
            animateFilesToUpload();
            synchronized (pendingUploads) {
                for (File file : selectedFiles) {
                    // A file already waiting in the queue is not added twice.
                    if (!pendingUploads.contains(file)) {
                        pendingUploads.add(file);
                    }
                }
                selectedFiles.clear();
                FileListAdapter adapter = listAdapters[musicTabIndex];
                adapter.notifyDataSetChanged();
                adapter = listAdapters[gpxTabIndex];
                adapter.notifyDataSetChanged();
            }
            uploadFilesInternal();
        }
    }

    /**
     * Shared by uploadFiles and retryTasks. It checks the device again, sets the access point
     * name, sends the message for the step after currentState and then queues MSG_UPLOAD_FILES.
     * Nothing happens when the queue is empty.
     */
    private void uploadFilesInternal() {
        log("uploadFilesInternal.");
        if (!pendingUploads.isEmpty()) {
            Device device = DeviceManager.getManager(getActivity()).getCurrentDevice();
            if (device == null) {
                Toast.makeText(getActivity(), "No device bound.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!device.isConnected()) {
                Toast.makeText(getActivity(), "No device connected.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The model is lowercased so the SSID uses one case; when no model is reported, the
            // fixed fallback is used.
            String deviceModel = device.info().getNormezoModel() ;
            if( deviceModel != null){
                deviceModel = deviceModel.toLowerCase();
            }else{
                deviceModel = "a16xx";
            }
            // SSID is static and shared; both the watch AP step and the phone connect step read
            // it. A model "X1" gives "example-watch-x1-" followed by the device's short address.
            WatchWifiFtpUtil.SSID = "example-watch-" + deviceModel + "-" + device.addressShort();
            log("generate SSID: " + WatchWifiFtpUtil.SSID);
            log("  upload list ready. size:" + pendingUploads.size() + "\n  current state:" + currentState);
            // statePhoneFtpReady has no case, so with everything connected only MSG_UPLOAD_FILES
            // is sent.
            switch (this.currentState) {
                case stateIdle:
                    log("  continue MSG_WATCH_ENABLE_AP");
                    this.ftpHandler.sendEmptyMessage(msgWatchEnableAp);
                    break;
                case stateWatchApReady:
                    log("  continue MSG_WATCH_ENABLE_FTP");
                    this.ftpHandler.sendEmptyMessage(msgWatchEnableFtp);
                    break;
                case stateWatchFtpReady:
                    log("  continue MSG_PHONE_CONNECT_AP");
                    this.ftpHandler.sendEmptyMessage(msgPhoneConnectAp);
                    break;
                case statePhoneApReady:
                    log("  continue MSG_PHONE_CONNECT_FTP");
                    this.ftpHandler.sendEmptyMessage(msgPhoneConnectFtp);
                    break;
            }
            log("  send MSG_UPLOAD_FILES");
            this.ftpHandler.sendEmptyMessage(msgUploadFiles);
        }
    }

    /**
     * The stored preference, true by default, and the session flag must both be true for the
     * warning to show.
     */
    private boolean shouldShowApWarning() {
        return getActivity().getSharedPreferences("file_manager_configs", Context.MODE_PRIVATE).getBoolean("warning_connect_ap", true) && showApWarning;
    }

    /**
     * Maps a point in descendant's coordinates into root's by walking up the parents. At each
     * level it removes the scroll, applies the view's transform matrix and adds its left and top.
     * It returns the product of the scaleX values along the way. For example, an icon at left 8,
     * top 12 inside a row at top 120 in an untransformed, unscrolled list gives (8, 132).
     */
    public static float getDescendantCoordRelativeToParent(View descendant, View root,int[] coord, boolean includeRootScroll) {
        ArrayList<View> ancestorChain = new ArrayList<View>();

        float[] pt = { coord[0], coord[1] };

        View v = descendant;
        // The walk stops at root, which is excluded, or when a parent is null.
        while(v != root && v != null) {
            ancestorChain.add(v);
            v = (View) v.getParent();
        }

        float scale = 1.0f;
        int count = ancestorChain.size();
        for (int i = 0; i < count; i++) {
            View v0 = ancestorChain.get(i);
            // The descendant's own scroll is skipped unless includeRootScroll is true; every
            // ancestor's scroll is always removed.
            if (v0 != descendant || includeRootScroll) {
                pt[0] -= v0.getScrollX();
                pt[1] -= v0.getScrollY();
            }

            v0.getMatrix().mapPoints(pt);
            pt[0] += v0.getLeft();
            pt[1] += v0.getTop();
            scale *= v0.getScaleX();
        }

        // Results are rounded to whole pixels and written back into coord in place.
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    private void suppressApWarning() {
        // commit writes the preference synchronously, so it is stored before the upload starts.
        getActivity().getSharedPreferences("file_manager_configs", Context.MODE_PRIVATE).edit().putBoolean("warning_connect_ap",
                false).commit();
    }

    /**
     * Confirming clears the session flag, saves the opt-out if the box is ticked, closes the
     * dialog and starts uploadFiles; cancelling only closes it.
     */
    private void showConnectApWarning() {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_CONTENT_WITH_TITLE);
        dialog.setTitle(getString(R.string.file_manager_connect_ap_warning_title));
        final ConnectAPWarningFragment warning = new ConnectAPWarningFragment();
        dialog.setContent(warning);
        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.btn_enter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileManagerFragment.this.showApWarning = false;
                if (warning.isReminderBlocked()) {
                    suppressApWarning();
                }
                dialog.dismiss();
                uploadFiles();
            }
        });
        dialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            // Any exception from show is swallowed, so no dialog appears and no upload starts.
            dialog.show(getFragmentManager(), "Connect ap warning");
        }catch (Exception e){

        }
    }

    /**
     * Informs the user that the Wi-Fi link dropped while transfers were pending; its single button
     * only closes it.
     */
    private void showDisconnectWarning() {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_SINGLE_BUTTON_WITH_TITLE);
        dialog.setTitle(getString(R.string.file_manager_dialog_disconnect_wifi_error_title));
        dialog.setMessage(getString(R.string.file_manager_dialog_disconnect_wifi_error_content));
        dialog.setNeutral(getString(com.normezo.watch.companion.R.string.btn_enter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show(getFragmentManager(), "Disconnect ap warning");
        }catch (Exception e){

        }
    }

    /**
     * Busy dims and disables the upload button. Not busy enables it again without changing its
     * alpha. Both cases rebind both lists.
     */
    private void setUploadBusy(boolean busy) {
        this.uploadBusy = busy;
        if (busy) {
            this.uploadButton.setAlpha(0.5f);
            this.uploadButton.setEnabled(false);
            FileListAdapter adapter = this.listAdapters[musicTabIndex];
            adapter.notifyDataSetChanged();
            adapter = this.listAdapters[gpxTabIndex];
            adapter.notifyDataSetChanged();
            return;
        }
        this.uploadButton.setEnabled(true);
        FileListAdapter adapter = this.listAdapters[musicTabIndex];
        adapter.notifyDataSetChanged();
        adapter = this.listAdapters[gpxTabIndex];
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-queues only tasks whose local file still exists, skips files already pending, and resumes
     * the chain through uploadFilesInternal. A null or all-missing task list does nothing.
     */
    private void retryTasks(PhoneWifiFtpUtil.TransferTask... tasks) {
        log("retryFiles.");
        if (tasks != null) {
            LinkedList<File> retryTasks = new LinkedList();
            for (int i = 0; i < tasks.length; i++) {
                File file = new File(tasks[i].getLocalPath());
                if (file.exists()) {
                    retryTasks.add(file);
                }
            }
            if (retryTasks.size() > 0) {
                synchronized (this.pendingUploads) {
                    Iterator<File> iterator = retryTasks.iterator();
                    while (iterator.hasNext()) {
                        File retryTask = (File) iterator.next();
                        if (!this.pendingUploads.contains(retryTask)) {
                            this.pendingUploads.add(retryTask);
                        }
                    }
                }
                uploadFilesInternal();
            }
        }
    }

    /**
     * Dialog body whose check box lets the user turn off the AP warning for good.
     */
    public static class ConnectAPWarningFragment extends Fragment {
        private CheckBox blockCheckBox;

        /**
         * Returns false if the view was never created, so the preference is left as it is.
         */
        private boolean isReminderBlocked () {
            if (blockCheckBox != null) {
                return blockCheckBox.isChecked();
            }
            return false;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.fragment_ftp_connect_ap_warning, container, false);
            blockCheckBox = (CheckBox) layout.findViewById(R.id.chkbox_block);
            return layout;
        }
    }

    /**
     * tweenCounter acts as a generation number: the thread started with id N runs only while the
     * counter equals N. A stale id is ignored. For example, with the counter at 3, stopTween(2)
     * does nothing, while stopTween(3) moves it to 4 and thread 3 exits.
     */
    private void stopTween(int id){
        if(id >= tweenCounter){
            Log.d("ftp_anim","stopTween "+id);
            tweenCounter++;
        }
    }

    private FrameLayout animationLayer;
    private View animViewA;
    private View animViewB;

    public void setAnimationView(FrameLayout animationLayer, View animViewA, View animViewB) {
        this.animationLayer = animationLayer;
        this.animViewA = animViewA;
        this.animViewB = animViewB;
    }

    /**
     * Easing built from a cubic Bézier curve from (0,0) to (1,1) with two control points. compute
     * looks up the curve's y for a given x, so the tween's time fraction maps to its progress
     * along that curve.
     */
    static class CurveEquation extends TweenEquation {
        private float[] xValues;
        private float[] yValues;

        public CurveEquation(float x0, float y0, float x1, float y1) {
            buildCurve(x0, y0, x1, y1);
        }

        private void buildCurve(float x0, float y0, float x1, float y1) {
            Path curvePath = new Path();
            curvePath.moveTo(0.0f, 0.0f);
            curvePath.cubicTo(x0, y0, x1, y1, 1.0f, 1.0f);
            sampleCurve(curvePath);
        }

        private void sampleCurve(Path curvePath) {
            // Samples are spaced 0.002 apart along the curve's length, so a curve 1.5 long gives
            // 751 points, the first at the start and the last at the end.
            float SAMPLE_DIS = 0.002f;
            PathMeasure pathMeasure = new PathMeasure(curvePath, false);
            float pathLength = pathMeasure.getLength();
            int sampleCount = ((int) (pathLength / SAMPLE_DIS)) + 1;
            this.xValues = new float[sampleCount];
            this.yValues = new float[sampleCount];
            float[] values = new float[2];
            for (int i = 0; i < sampleCount; i++) {
                // getPosTan takes a distance along the path, so the points are spaced evenly by
                // arc length, not by x.
                pathMeasure.getPosTan((pathLength * ((float) i)) / ((float) (sampleCount - 1)), values, null);
                this.xValues[i] = values[0];
                this.yValues[i] = values[1];
            }
        }

        /**
         * Values at or outside 0 and 1 are clamped. Otherwise a binary search narrows to two
         * neighbouring samples whose x values bracket t, and y is linearly interpolated between
         * them. This depends on x rising along the curve, which holds for control points with x
         * inside 0 to 1.
         */
        public float compute(float t) {
            if (t <= 0.0f) {
                return 0.0f;
            }
            if (t >= 1.0f) {
                return 1.0f;
            }
            int index0 = 0;
            int index1 = this.xValues.length - 1;
            while (index1 - index0 > 1) {
                int test = (index0 + index1) / 2;
                if (t < this.xValues[test]) {
                    index1 = test;
                } else {
                    index0 = test;
                }
            }
            float xSpan = this.xValues[index1] - this.xValues[index0];
            // Two samples with equal x would divide by zero, so the lower sample's y is returned
            // instead.
            if (xSpan == 0.0f) {
                return this.yValues[index0];
            }
            t = (t - this.xValues[index0]) / xSpan;
            return this.yValues[index0] + t * (this.yValues[index1] - this.yValues[index0]);
        }
    }

    /**
     * Only selected rows visible in the current tab get a flying copy of their icon; selected
     * files that are off screen or in the other tab are queued without one. Each extra icon starts
     * 0.01 s later than the one before.
     */
    private void animateFilesToUpload() {
        int tabPosition = this.viewPager.getCurrentItem();
        int parentCount = 0;
        int[] target = new int[2];
        Timeline timeline = Timeline.createParallel();
        CurveEquation curve = new CurveEquation(0.42f, 0.81f, 0.84f, 1.0f);

        float firstDelay = 0.01f;
        float inDuration = 0.12f;
        float flyDuration = 0.72f;
        for (int i = 0; i < this.listViews[tabPosition].getChildCount(); i++) {
            View child = this.listViews[tabPosition].getChildAt(i);
            if (child.getTag() instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) child.getTag();
                if (holder.selected) {
                    ImageView icon = holder.icon;
                    target[0] = 0;
                    target[1] = 0;
                    // target starts at (0,0), the icon's own corner, and comes back in
                    // animationLayer coordinates, where the clone is placed.
                    getDescendantCoordRelativeToParent(icon, this.animationLayer, target, false);
                    ImageView clone = new ImageView(getActivity());
                    switch (tabPosition){
                        case musicTabIndex:
                            clone.setImageResource(R.drawable.ftp_icon_music);
                            break;
                        case gpxTabIndex:
                            clone.setImageResource(R.drawable.ftp_icon_gpx);
                            break;
                    }

                    this.animationLayer.addView(clone, new FrameLayout.LayoutParams(icon.getWidth(), icon.getHeight()));
                    clone.setX((float) target[0]);
                    clone.setY((float) target[1]);
                    // The clone starts invisible; the first alpha tween fades it in.
                    clone.setAlpha(0.0f);
                    float delay = firstDelay * ((float) parentCount);
                    float targetX = 927;
                    float targetY = 8;
                    // The two waypoints curve the path. For an icon at (100, 400), the offsets are
                    // 827 and -392, giving waypoints (306.75, 204) and (720.25, 47.2) before the
                    // end point.
                    float offset = targetX - target[0];
                    float offsetY = targetY - target[1];
                    // Using the accessor's types, the clone first scales to 0.5 and fades in over
                    // 0.12 s, then fades out, rotates to 60 and flies along a Catmull-Rom path for
                    // 0.72 s. For the third icon, with a 0.02 s delay, the flight runs from 0.14 s
                    // to 0.86 s.
                    timeline.push(Tween.to(clone, 3, inDuration).delay(delay).target(0.5f, 0.5f).ease(Linear.INOUT)).push(Tween.to(clone, 4, inDuration).delay(delay).target(1.0f).ease(Linear.INOUT)).push(Tween.to(clone, 4, flyDuration).delay(inDuration + delay).target(0.0f).ease(curve)).push(Tween.to(clone, 5, flyDuration).delay(inDuration + delay).target(60.0f).ease(curve)).push(Tween.to(clone, 1, flyDuration).delay(inDuration + delay).target((float) targetX, (float) targetY).ease(curve).waypoint(((float) target[0]) + (0.25f * offset), ((float) target[1]) + (0.5f * offsetY)).waypoint(((float) target[0]) + (0.75f * offset), ((float) target[1]) + (0.9f * offsetY)).path(TweenPaths.catmullRom).setCallbackTriggers(4).setCallback(new TweenCallback() {
                        public void onEvent(int type, BaseTween<?> source) {
                            // Each clone removes itself from the layer when its position tween
                            // reaches the callback's trigger.
                            FileManagerFragment.this.animationLayer.removeView(clone);
                            Log.d("ftp_anim", "remove clone.");
                        }
                    }));
                    parentCount++;
                }
            }
        }

        if (parentCount > 0) {
            // This sets the overshoot on the shared Back.OUT instance, so it also applies anywhere
            // else Back.OUT is used.
            Back.OUT.s(3.5f);
            // pulse the target views as the flying icons arrive
            timeline.push(Tween.to(this.animViewA, 3, 0.16f).delay(inDuration + flyDuration - 0.16f).target(1.35f, 1.35f).ease(Quad.INOUT)).push(Tween.to(this.animViewA, 3, 0.28f).delay(inDuration + flyDuration).target(1.0f, 1.0f).ease(Back.OUT));
            // animViewB is popped in from scale 0 only the first time, while it is still
            // invisible; later uploads leave it as it is.
            if (this.animViewB.getVisibility() == View.INVISIBLE) {
                this.animViewB.setScaleX(0.0f);
                this.animViewB.setScaleY(0.0f);
                this.animViewB.setVisibility(View.VISIBLE);
                timeline.push(Tween.to(this.animViewB, 3, 0.16f).delay(inDuration + flyDuration - 0.16f).target(1.35f, 1.35f).ease(Quad.INOUT)).push(Tween.to(this.animViewB, 3, 0.28f).delay(inDuration + flyDuration).target(1.0f, 1.0f).ease(Back.OUT));
            }
            // The ticking thread starts before the timeline, and the timeline's callback stops
            // that generation when it fires, ending the thread.
            int tweenId = startTweenThread();
            timeline.setCallbackTriggers(4).setCallback(new TweenCallback() {
                public void onEvent(int type, BaseTween<?> source) {
                    FileManagerFragment.this.stopTween(tweenId);
                }
            }).start(this.tweenManager);
        }
    }

    private void registerTweenAccessor(){
        // Catmull-Rom paths here use two waypoints, within the limit of 10 set here.
        Tween.setWaypointsLimit(10);
        // tween types: 1 position, 2 center, 3 scale, 4 alpha, 5 rotation
        Tween.registerAccessor(View.class, new TweenAccessor<View>() {
            public int getValues(View target, int tweenType, float[] returnValues) {
                switch (tweenType) {
                    case 1:
                        returnValues[0] = target.getX();
                        returnValues[1] = target.getY();
                        return 2;
                    case 2:
                        // Width and height are halved with integer division before being added to
                        // the float position.
                        returnValues[0] = target.getX() + target.getWidth()/ 2;
                        returnValues[1] = target.getY() + target.getHeight() / 2;
                        return 2;
                    case 3:
                        returnValues[0] = target.getScaleX();
                        returnValues[1] = target.getScaleY();
                        return 2;
                    case 4:
                        returnValues[0] = target.getAlpha();
                        return 1;
                    case 5:
                        returnValues[0] = target.getRotation();
                        return 1;
                    default:
                        assert false;
                        return -1;
                }
            }

            public void setValues(View target, int tweenType, float[] newValues) {
                switch (tweenType) {
                    case 1:
                        target.setX(newValues[0]);
                        target.setY(newValues[1]);
                        return;
                    case 2:
                        target.setX(newValues[0] - (target.getWidth() / 2));
                        target.setY(newValues[1] - (target.getHeight() / 2));
                        return;
                    case 3:
                        target.setScaleX(newValues[0]);
                        target.setScaleY(newValues[1]);
                        return;
                    case 4:
                        target.setAlpha(newValues[0]);
                        return;
                    case 5:
                        target.setRotation(newValues[0]);
                        return;
                    default:
                        assert false;
                        return;
                }
            }
        });
    }
    /**
     * tweenManager is updated only through runOnUiThread in the ticking thread, so every setValues
     * call changes views on the UI thread.
     */
    private TweenManager tweenManager = new TweenManager();
    private int tweenCounter = 0;
    /**
     * Claims the next generation id, which makes any older ticking thread's loop condition fail,
     * and starts a new thread. That thread measures real elapsed time between wakes about 16 ms
     * apart and posts it in seconds to the UI thread. For example, a 17 ms gap posts an update of
     * 0.017.
     */
    private int startTweenThread() {
        final int tweenId = tweenCounter + 1;
        tweenCounter = tweenId;
        Log.d("ftp_anim","startTween "+tweenId);
        new Thread(new Runnable() {
            private long lastTime = -1;
            @Override
            public void run() {
                while(tweenId == tweenCounter){
                    // The first pass only records the start time, so no update is posted with a
                    // made-up elapsed value.
                    if(lastTime > 0){
                        final long currentTimeMillis = System.currentTimeMillis();
                        final float seconds = (currentTimeMillis - lastTime)/1000f;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tweenManager.update(seconds);
                            }
                        });
                        lastTime = currentTimeMillis;
                    }else{
                        lastTime = System.currentTimeMillis();
                    }
                    try {
                        // Sleeping 16 ms gives roughly 60 updates a second; an interrupt only cuts
                        // one sleep short.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {

                    }
                }
                Log.d("ftp_anim","TweenThread stop "+tweenId);
            }
        }).start();
        return tweenId;
    }
}
