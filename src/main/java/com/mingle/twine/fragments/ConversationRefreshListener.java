package com.mingle.twine.fragments;

/**
 * Told by the conversation screen that its state changed (the other user was unblocked).
 */
public interface ConversationRefreshListener {
    /**
     * Called when the other user was unblocked.
     */
    void refresh();
}
