package com.mingle.inbox.utils;

import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.net.InboxRequestNewConversationEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for opening a new conversation by sending its first message.
 */
class InboxManager$9 implements Callback<InboxMessage> {
    final int val$conversationId;
    final int val$eventId;
    final InboxManager owner;
    final String val$text;

    InboxManager$9(InboxManager inboxManager, int conversationId, int eventId, String text) {
        this.owner = inboxManager;
        this.val$conversationId = conversationId;
        this.val$eventId = eventId;
        this.val$text = text;
    }

    @Override
    public void onResponse(Call<InboxMessage> call, Response<InboxMessage> response) {
        InboxMessage message = response.body();
        if (message != null) {
            InboxRequestNewConversationEvent event = new InboxRequestNewConversationEvent();
            event.setStatus("request_new_conversation_success");
            EventBus.a().d(event);
            // On success the message is broadcast starting from attempt 0, with the owner's userId
            // passed as the user id argument.
            InboxManager.access$2300(this.owner, this.val$conversationId, message, this.owner.userId, 0);
        }
    }

    @Override
    public void onFailure(Call<InboxMessage> call, Throwable t) {
        InboxRequestNewConversationEvent event = new InboxRequestNewConversationEvent();
        event.setStatus("request_new_conversation_failed");
        event.setThrowable(t);
        // On failure the event carries what a caller needs to resend: the count in val$eventId,
        // the text, and the friend id, which is stored in val$conversationId.
        event.setNumRetry(this.val$eventId);
        event.setContent(this.val$text);
        event.setFriendInboxUserId(this.val$conversationId);
        EventBus.a().d(event);
    }
}
