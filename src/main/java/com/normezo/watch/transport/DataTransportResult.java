package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of sending one TransportDataItem: 0 when the watch got it, any other code when it
 * did not (1: no link to send it on).
 */
public class DataTransportResult implements Parcelable {
    private final TransportDataItem item;
    private final int resultCode;

    public DataTransportResult(TransportDataItem item, int resultCode) {
        this.item = item;
        this.resultCode = resultCode;
    }

    public TransportDataItem getTransportDataItem() {
        return item;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "DataTransportResult{" + item + ", " + resultCode + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(item, flags);
        dest.writeInt(resultCode);
    }

    public static final Creator<DataTransportResult> CREATOR = new Creator<DataTransportResult>() {
        @Override
        public DataTransportResult createFromParcel(Parcel source) {
            TransportDataItem item = source.readParcelable(TransportDataItem.class.getClassLoader());
            return new DataTransportResult(item, source.readInt());
        }

        @Override
        public DataTransportResult[] newArray(int size) {
            return new DataTransportResult[size];
        }
    };
}
