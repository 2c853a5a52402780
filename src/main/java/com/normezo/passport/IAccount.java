package com.normezo.passport;

import android.app.Activity;

import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.entity.UserInfo;

import java.util.List;

/**
 * The account of the phone's user: login, tokens, bound third-party accounts and logout.
 */
public interface IAccount {

    /**
     * The outcome of an account call: onSuccess with its result or onError with its error.
     */
    interface Callback<S, E> {
        void onSuccess(S result);

        void onError(E error);
    }

    void login(Activity activity, String provider, Callback<String, ErrorCode> listener);

    void logout(Callback<String, ErrorCode> callback);

    void logout(Callback<String, ErrorCode> callback, boolean serverLogout);

    void relogin(Callback<String, ErrorCode> callback);

    boolean isLogin();

    UserInfo getUserInfo();

    Token getToken(boolean isRefresh);

    void getToken(boolean isRefresh, Callback<String, ErrorCode> listener);

    void verifyAccessToken(String token, Callback<TokenInfo, ErrorCode> listener);

    void bindAccount(Activity activity, String provider, Callback<BindResult, ErrorCode> callback);

    void bindAccount(Activity activity, String provider, String code, String countryCode,
            Callback<BindResult, ErrorCode> callback);

    void unbindAccount(String provider, String thirdPartAccount, Callback<String, ErrorCode> callback);

    void listAccount(Callback<List<BindAccount>, ErrorCode> callback);

    void listAccount(boolean needCache, Callback<List<BindAccount>, ErrorCode> callback);
}
