package com.mingle.chatroom.storage;

import com.mingle.chatroom.models.Room;
import com.mingle.chatroom.models.RoomData;

import io.realm.RealmObject;

/**
 * Stored look of a room: its background drawable name and its theme (a style array name).
 */
public class RoomDataEntity extends RealmObject {
    private int id;
    private String background;
    private String theme;

    /**
     * Realm needs a public no-argument constructor.
     */
    public RoomDataEntity() {
    }

    public RoomDataEntity(Room room) {
        id = room.getId();
        background = room.getBackground();
        theme = room.getTheme();
    }

    public String getBackground() {
        return background;
    }

    public String getTheme() {
        return theme;
    }

    /**
     * The theme becomes RoomData's styleName. RoomData takes its arguments as id, style,
     * background, a different order from the fields here.
     */
    public RoomData toRoomData() {
        return new RoomData(id, theme, background);
    }
}
