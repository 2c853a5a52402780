package com.normezo.passport.user;

import android.content.Context;

import com.normezo.passport.entity.LoginInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user-service logins kept on the phone, one slot per account: per e-mail address (and sub),
 * per phone number, the subs seen for an address, and a login history per kind (1 e-mail,
 * 2 phone) whose last entry is the latest login. Stored through the account store
 * (com.normezo.passport.Keeper).
 */
public final class Keeper {
    private Keeper() {
    }

    private static String mailKey(String mail, String sub) {
        return "mail_info_" + mail + (sub == null ? "" : "#" + sub);
    }

    private static String phoneKey(String phone, String sub) {
        return "phone_info_" + phone + (sub == null ? "" : "#" + sub);
    }

    public static String buildKeyForSubList(String mail) {
        return "sub_list_" + mail;
    }

    public static boolean setMailInfo(Context context, String mail, String sub, LoginInfo info) {
        return com.normezo.passport.Keeper.writeEntity(context, mailKey(mail, sub), info);
    }

    public static LoginInfo getMailInfo(Context context, String mail, String sub) {
        return com.normezo.passport.Keeper.readEntity(context, mailKey(mail, sub), LoginInfo.class);
    }

    public static boolean setPhoneInfo(Context context, String phone, LoginInfo info) {
        return com.normezo.passport.Keeper.writeEntity(context, phoneKey(phone, null), info);
    }

    public static LoginInfo getPhoneInfo(Context context, String phone, String sub) {
        return com.normezo.passport.Keeper.readEntity(context, phoneKey(phone, sub), LoginInfo.class);
    }

    public static List<String> getSubs(Context context, String mail) {
        return readList(context, buildKeyForSubList(mail));
    }

    /** Puts sub last in the address's sub list (the latest one). */
    public static boolean updateSubsByMail(Context context, String mail, String sub) {
        return moveLast(context, buildKeyForSubList(mail), sub);
    }

    public static List<String> getLoginHistory(int type, Context context) {
        return readList(context, "login_history_" + type);
    }

    /** Puts name last in the history of its kind (the latest login). */
    public static boolean setLoginHistory(int type, Context context, String name) {
        return moveLast(context, "login_history_" + type, name);
    }

    private static List<String> readList(Context context, String key) {
        String[] items = com.normezo.passport.Keeper.readEntity(context, key, String[].class);
        return items == null ? null : new ArrayList<>(Arrays.asList(items));
    }

    private static boolean moveLast(Context context, String key, String item) {
        List<String> list = readList(context, key);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.remove(item);
        list.add(item);
        return com.normezo.passport.Keeper.writeEntity(context, key, list);
    }
}
