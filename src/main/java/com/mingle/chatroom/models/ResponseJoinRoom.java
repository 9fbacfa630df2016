package com.mingle.chatroom.models;

/**
 * A room's join answer, also the kick record kept per room on the device: when the user was
 * kicked (kicked_at), for how long (kick_interval, seconds) and why (kick_message).
 */
public class ResponseJoinRoom {
    private int room_id;
    /**
     * Kept as the server's text. Parse it and add kick_interval seconds to get the kick's end:
     * kicked at 10:00:00Z with interval 600 ends at 10:10:00Z.
     */
    private String kicked_at;
    private String kick_message;
    private long kick_interval;

    public int getRoomId() {
        return room_id;
    }

    public void setRoomId(int roomId) {
        this.room_id = roomId;
    }

    public String getKickedAt() {
        return kicked_at;
    }

    public void setKickedAt(String kickedAt) {
        this.kicked_at = kickedAt;
    }

    public String getKickMessage() {
        return kick_message;
    }

    public void setKickMessage(String kickMessage) {
        this.kick_message = kickMessage;
    }

    public long getKickInterval() {
        return kick_interval;
    }

    public void setKickInterval(long kickInterval) {
        this.kick_interval = kickInterval;
    }
}
