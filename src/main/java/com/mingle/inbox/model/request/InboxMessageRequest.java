/*
 * Body of sendConversationMessage and requestNewConversation. The connector's Gson does not
 * serialize nulls, so an unset message or user_ids is left out of the JSON, while unset int fields
 * are sent as 0.
 */
package com.mingle.inbox.model.request;

import com.mingle.inbox.model.InboxMessage;

import java.util.ArrayList;

public class InboxMessageRequest {
    private int user_id;
    private InboxMessage message;
    private ArrayList<String> user_ids;
    private int conversation_id;

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }
    public void setMessage(InboxMessage message) {
        this.message = message;
    }
    public void setConversationId(int conversationId) {
        conversation_id = conversationId;
    }
    public void setUserIds(ArrayList<String> user_ids) {
        this.user_ids = user_ids;
    }
}
