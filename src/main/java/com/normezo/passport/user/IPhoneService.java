package com.normezo.passport.user;

import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount.Callback;
import com.normezo.passport.entity.LoginInfo;

/**
 * Phone-number accounts of the user service: sign-up with an SMS code, sign-in, password and
 * number changes, and the logins kept on the phone per number.
 */
public interface IPhoneService {

    void login(String phoneNumber, String password, Callback<LoginInfo, ErrorCode> callback);

    void login(String phoneNumber, String password, String countryCode, Callback<LoginInfo, ErrorCode> callback);

    void login(String phoneNumber, String password, String state, String clientId, String[] token, String region,
            String scope, String objects, String properties, String audience, String redirectUri,
            String countryCode, Callback<LoginInfo, ErrorCode> callback);

    void registrations(String nickName, String phoneNumber, String password, String marketing, String region,
            String verifyCode, Callback<LoginInfo, ErrorCode> callback);

    void registrations(String nickName, String phoneNumber, String password, String marketing, String region,
            String verifyCode, String countryCode, Callback<LoginInfo, ErrorCode> callback);

    void registrations(String nickName, String phoneNumber, String password, String region, String state,
            String clientId, String[] token, String marketing, String redirectUri, String verifyCode,
            Callback<LoginInfo, ErrorCode> callback);

    void registrations(String nickName, String phoneNumber, String password, String region, String state,
            String clientId, String[] token, String marketing, String redirectUri, String verifyCode,
            String countryCode, Callback<LoginInfo, ErrorCode> callback);

    void checkUserNameStatus(String phoneNumber, Callback<String, ErrorCode> callback);

    void checkUserNameStatus(String phoneNumber, String countryCode, Callback<String, ErrorCode> callback);

    @Deprecated
    void changeUserName(String phoneNumber, String newPhoneNumber, String password, String countryCode,
            String verifyCode, Callback<String, ErrorCode> callback);

    @Deprecated
    void changeUserName(String phoneNumber, String newPhoneNumber, String password, String region,
            String countryCode, String verifyCode, Callback<String, ErrorCode> callback);

    @Deprecated
    void changeUserName(String phoneNumber, String newPhoneNumber, String password, String region,
            String countryCode, String state, String verifyCode, Callback<String, ErrorCode> callback);

    void changeUserName(String phoneNumber, String newPhoneNumber, String password, String mode, String region,
            String countryCode, String marketing, String captcha, String verifyCode,
            Callback<String, ErrorCode> callback);

    void changePassword(String userName, String newPassword, String state, Callback<String, ErrorCode> callback);

    void changePassword(String phoneNumber, String newPassword, String countryCode, String verifyCode,
            Callback<String, ErrorCode> callback);

    void changePassword(String phoneNumber, String region, String password, String newPassword,
            String countryCode, String verifyCode, Callback<String, ErrorCode> callback);

    void resendConfirmation(String phoneNumber, String countryCode, String verifyCode,
            Callback<String, ErrorCode> callback);

    void resetPassword(String phoneNumber, String countryCode, String marketing, Callback<String, ErrorCode> callback);

    LoginInfo getCurrentLoginInfo();

    String getLastLoginPhone();

    LoginInfo getLoginInfo(String phoneNumber);
}
