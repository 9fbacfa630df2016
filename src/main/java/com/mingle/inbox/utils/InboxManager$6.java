package com.mingle.inbox.utils;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateConversationStatusEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for marking a conversation read on the server.
 */
class InboxManager$6 implements Callback<Void> {
    final InboxConversation val$conversation;
    final InboxManager owner;

    InboxManager$6(InboxManager inboxManager, InboxConversation conversation) {
        this.owner = inboxManager;
        this.val$conversation = conversation;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // The unread count is decremented on every success, with no check for zero or for whether
        // the conversation was unread.
        this.owner.unreadCount = this.owner.unreadCount - 1;
        // The count-changed event goes out before the status event, so listeners see the new count
        // first.
        EventBus.a().d(new InboxUnreadMessagesCountChangedEvent());
        InboxUpdateConversationStatusEvent event = new InboxUpdateConversationStatusEvent();
        event.setStatus("inbox_send_conversation_status_read_success");
        event.setConversationId(this.val$conversation.getId());
        EventBus.a().d(event);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        InboxUpdateConversationStatusEvent event = new InboxUpdateConversationStatusEvent();
        event.setStatus("inbox_send_conversation_status_read_failed");
        event.setConversationId(this.val$conversation.getId());
        event.setThrowable(t);
        EventBus.a().d(event);
    }
}
