package com.normezo.watch.transport.httpsupport.client;

public class Constants {

    /**
     * Prefix of the internal keys carried with arriving data.
     */
    public final static String INNER_DATA_KEY_PREFIX = "@@@inner-key[![[--]";
    public final static String INNER_DATA_KEY_UUID = INNER_DATA_KEY_PREFIX + "[uuid]";
    public final static String INNER_KEY_PKG = INNER_DATA_KEY_PREFIX + "[pkg]";
    public final static String INNER_KEY_SCHEDULE = INNER_DATA_KEY_PREFIX + "[schedule]";
    public final static String INNER_DATA_KEY_DATA = INNER_DATA_KEY_PREFIX + "[data]";


    public final static String ON_WEAR_SERVICE_AVALIBLE = "com.normezo.watch.httpsupport.EXCHANGEE_READY_TO ACCEPT";

    public final static int INNER_ACTION_HANDSHAKE = Integer.MAX_VALUE - 19;

    public final static class Methods {
        public final static int SEND = -100;
        public static final int QUERY = -101;
    }

    public final static String STR_MATCH_US = "-us";
}
