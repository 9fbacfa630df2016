/*
 * Holds one user photo's metadata as a Realm model object, and converts it into the plain
 * UserPhoto through the static toUserPhoto. The public accessors go through realmGet$/realmSet$
 * methods that read and write the private fields. numRetry has a getter but no public setter.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.UserPhoto;

import io.realm.RUserPhotoRealmProxyInterface;
import io.realm.RealmObject;

public class RUserPhoto extends RealmObject implements RUserPhotoRealmProxyInterface{
    /**
     * Explicit no-argument constructor; Realm model classes need one so that instances can be
     * created without arguments.
     */
    public RUserPhoto() {
    }

    private int id;
    private String response_note;
    private boolean is_primary;
    private String photo_status;
    /**
     * The explicit 0 matches the int default. The value changes only through realmSet$numRetry,
     * since no public setter exists.
     */
    private int numRetry = 0;

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public boolean isPrimary() {
        return realmGet$is_primary();
    }

    public void setPrimary(boolean primary) {
        realmSet$is_primary(primary);
    }

    public String getResponseNote() {
        return realmGet$response_note();
    }

    public void setResponseNote(String responseNote) {
        realmSet$response_note(responseNote);
    }

    public String getCreatedAt() {
        return realmGet$created_at();
    }

    public void setCreatedAt(String createdAt) {
        realmSet$created_at(createdAt);
    }

    public int getFlagCount() {
        return realmGet$flag_count();
    }

    public void setFlagCount(int flagCount) {
        realmSet$flag_count(flagCount);
    }

    public int getLikeCount() {
        return realmGet$like_count();
    }

    public void setLikeCount(int likeCount) {
        realmSet$like_count(likeCount);
    }

    public String getLocation() {
        return realmGet$location();
    }

    public void setLocation(String location) {
        realmSet$location(location);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    /**
     * Returned together with the other fields in toUserPhoto, so the retry count travels into
     * UserPhoto.
     */
    public int getNumRetry() {
        return realmGet$numRetry();
    }

    public String getPhotoStatus() {
        return realmGet$photo_status();
    }

    public void setPhotoStatus(String photoStatus) {
        realmSet$photo_status(photoStatus);
    }

    public String getUpdatedAt() {
        return realmGet$updated_at();
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updated_at(updatedAt);
    }

    public int getUserId() {
        return realmGet$user_id();
    }

    public void setUserId(int userId) {
        realmSet$user_id(userId);
    }

    private String created_at;
    private int flag_count;
    private int like_count;
    private String location;
    private String name;
    private String updated_at;
    private int user_id;

    /**
     * r_userPhoto must be non-null, since getId is called on it first. The twelve values are
     * passed by position in a fixed order. Several of them are Strings or ints, so swapping two of
     * the same type still compiles but silently exchanges their values in the UserPhoto.
     */
    public static UserPhoto toUserPhoto(RUserPhoto r_userPhoto) {
        return new UserPhoto(r_userPhoto.getId(), r_userPhoto.isPrimary(), r_userPhoto.getResponseNote(),
                r_userPhoto.getCreatedAt(), r_userPhoto.getFlagCount(), r_userPhoto.getLikeCount(),
                r_userPhoto.getLocation(), r_userPhoto.getName(), r_userPhoto.getNumRetry(),
                r_userPhoto.getPhotoStatus(), r_userPhoto.getUpdatedAt(), r_userPhoto.getUserId());
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$response_note() {
        return response_note;
    }

    @Override
    public boolean realmGet$is_primary() {
        return is_primary;
    }

    @Override
    public String realmGet$photo_status() {
        return photo_status;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public int realmGet$user_id() {
        return user_id;
    }

    @Override
    public int realmGet$flag_count() {
        return flag_count;
    }

    @Override
    public String realmGet$created_at() {
        return created_at;
    }

    @Override
    public String realmGet$updated_at() {
        return updated_at;
    }

    @Override
    public int realmGet$like_count() {
        return like_count;
    }

    /**
     * Reads the field set to 0 at construction unless realmSet$numRetry was called.
     */
    @Override
    public int realmGet$numRetry() {
        return numRetry;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$response_note(String response_note) {
        this.response_note = response_note;
    }

    @Override
    public void realmSet$is_primary(boolean is_primary) {
        this.is_primary = is_primary;
    }

    @Override
    public void realmSet$photo_status(String photo_status) {
        this.photo_status = photo_status;
    }

    @Override
    public void realmSet$numRetry(int numRetry) {
        this.numRetry = numRetry;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$user_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public void realmSet$flag_count(int flag_count) {
        this.flag_count = flag_count;
    }

    @Override
    public void realmSet$created_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public void realmSet$updated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void realmSet$like_count(int like_count) {
        this.like_count = like_count;
    }
}
