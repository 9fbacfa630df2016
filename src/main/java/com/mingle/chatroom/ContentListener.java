package com.mingle.chatroom;

/**
 * Listens for content changes
 */

public interface ContentListener {
    /**
     * Notified whenever room content changes.
     */
    void onContentChanged();
}
