package com.mingle.inbox.utils;

import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.net.InboxBroadcastNewMessageEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for broadcasting a new message; on success it posts a preview of that message for the
 * one user in val$userId.
 */
class InboxManager$11 implements Callback<Void> {
    final InboxManager owner;
    final int val$attempt;
    final int val$eventId;
    final InboxMessage val$message;
    final int val$userId;

    InboxManager$11(InboxManager inboxManager, InboxMessage message, int eventId, int userId, int attempt) {
        this.owner = inboxManager;
        this.val$message = message;
        this.val$eventId = eventId;
        this.val$userId = userId;
        this.val$attempt = attempt;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // The preview text is built from the message and its own user, not from the server reply,
        // which has no body.
        String message = InboxMessage.buildPreviewText(this.owner.context, this.val$message.getUser(), this.val$message);
        // A null or empty preview posts nothing, so a successful broadcast can pass without any
        // event.
        if (message != null && !message.isEmpty()) {
            InboxBroadcastNewMessageEvent event = new InboxBroadcastNewMessageEvent();
            event.setStatus("inbox_broad_cast_new_message_success");
            event.setConversationId(this.val$eventId);
            event.setMessage(message);
            // The event carries a list, but only a single id is ever put in it here.
            ArrayList<Integer> inboxUserIds = new ArrayList<>();
            inboxUserIds.add(Integer.valueOf(this.val$userId));
            event.setInboxUserIds(inboxUserIds);
            EventBus.a().d(event);
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // retry at most three times before reporting the failure
        if (this.val$attempt < 3) {
            // Attempts 0 through 2 retry quietly; the failure event is posted only when attempt 3
            // also fails.
            this.owner.requestBroadcastMessage(this.val$eventId, this.val$userId, this.val$message, this.val$attempt + 1);
            return;
        }
        InboxBroadcastNewMessageEvent event = new InboxBroadcastNewMessageEvent();
        event.setStatus("inbox_broad_cast_new_message_failed");
        event.setThrowable(t);
        EventBus.a().d(event);
    }
}
