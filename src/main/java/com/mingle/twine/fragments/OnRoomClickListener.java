/*
 * Callback the rooms list uses to report which room was tapped.
 */
package com.mingle.twine.fragments;

import com.mingle.chatroom.models.Room;

public interface OnRoomClickListener {
    void onRoomClick(Room room);
}
