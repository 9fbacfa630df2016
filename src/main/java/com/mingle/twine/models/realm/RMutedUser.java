/*
 * Stores one muted user's id, name, profile media path, mute time and a muted flag as a Realm
 * object, and converts it into a plain MutedUser. Public getters and setters delegate to the
 * realmGet$ and realmSet$ accessors, which read and write the fields directly. toMutedUser reads
 * only through the public getters.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.MutedUser;

import io.realm.RMutedUserRealmProxyInterface;
import io.realm.RealmObject;

public class RMutedUser extends RealmObject implements RMutedUserRealmProxyInterface {

    private int user_id;
    private String user_name;
    private String user_profile_media_path;
    /**
     * Stored as a long with no unit conversion here; setMutedTime and toMutedUser pass it through
     * unchanged.
     */
    private long muted_time;
    /**
     * Starts false, so a record built without setMuted(true) converts with isMuted false even when
     * muted_time is set; the two values are stored independently.
     */
    private boolean is_muted = false;

    public RMutedUser() {
    }

    public int getUserId() {
        return realmGet$user_id();
    }

    public void setUserId(int user_id) {
        realmSet$user_id(user_id);
    }

    public String getUserName() {
        return realmGet$user_name();
    }

    public void setUserName(String user_name) {
        realmSet$user_name(user_name);
    }

    public String getUserProfileMediaPath() {
        return realmGet$user_profile_media_path();
    }

    public void setUserProfileMediaPath(String user_profile_media_path) {
        realmSet$user_profile_media_path(user_profile_media_path);
    }

    public long getMutedTime() {
        return realmGet$muted_time();
    }

    public void setMutedTime(long muted_time) {
        realmSet$muted_time(muted_time);
    }

    public boolean isMuted() {
        return realmGet$is_muted();
    }

    public void setMuted(boolean muted) {
        realmSet$is_muted(muted);
    }

    /**
     * Values go to the MutedUser constructor by position in id, name, media path, time, flag
     * order; a null argument throws NullPointerException at getUserId.
     */
    public static MutedUser toMutedUser(RMutedUser rMutedUser) {
        return new MutedUser(
            rMutedUser.getUserId(),
            rMutedUser.getUserName(),
            rMutedUser.getUserProfileMediaPath(),
            rMutedUser.getMutedTime(),
            rMutedUser.isMuted()
        );
    }

    @Override
    public void realmSet$user_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public void realmSet$muted_time(long muted_time) {
        this.muted_time = muted_time;
    }

    @Override
    public void realmSet$is_muted(boolean is_muted) {
        this.is_muted = is_muted;
    }

    @Override
    public void realmSet$user_name(String user_name) {
        this.user_name = user_name;
    }

    @Override
    public void realmSet$user_profile_media_path(String user_profile_media_path) {
        this.user_profile_media_path = user_profile_media_path;
    }

    @Override
    public int realmGet$user_id() {
        return user_id;
    }

    @Override
    public String realmGet$user_name() {
        return user_name;
    }

    @Override
    public String realmGet$user_profile_media_path() {
        return user_profile_media_path;
    }

    @Override
    public long realmGet$muted_time() {
        return muted_time;
    }

    @Override
    public boolean realmGet$is_muted() {
        return is_muted;
    }

}
