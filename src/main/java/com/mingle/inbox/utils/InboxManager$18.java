package com.mingle.inbox.utils;

import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.eventbus.net.InboxLoadOlderConversationsEvent;
import com.mingle.inbox.model.realm.RInboxConversation;

import io.realm.bi;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for loading an older page of conversations and appending it to the in-memory list.
 */
class InboxManager$18 implements Callback<ArrayList<InboxConversation>> {
    final InboxManager owner;

    InboxManager$18(InboxManager inboxManager) {
        this.owner = inboxManager;
    }

    @Override
    public void onResponse(Call<ArrayList<InboxConversation>> call, Response<ArrayList<InboxConversation>> response) {
        ArrayList<InboxConversation> tempList = response.body();
        // size() >= 0 always holds, so this only checks for null; an empty page is handled by the
        // inner check.
        if (tempList != null && tempList.size() >= 0) {
            for (int i = 0; i < tempList.size(); i++) {
                for (int j = 0; j < tempList.get(i).getUsers().size(); j++) {
                    InboxBasicUser user = (InboxBasicUser) tempList.get(i).getUsers().get(j);
                    user.setInboxUserId(user.getId());
                }
            }
            if (tempList != null && tempList.size() > 0) {
                for (InboxConversation c : tempList) {
                    // Conversations with one user or fewer are neither kept nor saved.
                    if (c.getUsers().size() > 1) {
                        this.owner.conversations.add(c);
                        RInboxConversation rInboxConversation = c.toRealm();
                        bi realmInstance = bi.b(this.owner.realm);
                        this.owner.saveRealmObject(realmInstance, rInboxConversation);
                    }
                }
                // The list is sorted again after appending, so older conversations end up in the
                // order sortConversations gives rather than at the end.
                InboxUtils.sortConversations(this.owner.conversations);
                this.owner.recountUnread();
            }
        }
        // Success is posted even when the body is null or nothing was added.
        InboxLoadOlderConversationsEvent event = new InboxLoadOlderConversationsEvent();
        event.setStatus("inbox_load_older_conversations_success");
        EventBus.a().d(event);
    }

    @Override
    public void onFailure(Call<ArrayList<InboxConversation>> call, Throwable t) {
        InboxLoadOlderConversationsEvent event = new InboxLoadOlderConversationsEvent();
        event.setStatus("inbox_load_older_conversations_failed");
        event.setThrowable(t);
        EventBus.a().d(event);
    }
}
