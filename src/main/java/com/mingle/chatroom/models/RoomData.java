package com.mingle.chatroom.models;

import android.text.TextUtils;

/**
 * A room's stored look: styleName names an array resource of four colours for the message
 * bubbles and texts.
 */
public class RoomData {
    private final int id;
    private final String styleName;
    private final String background;

    public RoomData(int id, String styleName, String background) {
        this.id = id;
        this.styleName = styleName;
        this.background = background;
    }

    public int getId() {
        return id;
    }

    public boolean hasStyleName() {
        // False for both null and "", so callers can check for a theme before looking up a style
        // array.
        return !TextUtils.isEmpty(styleName);
    }

    public String getStyleName() {
        return styleName;
    }

    public String getBackground() {
        return background;
    }
}
