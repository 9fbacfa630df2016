package com.mingle.chatroom;

import com.mingle.chatroom.models.ChatPost;

/**
 * General Chat Room Listener that contains callbacks defined by chat room events
 */

public interface ChatRoomListener {
    void onNewContent();
    void onUserMuted(int mutedByUserId, int mutedUserId, int roomId);
    /**
     * kickedAt may be null, and kickInterval is 0 when the payload leaves it out.
     */
    void onUserKicked(int roomId, String kickMessage, long kickInterval, String kickedAt);
    void onPostCreated(ChatPost chatPost);
}
