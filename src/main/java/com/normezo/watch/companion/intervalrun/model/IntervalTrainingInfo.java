/*
 * An interval training plan: an id, a title and a list of IntervalGroupInfo groups. isValid checks
 * the whole tree, the groups and then their items. copy builds a new plan with new group and item
 * objects.
 */
package com.normezo.watch.companion.intervalrun.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntervalTrainingInfo implements Serializable {

    // /////////////////////////////
    // ------ Training Info ------
    // /////////////////////////////

    private int id;
    private String title;

    // /////////////////////////////
    // ---------- Group ----------
    // /////////////////////////////

    private List<IntervalGroupInfo> groupList;

    public IntervalTrainingInfo copy() {

        IntervalTrainingInfo copy = new IntervalTrainingInfo();

        // New lists are built even when the source list is null, so copying a plan with a null
        // groupList yields an empty list. isValid rejects both null and empty lists, so the
        // original and the copy are equally invalid.
        List<IntervalGroupInfo> groupList = new ArrayList<>();

        if (this.groupList != null) {

            final int groupSize = this.groupList.size();

            for (int i = 0; i < groupSize; i++) {
                IntervalGroupInfo group = new IntervalGroupInfo();
                List<IntervalItemInfo> getItemInfoList = new ArrayList<>();

                IntervalGroupInfo currentGroup = this.groupList.get(i);

                List<IntervalItemInfo> itemInfoList = currentGroup.getItemInfoList();

                // A group with a null item list gets an empty list in the copy. Each item goes
                // through IntervalItemInfo.copy, so only the reminder arrays remain shared with
                // the source.
                if (itemInfoList != null) {
                    final int size = itemInfoList.size();
                    for (int j = 0; j < size; j++) {
                        getItemInfoList.add(itemInfoList.get(j).copy());
                    }
                }

                group.setItemInfoList(getItemInfoList);
                group.setRepeatCount(currentGroup.getRepeatCount());
                group.setGroupId(currentGroup.getGroupId());

                groupList.add(group);
            }
        }

        // The id is copied as a value, while the copy receives the same title string reference.
        copy.setId(getId());
        copy.setTitle(getTitle());
        copy.setGroupList(groupList);
        return copy;
    }

    // /////////////////////////////
    // ---------- Setter ---------
    // /////////////////////////////

    public void setGroupList(List<IntervalGroupInfo> mGroupList) {
        this.groupList = mGroupList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // /////////////////////////////
    // ---------- Getter ---------
    // /////////////////////////////

    public List<IntervalGroupInfo> getGroupList() {
        return groupList;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    // /////////////////////////////////
    // ---------- Functional ---------
    // /////////////////////////////////

    public boolean isValid() {

        // The plan is valid only if the group list is non-empty and every group passes
        // IntervalGroupInfo.isValid, which itself needs a non-empty item list. For example, one
        // group with an empty item list makes the whole plan invalid.
        if (groupList != null && !groupList.isEmpty()) {

            final int groupSize = groupList.size();
            for (int i = 0; i < groupSize; i++) {

                final IntervalGroupInfo group = groupList.get(i);

                if (!group.isValid()) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
