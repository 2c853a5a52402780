/*
 * Manages the signed-in account's local data: it wipes it, pulls settings, profile and device
 * bindings back from the cloud after login, and answers questions about the login provider and
 * region. syncDataAsync drives the restore on an io thread in a fixed order. It clears local
 * stores first, then syncs settings, user info and bound devices, stopping at the first failure,
 * and finally starts the health sync helper. The settings step writes the distance unit into Box
 * and sets the new-user tag, which in turn decides how user info is merged. Provider and region
 * checks ask the passport AccountManager on each call.
 */
package com.normezo.watch.companion.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.normezo.passport.AccountManager;
import com.normezo.watch.companion.bind.BindUtil;
import com.normezo.watch.companion.cloud.api.DeviceBindAPI;
import com.normezo.watch.companion.cloud.api.MiUserInfoAPI;
import com.normezo.watch.companion.cloud.api.UserInfoAPI;
import com.normezo.watch.companion.cloud.api.UserSettingsAPI;
import com.normezo.watch.companion.cloud.bean.CloudDeviceBindInfo;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.dataflow.FirstbeatData;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sync.SyncCloudHealthHelper;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.NumUtil;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.model.firstbeat.SportLoadManager;
import com.normezo.watch.dataflow.model.firstbeat.VO2maxManager;
import com.normezo.watch.dataflow.model.health.HRDataManager;
import com.normezo.watch.dataflow.model.health.HealthDataManager;
import com.normezo.watch.dataflow.model.sport.SportDetailManager;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
    /**
     * Provider names that isLoginByMI and isLoginByWechat compare case-insensitively against
     * AccountManager.getProvider().
     */
    public static final String LOGIN_TYPE_XIAOMI = "xiaomi";
    public static final String LOGIN_TYPE_WECHAT = "wechat";

    /**
     * Inclusive lower bound used by isMiOversea: a numeric MIID of 1540000000 or more counts as
     * oversea, 1539999999 does not, and a blank or unparsable MIID is treated as 0 and so as not
     * oversea.
     */
    public static final long MIID_OVERSEA_MIN = 1540000000L;

    /**
     * 作用：存储数据及状态清空
     */
    static void clearAccountData(Context context) {
        // Called from syncDataAsync before restoring cloud data and from
        // AccountCallback.onLogoutSuccess when clearing is requested; it wipes profile, devices,
        // settings, Box and the health, sport and Firstbeat stores.
        Log.d("Account", "Clear Account Data!!");
        UserInfoManager.clear();
        DeviceManager.getManager(context).clear();
        UserSettingsManager.getManager(context).clearAll();
        // Both tip flags live in Box, so they are read before Box.clearAll() and written back
        // after it; reading them after the clear would lose them.
        boolean showContactTip = InitialState.isContactTipDisplayed();
        boolean showWhiteListTip = InitialState.isWhiteListTipDisplayed();
        Box.clearAll();
        InitialState.setContactTipDisplayed(showContactTip);
        InitialState.setWhiteListTipDisplayed(showWhiteListTip);
        // Drops any device held by the binding state so it does not carry over to the next
        // account.
        InitialState.BindingState.sDevice = null;

        //健康数据
        HealthDataManager.getManager().deleteAll();
        HRDataManager.getManager().deleteAll();
        HealthData.clearAllCache();

        //运动数据
        SportSummaryManager.getManager().deleteAll();
        SportDetailManager.getManager().deleteAll();
        SportDataHelper.clearCachedAll();

        //FirstBeat数据
        VO2maxManager.getManager().deleteAll();
        SportLoadManager.getManager().deleteAll();
        FirstbeatData.clearAllCache();
    }

    /**
     * Fills only blank fields of the cloud profile from the passport profile: nickname when empty,
     * avatar when empty or the literal text "null". Existing values win, and a null passport
     * profile leaves info untouched.
     */
    private static void mergeUserInfo(UserInfo info, com.normezo.passport.entity.UserInfo mainInfo) {
        if (mainInfo != null) {
            if (TextUtils.isEmpty(info.getNickname())) {
                info.setNickname(mainInfo.getNickName());
            }
            if (TextUtils.isEmpty(info.getAvatar()) || "null".equals(info.getAvatar())) {
                info.setAvatar(mainInfo.getAvatar());
            }
        }
    }

    /**
     * Reads the nested object for the region key, "US" when Config.isOversea() is true and "CN"
     * otherwise, and stores its "distance" value in Box. Example: {"CN":{"distance":1}} with
     * Config.isOversea() false stores 1. A missing region object or distance field stores
     * UnitUtil's default for that region instead. Empty input returns without touching Box, and
     * malformed JSON is only logged, leaving the previous unit.
     */
    private static void applyDistanceUnitSetting(String cloudJson) {
        if (TextUtils.isEmpty(cloudJson)) return;
        boolean isOverSea = Config.isOversea();
        String region = isOverSea ? "US" : "CN";

        try {
            JSONObject json = new JSONObject(cloudJson).optJSONObject(region);
            int defaultUnit = UnitUtil.getDefaultUnit(isOverSea);
            if (json != null) {
                Box.setDistanceUnit(json.optInt("distance", defaultUnit));
            } else {
                Box.setDistanceUnit(defaultUnit);
            }
        } catch (Exception e) {
            Log.d("Account", "sync distance unit exception:" + e.getMessage());
        }
    }

    /**
     * The result is the request's success flag alone. On success, a missing cloud profile becomes
     * an empty UserInfo, blank fields are filled from the passport profile, and the profile is
     * marked synced before saving.
     */
    private static boolean syncUserInfoFromCloud(Context context,
                                                 com.normezo.passport.entity.UserInfo mainInfo) {
        boolean success;
        UserInfoAPI.GetUserInfoResult re = UserInfoAPI.getUserInfo(context);
        success = re.isSuccess;
        if (success) {
            UserInfo info = re.info;
            if (info == null) {
                info = new UserInfo();
            }
            mergeUserInfo(info, mainInfo);
            info.setCloudSynced();
            UserInfoManager.save(info);
        }
        return success;
    }

    /**
     * Waits two seconds on an io thread, then requests the setting "FakeKeyForCheckAuth" and
     * discards the result. The source never emits or completes, and errors land in the empty
     * onError, so the caller gets no outcome; any effect comes from inside UserSettingsAPI.
     */
    public static void checkUnAuth(Context context) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only printed; the request below still goes out.
                    e.printStackTrace();
                }
                UserSettingsAPI.getUserSettings(context, "FakeKeyForCheckAuth", false);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Void aVoid) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {}
        });
    }

    /**
     * Fetches all "normezo.watch" settings. The distance unit is applied to Box before the settings
     * are stored. The return value is addAll's result, but entries are marked synced either way.
     */
    private static boolean syncUserSettings(Context context) {
        UserSettingsAPI.GetUserSettingsResult re
                = UserSettingsAPI.getUserSettings(context, "normezo.watch", true);
        boolean success = re.isSuccess;
        // On failure nothing is stored locally, and the settings that syncDataAsync cleared just
        // before stay cleared.
        if (!success) return false;
        if (re.settings != null && re.settings.size() > 0) {
            // Only the phone unit entry is read here; the whole map is still handed to addAll
            // below.
            String distanceSetting = re.settings.get("normezo.watch.companion.phone.unit");
            applyDistanceUnitSetting(distanceSetting);
        }
        boolean s = UserSettingsManager.getManager(context).addAll(re.settings);
        UserSettingsManager.getManager(context).updateAllToSynced();
        return s;
    }

    /**
     * Fetches both profiles, and both requests must succeed or nothing is saved. The MiUserInfoAPI
     * profile wins only when its last update time is strictly newer, with a missing profile
     * counting as 0. Example: 1000 from UserInfoAPI and 2000 from MiUserInfoAPI picks the second
     * and marks it as needing cloud sync. Equal times keep the UserInfoAPI profile and mark it
     * synced.
     */
    private static boolean syncUserInfoWithMi(Context context,
                                              com.normezo.passport.entity.UserInfo mainInfo) {
        UserInfoAPI.GetUserInfoResult re1 = UserInfoAPI.getUserInfo(context);
        MiUserInfoAPI.GetUserInfoResult re2 = MiUserInfoAPI.getUserInfo(context);
        boolean success = re1.isSuccess && re2.isSuccess;
        if (success) {
            UserInfo info1 = re1.info;//From Amazfit
            UserInfo info2 = re2.info;//From XiaoMi
            long lastUpdateTimeFromAmazfit = info1 != null ? info1.getLastUpdateTime() : 0L;
            long lastUpdateTimeFromXiaoMi = info2 != null ? info2.getLastUpdateTime() : 0L;
            Log.d("Account", "Last user info update time, Amazfit : "
                    + lastUpdateTimeFromAmazfit
                    + ", XiaoMi : " + lastUpdateTimeFromXiaoMi);
            UserInfo info;
            boolean needSync = false;
            if (lastUpdateTimeFromXiaoMi > lastUpdateTimeFromAmazfit) {
                needSync = true;
                info = info2;
            } else {
                info = info1;
            }
            // Both sources may return no profile, so an empty one is merged and saved instead.
            if (info == null) {
                info = new UserInfo();
            }
            mergeUserInfo(info, mainInfo);

            if (needSync) {
                info.setCloudNeedSync();
            } else {
                info.setCloudSynced();
            }
            UserInfoManager.save(info);
        }
        return success;
    }

    /**
     * Builds an inactive local Device already flagged as synced to cloud; activation is left to
     * BindUtil.activeLastMainDevice in syncDeviceBindInfo.
     */
    private static Device createDeviceFromBindInfo(CloudDeviceBindInfo info) {
        // getApplicationTime() is multiplied by 1000L, so the product is computed as a long.
        Device device = new Device(info.getMacAddress(), info.getApplicationTime() * 1000L);
        device.setCpuId(info.getDeviceId());
        device.setLastBindingPlatform(info.getLastBindingPlatform());

        // Fields absent from the additional JSON fall back to opt defaults: oversea edition to
        // Config.isOversea(), strings to "" and build number to 0. Unparsable JSON is only
        // printed, leaving just MAC, time, CPU id and platform set.
        if (info.getAdditionalInfo() != null) {
            try {
                JSONObject additionalInfo = new JSONObject(info.getAdditionalInfo());
                boolean overseaEdition = additionalInfo.optBoolean("overseaEdition",
                        Config.isOversea());
                device.setOverseaEdition(overseaEdition);
                device.setSN(additionalInfo.optString("SN"));
                device.info().setNormezoModel(additionalInfo.optString("normezoModel"));
                device.info().setNormezoBuildNum(additionalInfo.optInt("normezoBuildNum", 0));
                device.info().setAndroidDId(additionalInfo.optString("androidDeviceId"));
                device.info().setModelNumber(additionalInfo.optString("modelNum"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        device.setActive(false);
        device.setSyncedToCloud(true);

        return device;
    }

    /**
     * Saves each device with binding status 1 and skips the rest. activeLastMainDevice runs only
     * when the cloud list is non-empty. The return value is the request's success flag, so an
     * empty list still counts as success.
     */
    private static boolean syncDeviceBindInfo(Context context) {
        DeviceBindAPI.DevicesResult rep = DeviceBindAPI.getDevices(context);
        boolean success = rep.success;
        if (success && rep.devices.size() > 0) {
            for (CloudDeviceBindInfo info : rep.devices) {
                if (info.getBindingStatus() == 1) {
                    Device d = createDeviceFromBindInfo(info);
                    DeviceManager.getManager(context).save(d, true);
                }
            }
            BindUtil.activeLastMainDevice(context);
        }
        return success;
    }

    /**
     * 作用：获取当前账户的 MIID
     *
     * @return 返回 MIID
     */
    public static String getMIID(Context context) {
        String miid = null;
        // Only MI-provider logins look up the third-party id. A passport exception is printed and
        // reported to Analytics, and the method returns "" instead of null.
        if (isLoginByMI(context)) {
            try {
                miid = AccountManager.getDefault(context).getUserInfo().getThirdId();
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.exception(context, e);
            }
        }
        // Normalising to "" lets callers such as isMiOversea test with TextUtils.isEmpty alone.
        miid = miid != null ? miid : "";
        Log.f().d("Account", "MIID : " + miid);
        return miid;
    }

    /**
     * 作用：获取当前账户的 User ID
     *
     * @return 返回 User ID
     */
    public static String getUID(Context context) {
        String miid;
        // Read straight from the passport AccountManager on each call, without the provider check
        // that getMIID applies.
        miid = AccountManager.getDefault(context).getCurrentUid();
        return miid;
    }

    /**
     * 作用：判断是否为小米登录
     *
     * @return 小米 or not
     */
    public static boolean isLoginByMI(Context context) {
        String provider = AccountManager.getDefault(context).getProvider();
        Log.d("Account", "Login Provider : " + provider);
        // equalsIgnoreCase returns false for a null provider, so no provider reads as not MI.
        return LOGIN_TYPE_XIAOMI.equalsIgnoreCase(provider);
    }

    public static boolean isLoginByWechat(Context context) {
        String provider = AccountManager.getDefault(context).getProvider();
        return LOGIN_TYPE_WECHAT.equalsIgnoreCase(provider);
    }

    /**
     * 作用：判断米家账户是否为海外
     *
     * @return 海外 or 中国
     */
    public static boolean isMiOversea(Context context) {
        long miid;
        String id = getMIID(context);
        if (!TextUtils.isEmpty(id)) {
            try {
                // Long.valueOf throws on non-numeric text; that case is logged, reported and
                // treated as 0, so the account counts as not oversea.
                miid = Long.valueOf(id);
            } catch (Exception e) {
                miid = 0;
                Log.e("Account", "Parse MIID Error!!", e);
                Analytics.exception(context, e);
            }
        } else {
            miid = 0;
        }
        boolean isOversea = miid >= MIID_OVERSEA_MIN;
        Log.f().d("Account", "Is MI Oversea : " + isOversea + ", " + id);
        return isOversea;
    }

    /**
     * 作用：用户是否为海外
     *
     * @return 海外 or 中国
     */
    public static boolean isOversea(Context context) {
        // The region may be numeric or a code. If numeric, only 1 is domestic, so "1" gives false
        // and "2" gives true. Otherwise only a case-insensitive "cn" is domestic: "CN" gives false
        // and "us" gives true.
        String region = AccountManager.getDefault(context).getCurrentRegion();
        boolean oversea;
        if (NumUtil.isNumInt(region)) {
            int r = NumUtil.toInt(region);
            oversea = r != 1;
        } else {
            oversea = !"cn".equalsIgnoreCase(region);
        }
        Log.f().d("Account", "Is Oversea : " + oversea + ", " + region);
        return oversea;
    }

    public static boolean isWatchUserSettingsEmpty(Context context) {
        boolean isEmpty = UserSettingsManager.getManager(context).getAllWatch().isEmpty();
        Log.d("Account", "Is Watch UserSettings Empty : " + isEmpty);
        return isEmpty;
    }

    /**
     * 作用：同步数据
     *
     * @param passportInfo 用户信息 object
     */
    @SuppressLint("CheckResult")
    public static void syncDataAsync(final Context context,
                                     final com.normezo.passport.entity.UserInfo passportInfo,
                                     Consumer<Boolean> callback) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                //Clear
                String needVerifyMail = Box.getNeedVerifyMail();
                boolean agreeImprove = Box.getUserAgreedImprove();

                Account.clearAccountData(context);
                Box.putNeedVerifyMail(needVerifyMail);
                Box.putUserAgreedOurPolicy(true);
                Box.putUserAgreedImprove(agreeImprove);

                //UserSettings
                Log.i("Account", "1 : UserSettings!!");
                // Each step below emits false and returns on failure, so later steps are skipped
                // and the callback receives false once.
                boolean success = Account.syncUserSettings(context);
                if (!success) {
                    Log.w("Account", "1 : Sync UserSettings Failed!!");
                    emitter.onNext(false);
                    return;
                }
                // Must follow the settings sync: an account with no stored watch settings is
                // tagged as new, and that tag picks the user-info path below.
                boolean isNewUser = Account.isWatchUserSettingsEmpty(context);
                InitialState.setNewUserTag(isNewUser);

                //UserInfo
                Log.i("Account", "2 : UserInfo!!");
                boolean isLoginByMi = Account.isLoginByMI(context);
                // The two-source merge runs only for MI-provider logins tagged as new; every other
                // login takes the cloud profile as it is.
                if (isLoginByMi && InitialState.isNewUser()) {
                    success = Account.syncUserInfoWithMi(context, passportInfo);
                } else {
                    success = Account.syncUserInfoFromCloud(context, passportInfo);
                }
                if (!success) {
                    Log.w("Account", "2 : Sync UserInfo Failed!!");
                    emitter.onNext(false);
                    return;
                }

                //Device
                Log.d("Account", "3 : DeviceBindInfo!!");
                success = Account.syncDeviceBindInfo(context);
                if (!success) {
                    Log.w("Account", "3 : Sync DeviceBindInfo Failed!!");
                    emitter.onNext(false);
                    return;
                }

                //HealthData
                Log.i("Account", "4 : HealthData!!");
                // The callback gets true once helper.start() returns; that value does not carry
                // the outcome of the health sync.
                SyncCloudHealthHelper helper = SyncCloudHealthHelper.getHelper(context);
                helper.start();

                Log.i("Account", "Sync Data... Finish!!");
                emitter.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reached when a step throws; the callback then receives false, the same
                        // as for a failed step, and on the main thread because of observeOn.
                        Log.w("Account", "Sync Data Failed : " + throwable.getMessage());
                        callback.accept(false);
                    }
                });
    }
}
