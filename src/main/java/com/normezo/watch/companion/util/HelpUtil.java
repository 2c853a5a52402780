/*
 * Opens help for one of the HELP_* codes, either as an in-app web page or through a separate
 * support flow. Overseas builds send every code except HELP_TO_KNOW_WATCH to that support flow;
 * otherwise each code maps to a URL and title pair handed to WebActivity.
 */
package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.normezo.watch.companion.PlayFlavor;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.settings.WebActivity;
import com.normezo.watch.hmwatchmanager.R;

public class HelpUtil {
    /**
     * Codes accepted by toHelpPage; any other value shows nothing, because the switch leaves url
     * empty.
     */
    public static final int HELP = 0;
    public static final int HELP_AGREEMENT = 1;
    public static final int HELP_TO_KNOW_WATCH = 2;
    public static final int HELP_UNLOCK_FAILED = 3;
    public static final int HELP_CONNECTION = 4;
    public static final int HELP_SYNCING_DATA_HELP = 5;

    public static void toHelpPage(Context context, int helpType) {
        if (context == null) {
            return;
        }
        boolean oversea = Config.isOversea();
        // Overseas builds leave here for every code but HELP_TO_KNOW_WATCH, which instead picks a
        // region-specific URL below.
        if (oversea && helpType != HELP_TO_KNOW_WATCH) {
            PlayFlavor.toZendeskSupport(context);
            return;
        }
        String url = "", title = "";
        switch (helpType) {
            case HELP:
                // Only the general help URL comes from Cloud; every other URL is a string
                // resource.
                url = Cloud.urlHelp();
                title = context.getString(R.string.actionbar_help);
                break;
            case HELP_AGREEMENT:
                url = context.getString(R.string.url_agreement);
                title = context.getString(R.string.about_agreement_privacy);
                break;
            case HELP_TO_KNOW_WATCH:
                url = oversea ? context.getString(R.string.url_to_know_watch_us)
                        : context.getString(R.string.url_to_know_watch);
                title = context.getString(R.string.get_watch_info);
                break;
            case HELP_UNLOCK_FAILED:
                url = context.getString(R.string.url_help_unlock_failed);
                title = context.getString(R.string.unlock_failed_help);
                break;
            case HELP_CONNECTION:
                url = context.getString(R.string.url_connection_help);
                title = context.getString(R.string.device_connection_help);
                break;
            case HELP_SYNCING_DATA_HELP:
                url = context.getString(R.string.url_syncing_data_help);
                title = context.getString(R.string.device_syncing_data_help);
                break;
        }
        // Both url and title must be non-empty, so an unknown code or an empty URL or title means
        // no navigation.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            Intent intent = new Intent(context, WebActivity.class);
            // The extra keys webtitle and url must match the ones the receiving activity reads.
            intent.putExtra("webtitle", title);
            intent.putExtra("url", url);
            // SINGLE_TOP reuses a WebActivity already at the top of the task and delivers this
            // intent to it instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
