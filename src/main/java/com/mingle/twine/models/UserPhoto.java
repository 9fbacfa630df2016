/*
 * Represents one photo, extending UserMedia with status, file name, location, owner and count
 * fields. Static helpers turn a photo into its CDN path and URL or find one by id in a list.
 * toRealmObject copies the stored fields into an RUserPhoto.
 */
package com.mingle.twine.models;

import com.mingle.twine.models.realm.RUserPhoto;

import java.io.Serializable;
import java.util.List;

public class UserPhoto extends UserMedia implements Serializable {
    public static int MAX_DOWNLOAD_RETRY = 3;

    private String created_at;
    private int flag_count;
    private int like_count;
    private String location;
    private String name;
    /**
     * Download retry counter; toRealmObject does not copy it, so it is not kept in the stored
     * copy.
     */
    private int numRetry = 0;
    private String photo_status;
    private String updated_at;
    private int user_id;

    public String getPhotoStatus() {
        return photo_status;
    }

    public void setPhotoStatus(String v) {
        photo_status = v;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public int getUserId() {
        return user_id;
    }

    /**
     * The prefix comes from a system property and falls back to a built-in host when the property
     * is unset; a null photo yields just the prefix, because getPath then returns an empty string.
     */
    public static String getUrl(UserPhoto p) {
        return System.getProperty("url.cdn-v2.photos.example", "http://cdn-v2.photos.example") + getPath(p);
    }

    /**
     * The path has the shape /user_<userId>/<name>; for example user 42 with name a.jpg gives
     * /user_42/a.jpg.
     */
    public static String getPath(UserPhoto p) {
        return (p == null) ? "" : "/user_" + p.getUserId() + "/" + p.getName();
    }

    /**
     * Returns the first photo whose id matches, or null when none does; the list must be non-null
     * because the loop iterates it directly.
     */
    public static UserPhoto findById(List<UserPhoto> listPhotos, int photoId) {
        UserPhoto p = null;
        for (UserPhoto up : listPhotos) {
            if (up.getId() == photoId) {
                p = up;
                break;
            }
        }
        return p;
    }

    public int getNumRetry() {
        return numRetry;
    }

    public void setNumRetry(int v) {
        numRetry = v;
    }

    public RUserPhoto toRealmObject() {
        RUserPhoto rUserPhoto = new RUserPhoto();
        rUserPhoto.setId(getId());
        rUserPhoto.setPrimary(is_primary);
        rUserPhoto.setResponseNote(getResponseNote());
        rUserPhoto.setPhotoStatus(getPhotoStatus());

        rUserPhoto.setName(getName());
        rUserPhoto.setLocation(getLocation());
        rUserPhoto.setUserId(getUserId());
        rUserPhoto.setFlagCount(flag_count);

        rUserPhoto.setCreatedAt(created_at);
        rUserPhoto.setUpdatedAt(updated_at);
        rUserPhoto.setLikeCount(like_count);
        return rUserPhoto;
    }

    public UserPhoto(int id, boolean isPrimary, String responseNote, String createdAt, int flagCount, int likeCount, String location, String name, int numRetry, String photoStatus, String updatedAt, int userId) {
        super(id, isPrimary, responseNote);
        created_at = createdAt;
        flag_count = flagCount;
        like_count = likeCount;
        this.location = location;
        this.name = name;
        this.numRetry = numRetry;
        photo_status = photoStatus;
        updated_at = updatedAt;
        user_id = userId;
    }
}
