package com.normezo.passport.api;

import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.PanLog;

/**
 * Hands a user-service result to its callback, if there is one.
 */
final class ApiResult {
    private ApiResult() {
    }

    static <S> void onSuccessCallback(IAccount.Callback<S, ErrorCode> callback, S result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    static <S> void onErrorCallback(IAccount.Callback<S, ErrorCode> callback, ErrorCode error) {
        PanLog.d("user service error " + error);
        if (callback != null) {
            callback.onError(error);
        }
    }
}
