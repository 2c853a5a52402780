package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Replacement for the audio content SDK's Album (not served): one album as the audio content API
 * lists it (snake_case fields, updated_at in epoch milliseconds). Parcelable, so that a screen can
 * hand it to the album screen in an intent.
 */
public class Album implements Parcelable {
    private long id;
    @SerializedName("album_title")
    private String albumTitle;
    @SerializedName("album_intro")
    private String albumIntro;
    @SerializedName("cover_url_large")
    private String coverUrlLarge;
    @SerializedName("cover_url_middle")
    private String coverUrlMiddle;
    @SerializedName("play_count")
    private long playCount;
    @SerializedName("include_track_count")
    private long includeTrackCount;
    @SerializedName("updated_at")
    private long updatedAt;
    @SerializedName("category_id")
    private long categoryId;
    @SerializedName("based_relative_album_id")
    private long basedRelativeAlbumId;
    private Announcer announcer = new Announcer();

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            Album album = new Album();
            album.id = in.readLong();
            album.albumTitle = in.readString();
            album.albumIntro = in.readString();
            album.coverUrlLarge = in.readString();
            album.coverUrlMiddle = in.readString();
            album.playCount = in.readLong();
            album.includeTrackCount = in.readLong();
            album.updatedAt = in.readLong();
            album.categoryId = in.readLong();
            album.basedRelativeAlbumId = in.readLong();
            album.announcer.id = in.readLong();
            album.announcer.nickname = in.readString();
            return album;
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(albumTitle);
        out.writeString(albumIntro);
        out.writeString(coverUrlLarge);
        out.writeString(coverUrlMiddle);
        out.writeLong(playCount);
        out.writeLong(includeTrackCount);
        out.writeLong(updatedAt);
        out.writeLong(categoryId);
        out.writeLong(basedRelativeAlbumId);
        out.writeLong(announcer.id);
        out.writeString(announcer.nickname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getBasedRelativeAlbumId() {
        return basedRelativeAlbumId;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    @Override
    public String toString() {
        return "Album [id=" + id + ", albumTitle=" + albumTitle + ", categoryId=" + categoryId
                + ", includeTrackCount=" + includeTrackCount + "]";
    }
}
