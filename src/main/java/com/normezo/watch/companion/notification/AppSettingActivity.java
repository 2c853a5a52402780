/*
 * Shows every installed app in one list, split into apps whose notifications are allowed and apps
 * that are blocked, and lets the user move apps between the two. An AppListLoader fetches the
 * installed ApplicationInfo list, and onLoadFinished hands it to loadApps. loadApps filters and
 * sorts it on a background thread and then, on the main thread, fills allowedApps, blockedApps and
 * the counts. AppListAdapter reads those lists and counts to lay out, in order: a header, the
 * allowed rows, a blocked-section title, the blocked rows and a smart-filter switch. Taps write
 * their changes through NotificationManager and edit the lists in place. The smart-filter switch
 * and every NotificationBlacklistChangedEvent restart the loader, so the whole split is
 * recomputed.
 */
package com.normezo.watch.companion.notification;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.event.NotificationBlacklistChangedEvent;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.AlphaPinYinComparator;
import com.normezo.watch.companion.util.BitmapUtil;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSettingActivity extends Activity implements LoaderManager.LoaderCallbacks<List<ApplicationInfo>>{
    private static final String TAG = "Noti-SettingActivity";

    private RecyclerView recyclerView;
    private AlertDialogFragment loadingDialog;

    private AppListAdapter adapter;

    /**
     * Allowed plus blocked app count. It is set only when a load completes. Taps move apps between
     * the two lists, so they change allowedCount but never this total.
     */
    private int totalCount;
    /**
     * Always kept equal to allowedApps.size(): it is reset after each load and incremented,
     * decremented or zeroed by each tap handler. Together with totalCount it decides every row
     * position and type.
     */
    private int allowedCount;
    /**
     * Adapter position of the blocked-section title row, recomputed on every getItemViewType call
     * and also read by RecyclerViewDivider. With 2 allowed apps it is 3 (header, two apps). With
     * none it is 2, because position 1 holds the "no allowed app" row.
     */
    private int separatorPosition;

    private PackageManager packageManager;
    private NotificationManager notificationManager;

    /**
     * Lists the adapter reads on the main thread. Each completed load replaces their contents, and
     * tap handlers add to, remove from and re-sort them in place.
     */
    private final List<ApplicationInfo> allowedApps = new ArrayList<>();
    private final List<ApplicationInfo> blockedApps = new ArrayList<>();

    /**
     * Created lazily inside the lock on the first background run. Tap handlers reuse it for
     * re-sorting. The adapter exists only after a run has finished, so the comparator is already
     * set whenever a tap can happen.
     */
    private AlphaPinYinComparator appComparator;

    private final Object lock = new Object();

    /**
     * Subscription of the latest loadApps run, replaced on every onLoadFinished and disposed in
     * onDestroy.
     */
    private Disposable loadDisposable;
    private Disposable blacklistDisposable;

    /**
     * Set just before initLoader. Rows are bound only after a load completes, so bindItem always
     * sees these values already set when it picks the icon path.
     */
    private boolean isSamsungPhone;
    private boolean isOPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);

        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        ActionbarLayout actionbar = (ActionbarLayout) this.findViewById(R.id.actionbar);
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        actionbar.setTitleText(getString(R.string.noti_app_blacklist_setting));

        recyclerView = (RecyclerView) findViewById(R.id.app_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Uses the drawable overload, so the gap under each row is the divider drawable's
        // intrinsic height.
        recyclerView.addItemDecoration(new RecyclerViewDivider(this, RecyclerViewDivider.HORIZONTAL, R.drawable.divider_settings_item));

        packageManager = getPackageManager();
        notificationManager = NotificationManager.getManager(this);

        // Stays up until the first loadApps completion calls dismissLoadingDialog.
        showLoadingDialog();

        // The device checks and initLoader run only after two turns of the main thread's message
        // queue, not inside onCreate itself.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        isSamsungPhone = DeviceCompatibility.isSamsungPhone();
                        isOPhone = DeviceCompatibility.isO();

                        initLoader();
                    }
                });
            }
        });

        // Any NotificationBlacklistChangedEvent on the bus restarts the loader, so the lists are
        // rebuilt from scratch. Other event types are ignored. The subscription is disposed in
        // onDestroy.
        blacklistDisposable = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                if (o instanceof NotificationBlacklistChangedEvent){
                    onBlacklistChanged((NotificationBlacklistChangedEvent) o);
                }

            }
        });
    }

    private void initLoader(){
        // Loader id 0 is the only loader. initLoader reuses an existing loader with that id or
        // creates one through onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    private void restartLoader(){
        // Drops the current loader with id 0 and creates a new AppListLoader, so the installed
        // apps are read and filtered again.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<ApplicationInfo>> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "AsyncTaskLoader Callback : OnCreateLoader!!");

        return new AppListLoader(this);
    }

    @Override
    protected void onDestroy() {
        // Both subscriptions are disposed here, so neither a pending load completion nor a bus
        // event can touch the views after destruction.
        if (loadDisposable != null){
            loadDisposable.dispose();
            loadDisposable = null;
        }

        if (blacklistDisposable != null){
            blacklistDisposable.dispose();
            blacklistDisposable = null;
        }

        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<List<ApplicationInfo>> loader, List<ApplicationInfo> data) {
        Log.i(TAG, "AsyncTaskLoader Callback : OnLoadFinished!!");

        // Disposes the previous run's subscription before starting a run over the new data, so at
        // most one loadApps subscription is held at a time.
        if (loadDisposable != null){
            loadDisposable.dispose();
            loadDisposable = null;
        }

        loadDisposable = loadApps(data);
    }

    @Override
    public void onLoaderReset(Loader<List<ApplicationInfo>> loader) {
        Log.d(TAG, "AsyncTaskLoader Callback : OnLoaderReset!!");

        // Only refreshes the rows. allowedApps and blockedApps keep their contents from the last
        // completed load.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the filtering off the main thread. The lock keeps two overlapping runs from
     * interleaving their sorts. The completion action, on the main thread where the list reads
     * them, sets the lists and counts and shows the list: it creates the adapter on the first load
     * and only refreshes it afterwards.
     */
    private Disposable loadApps(final List<ApplicationInfo> appInfos) {
        // Results go into these locals on the background thread. The main-thread fields are
        // touched only in the completion action.
        final List<ApplicationInfo> allowed = new ArrayList<>();
        final List<ApplicationInfo> blocked = new ArrayList<>();
        return Rx.io(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {

                    if (appComparator == null) {
                        appComparator = new AlphaPinYinComparator(getPackageManager());
                    }

                    allowed.addAll(filterAllowedApps(appInfos));
                    Collections.sort(allowed, appComparator);

                    blocked.addAll(filterBlockedApps(appInfos));
                    Collections.sort(blocked, appComparator);
                }
            }
        }).safeSubscribe(new Action() {
            @Override
            public void run() {
                allowedApps.clear();
                allowedApps.addAll(allowed);

                blockedApps.clear();
                blockedApps.addAll(blocked);

                // The counts follow the lists just copied, e.g. 12 allowed and 30 blocked give
                // allowedCount 12 and totalCount 42.
                allowedCount = allowedApps.size();
                totalCount = allowedApps.size() + blockedApps.size();

                Log.d(TAG, "AllApps Count : " + totalCount + ", W : " + allowedCount + ", B : " + blockedApps.size());
                dismissLoadingDialog();

                if (adapter == null) {
                    adapter = new AppListAdapter();
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private List<ApplicationInfo> filterAllowedApps(List<ApplicationInfo> allPackages) {
        // Keeps every app for which notificationManager.isAppFiltered(packageName, null, false) is
        // false.
        List<ApplicationInfo> filteredPackages = new ArrayList<>();

        // Only the first entry with package com.normezo.watch.hmwatchmanager is skipped. A second
        // entry with that name would be tested like any other app.
        boolean hasAdded = false;
        for (ApplicationInfo p : allPackages) {
            if (!hasAdded && "com.normezo.watch.hmwatchmanager".equals(p.packageName)) {
                hasAdded = true;

                continue;
            }

            if (!notificationManager.isAppFiltered(p.packageName, null, false)) {
                filteredPackages.add(p);
            }
        }

        return filteredPackages;
    }

    private List<ApplicationInfo> filterBlockedApps(List<ApplicationInfo> allPackages) {
        List<ApplicationInfo> filteredPackages = new ArrayList<>();

        // Saved entries are fetched once per run and scanned linearly for each installed app.
        List<NotificationApp> savedApps = notificationManager.getAllApps();

        boolean hasAdded = false;
        for (ApplicationInfo p : allPackages) {
            // The checks run in order, and the first one that matches decides. Apps on the
            // smart-filter blacklist never appear in the blocked list.
            if (notificationManager.isInSmartFilterBlacklist(p.packageName)) {
                continue;
            }

            boolean skip = false;
            // A saved entry overrides all later checks. An entry with on false puts the app in the
            // blocked list, and an entry with on true keeps it out. Because this comes before the
            // own-package check, a saved entry decides even for com.normezo.watch.hmwatchmanager.
            for (NotificationApp app : savedApps) {
                if (p.packageName.equals(app.packageName)) {
                    if (!app.on) {
                        filteredPackages.add(p);
                    }

                    skip = true;
                    break;
                }
            }
            if (skip) {
                continue;
            }

            // Apps left after the own-package and smart-filter whitelist checks are blocked by
            // default. When the smart filter is on, apps with no launch intent are left out.
            if (!hasAdded && "com.normezo.watch.hmwatchmanager".equals(p.packageName)) {
                hasAdded = true;
                continue;
            }

            if (notificationManager.isInSmartFilterWhitelist(p.packageName)) {
                continue;
            }

            if (notificationManager.isSmartFilterON() && packageManager.getLaunchIntentForPackage(p.packageName) == null) {
                continue;
            }

            filteredPackages.add(p);
        }

        return filteredPackages;
    }

    private void onBlacklistChanged(NotificationBlacklistChangedEvent event) {
        // The package name is only logged. Any blacklist change reloads the whole list.
        String pkgName = event.mPkgName;
        Log.d(TAG, "OnBlacklistAddedEvent Received : " + pkgName);

        restartLoader();
    }

    /**
     * Loads the installed-app list for the activity. onStartLoading first tries
     * NotificationManager.getInstalledPackages synchronously. loadInBackground uses the fallback
     * method only when that returned null or content changed.
     */
    public static class AppListLoader extends AsyncTaskLoader<List<ApplicationInfo>> {
        /**
         * Field initializers run after super(context), so getContext() already returns the context
         * passed to the constructor.
         */
        final PackageManager packageManager = getContext().getPackageManager();

        /**
         * Last list delivered or fetched. onReset clears it so the next start reads the apps
         * again.
         */
        List<ApplicationInfo> apps;

        public AppListLoader(Context context){
            super(context);
        }

        @Override
        public void deliverResult(List<ApplicationInfo> apps) {
            Log.d(TAG + "-Loader", "DeliverResult, isRest : " + isReset() + ", isStarted : " + isStarted());
            if (isReset()) {
                if (apps != null) {
                    onReleaseResources(apps);
                }
            }

            List<ApplicationInfo> oldApps = apps;
            this.apps = apps;

            // The result is forwarded to the LoaderManager, and so to onLoadFinished, only while
            // the loader is started.
            if (isStarted()) {
                super.deliverResult(apps);
            }

            if (oldApps != null) {
                onReleaseResources(oldApps);
            }
        }

        @Override
        public List<ApplicationInfo> loadInBackground() {

            Log.d(TAG + "-Loader", "LoadInBackground!!");

            // Runs on the loader's worker thread and uses
            // NotificationManager.getInstalledPackagesFallback with flags 0.
            final List<ApplicationInfo> apps = NotificationManager.getInstalledPackagesFallback(getContext(), 0);

            Log.d(TAG + "-Loader", "Load All Apps(fallback) Count : " + apps.size());

            return apps;
        }

        @Override
        public void onCanceled(List<ApplicationInfo> apps) {
            Log.d(TAG + "-Loader", "OnCanceled!!");

            onReleaseResources(apps);
        }

        protected void onReleaseResources(List<ApplicationInfo> apps) {
            // For a simple List<> there is nothing to do.  For something
            // like a Cursor, we would close it here.
        }

        @Override protected void onReset() {
            Log.d(TAG + "-Loader", "OnRest");
            // Ensure the loader is stopped
            onStopLoading();

            // At this point we can release the resources associated with 'apps'
            // if needed.
            if (apps != null) {
                onReleaseResources(apps);
                apps = null;
            }
        }

        @Override
        protected void onStartLoading() {
            Log.d(TAG + "-Loader", "OnStartLoading!!");

            // A non-null result is delivered at once without any background work.
            apps = NotificationManager.getInstalledPackages(getContext(), 0);

            if (apps != null) {
                // In test mode every package and its label is written through Log.f(). Any
                // exception while loading labels is printed and does not stop the delivery below.
                if (Config.isTestMode()) {
                    try {
                        StringBuilder builder = new StringBuilder();

                        for (ApplicationInfo app : apps) {
                            builder.append(app.packageName).append("-").append(app.loadLabel(packageManager)).append(",");
                        }

                        Log.f().d(TAG + "-Loader", "Load All Apps : " + builder.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.d(TAG + "-Loader", "Load All Apps Count : " + apps.size());
                deliverResult(apps);
            }

            // A background load starts only when the synchronous call gave null or content changed
            // since the last load.
            if (takeContentChanged() || apps == null) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                forceLoad();
            }
        }


        @Override
        protected void onStopLoading() {
            Log.d(TAG + "-Loader", "OnStopLoading!!");

            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }
    }

    /**
     * Wraps one ApplicationInfo and loads its label and icon on demand. Both fall back to defaults
     * when the APK file at sourceDir is missing. labelLoaded records whether real data could be
     * read, and it is shared by the label and the icon.
     */
    public static class AppEntry {
        private final Context context;

        private final PackageManager packageManager;
        private final ApplicationInfo info;
        private final File sourceFile;

        private String label;
        private Drawable icon;

        private boolean labelLoaded;

        public AppEntry(Context context, PackageManager packageManager, ApplicationInfo info) {
            this.context = context;
            this.packageManager = packageManager;
            this.info = info;

            // Existence of this file decides whether loadLabel and getIcon read from the package
            // manager or fall back.
            sourceFile = new File(info.sourceDir);
        }

        void loadLabel() {
            // Once a real label has loaded, later calls do nothing. If the file was missing, label
            // is the package name and labelLoaded stays false, so the next call checks the file
            // again.
            if (label == null || !labelLoaded) {
                if (!sourceFile.exists()) {
                    labelLoaded = false;
                    label = info.packageName;
                } else {
                    labelLoaded = true;
                    CharSequence applabel = info.loadLabel(packageManager);
                    label = applabel != null ? applabel.toString() : info.packageName;
                }
            }
        }

        /**
         * A loaded icon is cached and returned directly once labelLoaded is true. If the file is
         * missing, nothing is cached and the system default icon is returned on every call.
         */
        public Drawable getIcon() {
            if (icon == null) {
                if (!sourceFile.exists()) {
                    labelLoaded = false;
                } else {
                    icon = info.loadIcon(packageManager);
                    return icon;
                }
            } else if (labelLoaded) {
                return icon;
            } else {
                if (!sourceFile.exists()) {
                    labelLoaded = false;
                } else {
                    labelLoaded = true;
                    icon = info.loadIcon(packageManager);
                    return icon;
                }
            }

            return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return info.packageName;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /*
     * Item view types:
     * 0 = "deny all" section title, 1 = denied app, 3 = no denied app,
     * 4 = "disallow all" header, 5 = allowed app, 6 = no allowed app,
     * 7 = smart filter switch.
     */
    class AppListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        /**
         * Separate from the activity's field, but taken from the same activity's
         * getPackageManager.
         */
        private PackageManager packageManager;

        public AppListAdapter() {
            packageManager = getPackageManager();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createHolder(parent, type);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            // Example with allowedCount 2 and totalCount 5: 8 rows. Position 0 is type 4,
            // positions 1–2 are type 5, 3 is type 0, 4–6 are type 1, and 7 is type 7.
            if (position == 0) {
                return 4;
            }

            if (position == getItemCount() -1) {
                return 7;
            }

            // With no allowed apps, position 1 is the type 6 row, so the blocked title moves to
            // position 2.
            if (allowedCount == 0) {
                separatorPosition = 2;
            } else {
                separatorPosition = allowedCount + 1;
            }

            if (position < separatorPosition) {
                return allowedCount != 0 ? 5 : 6;
            }

            if (position == separatorPosition) {
                return 0;
            }

            // With every app allowed, the single row after the title is type 3. Example with 3
            // apps: 7 rows, positions 1–3 type 5, 4 type 0, 5 type 3, 6 type 7.
            return (totalCount - allowedCount) > 0 ? 1 : 3;
        }

        @Override
        public int getItemCount() {
            if (totalCount == 0) {
                // two titles, two "no app" rows and the smart filter row
                return 5;
            }

            if (allowedCount == 0 || allowedCount == totalCount) {
                // apps, two titles, one "no app" row and the smart filter row
                return totalCount + 4;
            }

            return totalCount + 3;
        }

        /**
         * Allowed and blocked app rows share one layout and AppViewHolder, and both "no app" rows
         * share one layout. A type outside the listed cases returns null.
         */
        public BaseViewHolder createHolder(ViewGroup parent, int type) {
            BaseViewHolder baseViewHolder = null;
            switch (type) {
                case 4:
                    {
                        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist_white_title, parent, false);
                        baseViewHolder = new DisallowAllViewHolder(itemView);
                    }
                    break;
                case 5:
                case 1:
                    {
                        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification_setting, parent, false);
                        baseViewHolder = new AppViewHolder(itemView);
                    }
                    break;
                case 0:
                    {
                        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist_black_title, parent, false);
                        baseViewHolder = new BaseViewHolder(itemView);
                    }
                    break;
                case 6:
                case 3:
                    {
                        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist_no_app, parent, false);
                        baseViewHolder = new BaseViewHolder(itemView);
                    }
                    break;
                case 7:
                    {
                        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist_smart_filter, parent, false);
                        baseViewHolder = new SmartFilterViewHolder(itemView);
                    }
                    break;

            }

            return baseViewHolder;
        }

        public void bindItem(BaseViewHolder holder, int position) {
            // The type is recomputed from the position, which also refreshes separatorPosition
            // before the data index is derived.
            int type = getItemViewType(position);

            if (type == 5 || type == 1) {

                final AppEntry entry;
                if (type == 1) {
                    // Turns the adapter position into an index in blockedApps. Example with
                    // allowedCount 2: position 4 becomes 4 - 2 - 2 = 0.
                    position = toDataPosition(position, 1);

                    ApplicationInfo app = blockedApps.get(position);
                    entry = new AppEntry(AppSettingActivity.this, packageManager, app);
                } else {
                    position = toDataPosition(position, 5);

                    // Skips binding when the index falls past the end of allowedApps.
                    if (position >= allowedApps.size()) {
                        return;
                    }

                    entry = new AppEntry(AppSettingActivity.this, packageManager, allowedApps.get(position));
                }

                // A fresh AppEntry is built on every bind, so labels and icons are not cached
                // between binds.
                entry.loadLabel();

                // The stored package name lets click handlers detect that the row's data has moved
                // since binding.
                holder.setPackageName(entry.getPackageName());

                // On these devices the icon is loaded synchronously through loadRoundedIcon. If
                // that throws, the image is cleared. Other devices load the icon by resource URI
                // through Glide, without disk caching.
                if (isSamsungPhone || isOPhone) {
                    Drawable icon = null;
                    try {
                        icon = loadRoundedIcon(AppSettingActivity.this, entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((AppViewHolder)holder).icon.setImageDrawable(icon);
                } else {
                    Glide.with(AppSettingActivity.this)
                            .load(getIconUri(entry))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(false)
                            .into(((AppViewHolder)holder).icon);
                }

                ((AppViewHolder)holder).name.setText(entry.getLabel());

                Switch toggle = ((AppViewHolder)holder).toggle;
                // The switch only shows the state: checked for allowed rows, unchecked for blocked
                // rows. It is disabled, so only clickArea changes anything.
                toggle.setChecked(type == 1 ? false : true);
                toggle.setEnabled(false);

                ((AppViewHolder)holder).clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos;
                        // The index is recomputed from the holder's current adapter position at
                        // click time. The click is ignored if that index is out of range or points
                        // to a different package than the one bound.
                        if (type == 5) {
                            pos = toDataPosition(holder.getAdapterPosition(), 5);
                            if (pos < 0 || pos > allowedCount - 1 ||
                                    !allowedApps.get(pos).packageName.equals(holder.getPackageName())) {
                                android.util.Log.d(TAG, "You may click one of the item more than" +
                                        "once!");
                                return;
                            }

                            ApplicationInfo info = allowedApps.get(pos);

                            // An app on the user whitelist has its saved entry removed. Any other
                            // app gets a new entry whose on field is not set here.
                            if (notificationManager.isInUserWhitelist(info.packageName)) {
                                notificationManager.removeApp(info.packageName);
                            } else {
                                NotificationApp app = new NotificationApp();
                                app.packageName = info.packageName;
                                notificationManager.addApp(app);
                            }

                            // The app moves to blockedApps, which is re-sorted, and leaves
                            // allowedApps. allowedCount drops by one while totalCount stays the
                            // same, so the blocked title moves up one row.
                            blockedApps.add(info);
                            Collections.sort(blockedApps, appComparator);
                            allowedApps.remove(pos);

                            allowedCount--;

                            notifyDataSetChanged();
                        } else {
                            pos = toDataPosition(holder.getAdapterPosition(), 1);
                            if (pos < 0 || pos > blockedApps.size() - 1 ||
                                    !blockedApps.get(pos).packageName.equals(holder.getPackageName())) {
                                android.util.Log.d(TAG, "You may click one of the item more than " +
                                        "once!");
                                return;
                            }

                            ApplicationInfo info = blockedApps.get(pos);

                            // && binds tighter than ||. The saved entry is removed for the package
                            // com.normezo.watch.hmwatchmanager, or for a package in both the user
                            // blacklist and the smart-filter whitelist. Any other package gets an
                            // explicit entry with on = true.
                            if (notificationManager.isInUserBlacklist(info.packageName) &&
                                    notificationManager.isInSmartFilterWhitelist(info.packageName)
                                    || "com.normezo.watch.hmwatchmanager".equals(info.packageName)) {
                                notificationManager.removeApp(info.packageName);
                            } else {
                                NotificationApp app = new NotificationApp();
                                app.packageName = info.packageName;
                                app.on = true;
                                notificationManager.addApp(app);
                            }

                            // The reverse move. allowedCount grows by one and the blocked title
                            // moves down one row.
                            allowedApps.add(info);
                            Collections.sort(allowedApps, appComparator);
                            blockedApps.remove(pos);

                            allowedCount++;

                            notifyDataSetChanged();
                        }
                    }
                });

            } else if (type == 7) {
                // The state is captured at bind time. A click writes its inverse, and the rebind
                // after the reload reads the new value.
                final boolean smartFilterOn = notificationManager.isSmartFilterON();

                Switch toggle = ((SmartFilterViewHolder)holder).toggle;
                toggle.setChecked(smartFilterOn);

                ((SmartFilterViewHolder)holder).clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notificationManager.setSmartFilterON(!smartFilterOn);
                        // The smart-filter setting changes which apps filterBlockedApps keeps, so
                        // the whole list is reloaded. The dialog is closed when that load
                        // completes.
                        showLoadingDialog();
                        restartLoader();
                    }
                });

            }else if (type == 4) {
                final View button = ((DisallowAllViewHolder)holder).disallowAllButton;

                // With no allowed apps, the button is disabled and dimmed to 0.36 alpha. Otherwise
                // it is enabled at 0.87 alpha with a click handler.
                if (allowedApps.size() == 0) {
                    button.setEnabled(false);
                    button.setAlpha(0.36f);
                } else {
                    button.setEnabled(true);
                    button.setAlpha(0.87f);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The allowed apps are split in one pass. Apps on the user whitelist
                            // have their entries removed, and every other app gets a new entry.
                            // Both lists are then written with one batch call each.
                            List<NotificationApp> toSavePkgs = new ArrayList<>();
                            List<String> toCancelPkgs = new ArrayList<>();

                            for (ApplicationInfo info : allowedApps) {
                                if (notificationManager.isInUserWhitelist(info.packageName)) {
                                    toCancelPkgs.add(info.packageName);
                                } else {
                                    NotificationApp app = new NotificationApp();
                                    app.packageName = info.packageName;
                                    toSavePkgs.add(app);
                                }
                            }

                            notificationManager.removeAllApps(toCancelPkgs);
                            notificationManager.addAllApps(toSavePkgs);

                            // All allowed apps move to the blocked list and allowedCount becomes
                            // 0. totalCount is unchanged, so the layout switches to the "no
                            // allowed app" form.
                            blockedApps.addAll(allowedApps);
                            allowedApps.clear();

                            allowedCount = 0;

                            Collections.sort(blockedApps, appComparator);
                            notifyDataSetChanged();
                        }
                    });
                }

            }
        }

        private boolean hasIcon(AppEntry entry) {
            // A resource id of 0 means the application declares no icon.
            return entry.info.icon != 0;
        }

        private Uri getIconUri(AppEntry entry) {
            Uri uri;

            try {
                if (hasIcon(entry)) {
                    // Builds an android.resource URI with the numeric resource id as the last
                    // segment. Apps with no icon use the system default icon id, still under the
                    // app's own package. Any exception gives Uri.EMPTY.
                    String iconUri = "android.resource://" + entry
                            .info.packageName + "/drawable/" + entry.info.icon;
                    uri = Uri.parse(iconUri);
                } else {
                    String iconUri = "android.resource://" + entry
                            .info.packageName + "/drawable/" + android.R.drawable.sym_def_app_icon;
                    uri = Uri.parse(iconUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
                uri = Uri.EMPTY;
            }

            return uri;
        }

        /**
         * Maps an adapter position to a list index. Allowed rows subtract the header, so position
         * 1 gives 0. Blocked rows subtract the header, the allowed rows and the title: with
         * allowedCount 0, position 3 gives 0, and with allowedCount 4, position 6 gives 0. Any
         * other type gives 0.
         */
        public int toDataPosition(int position, int itemType) {
            if (itemType == 5) {
                return position - 1;
            } else if (itemType == 1) {
                if (allowedCount == 0) {
                    return position - 3;
                }

                return position - allowedCount - 2;
            }

            return 0;
        }
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package bound to this row. Click handlers compare it with the list entry at the current
         * position.
         */
        private String packageName;

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void setPackageName(String pkgName) {
            packageName = pkgName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    class AppViewHolder extends BaseViewHolder {
        ImageView icon;
        TextView name;
        Switch toggle;
        View clickArea;

        public AppViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in list_item_notification_setting, which both app row types
            // inflate.
            icon = (ImageView)itemView.findViewById(R.id.app_icon);
            name = (TextView)itemView.findViewById(R.id.app_name);
            toggle = (Switch) itemView.findViewById(R.id.app_switch);
            clickArea = (View) itemView.findViewById(R.id.click_area);
        }
    }

    class SmartFilterViewHolder extends BaseViewHolder {
        Switch toggle;
        View clickArea;

        public SmartFilterViewHolder(View itemView) {
            super(itemView);

            toggle = (Switch) itemView.findViewById(R.id.app_switch);
            clickArea = (View) itemView.findViewById(R.id.click_area);
        }
    }

    class DisallowAllViewHolder extends BaseViewHolder {
        View disallowAllButton;

        public DisallowAllViewHolder(View itemView) {
            super(itemView);

            disallowAllButton = (View)itemView.findViewById(R.id.disallow_all);
        }
    }

    private void showLoadingDialog() {
        // Closes any earlier dialog first, so loadingDialog refers to at most one shown dialog.
        dismissLoadingDialog();

        loadingDialog = AlertDialogFragment.newInstance(2);
        loadingDialog.setMessage(getString(R.string.noti_loading_app_list));
        // Not cancelable by the user. Only dismissLoadingDialog closes it.
        loadingDialog.setCancelable(false);

        loadingDialog.show(getFragmentManager(), "LoadingAppList");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                // Uses the state-loss variant so closing still works after the activity state is
                // saved. Any exception is printed, and the reference is cleared either way, so
                // repeated calls do nothing.
                loadingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadingDialog = null;
        }
    }

    /**
     * Draws a line under or beside list rows. It reads the activity's separatorPosition to leave
     * some gaps undrawn, and uses its own drawable under the last visible child.
     */
    public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
        public final static int HORIZONTAL = 0;
        public final static int VERTICAL = 1;
        private int orientation;

        private Drawable divider;
        /**
         * Height or width of the gap reserved by getItemOffsets. It defaults to 1 pixel, and the
         * other constructors replace it with the drawable's intrinsic height or the given size.
         */
        private int dividerSize = 1;

        private Paint paint;

        private final int[] attrs = { android.R.attr.listDivider };

        public RecyclerViewDivider(Context context, int orientation) {
            if (orientation != HORIZONTAL && orientation != VERTICAL) {
                throw new IllegalArgumentException("请输入正确的参数！");
            }

            this.orientation = orientation;

            final TypedArray a = context.obtainStyledAttributes(attrs);
            divider = a.getDrawable(0);
            a.recycle();
        }

        public RecyclerViewDivider(Context context, int orientation, int drawableId) {
            this(context, orientation);

            divider = ContextCompat.getDrawable(context, drawableId);
            // Replaces the theme's listDivider from the two-argument constructor. The gap becomes
            // this drawable's intrinsic height.
            dividerSize = divider.getIntrinsicHeight();
        }

        public RecyclerViewDivider(Context context, int orientation, int dividerSize, int dividerColor) {
            this(context, orientation);
            this.dividerSize = dividerSize;
            // With this constructor a filled rectangle in the given color is painted over each
            // divider area.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(dividerColor);
            paint.setStyle(Paint.Style.FILL);
        }

        private void drawHorizontalDivider(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                // Skips the child at index childCount - 2, the one above the last visible child,
                // and the child at index separatorPosition - 1. These are child indices among the
                // visible views, compared with an adapter position.
                if (i == childCount -2 || i == separatorPosition -1) {
                    continue;
                }

                final View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;

                final int bottom = top + dividerSize;
                // The last visible child gets the full-width divider drawable, and drawing stops
                // there.
                if (i == childCount - 1) {
                    Drawable drawable = ContextCompat.getDrawable(AppSettingActivity.this, R.drawable.divider_width_match_parent);
                    drawable.setBounds(left, top, right, bottom);
                    drawable.draw(c);

                    if (null != paint) c.drawRect(left, top, right, bottom, paint);

                    return;
                }

                if (null!= divider) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }

                if (null != paint) c.drawRect(left, top, right, bottom, paint);
            }
        }

        private void drawVerticalDivider(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (i == childCount-1 || i == separatorPosition) {
                    continue;
                }

                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerSize;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (paint != null) c.drawRect(left, top, right, bottom, paint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every row, whatever its type, reserves dividerSize pixels below it, including rows
            // whose divider is skipped.
            outRect.set(0, 0, 0, dividerSize);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Any orientation other than VERTICAL draws horizontal lines, as the list in this
            // activity does.
            if(orientation == VERTICAL){
                drawVerticalDivider(c, parent);
            } else{
                drawHorizontalDivider(c, parent);
            }
        }
    }

    /**
     * Loads the app icon; a rounded copy is built, but the original icon is returned.
     */
    @NonNull
    private static Drawable loadRoundedIcon(Context context,AppEntry appEntry) {
        // getIcon returns the system default icon when the APK file is missing, so the bitmap
        // conversion always gets a drawable from this path.
        final Drawable originalDrawable = appEntry.getIcon();
        final Bitmap originalBitmap = BitmapUtil.drawableToBitmap(originalDrawable);
        final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), originalBitmap);
        roundedBitmapDrawable.setCornerRadius(roundedBitmapDrawable.getIntrinsicHeight() / 2);
        return originalDrawable;
    }


}
