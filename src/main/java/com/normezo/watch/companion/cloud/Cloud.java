package com.normezo.watch.companion.cloud;

/**
 * Addresses on the watch cloud.
 */
public class Cloud {
    private static final String HOST = "https://api-watch.example";

    /** The app's help pages. */
    public static String urlHelp() {
        return HOST + "/help";
    }
}
