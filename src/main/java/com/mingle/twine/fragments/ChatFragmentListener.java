package com.mingle.twine.fragments;

import com.mingle.chatroom.models.ChatPost;

/**
 * Actions of the chat room post sheet: open the poster's profile (by room user id), mute the poster.
 */
public interface ChatFragmentListener {
    /**
     * Takes the poster's room user id, not a list position.
     */
    void onPositionSelected(int roomUserId);

    void onPostAdded(ChatPost chatPost);
}
