/*
 * Stores one user video's server attributes and its local download state as a Realm object, and
 * turns it into a plain UserVideo. Each public getter and setter reaches its field only through
 * the matching realmGet$ or realmSet$ method, which are the accessors
 * RUserVideoRealmProxyInterface declares. In this class those accessor bodies just read or write
 * the field. toUserVideo reads all sixteen values through the public getters and passes them to
 * the UserVideo constructor in a single call.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.UserVideo;

import io.realm.RUserVideoRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Persisted form of one user video; toUserVideo copies it into a plain UserVideo. Download id, progress,
 * downloaded flag and retry count have no public setters.
 */
public class RUserVideo extends RealmObject implements RUserVideoRealmProxyInterface {
    /**
     * Fields keep the snake_case spelling that the realmGet$/realmSet$ method names repeat, while
     * the public accessors use camelCase names, so renaming a field means renaming its accessor
     * pair as well.
     */
    private int id;
    private boolean is_primary;
    private String response_note;
    private String video_status;
    private String name;
    private String location;
    private int user_id;
    private int flag_count;
    /**
     * Timestamps are kept as the Strings they were set with; nothing in this class parses or
     * checks their format.
     */
    private String created_at;
    private String updated_at;
    private int play_count;
    private int like_count;
    /**
     * A new instance starts with UserVideo.INVALID_DOWNLOAD_ID, so getDownloadId returns that
     * marker until realmSet$download_id stores a real id.
     */
    private int download_id = UserVideo.INVALID_DOWNLOAD_ID;
    /**
     * For a new instance these three start at the Java defaults: false for isDownloaded and 0 for
     * numRetry and progress. Only their realmSet$ methods change them.
     */
    private boolean isDownloaded;
    private int numRetry;
    private int progress;

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public boolean isPrimary() {
        return realmGet$is_primary();
    }

    public void setPrimary(boolean isPrimary) {
        realmSet$is_primary(isPrimary);
    }

    public String getResponseNote() {
        return realmGet$response_note();
    }

    public void setResponseNote(String responseNote) {
        realmSet$response_note(responseNote);
    }

    public String getVideoStatus() {
        return realmGet$video_status();
    }

    public void setVideoStatus(String videoStatus) {
        realmSet$video_status(videoStatus);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getLocation() {
        return realmGet$location();
    }

    public void setLocation(String location) {
        realmSet$location(location);
    }

    public int getUserId() {
        return realmGet$user_id();
    }

    public void setUserId(int userId) {
        realmSet$user_id(userId);
    }

    public int getFlagCount() {
        return realmGet$flag_count();
    }

    public void setFlagCount(int flagCount) {
        realmSet$flag_count(flagCount);
    }

    public String getCreatedAt() {
        return realmGet$created_at();
    }

    public void setCreatedAt(String createdAt) {
        realmSet$created_at(createdAt);
    }

    public String getUpdatedAt() {
        return realmGet$updated_at();
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updated_at(updatedAt);
    }

    public int getPlayCount() {
        return realmGet$play_count();
    }

    public void setPlayCount(int playCount) {
        realmSet$play_count(playCount);
    }

    public int getLikeCount() {
        return realmGet$like_count();
    }

    public void setLikeCount(int likeCount) {
        realmSet$like_count(likeCount);
    }

    /**
     * This field and the three below it can only be written through their realmSet$ methods, so
     * code that tracks downloads must call those directly.
     */
    public int getDownloadId() {
        return realmGet$download_id();
    }

    public boolean isDownloaded() {
        return realmGet$isDownloaded();
    }

    public int getNumRetry() {
        return realmGet$numRetry();
    }

    public int getProgress() {
        return realmGet$progress();
    }

    /**
     * The argument must not be null; values are passed in the order of the UserVideo constructor.
     */
    public static UserVideo toUserVideo(RUserVideo r) {
        // Several neighbouring parameters share a type: location and name are both String, and
        // numRetry, playCount and progress are all int. Swapping two of them still compiles, so
        // check each position against the constructor when editing. A null r throws
        // NullPointerException at r.getId() before any UserVideo is built.
        return new UserVideo(r.getId(), r.isPrimary(), r.getResponseNote(), r.getCreatedAt(), r.getDownloadId(),
                r.getFlagCount(), r.isDownloaded(), r.getLikeCount(), r.getLocation(), r.getName(), r.getNumRetry(),
                r.getPlayCount(), r.getProgress(), r.getUpdatedAt(), r.getUserId(), r.getVideoStatus());
    }

    /**
     * Each accessor pair from here down reads or writes exactly one field and does nothing else,
     * with no validation. Any int value, including negatives, and any String, including null, is
     * stored as given.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public boolean realmGet$is_primary() {
        return is_primary;
    }

    @Override
    public void realmSet$is_primary(boolean is_primary) {
        this.is_primary = is_primary;
    }

    @Override
    public String realmGet$response_note() {
        return response_note;
    }

    @Override
    public void realmSet$response_note(String response_note) {
        this.response_note = response_note;
    }

    @Override
    public String realmGet$video_status() {
        return video_status;
    }

    @Override
    public void realmSet$video_status(String video_status) {
        this.video_status = video_status;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public int realmGet$user_id() {
        return user_id;
    }

    @Override
    public void realmSet$user_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public int realmGet$flag_count() {
        return flag_count;
    }

    @Override
    public void realmSet$flag_count(int flag_count) {
        this.flag_count = flag_count;
    }

    @Override
    public String realmGet$created_at() {
        return created_at;
    }

    @Override
    public void realmSet$created_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public String realmGet$updated_at() {
        return updated_at;
    }

    @Override
    public void realmSet$updated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public int realmGet$play_count() {
        return play_count;
    }

    @Override
    public void realmSet$play_count(int play_count) {
        this.play_count = play_count;
    }

    @Override
    public int realmGet$like_count() {
        return like_count;
    }

    @Override
    public void realmSet$like_count(int like_count) {
        this.like_count = like_count;
    }

    /**
     * This accessor pair is the only path that replaces the INVALID_DOWNLOAD_ID default set on the
     * field.
     */
    @Override
    public int realmGet$download_id() {
        return download_id;
    }

    @Override
    public void realmSet$download_id(int download_id) {
        this.download_id = download_id;
    }

    @Override
    public boolean realmGet$isDownloaded() {
        return isDownloaded;
    }

    @Override
    public void realmSet$isDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    @Override
    public int realmGet$numRetry() {
        return numRetry;
    }

    @Override
    public void realmSet$numRetry(int numRetry) {
        this.numRetry = numRetry;
    }

    @Override
    public int realmGet$progress() {
        return progress;
    }

    @Override
    public void realmSet$progress(int progress) {
        this.progress = progress;
    }
}
