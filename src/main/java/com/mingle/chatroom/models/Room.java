package com.mingle.chatroom.models;

import com.google.gson.JsonObject;

/**
 * A chat room of the room list. is_joined rooms are members' rooms (joining unlocks media and
 * flash posts); requirements holds the flags a poster must meet (location, confirmed,
 * primary_photo, primary_video, primary_media); background and theme style the chat.
 */
public class Room {
    private int id;
    private String name;
    private int online_users_count;
    private String image_url;
    private boolean is_joined;
    private boolean is_single_room;
    private JsonObject requirements;
    private String background;
    private String theme;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOnlineUsersCount() {
        return online_users_count;
    }

    public String getImageUrl() {
        return image_url;
    }

    public boolean isJoined() {
        return is_joined;
    }

    public boolean isSingleRoom() {
        return is_single_room;
    }

    public JsonObject getRequirements() {
        // Never null, so callers can test has(...) directly. The empty object is new on each call,
        // so changes made to it are not kept.
        return requirements == null ? new JsonObject() : requirements;
    }

    public String getBackground() {
        return background;
    }

    public String getTheme() {
        return theme;
    }
}
