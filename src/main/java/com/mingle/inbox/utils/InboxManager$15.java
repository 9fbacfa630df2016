package com.mingle.inbox.utils;

import com.mingle.inbox.model.eventbus.net.InboxJoinConversationEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for joining a conversation; success and failure post the same fields.
 */
class InboxManager$15 implements Callback<Void> {
    final int val$conversationId;
    final InboxManager owner;
    final int val$userId;

    InboxManager$15(InboxManager inboxManager, int conversationId, int userId) {
        this.owner = inboxManager;
        this.val$conversationId = conversationId;
        this.val$userId = userId;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        InboxJoinConversationEvent event = new InboxJoinConversationEvent();
        event.setStatus("inbox_join_conversation_success");
        // The conversation id goes into setUserId and the user id into setInboxUserId; subscribers
        // read them from those fields.
        event.setUserId(this.val$conversationId);
        event.setInboxUserId(this.val$userId);
        EventBus.a().d(event);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // The failure event carries no throwable, only the status and the ids.
        InboxJoinConversationEvent event = new InboxJoinConversationEvent();
        event.setStatus("inbox_join_conversation_failed");
        event.setUserId(this.val$conversationId);
        event.setInboxUserId(this.val$userId);
        EventBus.a().d(event);
    }
}
