package com.mingle.inbox.utils;

import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.net.InboxSendReadFlashMessageEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for reporting that a flash message was read.
 */
class InboxManager$7 implements Callback<Void> {
    final InboxMessage val$message;
    final InboxManager owner;

    InboxManager$7(InboxManager inboxManager, InboxMessage message) {
        this.owner = inboxManager;
        this.val$message = message;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        InboxSendReadFlashMessageEvent event = new InboxSendReadFlashMessageEvent();
        event.setStatus("inbox_send_read_flash_message_success");
        event.setInboxMessage(this.val$message);
        EventBus.a().d(event);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // Failure posts the same message as success but no throwable, so subscribers can tell the
        // two apart only by the status string.
        InboxSendReadFlashMessageEvent event = new InboxSendReadFlashMessageEvent();
        event.setStatus("inbox_send_read_flash_message_failed");
        event.setInboxMessage(this.val$message);
        EventBus.a().d(event);
    }
}
