package com.mingle.inbox.utils;

import com.mingle.inbox.model.eventbus.net.InboxLeaveConversationEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for leaving a conversation, the same in shape as the join callback.
 */
class InboxManager$16 implements Callback<Void> {
    final int val$conversationId;
    final InboxManager owner;
    final int val$userId;

    InboxManager$16(InboxManager inboxManager, int conversationId, int userId) {
        this.owner = inboxManager;
        this.val$conversationId = conversationId;
        this.val$userId = userId;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        InboxLeaveConversationEvent event = new InboxLeaveConversationEvent();
        event.setStatus("inbox_leave_conversation_success");
        // The conversation id is stored through setUserId and the user id through setInboxUserId;
        // subscribers depend on this pairing.
        event.setUserId(this.val$conversationId);
        event.setInboxUserId(this.val$userId);
        EventBus.a().d(event);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // The failure event carries no throwable, only the status and the ids.
        InboxLeaveConversationEvent event = new InboxLeaveConversationEvent();
        event.setStatus("inbox_leave_conversation_failed");
        event.setUserId(this.val$conversationId);
        event.setInboxUserId(this.val$userId);
        EventBus.a().d(event);
    }
}
