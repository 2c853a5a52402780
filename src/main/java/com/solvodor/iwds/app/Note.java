package com.solvodor.iwds.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification that crosses INotificationProxyService: its title and text.
 */
public class Note implements Parcelable {
    public String title;
    public String content;

    public Note(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source.readString(), source.readString());
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
