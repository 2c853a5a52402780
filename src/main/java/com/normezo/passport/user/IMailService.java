package com.normezo.passport.user;

import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount.Callback;
import com.normezo.passport.entity.LoginInfo;

import java.util.List;

/**
 * E-mail accounts of the user service: sign-up, sign-in, password and address changes, and the
 * logins kept on the phone per address (and sub).
 */
public interface IMailService {

    void login(String email, String password, Callback<LoginInfo, ErrorCode> callback);

    void login(String email, String password, String baseCountry, Callback<LoginInfo, ErrorCode> callback);

    @Deprecated
    void login(String email, String password, String oauthId, String region, Callback<LoginInfo, ErrorCode> callback);

    void login(String email, String password, String state, String clientId, String[] token, String region,
            String scope, String objects, String properties, String sub, String redirectUri, String baseCountry,
            Callback<LoginInfo, ErrorCode> callback);

    @Deprecated
    void registrations(String name, String email, String password, String region, String marketing,
            String redirectUri, Callback<LoginInfo, ErrorCode> callback);

    void registrations(String name, String email, String password, String marketing, String region,
            String redirectUri, String baseCountry, Callback<LoginInfo, ErrorCode> callback);

    @Deprecated
    void registrations(String name, String email, String password, String region, String marketing,
            String[] tokens, String redirectUri, Callback<LoginInfo, ErrorCode> callback);

    void registrations(String name, String email, String password, String region, String marketing,
            String[] tokens, String redirectUri, String countryCode, Callback<LoginInfo, ErrorCode> callback);

    @Deprecated
    void checkUserNameStatus(String userName, Callback<String, ErrorCode> callback);

    void checkUserNameStatus(String userName, String baseCountry, Callback<String, ErrorCode> callback);

    void changePassword(String userName, String sub, String password, String newPassword, String region,
            Callback<String, ErrorCode> callback);

    void changePassword(String userName, String sub, String password, String newPassword, String region,
            String code, Callback<String, ErrorCode> callback);

    @Deprecated
    void changeUserName(String email, String newEmail, String password, String region, String marketing,
            String captcha, Callback<String, ErrorCode> callback);

    void changeUserName(String email, String newEmail, String password, String sub, String region,
            String baseCountry, String marketing, String captcha, String code, Callback<String, ErrorCode> callback);

    void resendConfirmation(String userName, String baseCountry, String region, Callback<String, ErrorCode> callback);

    void resendConfirmation(String userName, String sub, String baseCountry, String region,
            Callback<String, ErrorCode> callback);

    void resetPassword(String userName, String region, String baseCountry, Callback<String, ErrorCode> callback);

    void resetPassword(String userName, String sub, String region, String baseCountry,
            Callback<String, ErrorCode> callback);

    void getCaptcha(String captchaId, Callback<byte[], ErrorCode> callback);

    LoginInfo getCurrentLoginInfo();

    String getLastLoginMail();

    String getLastSub(String userName);

    List<String> getLoginHistory();

    LoginInfo getLoginInfo(String mail);

    LoginInfo getLoginInfo(String mail, String sub);

    List<String> getSubMails(String mail);

    boolean removeSubMails(String mail);
}
