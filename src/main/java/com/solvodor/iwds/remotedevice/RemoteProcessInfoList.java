package com.solvodor.iwds.remotedevice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the processes running on the remote device.
 */
public class RemoteProcessInfoList implements Parcelable {
    public final List<String> processNames;

    public RemoteProcessInfoList(List<String> processNames) {
        this.processNames = processNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(processNames);
    }

    public static final Creator<RemoteProcessInfoList> CREATOR = new Creator<RemoteProcessInfoList>() {
        @Override
        public RemoteProcessInfoList createFromParcel(Parcel source) {
            List<String> names = new ArrayList<String>();
            source.readStringList(names);
            return new RemoteProcessInfoList(names);
        }

        @Override
        public RemoteProcessInfoList[] newArray(int size) {
            return new RemoteProcessInfoList[size];
        }
    };
}
