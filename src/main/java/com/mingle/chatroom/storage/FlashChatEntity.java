package com.mingle.chatroom.storage;

import io.realm.RealmObject;

/**
 * Stored form of FlashChat (same field names, as it is written through its JSON).
 */
public class FlashChatEntity extends RealmObject {
    /**
     * A field renamed here or in FlashChat no longer matches the other, and its value stays at the
     * default.
     */
    private long id;
    private int room_id;
    private int flash_duration;
    private long viewed_at;

    public long getId() {
        return id;
    }

    public int getRoomId() {
        return room_id;
    }

    public int getFlashDuration() {
        return flash_duration;
    }

    public long getViewedAt() {
        return viewed_at;
    }
}
