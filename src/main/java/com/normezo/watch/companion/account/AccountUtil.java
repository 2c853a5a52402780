/*
 * Validates account form input and returns the first problem found as one int code from the
 * constants below, with USER_INPUT_OK meaning every check passed. Sign-up checks the nickname and
 * then hands off to the login check, which checks the mail and then the password, so a caller
 * always gets a single code and never a set of errors.
 */
package com.normezo.watch.companion.account;

import android.text.TextUtils;

import com.normezo.watch.companion.util.RegexUtil;

public final class AccountUtil {
    /**
     * Empty-field codes are single digits and format codes start at 11, with one of each for name,
     * mail and password.
     */
    public static final int USER_INPUT_OK                = 0;
    public static final int USER_INPUT_ERR_EMPTY_NAME    = 1;
    public static final int USER_INPUT_ERR_EMPTY_MAIL    = 2;
    public static final int USER_INPUT_ERR_EMPTY_PWD     = 3;
    public static final int USER_INPUT_ERR_INVALID_NAME  = 11;
    public static final int USER_INPUT_ERR_INVALID_MAIL  = 12;
    public static final int USER_INPUT_ERR_INVALID_PWD   = 13;

    /**
     * Check if the info user input is valid.
     *
     * @param mail      The mail address to check.
     * @param password  The password to check.
     *
     * @return The Check Code.
     */
    public static int isLoginInfoValid(String mail, String password) {
        //Check Mail.
        int checkCode = isMailValid(mail);
        if(checkCode != USER_INPUT_OK)
            return checkCode;

        //Check Password.
        if(TextUtils.isEmpty(password))
            return USER_INPUT_ERR_EMPTY_PWD;
        // Password length must be 8 to 60 inclusive: a 7-character password gives
        // USER_INPUT_ERR_INVALID_PWD, an 8-character one passes.
        boolean isValid = 8 <= password.length() && password.length() <= 60;
        if(!isValid)
            return USER_INPUT_ERR_INVALID_PWD;

        return USER_INPUT_OK;
    }

    public static int isMailValid(String mail) {
        if(TextUtils.isEmpty(mail))
            return USER_INPUT_ERR_EMPTY_MAIL;
        // Emptiness is tested first, so null or "" returns the empty code rather than the invalid
        // one.
        boolean isValid = RegexUtil.isEmailValid(mail);
        if(!isValid)
            return USER_INPUT_ERR_INVALID_MAIL;
        return USER_INPUT_OK;
    }

    public static int isSignUpInfoValid(String nickName, String mail, String password) {
        //Check NickName.
        if(TextUtils.isEmpty(nickName))
            return USER_INPUT_ERR_EMPTY_NAME;
        // The lower bound always holds after the emptiness check, so only names longer than 30
        // characters fail here.
        boolean isValid = 1 <= nickName.length() && nickName.length() <= 30;
        if(!isValid)
            return USER_INPUT_ERR_INVALID_NAME;

        //Check Login info.
        return isLoginInfoValid(mail, password);
    }

}
