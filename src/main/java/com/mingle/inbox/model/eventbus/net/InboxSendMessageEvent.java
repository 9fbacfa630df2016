/*
 * Event for the outcome of sending a chat message, pairing the conversation id with the
 * InboxMessage that was sent, plus the inherited status and throwable.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;

public class InboxSendMessageEvent extends InboxBaseEvent {
    public static final String INBOX_SEND_MESSAGE_SUCCESS = "inbox_send_message_success";
    public static final String INBOX_SEND_MESSAGE_FAILED = "inbox_send_message_failed";

    private int conversationId;
    /**
     * Null until setInboxMessage runs; conversationId defaults to 0.
     */
    private InboxMessage inboxMessage;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public InboxMessage getInboxMessage() {
        return inboxMessage;
    }

    public void setInboxMessage(InboxMessage inboxMessage) {
        this.inboxMessage = inboxMessage;
    }
}
