/*
 * Event for the result of fetching more messages for one conversation, holding the conversation id
 * and the fetched message list next to the inherited status.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;

import java.util.ArrayList;

public class InboxGetMoreMessageEvent extends InboxBaseEvent {
    public static final String INBOX_GET_MORE_MESSAGE_SUCCESS = "inbox_get_more_message_success";
    public static final String INBOX_GET_MORE_MESSAGE_FAILED = "inbox_get_more_message_failed";

    private int conversationId;
    /**
     * Stored by reference; null until setInboxMessages is called.
     */
    private ArrayList<InboxMessage> inboxMessages;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setInboxMessages(ArrayList<InboxMessage> inboxMessages) {
        this.inboxMessages = inboxMessages;
    }
}
