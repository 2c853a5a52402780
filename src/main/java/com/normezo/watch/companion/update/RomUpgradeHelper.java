package com.normezo.watch.companion.update;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.ota.ProductInfo;
import com.normezo.watch.ota.ProductInfoHelper;
import com.normezo.watch.ota.UpdateUtils;
import com.normezo.watch.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Whether the main watch's ROM has a newer version: the OTA product list (at the update_url
 * setting, UpdateUtils.CONFIG_URL) names a firmware file for the watch's model, whose name ends in
 * its version ("MODEL-1.3.8a.zip"). The last check's version and file are kept.
 */
public class RomUpgradeHelper {
    private static final String TAG = "RomUpgradeHelper";
    private static final Pattern VERSION = Pattern.compile("-(\\d+(?:\\.\\d+)*[a-zA-Z]?)\\.zip$");
    private static RomUpgradeHelper sHelper;

    private final Context mContext;
    private String mLastVersion;
    private String mUpdateInfo;

    private RomUpgradeHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized RomUpgradeHelper getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new RomUpgradeHelper(context);
        }
        return sHelper;
    }

    /** Checks on an io thread; the observer hears on the main thread whether to upgrade. */
    public void checkRomNeedUpgradeAsync(Observer<Boolean> observer) {
        Rx.io(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(checkRomNeedUpgrade());
                emitter.onComplete();
            }
        }).subscribe(observer);
    }

    private boolean checkRomNeedUpgrade() throws IOException {
        Device device = DeviceManager.getManager(mContext).getCurrentDevice();
        String listUrl = UpdateUtils.getStringFromSP(mContext, UpdateUtils.CONFIG_URL);
        if (device == null || TextUtils.isEmpty(listUrl)) {
            throw new IOException("No watch or no update list");
        }
        String model = DeviceUtil.getNormezoModel(device);
        HttpURLConnection connection = (HttpURLConnection) new URL(listUrl).openConnection();
        try (InputStream in = connection.getInputStream()) {
            for (ProductInfo product : ProductInfoHelper.getInstance().getProductList(in)) {
                Matcher m = product.url == null ? null : VERSION.matcher(product.url);
                if (model.equalsIgnoreCase(product.model) && m != null && m.find()) {
                    mLastVersion = m.group(1);
                    mUpdateInfo = product.url;
                    boolean need = !DeviceUtil.isRomSupport(device, mLastVersion.split("\\."));
                    Log.d(TAG, "ROM " + DeviceUtil.getRomVersion(device) + ", latest " + mLastVersion + ", need : " + need);
                    return need;
                }
            }
        } finally {
            connection.disconnect();
        }
        return false;
    }

    /** The newest version the last check found. */
    public String getLastRomUpdateVersion() {
        return mLastVersion;
    }

    /** Where the newest version's firmware is. */
    public String getUpdateInfo() {
        return mUpdateInfo;
    }
}
