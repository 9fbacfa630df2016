/*
 * Receives the flash chats LoadFlashChatsTask reads for one room, possibly empty.
 */
package com.mingle.twine.storage;

import com.mingle.chatroom.models.FlashChat;

import java.util.ArrayList;

public interface FlashChatsCallback {
    void onFlashChatsLoaded(ArrayList<FlashChat> response);
}
