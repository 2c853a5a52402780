/*
 * A serializable group of interval items with an id and a repeat count, filled through setters and
 * checked by isValid, which IntervalTrainingInfo calls for each of its groups.
 */
package com.normezo.watch.companion.intervalrun.model;

import java.io.Serializable;
import java.util.List;

public class IntervalGroupInfo implements Serializable {

    private long groupId;
    /**
     * setItemInfoList stores the list by reference and getItemInfoList returns it as is, so
     * changes made through either are seen here.
     */
    private List<IntervalItemInfo> itemInfoList;
    private int repeatCount;

    // /////////////////////////////
    // ---------- Getter ---------
    // /////////////////////////////

    public long getGroupId() {
        return groupId;
    }

    public List<IntervalItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    // /////////////////////////////////
    // ---------- Functional ---------
    // /////////////////////////////////

    public boolean isValid() {
        // A null or empty list makes the group invalid. Otherwise the group is valid only if every
        // item's isValid is true, and the check stops at the first item that fails.
        if (itemInfoList != null && !itemInfoList.isEmpty()) {

            final int size = itemInfoList.size();

            for (int i = 0; i < size; i++) {

                IntervalItemInfo itemInfo = itemInfoList.get(i);
                if (!itemInfo.isValid()) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    // /////////////////////////////
    // ---------- Setter ---------
    // /////////////////////////////

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setItemInfoList(List<IntervalItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
