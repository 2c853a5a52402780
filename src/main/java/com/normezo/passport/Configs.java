package com.normezo.passport;

/**
 * Where the account service is and how the client talks to it. The ID servers (index and US, for
 * production and test), the account search and the user service all lie under one base URL,
 * which setServer changes (tests and the start run point it at the stand-in server).
 */
public final class Configs {
    public static final String SDK_VERSION = "2.1.0";

    /** True for the test environment of the account service. */
    public static boolean isDebugMode = false;
    /** Facebook and Google accounts go to the US ID server without an account search. */
    public static boolean facebookForcePointToUs = false;
    public static boolean googleForcePointToUs = false;
    /** Sends and keeps the sub (sub-account id) of e-mail accounts. */
    public static boolean supportSubEnable = true;
    /** Subscribes new e-mail accounts to marketing mail. */
    public static boolean emailFaceSubscribe = false;

    public static String ID_SERVER_INDEX_PRODUCT;
    public static String ID_SERVER_INDEX_STAGING;
    public static String ID_SERVER_US_PRODUCT;
    public static String ID_SERVER_US_TEST;
    private static String sUserDomain;

    static {
        setServer("https://account.example/");
    }

    private Configs() {
    }

    /**
     * Points the account client at the service under base (ending with "/").
     */
    public static void setServer(String base) {
        ID_SERVER_INDEX_PRODUCT = base + "id/";
        ID_SERVER_INDEX_STAGING = base + "id-staging/";
        ID_SERVER_US_PRODUCT = base + "id-us/";
        ID_SERVER_US_TEST = base + "id-us-staging/";
        sUserDomain = base + "users/";
    }

    public static String getUserDomain() {
        return sUserDomain;
    }

    /**
     * The account search for a provider (its name is the prefix), on the index server.
     */
    public static String getSearchDomain(String prefix) {
        return (isDebugMode ? ID_SERVER_INDEX_STAGING : ID_SERVER_INDEX_PRODUCT) + String.format(PATH.SEARCH, prefix);
    }

    /**
     * The paths of the account service's calls.
     */
    public static final class PATH {
        public static final String SEARCH = "v1/client/%s/search";
        public static final String THIRD_PARTY_LOGIN = "v1/client/login";
        public static final String THIRD_PARTY_LOGIN_V2 = "v2/client/login";
        public static final String RELOGIN = "v1/client/relogin";
        public static final String RENEW_LOGIN_TOKEN = "v1/client/renew_login_token";
        public static final String LOGOUT = "v1/client/logout";
        public static final String VERIFY_APP_TOKEN = "v1/client/verify";
        public static final String BIND_ACCOUNT = "v1/client/bind";
        public static final String UNBIND_ACCOUNT = "v1/client/unbind";
        public static final String LIST_ACCOUNTS = "v1/client/accounts";
        public static final String CAPTCHA_URL = "captcha/%s";
        public static final String CHECK_SMS_BINDING = "registrations/%s/sms?country_code=%s";
        public static final String SMS_VERIFY = "registrations/%s/sms/%s";
        public static final String PROFILE = "profiles/%s";

        private PATH() {
        }
    }

    /**
     * WeChat sign-in: the state echoed back by WeChat.
     */
    public static final class WechatConfig {
        public static final String state = "normezo_wechat_login";

        private WechatConfig() {
        }
    }
}
