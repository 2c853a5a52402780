/*
 * Acts as a process-wide facade over the account layer. One lazily built instance holds the
 * application context, one AccountApiV2, and one AccountService built on that same API object.
 * Most public calls forward to one of them: token, login-state, logout, bind and profile calls go
 * to the API object, while password, user-name, SMS, captcha and registration calls go to the
 * service. Several entry points fill in defaults before forwarding, such as the system country
 * when no region is given, a forced or unforced token refresh, or sso set to true. setTestMode and
 * setLogFileEnable change static flags that debugInfo and every other caller read.
 */
package com.normezo.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.volley.VolleyLog;
import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Message;
import com.normezo.passport.entity.Profile;
import com.normezo.passport.entity.SmsCode;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.entity.UserInfo;
import com.normezo.passport.net.WebAPI;
import com.normezo.passport.user.AccountService;
import com.normezo.passport.user.IMailService;
import com.normezo.passport.user.IPhoneService;
import com.normezo.passport.v2.impl.AccountApiV2;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class AccountManager {

    /**
     * Volatile so the double-checked test in getDefault sees a fully built instance from any
     * thread; it is set once and never cleared here.
     */
    private volatile static AccountManager mDefaultInstance;

    /**
     * Always the application context, so the singleton keeps no activity alive.
     */
    private Context mContext;
    private AccountApiV2 mAccount;
    /**
     * Built on mAccount, so service calls and direct API calls go through one shared API object.
     */
    private AccountService mAccountService;

    /**
     * Private, so getDefault is the only way in. The context is normalized first because every
     * later step is given it. Keeper.compatCheck runs before the API object is created, and the
     * service is made after mAccount because it receives it.
     */
    private AccountManager(Context context) {
        mContext = context.getApplicationContext();
        Keeper.compatCheck(mContext);
        mAccount = new AccountApiV2(mContext);
        mAccountService = new AccountService(mContext, mAccount);
        PanLog.init(mContext);
    }

    /**
     * Only the context of the first call is used; later calls return the existing instance and
     * ignore their argument. The lock is entered only while no instance exists, and the second
     * null check inside it stops two racing threads from each building one.
     */
    public static AccountManager getDefault(Context context) {
        if (mDefaultInstance == null) {
            synchronized (AccountManager.class) {
                if (mDefaultInstance == null) {
                    mDefaultInstance = new AccountManager(context.getApplicationContext());
                }
            }
        }
        return mDefaultInstance;
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * 是否登录小米用户
     */
    public boolean isLogin() {
        PanLog.d("###isLogin");
        return mAccount.isLogin();
    }

    /**
     * 获取手机服务
     */
    public IPhoneService getPhoneService() {
        return mAccountService.getPhoneService();
    }

    /**
     * 获取邮箱服务
     */
    public IMailService getMailService() {
        return mAccountService.getMailService();
    }

    /**
     * 登录小米用户
     *
     * @param context Activity 上下文
     * @param userId  userId
     */
    public void login(Activity context, String userId, final IAccount.Callback<String, ErrorCode> callback) {
        // Passing null as countryCode makes the four-argument overload fall back to the system
        // country.
        login(context, userId, null, callback);
    }

    /**
     * 登录小米用户
     *
     * @param context     Activity 上下文
     * @param userId      userId
     * @param countryCode 地区 如果传 null或空则使用系统地区
     */
    public void login(Activity context, String userId, String countryCode, final IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###login");

        // The weak reference is read back at once, so activity is null only when context itself
        // was null. In that case the login is not started and a non-null callback gets error
        // C020004.
        Activity activity = new WeakReference<>(context).get();
        if (activity == null) {
            if (callback != null) {
                callback.onError(ErrorCode.builder("C020004"));
            }
            PanLog.d("[login] activity ref is null");
            return;
        }
        // 登录
        if (TextUtils.isEmpty(countryCode)) {
            // A null or empty region is replaced by the default locale's country before the
            // request, so a caller value like "DE" is kept but null becomes the device country.
            countryCode = Locale.getDefault().getCountry();
        }
        mAccount.login(activity, userId, countryCode, callback);
    }

    /**
     * 不检查Activity引用的登录，地区使用系统地区
     *
     * @param activity Activity 上下文
     * @param userId   userId
     */
    @Deprecated
    public void loginWithoutRef(Activity activity, String userId, final IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###login");
        // Skips the activity null check and always uses the system country, unlike login, which
        // keeps a non-empty countryCode.
        mAccount.login(activity, userId, Locale.getDefault().getCountry(), callback);
    }

    /**
     * 不检查Activity引用的登录
     *
     * @param activity    Activity 上下文
     * @param userId      userId
     * @param countryCode 地区
     */
    public void loginWithoutRef(Activity activity, String userId, String countryCode,
                                final IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###login");
        // Forwards countryCode as given, with no empty-value fallback and no activity check.
        mAccount.login(activity, userId, countryCode, callback);
    }

    /**
     * 通过idToken登录，仅支持huami和huami_phone
     *
     * @param context
     * @param pType       登录渠道
     * @param idToken
     * @param countryCode 如果传 null或空则使用系统地区
     * @param callback
     */
    public void loginIdV2(Context context, String pType, String idToken, String countryCode,
                          final IAccount.Callback<String, ErrorCode> callback) {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        // TextUtils.equals treats two nulls as equal, but a null pType matches neither literal,
        // keeps this default and is then rejected below.
        String loginType = "normezo";
        if(TextUtils.equals(pType, "normezo_phone")){
            loginType = "normezo_phone";
        }

        // Only these two channel types are sent. In this branch loginType always equals pType, for
        // example "normezo_phone" gives "normezo_phone" for both.
        if(TextUtils.equals(pType, "normezo") || TextUtils.equals(pType, "normezo_phone")) {
            // Calls the static login on AccountApiV2 with the context passed here rather than
            // mContext, plus the fixed string access_token.
            AccountApiV2.loginV2(context, pType, "access_token", loginType, idToken, countryCode, callback);
        }else {
            // Any other channel, including null, is rejected locally with C030005 and no request
            // is made.
            callback.onError(ErrorCode.builder("C030005"));
        }
    }

    /**
     * 申请登录id server, 入参为公钥形式
     *
     * @param userId
     * @param idToken
     * @param publicKey
     * @param callback
     */
    public void loginId(String userId, String idToken, String publicKey, final IAccount.Callback<String, ErrorCode> callback) {
        // Uses the stored application context, so no activity is needed.
        mAccount.loginIdAuthServer(mContext, userId, idToken, publicKey, callback);
    }

    /**
     * 退出登录
     *
     * @param callback
     */
    public void logout(final IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###logout");
        // Single-sign-on logout is the default for both the callback-only and the activity
        // overloads.
        logout(callback, true);
    }

    /**
     * 退出登录
     *
     * @param callback
     */
    public void logout(final IAccount.Callback<String, ErrorCode> callback, boolean sso) {
        PanLog.d("###logout " + sso);
        // The sso flag is passed through unchanged; what it changes is decided inside mAccount.
        mAccount.logout(callback, sso);
    }

    /**
     * 退出登录
     *
     * @param fragmentActivity
     * @param callback
     */
    public void logout(FragmentActivity fragmentActivity, final IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###logout");
        // Same sso default as the callback-only logout, but the activity is also handed to the API
        // object.
        logout(fragmentActivity, callback, true);
    }

    /**
     * 退出登录
     *
     * @param callback
     */
    public void logout(FragmentActivity fragmentActivity, final IAccount.Callback<String, ErrorCode> callback,
                       boolean sso) {
        PanLog.d("###logout " + sso);
        mAccount.logout(fragmentActivity, callback, sso);
    }

    /**
     * 离线退出登录。
     */
    public void offlineLogout() {
        PanLog.d("###offlineLogout");
        mAccount.offlineLogout();
    }

    /**
     * 离线退出登录。
     */
    public void offlineLogout(FragmentActivity fragmentActivity) {
        PanLog.d("###offlineLogout");
        mAccount.offlineLogout(fragmentActivity);
    }

    /**
     * 回调，封装方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PanLog.d("###onActivityResult");
        // Passes every request code through unfiltered; any check of requestCode happens inside
        // mAccount.
        mAccount.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取用户的token序列化对象。
     */
    public Token getToken() {
        PanLog.d("###getToken and return token object");
        // Returns whatever token object the API layer currently holds, with no refresh requested.
        return mAccount.getToken();
    }

    /**
     * 异步获取用户的accessToken，不强制刷新
     *
     * @param callback
     */
    public void getToken(final IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###getToken and callback");
        // false asks for no forced refresh, whereas refreshToken and asyncRefreshToken pass true.
        mAccount.getToken(false, callback);
    }

    /**
     * 同步刷新token。<br>
     * 当token效验失败后调用，用于主动刷新accessToken。<br>
     * 注意：不能在ui线程调用。
     */
    public Token syncRefreshToken() {
        // Looper.myLooper() is null on a thread without a looper, which never equals the main
        // looper, so such threads pass. Only the main thread gets the RuntimeException, thrown
        // before any token work starts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Please don't call in the UI thread");
        }
        PanLog.d("###syncRefreshToken");
        return mAccount.getToken(true);
    }

    /**
     * 同步刷新token，结果通过callback返回。<br>
     * 当token效验失败后调用，用于主动刷新accessToken。<br>
     * 注意：不能在ui线程调用。
     */
    public void syncRefreshToken(IAccount.Callback<String, ErrorCode> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Please don't call in the UI thread");
        }
        PanLog.d("###syncRefreshToken --> callback");
        // Blocks like the method above, but goes through getInnerToken with a forced refresh and
        // reports through the callback instead of a return value.
        mAccount.getInnerToken(true, callback);
    }

    /**
     * 异步刷新token。<br>
     * 当token效验失败后调用，用于主动刷新accessToken。<br>
     */
    public void asyncRefreshToken(IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###syncRefreshToken");
        // Same forward as refreshToken: forced refresh, result through the callback, and no
        // UI-thread check.
        mAccount.getToken(true, callback);
    }

    /**
     * 刷新token。<br>
     * 当token效验失败后调用，用于主动刷新accessToken。<br>
     */
    public void refreshToken(IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###refreshToken");
        mAccount.getToken(true, callback);
    }

    /**
     * relogin user
     */
    public void relogin(IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###relogin");
        mAccount.relogin(callback);
    }

    /**
     * 获取当前用户的accessToken。
     */
    public String getAccessToken() {
        PanLog.d("###getAccessToken");
        return mAccount.getAccessToken();
    }

    /**
     * 获取当前用户的userId。
     */
    public String getCurrentUid() {
        PanLog.d("###getCurrentUid");
        return mAccount.getCurrentUid();
    }

    /**
     * 获取当前用户的UserInfo对象。
     */
    public UserInfo getUserInfo() {
        PanLog.d("###getUserInfo");
        return mAccount.getUserInfo();
    }

    /**
     * 获取当前用户的所在区域代码。
     */
    @Deprecated
    public String getCurrentRegion() {
        PanLog.d("###getCurrentRegion");
        return mAccount.getCurrentRegion();
    }

    /**
     * 同步获取个人信息
     *
     * @param userId
     * @param token
     */
    public Profile getProfile(String userId, String token) {
        return mAccount.getProfile(userId, token);
    }

    /**
     * 同步获取个人信息
     */
    public Profile getProfile() {
        return mAccount.getProfile();
    }

    /**
     * 异步获取个人信息
     *
     * @param callback
     */
    public void getProfile(final IAccount.Callback<Profile, String> callback) {
        // The profile callbacks are typed Profile and String, so errors from these overloads
        // arrive as strings rather than ErrorCode.
        mAccount.getProfile(callback);
    }

    /**
     * 异步获取个人信息
     *
     * @param userId
     * @param token
     * @param callback
     */
    public void getProfile(String userId, String token, final IAccount.Callback<Profile, String> callback) {
        mAccount.getProfile(userId, token, callback);
    }

    /**
     * 读取登录信息
     *
     * @param userId
     */
    public LoginInfo getCurrentLoginInfo(String userId) {
        // Read through the account service rather than the API object.
        return mAccountService.getCurrentLoginInfo(userId);
    }

    /**
     * 本机用户的登录方式
     */
    public String getProvider() {
        // Stays as the literal unkown, spelled as written, when no local token exists or its
        // provider is null or empty.
        String loginProvider = "unkown";
        PanLog.d("###getProvider");
        // Uses the locally stored token, so no network call is made here.
        Token token = mAccount.getLocalToken();
        if (token != null) {
            String provider = token.getProvider();
            if (!TextUtils.isEmpty(provider)) {
                loginProvider = provider;
                //渠道类型mi统一返回xiaomi
                if (TextUtils.equals("mi", loginProvider)) {
                    loginProvider = "xiaomi";
                }
            }
        }
        return loginProvider;
    }

    /**
     * 绑定小米账号。
     *
     * @param activity
     * @param callback
     */
    public void bindAccount(Activity activity, String bindingAccount, final IAccount.Callback<BindResult,
                ErrorCode> callback) {
        // Defaults region and ticket to null.
        bindAccount(activity, bindingAccount, null, null, callback);
    }

    /**
     * 绑定小米账号。
     *
     * @param activity
     * @param callback
     */
    public void bindAccount(Activity activity, String bindingAccount, String ticket, final IAccount.Callback<BindResult,
                ErrorCode> callback) {
        // Region is null here; the ticket is forwarded as given.
        bindAccount(activity, bindingAccount, null, ticket, callback);
    }

    /**
     * 绑定小米账号。
     *
     * @param activity
     * @param region
     * @param callback
     */
    public void bindAccount(Activity activity, String bindingAccount, String region, String ticket, final IAccount.Callback<BindResult,
                ErrorCode> callback) {

        // As in login, the null branch is reached only when no activity was passed. A non-null
        // callback then gets C020004 and nothing is forwarded.
        Activity rActivity = new WeakReference<>(activity).get();
        if (rActivity == null) {
            if (callback != null) {
                callback.onError(ErrorCode.builder("C020004"));
            }
            PanLog.d("[bindAccount] activity ref is null");
            return;
        }

        // Forwards the caller's activity, which is the same object as rActivity.
        mAccount.bindAccount(activity, bindingAccount, region, ticket, callback);
    }

    /**
     * 解绑小米账号
     *
     * @param type     第三方登录方式
     * @param account  第三方登录账号
     * @param callback
     */
    public void unbindAccount(String type, String account, final IAccount.Callback<String, ErrorCode> callback) {
        mAccount.unbindAccount(type, account, callback);
    }

    /**
     * 列出绑定的账号
     *
     * @param callback
     */
    public void listAccount(final IAccount.Callback<List<BindAccount>, ErrorCode> callback) {
        // Defaults sync to true.
        mAccount.listAccount(true, callback);
    }

    /**
     * 列出绑定的账号
     *
     * @param callback
     */
    public void listAccount(boolean sync, final IAccount.Callback<List<BindAccount>, ErrorCode> callback) {
        mAccount.listAccount(sync, callback);
    }

    /**
     * 检测token有效性
     *
     * @param token
     * @param callback
     */
    public void verifyAccessToken(String token, IAccount.Callback<com.normezo.passport.entity.TokenInfo, ErrorCode> callback) {
        PanLog.d("###verifyAccessToken");
        mAccount.verifyAccessToken(token, callback);
    }

    /**
     * 检查设备的登录状态。
     */
    public void checkLogin(IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###checkLogin");
        mAccount.checkLogin(callback);
    }

    /**
     * 设置当前的开发模式。
     * isDebugMode true为测试环境；false生产环境；
     *
     * @param isDebugMode
     */
    public void setTestMode(boolean isDebugMode) {
        // This is a static flag, so switching it affects every caller in the process and the
        // EnvMode line of debugInfo.
        Configs.isDebugMode = isDebugMode;
        PanLog.d("setTestMode " + isDebugMode);
    }

    public void setLogFileEnable(boolean enabled) {
        PanLog.d("###setLogFileEnable " + enabled);
        // PanLog is initialized again before its flag changes. The flag and VolleyLog.DEBUG are
        // static, so the whole process follows this call.
        PanLog.init(mContext);
        PanLog.ENABLE_LOG_FILE = enabled;
        VolleyLog.DEBUG = enabled;
    }

    /**
     * 是否有短信验证功能
     */
    public void checkSmsBinding(String userId, String region, IAccount.Callback<Message, ErrorCode>
            callback) {
        mAccountService.checkSmsBinding(userId, region, callback);
    }

    /**
     * 检查userName是否可用
     *
     * @param userName
     * @param callback
     */
    public void checkUserNameStatus(String userName, IAccount.Callback<String, ErrorCode> callback) {
        // This region-free variant calls a separate two-argument service method instead of passing
        // a null region.
        mAccountService.checkUserNameStatus(userName, callback);
    }

    /**
     * 检查userName是否可用
     *
     * @param userName
     * @param region
     * @param callback
     */
    public void checkUserNameStatus(String userName, String region, IAccount.Callback<String, ErrorCode>
            callback) {
        mAccountService.checkUserNameStatus(userName, region, callback);
    }

    /**
     * 无UI的登录小米用户的接口。
     *
     * @param userName 用户名
     * @param password 密码
     * @param callback 获取
     */
    public void login(String userName, String password, final IAccount.Callback<String, ErrorCode> callback) {
        PanLog.d("###login");
        // No region is given here; submitLogin receives null.
        mAccountService.submitLogin(userName, password, null, callback);
    }

    /**
     * 无UI的登录小米用户的接口。
     *
     * @param userName     用户名
     * @param password     密码
     * @param region
     * @param callback     获取
     */
    public void login(String userName, String password, String region, final IAccount.Callback<String, ErrorCode>
            callback) {
        PanLog.d("###login");
        mAccountService.submitLogin(userName, password, region, callback);
    }

    /**
     * 注册接口
     *
     * @param userName  id
     * @param password  pass
     * @param region 地址
     * @param email     用户邮箱
     * @param phone     用户手机号码
     * @param callback
     */
    public void registrations(String userName, String password, String region, String email,
                              String phone, IAccount.Callback<LoginInfo, ErrorCode> callback) {
        // The fourth and sixth service arguments are always null from this entry point.
        mAccountService.registrations(userName, password, region, null, email, null, phone, callback);
    }

    /**
     * find/password接口
     *
     * @param eMail    邮箱重置密码
     * @param callback
     */
    public void resetPassword(String eMail, IAccount.Callback<String, ErrorCode> callback) {
        // Email-only variant: region and ticket default to null.
        mAccountService.resetPassword(eMail, null, null, callback);
    }

    /**
     * find/password 接口
     *
     * @param eMail    邮箱重置密码
     * @param callback
     */
    public void resetPassword(String eMail, String region, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.resetPassword(eMail, region, null, callback);
    }


    /**
     * find/password 接口
     *
     * @param email    邮箱重置密码
     * @param ticket   短信回执验证码
     * @param region   地区
     * @param callback
     */
    public void resetPassword(String email, String region, String ticket, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.resetPassword(email, region, ticket, callback);
    }

    /**
     * find/password 接口
     *
     * @param phone    手机号重置密码
     * @param callback
     */
    public void resetPassword(String phone, String region, String ticket,
                              String password, IAccount.Callback<String,
            ErrorCode> callback) {
        // This four-string overload goes to the service's five-argument resetPassword, a different
        // method from the email variants, which pass three strings.
        mAccountService.resetPassword(phone, region, ticket, password, callback);
    }

    /**
     * resend/confirmation接口
     *
     * @param eMail    邮箱
     * @param callback
     */
    public void resendConfirmation(String eMail, IAccount.Callback<String, ErrorCode> callback) {
        // Region and ticket default to null.
        mAccountService.resendConfirmation(eMail, null, null, callback);
    }

    /**
     * resend/confirmation接口
     *
     * @param eMail    邮箱
     * @param callback
     */
    public void resendConfirmation(String eMail, String region, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.resendConfirmation(eMail, region, null, callback);
    }

    /**
     * resend/confirmation接口
     *
     * @param eMail    邮箱
     * @param callback
     */
    public void resendConfirmation(String eMail, String region, String ticket, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.resendConfirmation(eMail, region, ticket, callback);
    }

    /**
     * password/change接口
     *
     * @param passwordOld      老密码
     * @param passwordNew      新密码
     * @param callback
     */
    public void changePassword(String userName, String passwordOld, String passwordNew, IAccount.Callback<String, ErrorCode> callback) {
        // The second service argument is always null, and the region and ticket slots default to
        // null in this variant.
        mAccountService.changePassword(userName, null, passwordOld, passwordNew, null, null, callback);
    }

    /**
     * password/change接口
     *
     * @param passwordOld      老密码
     * @param passwordNew      新密码
     * @param region           地区
     * @param callback
     */
    public void changePassword(String userName, String passwordOld, String passwordNew,
                               String region, IAccount.Callback<String, ErrorCode> callback) {
        mAccountService.changePassword(userName, null, passwordOld, passwordNew, region, null, callback);
    }

    /**
     * password/change接口
     *
     * @param passwordOld      老密码
     * @param passwordNew      新密码
     * @param currentPwdAsTicket 验证码
     * @param callback
     */
    public void changePassword(String userName, String passwordOld, String passwordNew,
                               IAccount.Callback<String, ErrorCode> callback, String currentPwdAsTicket) {
        // Sends both the old password and the ticket, with region null.
        mAccountService.changePassword(userName, null, passwordOld, passwordNew, null, currentPwdAsTicket, callback);
    }

    /**
     * password/change接口
     *
     * @param passwordNew 新密码
     * @param code        验证码
     * @param callback
     */
    public void changePassword(String userName, String passwordNew, IAccount.Callback<String,
            ErrorCode> callback, String code) {
        // This has four parameters like the first changePassword but with the callback third;
        // passing the callback fourth selects that overload instead and sends the second string as
        // the old password. Here the old password is null and code fills the ticket slot.
        mAccountService.changePassword(userName, null, null, passwordNew, null, code, callback);
    }

    /**
     * userName/change接口
     *
     * @param oldUserName      老用户名
     * @param newUserName      新用户名
     * @param region           地区
     * @param currentPwdAsTicket 密码或者验证码
     * @param callback
     */
    public void changeUserName(String oldUserName, String newUserName, String region, String currentPwdAsTicket, IAccount.Callback<String, ErrorCode> callback) {
        // Forwards to the seven-argument service overload with its fourth and fifth arguments
        // null.
        mAccountService.changeUserName(oldUserName, newUserName, region, null, null, currentPwdAsTicket, callback);
    }

    /**
     * userName/change接口
     *
     * @param oldUserName      老用户名
     * @param newUserName      新用户名
     * @param region           地区
     * @param deviceId         deviceid
     * @param currentPwdAsTicket 密码或者验证码
     * @param callback
     */
    public void changeUserName(String oldUserName, String newUserName, String region, String deviceId,
                               String currentPwdAsTicket, IAccount.Callback<String, ErrorCode> callback) {
        // Uses the ten-argument service overload; only deviceId is added, and the other extra
        // slots are null.
        mAccountService.changeUserName(oldUserName, newUserName, region, null, null, currentPwdAsTicket, null, null, deviceId, callback);
    }

    /**
     * verifyCode 接口
     *
     * @param phone    发送验证码
     * @param callback 回调
     */
    public void verifyCode(String phone, String region, String ticket, IAccount.Callback<SmsCode, ErrorCode> callback) {
        mAccountService.verifyCode(phone, region, ticket, callback);
    }

    /**
     * 系统接口 下载captcha码
     *
     * @param identity
     * @param callback
     */
    public void getCaptcha(String identity, IAccount.Callback<byte[], ErrorCode> callback) {
        // The captcha arrives as raw bytes through the callback.
        mAccountService.getCaptcha(identity, callback);
    }

    /**
     * 获取得到Debug信息
     *
     * @return Debug信息的排版输出效果
     */
    public String debugInfo() {
        String userId = null;
        String appToken = null;
        String loginToken = null;

        // Reads the cached login token through Keeper directly rather than through mAccount. When
        // the cache or its TokenInfo is missing, the three fields stay null and are printed as the
        // text null.
        LoginToken loginTokenModel = Keeper.getTokenCache(mContext);
        if (loginTokenModel != null) {
            TokenInfo info = loginTokenModel.getTokenInfo();
            if (info != null) {
                userId = info.getUserId();
                appToken = info.getAppToken();
                loginToken = info.getLoginToken();
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        // The labels depend on the static debug and log-file flags at call time, so the output
        // reflects the latest setTestMode and setLogFileEnable calls.
        stringBuilder.append("\n[EnvMode] ")
                .append(Configs.isDebugMode ? "测试环境" : "生产环境")
                .append("\n[Log] ")
                .append(PanLog.ENABLE_LOG_FILE ? "已打开" : "已关闭")
                .append("\n[IDIndex] ")
                .append(WebAPI.getIdUrlIndex())
                .append("\n[IDHost] ")
                .append(WebAPI.getIdUrl(mContext, ""))
                .append("\n[UserHost] ")
                .append(Configs.getUserDomain());
        // getUserInfo, getProvider and getCurrentRegion each write their own debug log line while
        // the report is built.
        stringBuilder
                .append("\n[UID] ")
                .append(userId)
                .append("\n[UserInfo] ")
                .append(getUserInfo())
                .append("\n[Provider] ")
                .append(getProvider())
                .append("\n[AppToken] ")
                .append(appToken)
                .append("\n[Locale Country] ")
                .append(Locale.getDefault().getCountry())
                .append("\n[CountryCode] ")
                .append(getCurrentRegion())
                .append("\n[LoginToken] ")
                .append(loginToken)
                .append("\n[Version] ")
                .append(Configs.SDK_VERSION);
        // Each entry starts with a line break, so the returned string begins with one too.
        return stringBuilder.toString();
    }
}
