package com.mingle.inbox.utils;

import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.net.InboxGetMoreMessageEvent;
import com.mingle.inbox.model.realm.RInboxConversation;

import io.realm.bi;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for paging in earlier messages of one conversation.
 */
class InboxManager$14 implements Callback<ArrayList<InboxMessage>> {
    final InboxConversation val$conversation;
    final InboxBasicUser val$receiver;
    final InboxBasicUser val$sender;
    final InboxManager owner;

    InboxManager$14(InboxManager inboxManager, InboxBasicUser sender, InboxBasicUser receiver, InboxConversation conversation) {
        this.owner = inboxManager;
        this.val$sender = sender;
        this.val$receiver = receiver;
        this.val$conversation = conversation;
    }

    @Override
    public void onResponse(Call<ArrayList<InboxMessage>> call, Response<ArrayList<InboxMessage>> response) {
        ArrayList<InboxMessage> additionalMessages = response.body();
        // An empty or null page skips the merge and the save, but a success event is still posted
        // with that same list.
        if (additionalMessages != null && additionalMessages.size() > 0) {
            for (InboxMessage message : additionalMessages) {
                if (message != null) {
                    if (message.getUser() != null) {
                        // Each message's user is swapped for the caller's sender or receiver
                        // object, matched by inbox user id. Any id that is not the sender's is
                        // taken to be the receiver.
                        if (message.getUser().getId() == this.val$sender.getInboxUserId()) {
                            message.setUser(this.val$sender);
                        } else {
                            message.setUser(this.val$receiver);
                        }
                    }
                    // Each message is inserted at the front and the list is re-sorted after every
                    // insert, so the final order comes from sortMessages, not from the order of
                    // insertion.
                    this.val$conversation.getMessages().add(0, message);
                    InboxUtils.sortMessages(this.val$conversation.getMessages());
                }
            }
            // The whole conversation, with the merged messages, is written to Realm as one object.
            RInboxConversation rInboxConversation = this.val$conversation.toRealm();
            bi realmInstance = bi.b(this.owner.realm);
            this.owner.saveRealmObject(realmInstance, rInboxConversation);
        }
        InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
        event.setStatus("inbox_get_more_message_success");
        event.setConversationId(this.val$conversation.getId());
        event.setInboxMessages(additionalMessages);
        EventBus.a().d(event);
    }

    @Override
    public void onFailure(Call<ArrayList<InboxMessage>> call, Throwable t) {
        InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
        event.setStatus("inbox_get_more_message_failed");
        event.setConversationId(this.val$conversation.getId());
        event.setThrowable(t);
        EventBus.a().d(event);
    }
}
