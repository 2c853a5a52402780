package com.normezo.watch.notification.data;

import android.app.RemoteInput;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reply field of a notification action: the key its result goes under, its label and the
 * choices offered. The owning action is not parceled; NotificationData links it again.
 */
public class RemoteInputData implements Parcelable {
    NotificationData.ActionData owner;
    public String resultKey;
    public String label;
    public String[] choices;

    private RemoteInputData() {
    }

    private RemoteInputData(Parcel source) {
        resultKey = source.readString();
        label = source.readString();
        choices = source.createStringArray();
    }

    public static RemoteInputData from(NotificationData.ActionData owner, RemoteInput input) {
        return from(owner, input.getResultKey(), Utils.toString(input.getLabel()),
                Utils.toStringArray(input.getChoices()));
    }

    public static RemoteInputData from(NotificationData.ActionData owner, String resultKey, String label,
                                       String[] choices) {
        RemoteInputData data = new RemoteInputData();
        data.owner = owner;
        data.resultKey = resultKey;
        data.label = label;
        data.choices = choices;
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultKey);
        dest.writeString(label);
        dest.writeStringArray(choices);
    }

    public static final Creator<RemoteInputData> CREATOR = new Creator<RemoteInputData>() {

        @Override
        public RemoteInputData createFromParcel(Parcel source) {
            return new RemoteInputData(source);
        }

        @Override
        public RemoteInputData[] newArray(int size) {
            return new RemoteInputData[size];
        }
    };
}
