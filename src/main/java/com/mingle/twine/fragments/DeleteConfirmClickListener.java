/*
 * Positive action of the delete confirm dialog. At click time it looks up the stored row position
 * in the fragment's conversations list and asks the fragment to delete that conversation by id.
 */
package com.mingle.twine.fragments;

import android.view.View;

import com.mingle.inbox.model.InboxConversation;

class DeleteConfirmClickListener implements View.OnClickListener {

    final ConversationItemListener listener;

    final int position;

    DeleteConfirmClickListener(ConversationItemListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        InboxConversation conversation = listener.fragment.conversations.get(position);
        int conversationId = conversation.getId();

        listener.fragment.deleteConversation(conversationId);
    }
}
