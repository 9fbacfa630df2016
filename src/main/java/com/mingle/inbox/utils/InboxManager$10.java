package com.mingle.inbox.utils;

import android.util.Log;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.realm.RInboxConversation;

import io.realm.bi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for fetching a conversation before broadcasting a message into it; val$attempt counts
 * retries of the same request.
 */
class InboxManager$10 implements Callback<InboxConversation> {
    final InboxManager owner;
    final int val$attempt;
    final int val$index;
    final InboxMessage val$message;
    final int val$type;

    InboxManager$10(InboxManager inboxManager, int index, InboxMessage message, int attempt, int type) {
        this.owner = inboxManager;
        this.val$index = index;
        this.val$message = message;
        this.val$attempt = attempt;
        this.val$type = type;
    }

    @Override
    public void onResponse(Call<InboxConversation> call, Response<InboxConversation> response) {
        InboxConversation inboxConversation = response.body();
        if (inboxConversation != null) {
            // The broadcast restarts its own retry counter at 0, independent of the attempt count
            // of this fetch.
            this.owner.requestBroadcastMessage(inboxConversation.getId(), this.val$index, this.val$message, 0);
            RInboxConversation rInboxConversation = inboxConversation.toRealm();
            // The conversation is persisted to Realm after the broadcast is requested, so the
            // broadcast does not wait on the local write.
            bi realmInstance = bi.b(this.owner.realm);
            this.owner.saveRealmObject(realmInstance, rInboxConversation);
        }
    }

    @Override
    public void onFailure(Call<InboxConversation> call, Throwable t) {
        Log.e(InboxManager.TAG, "Error: " + t.getMessage());
        // retry at most three times
        if (this.val$attempt < 3) {
            InboxManager.access$2300(this.owner, this.val$index, this.val$message, this.val$type, this.val$attempt + 1);
        }
    }
}
