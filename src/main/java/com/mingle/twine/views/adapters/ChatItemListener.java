/*
 * Declares callbacks for a tap on a post, a tap on media, and the start and end of holding a view,
 * each keyed by list position.
 */
package com.mingle.twine.views.adapters;

import android.view.View;

import com.mingle.chatroom.models.ChatPost;

public interface ChatItemListener {
    void onPostClick(int position, ChatPost chatPost);

    void onMediaClick(int position, int messageType);

    void onFlashHoldStart(View v, int position, int messageType);

    void onFlashHoldEnd(View v, int position, int messageType);
}
