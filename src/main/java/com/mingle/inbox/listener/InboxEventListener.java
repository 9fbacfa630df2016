/*
 * Callback interface that delivers inbox updates: refreshed conversation lists with viewed
 * collapse messages, one conversation's user ids, and a sent message's new id.
 */
package com.mingle.inbox.listener;

import com.mingle.inbox.model.InboxConversation;

import java.util.ArrayList;

public interface InboxEventListener {
    void onConversationsUpdated(ArrayList<InboxConversation> lstConversation, ArrayList<String> lstViewedCollapseMessage);
    void onUsersUpdated(int conversationId, ArrayList<String> lstUsersId);
    void onMessageSent(int newId, String message, ArrayList<Integer> fileList);
}
