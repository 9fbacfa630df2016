/*
 * Holds one chat room post as Gson reads it from the server, with the snake_case fields matching
 * the JSON keys. Several getters read the same field under two names (getContent and getText,
 * getName and getUserName, getAvatar and getUserProfileMediaPath, getAttachedPhotos and getPhotos,
 * getAttachedVideo and getMedia, getUserId and getUserRoomId), so a value set through one name is
 * seen through the other. Only the viewing flag is kept apart from the JSON.
 */
package com.mingle.chatroom.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A post in a chat room; user_id is the poster's room user id.
 */
public class ChatPost {
    private long id;
    private int user_id;
    private String content;
    private String user_name;
    private String user_profile_media_path;
    private String created_at;
    /**
     * Null when the JSON has no such key; both getters return the list as it is, without a copy or
     * an empty default.
     */
    private List<String> attached_photos;
    private ChatMedia attached_video;
    private int flash_duration;
    /**
     * Transient fields are skipped by Gson, so a post decoded from the server always starts with
     * viewing false, and the flag is never sent back.
     */
    private transient boolean viewing;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return user_id;
    }

    public int getUserRoomId() {
        return user_id;
    }

    public void setUserRoomId(int userRoomId) {
        this.user_id = userRoomId;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return content;
    }

    public void setText(String text) {
        this.content = text;
    }

    public String getName() {
        return user_name;
    }

    public String getUserName() {
        return user_name;
    }

    public void setName(String name) {
        this.user_name = name;
    }

    public String getAvatar() {
        return user_profile_media_path;
    }

    public String getUserProfileMediaPath() {
        return user_profile_media_path;
    }

    public void setAvatar(String avatar) {
        this.user_profile_media_path = avatar;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String createdAt) {
        this.created_at = createdAt;
    }

    /** Stored in the server's form, e.g. 2024-05-01T10:00:00.000Z. */
    public void setCreatedAt(long millis) {
        // Locale.US keeps the digits ASCII whatever the device locale. The 'Z' in the pattern is a
        // literal letter, so the zone must be set to UTC on the next line, or local time would be
        // labelled Z. For example, millis 0 gives 1970-01-01T00:00:00.000Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.created_at = format.format(new Date(millis));
    }

    public List<String> getAttachedPhotos() {
        return attached_photos;
    }

    public List<String> getPhotos() {
        return attached_photos;
    }

    public void setPhotos(List<String> photos) {
        this.attached_photos = photos;
    }

    public ChatMedia getAttachedVideo() {
        return attached_video;
    }

    public ChatMedia getMedia() {
        return attached_video;
    }

    public void setMedia(ChatMedia media) {
        this.attached_video = media;
    }

    public int getFlashDuration() {
        return flash_duration;
    }

    public void setFlashDuration(int flashDuration) {
        this.flash_duration = flashDuration;
    }

    public boolean isViewingFlashMessage() {
        return viewing;
    }

    public void setViewing(boolean viewing) {
        this.viewing = viewing;
    }
}
