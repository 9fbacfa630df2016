package com.mingle.inbox.utils;

import android.util.Log;

import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.realm.RInboxConversation;

import io.realm.bi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the full conversation list: normalises users, sorts, replaces the in-memory list,
 * saves to Realm, then reloads from Realm.
 */
class InboxManager$13 implements Callback<ArrayList<InboxConversation>> {
    final InboxManager owner;

    InboxManager$13(InboxManager inboxManager) {
        this.owner = inboxManager;
    }

    @Override
    public void onResponse(Call<ArrayList<InboxConversation>> call, Response<ArrayList<InboxConversation>> response) {
        ArrayList<InboxConversation> conversations = response.body();
        if (conversations != null) {
            for (int i = 0; i < conversations.size(); i++) {
                // Each user's inbox id is copied from its plain id, so later matching by inbox id
                // works on freshly fetched users.
                for (int j = 0; j < conversations.get(i).getUsers().size(); j++) {
                    InboxBasicUser user = (InboxBasicUser) conversations.get(i).getUsers().get(j);
                    user.setInboxUserId(user.getId());
                }
            }
            // The conversations are sorted first, then the messages inside each one.
            InboxUtils.sortConversations(conversations);
            for (int i2 = 0; i2 < conversations.size(); i2++) {
                InboxUtils.sortMessages(conversations.get(i2).getMessages());
            }
            InboxManager.access$3000(this.owner, conversations);
            // The unread count is recounted twice: once for the fetched list, and again after the
            // list is rebuilt from everything stored in Realm.
            this.owner.recountUnread();
            bi realmInstance = bi.b(this.owner.realm);
            InboxManager.access$3100(this.owner, conversations, realmInstance);
            InboxManager.access$3500(this.owner, RInboxConversation.findAllInboxConversations(realmInstance));
            this.owner.recountUnread();
            // This instance is opened here and closed here, after the Realm query results have
            // been used.
            realmInstance.close();
        }
    }

    @Override
    public void onFailure(Call<ArrayList<InboxConversation>> call, Throwable t) {
        Log.e(InboxManager.TAG, "Error: " + t.getMessage());
    }
}
