package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * One message between a client module of the app and the watch: the module it belongs to, its
 * action and its data. Each item has its own id, by which its send result finds the sender.
 */
public class TransportDataItem implements Parcelable {
    private final String id;
    private final String moduleName;
    private final String action;
    private final DataBundle data;

    public TransportDataItem(String moduleName, String action, DataBundle data) {
        this(UUID.randomUUID().toString(), moduleName, action, data);
    }

    private TransportDataItem(String id, String moduleName, String action, DataBundle data) {
        this.id = id;
        this.moduleName = moduleName;
        this.action = action;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getAction() {
        return action;
    }

    public DataBundle getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TransportDataItem{" + moduleName + ", " + action + ", " + id + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(moduleName);
        dest.writeString(action);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<TransportDataItem> CREATOR = new Creator<TransportDataItem>() {
        @Override
        public TransportDataItem createFromParcel(Parcel source) {
            return new TransportDataItem(source.readString(), source.readString(), source.readString(),
                    source.<DataBundle>readParcelable(DataBundle.class.getClassLoader()));
        }

        @Override
        public TransportDataItem[] newArray(int size) {
            return new TransportDataItem[size];
        }
    };
}
