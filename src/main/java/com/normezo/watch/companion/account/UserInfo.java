/*
 * Holds a user's profile (nickname, avatar, gender, birthday, height, weight) plus separate cloud
 * and watch sync states, and is serialized two ways. Gson reads and writes the fields for local
 * storage, while the Parcel methods carry only gender, nickname, birth year and month, height and
 * weight, in one fixed order. The value -1 marks an unset gender, height, weight, year or month. A
 * copy built from a Parcel has no avatar, update time or sync state objects.
 */
package com.normezo.watch.companion.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.normezo.watch.companion.common.SyncState;
import com.normezo.watch.transport.SafeParcelable;
import com.normezo.watch.util.Log;

import java.util.Arrays;
import java.util.Calendar;

public class UserInfo implements SafeParcelable {
    private static final String TAG = "UserInfo";

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("avatarLocalUri")
    private String avatarLocalUri;

    /**
     * -1 means unset; UserInfoManager.hasEmptyInfo treats it as a missing field.
     */
    @SerializedName("gender")
    private int gender = -1;

    @SerializedName("birthday")
    private Birthday birthday;

    /**
     * Year and month only, no day; each stays -1 until it is set or parsed.
     */
    public static class Birthday {
        @SerializedName("year")
        private int year = -1;

        @SerializedName("month")
        private int month = -1;

        public Birthday() {
        }

        /**
         * Null or empty input leaves both at -1. For "1990-05-17" the result is year 1990 and
         * month 5, since Integer.valueOf drops the leading zero. "1990" alone has no second part,
         * and "x-5" is not a number; both throw, are caught, and reset both fields, so a
         * half-parsed date never remains.
         */
        public Birthday(String birthdayFormat) {
            if(!TextUtils.isEmpty(birthdayFormat)) {
                //Year and month are the first two "-" separated parts
                String[] splitDate = birthdayFormat.split("-");

                Log.d(TAG, "Split Birthday : " + Arrays.toString(splitDate));
                try {
                    year = Integer.valueOf(splitDate[0]);
                    month = Integer.valueOf(splitDate[1]);
                } catch (Exception e) {
                    Log.w(TAG, "Parse Birthday Error!!", e);
                    year = -1;
                    month = -1;
                }
            }
        }

        /**
         * Format Birthday as "year-month".
         *
         * @return Birthday string.
         */
        public String format() {
            // No zero padding: year 1990 with month 5 gives "1990-5", and an unset birthday gives
            // "-1--1".
            StringBuilder sb = new StringBuilder();
            sb.append(year);
            sb.append("-");
            sb.append(month);
            return sb.toString();
        }

        /**
         * Counts whole calendar years from the current year only and ignores the month, so a year
         * 30 below the current one gives 30 whether or not the birth month has passed yet. An
         * unset year gives 0 instead of a huge value.
         */
        public int getAge() {
            if(year == -1)
                return 0;
            return Calendar.getInstance().get(Calendar.YEAR) - year;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setYear(int year) {
            this.year = year;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("<");
            builder.append("Year : ");
            builder.append(year);
            builder.append(", Month : ");
            builder.append(month);
            builder.append(">");
            return builder.toString();
        }
    }

    @SerializedName("height")
    private int height = -1;
    @SerializedName("weight")
    private float weight = -1;

    private long lastUpdateTime;

    @SerializedName("cloudSyncState")
    private SyncState cloudSyncState;

    @SerializedName("watchSyncState")
    private SyncState watchSyncState;

    /**
     * Public construction creates a birthday and both sync states, so the sync accessors and
     * hasEmptyInfo can call into them without null checks.
     */
    public UserInfo() {
        birthday = new Birthday();
        cloudSyncState = new SyncState();
        watchSyncState = new SyncState();
    }

    /**
     * Must read in exactly the order writeToParcel writes; changing either side alone shifts every
     * later field. The sync states stay null here, so the sync accessors need them assigned before
     * use.
     */
    private UserInfo(Parcel source) {
        gender = source.readInt();
        nickname = source.readString();
        birthday = new Birthday();
        birthday.setYear(source.readInt());
        birthday.setMonth(source.readInt());
        height = source.readInt();
        weight = source.readFloat();
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarLocalUri(){
        return avatarLocalUri;
    }

    public Birthday getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getNickname() {
        return nickname;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * These delegate to the SyncState objects and need them non-null.
     */
    public boolean isCloudNeedSync() {
        return cloudSyncState.isNeedSync();
    }

    public boolean isCloudSynced() {
        return cloudSyncState.isSynced();
    }

    public boolean isWatchNeedSync() {
        return watchSyncState.isNeedSync();
    }

    public boolean isWatchSynced() {
        return watchSyncState.isSynced();
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarLocalUri(String avatarLocalUri){
        this.avatarLocalUri = avatarLocalUri;
    }

    public void setBirthday(Birthday birthday) {
        this.birthday = birthday;
    }

    public void setCloudNeedSync() {
        cloudSyncState.setNeedSync();
    }

    public void setCloudSynced() {
        cloudSyncState.setSynced();
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setWatchNeedSync() {
        watchSyncState.setNeedSync();
    }

    public void setWatchSynced() {
        watchSyncState.setSynced();
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Object's toString adds the class name and identity hash, which tells instances apart in
        // logs.
        sb.append(super.toString());
        sb.append(" : <");
        sb.append("Nickname : ");
        sb.append(nickname);
        sb.append(", Avatar : ");
        sb.append(avatar);
        sb.append(", AvatarLocalUri : ");
        sb.append(avatarLocalUri);
        sb.append(", Gender : ");
        sb.append(gender);
        sb.append(", Height : ");
        sb.append(height);
        sb.append(", Weight : ");
        sb.append(weight);
        sb.append(", LastUpdateTime : ");
        sb.append(lastUpdateTime);
        sb.append(", Birthday : ");
        sb.append(birthday);
        sb.append(", CloudSyncState : ");
        sb.append(cloudSyncState);
        sb.append(", WatchSyncState : ");
        sb.append(watchSyncState);
        sb.append(">");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Only these six values cross the Parcel; avatar, avatarLocalUri, lastUpdateTime and the sync
     * states stay local. birthday must be non-null here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //gender
        dest.writeInt(gender);
        //name
        dest.writeString(nickname);
        //birth year
        dest.writeInt(birthday.getYear());
        //birth month
        dest.writeInt(birthday.getMonth());
        //height
        dest.writeInt(height);
        //weight
        dest.writeFloat(weight);
    }

    /**
     * Android uses CREATOR to rebuild a UserInfo through the private Parcel constructor.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
