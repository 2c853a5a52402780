/*
 * Describes one step of an interval plan: a length given as a type and value, and an optional pace
 * or heart-rate reminder with its values. isValid requires only that neither type is TYPE_UNKNOWN.
 * lengthValue and reminderValue are not checked, so an item whose length type is set passes while
 * lengthValue is still -1.
 */
package com.normezo.watch.companion.intervalrun.model;

import java.io.Serializable;

public class IntervalItemInfo implements Serializable {

    // /////////////////////////////
    // ---------- Length ---------
    // /////////////////////////////

    public static final int TYPE_UNKNOWN = -1;
    /**
     * Length types 0 to 2 and reminder types 3 to 5 do not overlap. lengthType defaults to
     * TYPE_UNKNOWN (-1), while reminderType defaults to TYPE_NO_REMINDER.
     */
    public static final int TYPE_MILEAGE = 0;
    public static final int TYPE_TIME = 1;
    public static final int TYPE_CLICK = 2;

    // /////////////////////////////
    // ---------- Remind ---------
    // /////////////////////////////

    public static final int TYPE_PACE_REMINDER = 3;
    public static final int TYPE_HR_REMINDER = 4;
    public static final int TYPE_NO_REMINDER = 5;

    // 所属的 IntervalGroup 的 id
    private long groupId;

    // 长度类型，见 TYPE_MILEAGE / TYPE_TIME / TYPE_CLICK
    private int lengthType = TYPE_UNKNOWN;
    // 长度数值，默认 -1
    private int lengthValue = -1;

    // 当前的提醒类型，见 TYPE_PACE_REMINDER / TYPE_HR_REMINDER / TYPE_NO_REMINDER
    private int reminderType = TYPE_NO_REMINDER;
    // 配速或者心率提醒的数值
    private double[] reminderValue;

    /**
     * Copies each field into a new object, but reminderValue is passed over as the same array
     * reference. The copy and the original therefore share the array's elements.
     */
    public IntervalItemInfo copy() {

        IntervalItemInfo copy = new IntervalItemInfo();
        copy.setGroupId(getGroupId());
        copy.setLengthType(getLengthType());
        copy.setLengthValue(getLengthValue());
        copy.setReminderType(reminderType);
        copy.setReminderValue(reminderValue);

        return copy;
    }

    // /////////////////////////////
    // ---------- Getter ---------
    // /////////////////////////////

    public long getGroupId() {
        return groupId;
    }

    public int getLengthType() {
        return lengthType;
    }

    public int getLengthValue() {
        return lengthValue;
    }

    public int getReminderType() {
        return reminderType;
    }

    public double[] getReminderValue() {
        return reminderValue;
    }

    // /////////////////////////////////
    // ---------- Functional ---------
    // /////////////////////////////////

    public boolean isValid() {

        // Reminder 可以为空

        return (lengthType != TYPE_UNKNOWN) && (reminderType != TYPE_UNKNOWN);
    }

    // /////////////////////////////
    // ---------- Setter ---------
    // /////////////////////////////

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setLengthType(int lengthType) {
        this.lengthType = lengthType;
    }

    public void setLengthValue(int lengthValue) {
        this.lengthValue = lengthValue;
    }

    public void setReminderType(int reminderType) {
        this.reminderType = reminderType;
    }

    public void setReminderValue(double[] reminderValue) {
        this.reminderValue = reminderValue;
    }
}
