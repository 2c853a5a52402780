package com.normezo.passport.api.error;

import com.android.volley.NetworkResponse;

/**
 * The messages for the user service's HTTP statuses, per call.
 */
public final class EmailCode {
    private EmailCode() {
    }

    private static String common(int status) {
        switch (status) {
            case 400:
                return "bad request";
            case 401:
                return "wrong user name or password";
            case 403:
                return "not allowed";
            case 404:
                return "no such account";
            case 409:
                return "account already exists";
            case 429:
                return "too many requests";
            default:
                return status >= 500 ? "service unavailable" : "error " + status;
        }
    }

    public static String mapErrMsg4SigninRsp(int status) {
        return status == 303 ? "sign-in refused" : common(status);
    }

    public static String mapErrMsg4SignupRsp(NetworkResponse response) {
        return response.statusCode == 400 ? "invalid sign-up data or code" : common(response.statusCode);
    }

    public static String mapErrMsg4ChangePasswordRsp(int status) {
        return status == 401 ? "wrong password or code" : common(status);
    }

    public static String mapErrMsg4ChangeRsp(int status) {
        return status == 409 ? "the new name is taken" : common(status);
    }

    public static String mapErrMsg4ForgotPasswordRsp(int status) {
        return common(status);
    }

    public static String mapErrMsg4ResetPasswordRsp(int status) {
        return common(status);
    }

    public static String mapErrMsg4ResendConfirmationRsp(int status) {
        return status == 409 ? "already confirmed" : common(status);
    }

    public static String mapErrMsg4CaptchaRsp(int status) {
        return status == 404 ? "no such captcha" : common(status);
    }
}
