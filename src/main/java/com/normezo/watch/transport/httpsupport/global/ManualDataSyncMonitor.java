/*
 * Filters the state changes of data items by owner and passes the matching ones to a subclass
 * hook. Subclasses supply the owner list through interestAt, which the constructor calls once, and
 * they receive the events in onStateChange. TransState collects the numeric state codes.
 */
package com.normezo.watch.transport.httpsupport.global;

import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.Arrays;
import java.util.List;

public class ManualDataSyncMonitor {
    private List<String> interestedOwners;

    /**
     * interestAt is called from this constructor, so a subclass override runs before that
     * subclass's own fields are initialized. A null or empty array leaves the list null, and then
     * no owner ever matches.
     */
    public ManualDataSyncMonitor() {
        String strArray[] = interestAt();
        if (strArray == null || strArray.length <= 0) {
            return;
        }
        interestedOwners = Arrays.asList(strArray);
    }

    protected String[] interestAt() {
        return null;
    }

    public boolean isInterested(String owner) {
        if (interestedOwners == null) {
            return false;
        }
        return interestedOwners.contains(owner);
    }

    public final void notifyStateChangeFor(DataItem item, int state /* 0 success , -1 failed */) {
        if (item == null) {
            return;
        }
        String owner = item.getOwner();
        if (!isInterested(owner)) {
            return;
        }
        // The item's action is passed on as the source package.
        String fromAppPkg = item.getAction();
        String timeAt = item.getExtraValByKey("time");
        long reqAt = System.currentTimeMillis();
        // A missing or non-numeric time extra makes Long.valueOf throw, so the request time stays
        // at the current clock time.
        try {
            reqAt = Long.valueOf(timeAt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onStateChange(owner, fromAppPkg, state, reqAt);
    }


    protected void onStateChange(String owner, String fromAppPkg, int state, long reqAt) {
    }

    public static final class TransState {
        public static final int BLT_BROKEN_ASSIST_2_WATCH = 2;
        public static final int BLT_BROKEN_SERVICE_2_APP = 3;
        public static final int BLT_BROKEN_SRV_2_ASSIST = 7;
        public static final int APP_BROKEN_SERVICE_2_APP = 5;
        public static final int BLT_BROKEN_ASSIST_2_CLOUD = 8;
        public static final int FAILED = -1;
        public static final int SUCCESS = 0;
        public static final int RESPONSE_FROM_SERVER_IS_INVALID = 9;
        public static final int SRV_BROKEN_ASSIST_2_SERVICE = 4;
        public static final int SRV_BROKEN_APP_2_SERVICE = 6;
    }
}
