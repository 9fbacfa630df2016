package com.mingle.inbox.utils;

import android.util.Log;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.InboxReceiveNewMessageEvent;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.inbox.model.realm.RInboxConversation;

import io.realm.bi;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for refreshing one conversation after a new-message push; val$index is the conversation
 * id being looked up.
 */
class InboxManager$19 implements Callback<InboxConversation> {
    final InboxManager owner;
    final int val$attempt;
    final int val$index;
    final boolean val$isNew;

    InboxManager$19(InboxManager inboxManager, int index, boolean isNew, int attempt) {
        this.owner = inboxManager;
        this.val$index = index;
        this.val$isNew = isNew;
        this.val$attempt = attempt;
    }

    @Override
    public void onResponse(Call<InboxConversation> call, Response<InboxConversation> response) {
        InboxConversation tempCon = response.body();
        if (tempCon != null) {
            ArrayList<InboxMessage> messages = tempCon.getMessages();
            // Incoming messages are sorted before they are merged into an existing conversation,
            // or stored in a new one.
            InboxUtils.sortMessages(messages);
            // If the conversation is already known, it is updated in place so that objects holding
            // a reference to it see the change.
            InboxConversation conversation = this.owner.findConversation(this.val$index);
            if (conversation != null) {
                conversation.setUsers(tempCon.getUsers());
                // The users and messages are merged in, then the last-message time and the name
                // are taken from the server.
                InboxManager.access$3200(this.owner, conversation.getMessages(), messages);
                conversation.setLastMessageCreatedAt(tempCon.getLastMessageCreatedAt());
                conversation.setName(tempCon.getName());
                // The unread count goes up only when the conversation changes from read to unread,
                // so repeated pushes to a conversation that is already unread do not count twice.
                if (!InboxUtils.isUnread(conversation) && InboxUtils.isUnread(tempCon)) {
                    conversation.setStatus("unread");
                    this.owner.unreadCount = this.owner.unreadCount + 1;
                    EventBus.a().d(new InboxUnreadMessagesCountChangedEvent());
                }
                RInboxConversation rInboxConversation = conversation.toRealm();
                bi realmInstance = bi.b(this.owner.realm);
                this.owner.saveRealmObject(realmInstance, rInboxConversation);
            } else {
                // A conversation not seen before goes to the front, then the list is re-sorted
                // below.
                this.owner.conversations.add(0, tempCon);
                this.owner.updateConversationUserProfiles(tempCon.getId());
                // A new conversation adds to the unread count only if the server marks it unread.
                if (InboxUtils.isUnread(tempCon)) {
                    this.owner.unreadCount = this.owner.unreadCount + 1;
                    EventBus.a().d(new InboxUnreadMessagesCountChangedEvent());
                }
                RInboxConversation rInboxConversation = tempCon.toRealm();
                bi realmInstance = bi.b(this.owner.realm);
                this.owner.saveRealmObject(realmInstance, rInboxConversation);
            }
            // Sorting runs in both branches so the list order always reflects the latest activity.
            InboxUtils.sortConversations(this.owner.conversations);
            InboxReceiveNewMessageEvent event = new InboxReceiveNewMessageEvent();
            event.setConversationId(this.val$index);
            // val$isNew is passed on as the system-message flag.
            event.setSystemMessage(this.val$isNew);
            EventBus.a().d(event);
        }
    }

    @Override
    public void onFailure(Call<InboxConversation> call, Throwable t) {
        Log.e(InboxManager.TAG, "Error: " + t.getMessage());
        // retry at most three times
        if (this.val$attempt < 3) {
            InboxManager.access$2800(this.owner, this.val$index, this.val$isNew, this.val$attempt + 1);
        }
    }
}
