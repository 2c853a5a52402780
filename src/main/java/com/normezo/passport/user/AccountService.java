package com.normezo.passport.user;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount.Callback;
import com.normezo.passport.api.MailService;
import com.normezo.passport.api.PhoneService;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.Message;
import com.normezo.passport.entity.SmsCode;
import com.normezo.passport.v2.impl.AccountApiV2;

/**
 * The user service behind AccountManager: each call goes to the e-mail service when the user
 * name is an address (has an "@") and to the phone service otherwise. A sign-in there is then
 * exchanged at the ID server (provider normezo or normezo_phone) for the account's login token.
 */
public class AccountService {
    private final Context mContext;
    private final AccountApiV2 mAccount;
    private final MailService mMailService;
    private final PhoneService mPhoneService;

    public AccountService(Context context, AccountApiV2 account) {
        mContext = context.getApplicationContext();
        mAccount = account;
        mMailService = new MailService(mContext);
        mPhoneService = new PhoneService(mContext);
    }

    private static boolean isMail(String userName) {
        return userName != null && userName.contains("@");
    }

    public IMailService getMailService() {
        return mMailService;
    }

    public IPhoneService getPhoneService() {
        return mPhoneService;
    }

    public LoginInfo getCurrentLoginInfo(String userName) {
        return isMail(userName) ? mMailService.getLoginInfo(userName, mMailService.getLastSub(userName))
                : mPhoneService.getLoginInfo(userName);
    }

    /**
     * Signs in to the user service, then logs in at the ID server with the token it gave; the
     * region falls back to the one the user service answered with.
     */
    public void submitLogin(String userName, String password, final String region,
            final Callback<String, ErrorCode> callback) {
        final String provider = isMail(userName) ? "normezo" : "normezo_phone";
        Callback<LoginInfo, ErrorCode> signedIn = new Callback<LoginInfo, ErrorCode>() {
            @Override
            public void onSuccess(LoginInfo info) {
                String loginRegion = TextUtils.isEmpty(region) ? info.getRegion() : region;
                mAccount.loginIdAuthServer(mContext, provider, info.getToken(), loginRegion, callback);
            }

            @Override
            public void onError(ErrorCode error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
        if (isMail(userName)) {
            mMailService.login(userName, password, null, null, null, region, null, null, null, null, null, null, signedIn);
        } else {
            mPhoneService.login(userName, password, null, null, null, region, null, null, null, null, null, null, signedIn);
        }
    }

    /**
     * Signs up by e-mail when one is given, else by phone number (which needs the SMS code).
     */
    public void registrations(String userName, String password, String region, String marketing, String email,
            String verifyCode, String phone, Callback<LoginInfo, ErrorCode> callback) {
        if (!TextUtils.isEmpty(email)) {
            mMailService.registrations(userName, email, password, region, marketing, null, null, null, verifyCode, callback);
        } else {
            mPhoneService.registrations(userName, phone, password, marketing, region, verifyCode, callback);
        }
    }

    public void checkSmsBinding(String userName, String region, Callback<Message, ErrorCode> callback) {
        mPhoneService.checkSmsBinding(userName, region, callback);
    }

    public void verifyCode(String phone, String state, String code, Callback<SmsCode, ErrorCode> callback) {
        mPhoneService.verifyCode(phone, state, code, callback);
    }

    public void checkUserNameStatus(String userName, Callback<String, ErrorCode> callback) {
        checkUserNameStatus(userName, null, callback);
    }

    public void checkUserNameStatus(String userName, String region, Callback<String, ErrorCode> callback) {
        if (isMail(userName)) {
            mMailService.checkUserNameStatus(userName, region, callback);
        } else {
            mPhoneService.checkUserNameStatus(userName, region, callback);
        }
    }

    /**
     * An address gets a reset mail (the ticket as its code); a phone number has no mail reset.
     */
    public void resetPassword(String userName, String region, String ticket, Callback<String, ErrorCode> callback) {
        if (isMail(userName)) {
            mMailService.resetPassword(userName, null, region, null, ticket, callback);
        } else {
            mPhoneService.resetPassword(userName, region, null, callback);
        }
    }

    /**
     * A phone number's password is set anew with the SMS ticket.
     */
    public void resetPassword(String phone, String region, String ticket, String password,
            Callback<String, ErrorCode> callback) {
        mPhoneService.changePassword(phone, password, region, ticket, callback);
    }

    public void resendConfirmation(String userName, String region, String ticket, Callback<String, ErrorCode> callback) {
        if (isMail(userName)) {
            mMailService.resendConfirmation(userName, null, region, callback);
        } else {
            mPhoneService.resendConfirmation(userName, region, ticket, callback);
        }
    }

    public void changePassword(String userName, String sub, String password, String newPassword, String region,
            String code, Callback<String, ErrorCode> callback) {
        if (isMail(userName)) {
            mMailService.changePassword(userName, sub, password, newPassword, region, callback, code);
        } else {
            mPhoneService.changePassword(userName, sub, password, newPassword, region, code, callback);
        }
    }

    public void changeUserName(String userName, String newUserName, String region, String marketing,
            String captcha, String currentPwdAsTicket, Callback<String, ErrorCode> callback) {
        changeUserName(userName, newUserName, region, marketing, captcha, currentPwdAsTicket, null, null, null, callback);
    }

    /**
     * The current password (or SMS ticket) confirms the change; deviceId is not sent.
     */
    public void changeUserName(String userName, String newUserName, String region, String marketing,
            String captcha, String currentPwdAsTicket, String sub, String code, String deviceId,
            Callback<String, ErrorCode> callback) {
        if (isMail(userName)) {
            mMailService.changeUserName(userName, newUserName, currentPwdAsTicket, sub, region, null, marketing,
                    captcha, code, callback);
        } else {
            mPhoneService.changeUserName(userName, newUserName, currentPwdAsTicket, null, region, null, marketing,
                    captcha, code, callback);
        }
    }

    public void getCaptcha(String identity, Callback<byte[], ErrorCode> callback) {
        mMailService.getCaptcha(identity, callback);
    }
}
