/*
 * Carries one transfer message (a command word, an MD5 string, an index and a file name) and makes
 * it Parcelable so it can be passed through Android Parcels. writeToParcel and the Parcel
 * constructor are a matched pair, and the CREATOR field rebuilds instances through that
 * constructor.
 */
package com.normezo.watch.transport.httpsupport.transporter.file;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 大数据传输信息
 */
public class LDInfo implements Parcelable {

    public String CMD;
    public String md5;
    public int index;
    public String fileName;

    public LDInfo(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fileName, index, CMD, md5, which differs from the declaration order.
        // The Parcel constructor reads in this same order, so change both together or the fields
        // will shift.
        dest.writeString(fileName);
        dest.writeInt(index);
        dest.writeString(CMD);
        dest.writeString(md5);
    }

    public static final Creator<LDInfo> CREATOR = new Creator<LDInfo>() {
        @Override
        public LDInfo createFromParcel(Parcel in) {
            return createInfo(in);
        }

        @Override
        public LDInfo[] newArray(int size) {
            return createInfoArray(size);
        }

        // createFromParcel and newArray delegate to these two helpers.
        protected LDInfo createInfo(Parcel in) {
            return new LDInfo(in);
        }

        protected LDInfo[] createInfoArray(int size) {
            return new LDInfo[size];
        }
    };

    protected LDInfo(Parcel in) {
        fileName = in.readString();
        index = in.readInt();
        CMD = in.readString();
        md5 = in.readString();
    }
}
