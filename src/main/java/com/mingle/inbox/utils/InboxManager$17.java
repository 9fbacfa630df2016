package com.mingle.inbox.utils;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationMessagesEvent;

import io.realm.bi;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for deleting all messages of a conversation on the server, then mirroring that locally.
 */
class InboxManager$17 implements Callback<Void> {
    final InboxConversation val$conversation;
    final int val$eventId;
    final InboxManager owner;

    InboxManager$17(InboxManager inboxManager, InboxConversation conversation, int eventId) {
        this.owner = inboxManager;
        this.val$conversation = conversation;
        this.val$eventId = eventId;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // The in-memory list is cleared before the conversion to Realm, so the stored copy is
        // saved with no messages.
        this.val$conversation.getMessages().clear();
        bi realmInstance = bi.b(this.owner.realm);
        // The write runs between begin and commit on an instance opened here and closed right
        // after.
        realmInstance.c();
        realmInstance.b(this.val$conversation.toRealm());
        realmInstance.d();
        realmInstance.close();
        InboxDeleteConversationMessagesEvent event = new InboxDeleteConversationMessagesEvent();
        event.setStatus("inbox_delete_conversation_success");
        // val$eventId, not the conversation's own id, is reported as the conversation id.
        event.setConversationId(this.val$eventId);
        EventBus.a().d(event);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        InboxDeleteConversationMessagesEvent event = new InboxDeleteConversationMessagesEvent();
        event.setStatus("inbox_delete_conversation_failed");
        event.setConversationId(this.val$eventId);
        event.setThrowable(t);
        EventBus.a().d(event);
    }
}
