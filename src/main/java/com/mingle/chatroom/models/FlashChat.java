/*
 * Records a flash post the user has opened. The entity constructor copies every stored field of a
 * FlashChatEntity into a plain object, and the no-argument constructor with the setters fills one
 * by hand.
 */
package com.mingle.chatroom.models;

import com.mingle.chatroom.storage.FlashChatEntity;

/**
 * A flash post the user has opened: when (viewed_at, ms) and for how long it may be seen (s).
 */
public class FlashChat {
    private long id;
    private int room_id;
    private int flash_duration;
    /**
     * Given the class comment's units, a post viewed at 10000 ms with flash_duration 5 s stays
     * visible until 15000 ms.
     */
    private long viewed_at;

    public FlashChat() {
    }

    /**
     * The entity must be non-null; every field is read through its getters.
     */
    public FlashChat(FlashChatEntity entity) {
        id = entity.getId();
        room_id = entity.getRoomId();
        flash_duration = entity.getFlashDuration();
        viewed_at = entity.getViewedAt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRoomId(int roomId) {
        this.room_id = roomId;
    }

    public int getFlashDuration() {
        return flash_duration;
    }

    public void setFlashDuration(int flashDuration) {
        this.flash_duration = flashDuration;
    }

    public long getViewedAt() {
        return viewed_at;
    }

    public void setViewedAt(long viewedAt) {
        this.viewed_at = viewedAt;
    }
}
