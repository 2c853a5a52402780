/*
 * Checks for a newer app build, shows an upgrade prompt and downloads the package, all through one
 * shared singleton. checkUpdate first asks AppUpgradeAPI. When that yields nothing, or when it
 * reports a mandatory upgrade outside the dev flavor, the check moves on to XiaomiUpdateAgent,
 * whose listener drives the same showUpdateDialog. Accepting the prompt sends startDownload into
 * enqueueDownload. From there the 5-second downloadPoller and a completion receiver either launch
 * the installer or fall back to opening the URL in a browser. checkUpdate must run before any
 * download, because it creates the Handler and stores the application context that the polling and
 * browser fallback use later.
 */
package com.normezo.watch.companion.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.normezo.watch.companion.cloud.api.AppUpgradeAPI;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.ui.MainActivity;
import com.normezo.watch.companion.ui.fragment.UpgradeTipFragment;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.NetworkUtil;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /**
     * Created eagerly, so every caller of getInstance shares the fields below across activities.
     */
    private static UpdateManager instance = new UpdateManager();
    /**
     * Application context captured in checkUpdate; downloadPoller uses it for the browser fallback
     * because the poller holds no Activity.
     */
    private Context appContext;
    private DownloadManager downloadManager;
    /**
     * Set just before each showUpdateDialog call and read later by enqueueDownload and
     * openInBrowser, so it always points at the prompt most recently shown.
     */
    private String downloadUrl = "";
    /**
     * Id returned by DownloadManager.enqueue; the poller and the completion receiver only act on
     * this id.
     */
    private long downloadId;
    /**
     * Current update prompt; showUpdateDialog checks its tag so a second mandatory prompt is not
     * stacked on one already added.
     */
    private AlertDialogFragment dialogFragment;
    /**
     * Replaced on every checkUpdate call and bound to the calling thread's Looper; enqueueDownload
     * needs it to be set before it runs.
     */
    private Handler handler;
    /**
     * True from a successful enqueue until the download completes, fails or is judged cancelled;
     * isUpdating reports it.
     */
    private boolean downloading = false;
    /**
     * Published through getUpdateInfo; versionName is null for mandatory prompts and updateLog is
     * overwritten on every prompt.
     */
    private String versionName,updateLog;
    /**
     * Reset to false at the start of each non-user check and set true by either source when an
     * update is found.
     */
    private boolean redDotShown = false;
    private UpdateManager() {
    }

    /**
     * Returns early on oversea builds, matching checkUpdate, which never registers a listener
     * there.
     */
    public void cancelCheckUpdate(){
        if(Config.isOversea()){
            return;
        }
        // Clears the listener set in checkXiaomiUpdate, so a late result no longer reaches its
        // dismiss, dialog and red-dot code.
        XiaomiUpdateAgent.setUpdateListener(null);
    }

    /**
     * isForce marks a user-started check: it shows a cancelable checking dialog, enables the
     * toasts, and bypasses the once-a-day suppression; otherwise the red-dot flag is cleared
     * first.
     */
    public void checkUpdate(final boolean isForce, final Activity activity) {
        if(Config.isOversea()){
            return;
        }
        Log.i(TAG, "Checking Update...");
        // Created here rather than in the constructor so that the poller is posted to the Looper
        // of the thread that started the check.
        handler = new Handler();
        appContext = activity.getApplicationContext();
        AlertDialogFragment checking = null;
        if (isForce) {
            checking = AlertDialogFragment.newInstance(2);
            checking.setMessage(activity.getString(R.string.update_checking));
            checking.setCancelable(true);
            checking.show(activity.getFragmentManager(), "CheckingUpdate");
        }else{
            redDotShown = false;
        }
        // The checking dialog, or null, is handed down so whichever source answers can dismiss it.
        checkGrayUpdate(isForce, activity, checking);
    }

    /**
     * The Runnable is given to Rx.io and subscribed with safeSubscribe; UI work inside it is
     * wrapped in Rx.mainThread.
     */
    private void checkGrayUpdate(final boolean isForce, final Activity activity, final AlertDialogFragment dialog) {
        Rx.io(new Runnable() {
            @Override
            public void run() {
                // Skips the network call when the Activity is already finishing, because its
                // FragmentManager is used later.
                if (activity.isFinishing()) {
                    Log.w(TAG, "Activity no longer exists!!");
                    return;
                }
                Log.d(TAG, "Checking Gray Update...");
                final AppUpgradeAPI.AppUpgradeResult appUpgrade = AppUpgradeAPI.getAppUpgrade(activity);
                // A failed call or a missing upgradeInfo falls through to the Xiaomi path as a
                // normal update check. The checking dialog is passed along undismissed so that
                // path can close it.
                if (!appUpgrade.success || appUpgrade.upgradeInfo == null) {
                    checkXiaomiUpdate(isForce,activity,false,dialog);
                    return;
                }
                if (null != dialog) {
                    Rx.mainThread(dialog::dismissAllowingStateLoss);
                }
                // Copies the server answer into an UpdateResponse so both sources feed
                // showUpdateDialog the same shape.
                final UpdateResponse updateInfo = new UpdateResponse();
                updateInfo.versionCode = appUpgrade.upgradeInfo.getVersionCode();
                updateInfo.versionName = appUpgrade.upgradeInfo.getVersionName() == null ? "" : appUpgrade.upgradeInfo.getVersionName();
                updateInfo.path = appUpgrade.upgradeInfo.getChannelUrl();
                updateInfo.updateLog = appUpgrade.upgradeInfo.getChangeLog();
                // Only the value 1 marks a mandatory upgrade; any other value is treated as
                // optional.
                final boolean isForceUpgrade = appUpgrade.upgradeInfo.getForceUpgrade() == 1 ? true : false;
                Rx.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the Xiaomi path, this sets the red dot without comparing version
                        // codes; any upgradeInfo returned counts as an update.
                        redDotShown = true;
                        if(activity instanceof MainActivity){
                            ((MainActivity) activity).enableRedDot();
                        }

                        if (!isForceUpgrade) {
                            long lastCheckTime = Box.getLastUpgradeCheckTime();
                            // Dividing epoch milliseconds by 86,400,000 gives a UTC day number. A
                            // "later" tap stored at day 19000 and a check on day 19000 both yield
                            // 19000, so an automatic check shows nothing until the next UTC day.
                            if (lastCheckTime / 86400000L == System.currentTimeMillis() / 86400000L && !isForce) {
                                return;
                            }
                            Log.d(TAG, "Normal Update : " + updateInfo.path);
                            downloadUrl = updateInfo.path;
                            showUpdateDialog(activity, updateInfo, false);
                        } else {
                            Log.d(TAG, "Force Update : " + updateInfo.path);
                            // Dev builds show the mandatory prompt with the server's URL; other
                            // builds ask the Xiaomi agent again, passing isForceUpdate=true so its
                            // answer is shown as mandatory.
                            if (Config.isFlavorDev()) {
                                downloadUrl = updateInfo.path;
                                showUpdateDialog(activity, updateInfo, true);
                            } else {
                                checkXiaomiUpdate(isForce, activity, true, dialog);
                            }
                        }
                    }
                });
            }
        }).safeSubscribe();
    }

    /**
     * isForce is the user-started flag from checkUpdate; isForceUpdate says the prompt must be the
     * non-cancelable mandatory one.
     */
    private void checkXiaomiUpdate(final boolean isForce, final Activity activity, final boolean isForceUpdate, final AlertDialogFragment dialog) {
        Log.d(TAG, "Checking MI Update, isForce : " + isForceUpdate);
        // Auto popup is turned off so that only the listener below decides what UI appears.
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // The checking dialog is dismissed before the finishing check so it is closed even
                // when the Activity is going away; exceptions from dismissing are swallowed.
                if (dialog != null) {
                    try {
                        dialog.dismissAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (activity.isFinishing()) {
                    Log.w(TAG, "Activity no longer exists!!");
                    return;
                }
                Log.d(TAG, "UpdateStatus : " + updateStatus + ", UpdateInfo : " + updateInfo.versionName + ", " + updateInfo.updateLog);
                // Only statuses 0 to 3 are handled; any other value does nothing.
                switch (updateStatus) {
                    case 0:
                        int curVersionCode = AppUtil.getVersionCode(activity);
                        // For example, a returned versionCode of 120 against an installed 118 sets
                        // the red dot; 118 against 118 leaves the flag as it was.
                        if (updateInfo.versionCode > curVersionCode){
                            redDotShown = true;
                            if(activity instanceof MainActivity){
                                ((MainActivity) activity).enableRedDot();
                            }
                        }
                        if (!isForceUpdate) {
                            long lastCheckTime = Box.getLastUpgradeCheckTime();
                            // An optional prompt shows when the build is newer and "later" was not
                            // tapped earlier the same UTC day. A user-started check shows it even
                            // when the version is not newer.
                            if (((updateInfo.versionCode > curVersionCode && lastCheckTime / 86400000L != System.currentTimeMillis() / 86400000L) || isForce)) {
                                Log.d(TAG, "Normal Update : " + updateInfo.path);
                                downloadUrl = updateInfo.path;
                                showUpdateDialog(activity, updateInfo, false);
                            }
                        } else {
                            // The mandatory path shows the prompt without comparing version codes.
                            Log.d(TAG, "Force Update : " + updateInfo.path);
                            downloadUrl = updateInfo.path;
                            showUpdateDialog(activity, updateInfo, true);
                        }
                        break;
                    case 1:
                        if (isForce) {
                            Toast.makeText(activity, activity.getString(R.string.update_up_to_date), Toast.LENGTH_SHORT).show();
                        }
                        redDotShown = false;
                        if(activity instanceof MainActivity){
                            ((MainActivity) activity).enableRedDot();
                        }
                        break;
                    case 3:
                        if (isForce) {
                            // This local dialog shadows the checking-dialog parameter; the click
                            // handler dismisses only the network-error dialog created here.
                            final AlertDialogFragment dialog = AlertDialogFragment.newInstance(1);
                            dialog.setMessage(activity.getString(R.string.update_net_error));
                            dialog.setNeutral(activity.getString(com.normezo.watch.companion.R.string.btn_known), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // show can throw if the Activity's state is already saved; the error
                            // dialog is then dropped.
                            try {
                                dialog.show(activity.getFragmentManager(), "updateDialog");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        if (isForce) {
                            Toast.makeText(activity, activity.getString(R.string.update_wifi_unavailable), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        // The listener above must be registered before this call, since the result arrives through
        // it.
        XiaomiUpdateAgent.update(activity.getApplicationContext());
    }

    /**
     * Builds and commits the prompt. For optional updates it has a "later" button; for mandatory
     * ones it has a single neutral button. Casting context to Activity means callers must pass an
     * Activity.
     */
    private void showUpdateDialog(final Context context, final UpdateResponse updateInfo, final boolean isForce) {
        // Only a mandatory prompt already tagged forceUpgradeConfirmDialog blocks a new one.
        // Optional prompts always replace dialogFragment, so repeated calls can stack dialogs.
        if (isForce && null != dialogFragment && "forceUpgradeConfirmDialog".equals(dialogFragment.getTag())) {
            Log.d(TAG, "Dialog exist, ignore!!");
            return;
        }
        if (!isForce) {
            dialogFragment = AlertDialogFragment.newInstance(7);
            versionName = updateInfo.versionName;
            dialogFragment.setCancel(context.getString(R.string.update_later), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.event(context, "AppUpgradeLater", 1);
                    // Recording the tap time feeds the same-day check in both check paths, muting
                    // automatic prompts for the rest of that UTC day.
                    Box.putLastUpgradeCheckTime(System.currentTimeMillis());
                    dialogFragment.dismissAllowingStateLoss();
                }
            });
        } else {
            dialogFragment = AlertDialogFragment.newInstance(6);
            versionName = null;
        }
        // versionName and updateLog are stored before the dialog is committed, so getUpdateInfo
        // returns this prompt's data when the content fragment is built.
        final UpgradeTipFragment fragment = new UpgradeTipFragment();
        updateLog = updateInfo.updateLog;
        // Both variants are non-cancelable, so the prompt closes only through its buttons.
        dialogFragment.setCancelable(false);
        dialogFragment.setContent(fragment);

        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isForce) {
                    Analytics.event(context, "AppUpgradeNow");
                } else {
                    Analytics.event(context, "AcceptForceUpgradeNow");
                }
                dialogFragment.dismissAllowingStateLoss();
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Offline shows an info dialog. Online without a connected Wi-Fi network asks
                // before downloading. Online with Wi-Fi starts downloading at once.
                if (NetworkUtil.isOnline(context)) {
                    // A null result from getNetworkInfo is treated the same as a Wi-Fi network
                    // that is not connected.
                    if (wifiInfo == null || !wifiInfo.isConnected()) {
                        Log.d(TAG, "No Wifi, Show Dialog!!");
                        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(0);
                        dialog.setMessage(context.getString(R.string.update_net_no_wifi));
                        dialog.setCancel(context.getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.event(context, "CancelUpgradeUnWifi", 1);
                                dialog.dismiss();
                            }
                        });
                        dialog.setConfirm(context.getString(R.string.update_keep_update_no_wifi), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.event(context, "ContinueUpgradeUnWifi");
                                dialog.dismiss();
                                startDownload(context);
                            }
                        });
                        dialog.show(((Activity) context).getFragmentManager(), "UpdateNoWifi");
                    } else {
                        startDownload(context);
                    }
                } else {
                    final AlertDialogFragment dialog = AlertDialogFragment.newInstance(1);
                    dialog.setMessage(context.getString(R.string.tip_no_network));
                    dialog.setNeutral(context.getString(com.normezo.watch.companion.R.string.btn_known), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(((Activity) context).getFragmentManager(), "noNetDialog");
                }
            }
        };
        if (!isForce) {
            dialogFragment.setConfirm(context.getString(R.string.update_now), confirmListener);
        } else {
            dialogFragment.setNeutral(context.getString(R.string.update_now), confirmListener);
        }

        // Added by tag through a transaction rather than show, and committed allowing state loss,
        // so a prompt arriving after the Activity saved its state does not throw.
        FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
        if (!isForce) {
            ft.add(dialogFragment, "updateConfirmDialog");
        } else {
            ft.add(dialogFragment, "forceUpgradeConfirmDialog");
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * downloading becomes true only after enqueueDownload returns. Any exception, such as
     * DownloadManager rejecting the URL, shows a long toast and opens the URL in a browser
     * instead.
     */
    private void startDownload(Context context) {
        Toast.makeText(context, context.getString(R.string.update_downloading), Toast.LENGTH_SHORT).show();
        try {
            enqueueDownload(context);
            downloading = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "DownloadErr", e);
            Toast.makeText(context, R.string.app_upgrade_down_fail_without_manager, Toast.LENGTH_LONG).show();
            downloading = false;
            openInBrowser(context);
        }
    }

    private void enqueueDownload(Context context) {
        Log.d(TAG, "Start Download!!");
        // An empty or malformed downloadUrl makes the request or enqueue throw, which lands in the
        // fallback in startDownload.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(3);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(true);
        // The file keeps the URL's last path segment as its name; a path ending in /pkg/watch.apk
        // saves as watch.apk in the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(downloadUrl).getLastPathSegment());
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        // The first poll runs 5 seconds after enqueue, and the completion receiver is registered
        // afterwards with the same id.
        handler.postDelayed(downloadPoller, 5 * 1000);
        registerCompleteReceiver(context, downloadId);
    }

    // Polls the download state; falls back to the browser when the download is gone, pending or paused.
    private Runnable downloadPoller = new Runnable() {
        // The poller re-posts itself only while the row is RUNNING. With 5-second posts, a
        // download that runs for 12 seconds is polled at 5 and 10 seconds and then stops at
        // completion.
        @Override
        public void run() {
            Cursor cursor = null;
            boolean isDownloadEnabled = false;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                // The query lists every download in those states, and the loop then picks the row
                // whose id equals downloadId.
                query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED
                        | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                        | DownloadManager.STATUS_SUCCESSFUL);
                cursor = downloadManager.query(query);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String downId = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                        if (Long.toString(downloadId).equals(downId)) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            Log.d(TAG, downId + " download status : " + status);
                            // PAUSED and PENDING leave isDownloadEnabled false, so the check after
                            // the cursor closes sends the user to the browser.
                            switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                    break;
                                case DownloadManager.STATUS_PENDING:
                                    break;
                                case DownloadManager.STATUS_RUNNING:
                                    Log.d(TAG, downId + " Still downloading, recheck later : " + 5 + "s");
                                    handler.postDelayed(downloadPoller, 5 * 1000);
                                    isDownloadEnabled = true;
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                case DownloadManager.STATUS_FAILED:
                                    Log.d(TAG, downId + " Download finished, reset download state");
                                    downloading = false;
                                    isDownloadEnabled = true;
                                    // A finished or failed row only clears the flag; installing is
                                    // left to the completion receiver.
                                    break;
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "QueryDownloadingStateErr", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // If the receiver already cleared downloading, nothing happens, because the condition
            // requires downloading to still be true.
            if (downloading && !isDownloadEnabled) {
                Log.w(TAG, "Download cancelled, reset download state!!");
                downloading = false;
                openInBrowser(appContext);
            }
        }
    };

    /**
     * Registers on the Activity context passed in from the confirm flow; the receiver only
     * unregisters itself after it handles the matching completion.
     */
    private void registerCompleteReceiver(final Context context, final long id) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "DownloadReceive : " + intent);
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    long downloadedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Broadcasts for other downloads, or ones without the id extra, are ignored
                    // and the receiver stays registered.
                    if (downloadedId == -1 || downloadedId != id) {
                        return;
                    }
                    context.unregisterReceiver(this);
                    downloading = false;
                    // Removing the pending poller stops it from checking a download that has
                    // already finished.
                    handler.removeCallbacks(downloadPoller);
                    openDownloadedFile(context, id);
                }
            }
        }, intentFilter);
    }

    /**
     * Looks the download up by id and, when a local file name is present, asks the system to open
     * it with the APK MIME type.
     */
    private static void openDownloadedFile(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            cursor = downloadManager.query(query.setFilterById(id));
            if (cursor != null && cursor.moveToFirst()) {
                String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                Log.d(TAG, "OnDownloadComplete : " + fileUri);
                if (fileUri != null) {
                    fileUri = "file://" + fileUri;
                    Uri path = Uri.parse(fileUri);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/vnd.android.package-archive");
                    // NEW_TASK lets the intent start from a receiver or application context that
                    // is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                Log.w(TAG, "Unable to parse downloaded file!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reuses downloadUrl, so it opens the URL of the most recent prompt; failures to start an
     * activity are logged and dropped.
     */
    private void openInBrowser(Context context) {
        Log.d(TAG, "Start Download By Browser!!");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "DownloadByBrowserErr", e);
        }
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * Returns {versionName, updateLog} from the latest prompt; versionName is null after a
     * mandatory prompt, and both are null before any prompt.
     */
    public String[] getUpdateInfo(){
        return new String[]{versionName,updateLog};
    }

    /**
     * True while a download enqueued by this manager is treated as active.
     */
    public boolean isUpdating(){
        return downloading;
    }

    /**
     * Reflects the latest check result; an automatic checkUpdate resets it before the answer
     * arrives.
     */
    public boolean shouldRedDotDisplay(){
        return redDotShown;
    }
}
