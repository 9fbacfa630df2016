/*
 * Represents a muted user (id, name, profile media path, mute time and muted flag) that can travel
 * through an Android Parcel. toRealm turns it into an RMutedUser with the same five values.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * sends unparceling to that constructor.
 */
package com.mingle.twine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.mingle.twine.models.realm.RMutedUser;
import com.mingle.twine.models.realm.helpers.TwineRealmHelperObject;

public class MutedUser extends TwineRealmHelperObject implements Parcelable {
    private int user_id;
    private String user_name;
    private String user_profile_media_path;
    private long muted_time;
    private boolean is_muted = false;

    public MutedUser(int user_id, String user_name, String user_profile_media_path, long muted_time, boolean is_muted) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_profile_media_path = user_profile_media_path;
        this.is_muted = is_muted;
        this.muted_time = muted_time;
    }

    /**
     * Stamps muted_time with the current wall-clock time, in milliseconds since the epoch.
     */
    public MutedUser(int user_id, String user_name, String user_profile_media_path, boolean is_muted) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_profile_media_path = user_profile_media_path;
        this.is_muted = is_muted;
        muted_time = System.currentTimeMillis();

    }

    public int getUserId() {
        return user_id;
    }

    public String getUserName() {
        return user_name;
    }

    public String getUserProfileMediaPath() {
        return user_profile_media_path;
    }

    public long getMutedTime() {
        return muted_time;
    }

    public void setMuted(boolean isMuted) {
        is_muted = isMuted;
    }

    public RMutedUser toRealm() {
        RMutedUser realmMutedUser = new RMutedUser();
        realmMutedUser.setUserId(user_id);
        realmMutedUser.setUserName(user_name);
        realmMutedUser.setUserProfileMediaPath(user_profile_media_path);
        realmMutedUser.setMutedTime(muted_time);
        realmMutedUser.setMuted(is_muted);
        return realmMutedUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes int, string, string, long, int, and MutedUser(Parcel) must read them back in exactly
     * that order. The boolean is written as an int, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_id);
        dest.writeString(user_name);
        dest.writeString(user_profile_media_path);
        dest.writeLong(muted_time);
        dest.writeInt(is_muted ? 1 : 0);
    }

    /**
     * Raw Creator whose overrides hand off to the typed helpers, so createFromParcel returns a
     * MutedUser and newArray returns a MutedUser[].
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public MutedUser fromParcel(Parcel in) {
            return new MutedUser(in);
        }

        public MutedUser[] newMutedUserArray(int size) {
            return new MutedUser[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newMutedUserArray(size);
        }
    };

    public MutedUser(Parcel in) {
        this.user_id = in.readInt();
        this.user_name = in.readString();
        this.user_profile_media_path = in.readString();
        this.muted_time = in.readLong();
        // Any non-zero int reads back as true, which matches the 1 written for a muted user.
        this.is_muted = in.readInt() != 0;
    }
}
