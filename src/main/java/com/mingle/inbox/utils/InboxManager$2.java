package com.mingle.inbox.utils;

import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.net.InboxSendMessageEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for sending a message; val$position is reported as the conversation id.
 */
class InboxManager$2 implements Callback<InboxMessage> {
    final InboxManager owner;
    final int val$position;

    InboxManager$2(InboxManager inboxManager, int position) {
        this.owner = inboxManager;
        this.val$position = position;
    }

    @Override
    public void onResponse(Call<InboxMessage> call, Response<InboxMessage> response) {
        InboxMessage message = response.body();
        // A reply with no body posts no event, so the sender gets neither success nor failure.
        if (message != null) {
            InboxSendMessageEvent event = new InboxSendMessageEvent();
            event.setStatus("inbox_send_message_success");
            event.setConversationId(this.val$position);
            event.setInboxMessage(message);
            EventBus.a().d(event);
        }
    }

    @Override
    public void onFailure(Call<InboxMessage> call, Throwable t) {
        // On failure the message itself is not attached, only the position and the throwable.
        InboxSendMessageEvent event = new InboxSendMessageEvent();
        event.setStatus("inbox_send_message_failed");
        event.setConversationId(this.val$position);
        event.setThrowable(t);
        EventBus.a().d(event);
    }
}
