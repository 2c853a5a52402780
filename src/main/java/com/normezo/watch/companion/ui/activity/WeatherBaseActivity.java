/*
 * Base for weather screens that turn a device location into a city name in a TextView. It holds
 * the permission-tip dialog. Lookups first try a cached located city from WeatherManager, keyed by
 * a short address string. If that finds nothing, a background network request runs and the cache
 * lookup is tried again on the main thread. Subclasses decide how a found city is displayed
 * through onRefreshCurrentWeatherCity.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.location.Location;
import com.normezo.watch.companion.weather.WeatherManager;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class WeatherBaseActivity extends Activity {

    private AlertDialogFragment lbsPermissionDialog;

    protected abstract String tag();

    /**
     * Uses the last location string stored by WeatherManager as the cache key.
     */
    protected boolean refreshCurrentWeatherCityLbs(Context ctx, TextView text) {
        return refreshCurrentWeatherCityLbs(ctx, text, WeatherManager.getManager(ctx).getLastLocation());
    }

    /**
     * Returns true only when a cached city exists for the given string; only then is the subclass
     * callback invoked, with byLBS set to true.
     */
    protected boolean refreshCurrentWeatherCityLbs(Context ctx, TextView text, String str) {
        WeatherCity city = WeatherManager.getManager(ctx).getLastLocatedCity(str);
        Log.d(tag(), "Refresh Last Located WeatherCity : " + str + ", " + city);
        if (city == null) return false;
        onRefreshCurrentWeatherCity(text, city, true);
        return true;
    }

    // Looks up the city for the location in the background, then refreshes the text on the main thread
    private void requestLocatedCity(final Context context, final TextView text, @NonNull final Location location) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> subscriber) {
                // A value is emitted only when the returned city is non-null and has a non-empty
                // location key; otherwise nothing is emitted and the text is left unchanged.
                WeatherCity city = WeatherManager.getManager(context).requestWeatherV3City(context, location);
                if (city != null && !TextUtils.isEmpty(city.getLocationKey())) {
                    subscriber.onNext(true);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    handleLocatedResult(aBoolean);
                }

                // On success, the text is refreshed through the cache lookup by short address. It
                // changes only if that lookup now finds a city and the location has an address.
                private void handleLocatedResult(Boolean aBoolean) {
                    if(aBoolean) {
                        if(location.getAddress() != null) {
                            refreshCurrentWeatherCityLbs(context, text, location.getAddress().toStringShort());
                        }

                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
    }

    /**
     * Falls back to the network request when the location has no address, or when the cache has no
     * city for its short address. For example, a fix with a null address always goes to
     * requestLocatedCity.
     */
    protected void refreshCurrentWeatherCityLbs(Context ctx, TextView text, @NonNull Location location) {
        boolean result = false;
        if (location.getAddress() != null) {
            result = refreshCurrentWeatherCityLbs(ctx, text, location.getAddress().toStringShort());
        }
        if(!result) {
            requestLocatedCity(ctx, text, location);
        }
    }

    protected abstract void onRefreshCurrentWeatherCity(TextView text, @NonNull WeatherCity city, boolean byLBS);

    protected void showLBSPermissionTipDialog(final Activity activity) {
        // Any previous dialog is dismissed and replaced, so at most one permission tip is tracked
        // in lbsPermissionDialog.
        synchronized (WeatherBaseActivity.this) {
            if (lbsPermissionDialog != null) {
                lbsPermissionDialog.dismissAllowingStateLoss();
                lbsPermissionDialog = null;
            }
            lbsPermissionDialog = AlertDialogFragment.newInstance(0);
            lbsPermissionDialog.setMessage(activity.getString(R.string.weather_no_permission));
            lbsPermissionDialog.setConfirm(activity.getString(com.normezo.watch.companion.R.string.btn_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lbsPermissionDialog.dismissAllowingStateLoss();
                    // Opens the system app-details settings page for this package, where location
                    // permission can be granted.
                    Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(localIntent);
                }
            });
            lbsPermissionDialog.setCancel(activity.getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lbsPermissionDialog.dismissAllowingStateLoss();
                }
            });
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.add(lbsPermissionDialog, "LBSNoPermission");
            // commitAllowingStateLoss lets the tip be added even after the activity's state has
            // been saved, as can happen when a location callback arrives late.
            ft.commitAllowingStateLoss();
        }
    }

    protected void dismissLBSPermissionTipDialog() {
        // Clearing the field after dismissing makes repeated calls do nothing.
        if (lbsPermissionDialog != null) {
            lbsPermissionDialog.dismissAllowingStateLoss();
            lbsPermissionDialog = null;
        }
    }

    protected abstract boolean refreshCurrentWeatherCity(Context ctx, TextView text);

}
