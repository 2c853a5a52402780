package com.normezo.watch.transport.httpsupport.StageFright;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The internal commands of the sync protocol. Items carrying one of these actions are handled by
 * the collectors and never go to an HTTP server.
 */
public final class Command {
    private static final Set<String> INTERNAL = new HashSet<>(Arrays.asList(
            "_query_sync_list", "_report_sync_list", "_come_on", "_client_trigger_report",
            "_query_token", "_arrival_token", "sync-internal-for-assist", "tell-internal-for-assist"));

    private Command() {
    }

    public static boolean isInternal(String action) {
        return action != null && INTERNAL.contains(action);
    }
}
