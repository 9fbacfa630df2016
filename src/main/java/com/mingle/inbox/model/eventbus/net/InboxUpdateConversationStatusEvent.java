/*
 * Event for conversation status changes: one class serves both updating a conversation's status
 * and sending its read status, identified by a conversation id.
 */
package com.mingle.inbox.model.eventbus.net;

public class InboxUpdateConversationStatusEvent extends InboxBaseEvent {

    public static final String INBOX_UPDATE_CONVERSATION_STATUS_SUCCESS = "inbox_update_conversation_status_success";
    public static final String INBOX_UPDATE_CONVERSATION_STATUS_FAILED = "inbox_update_conversation_status_failed";

    /**
     * This second pair of status strings shares the class with the update pair above, so only the
     * status value tells the two cases apart.
     */
    public static final String INBOX_SEND_CONVERSATION_STATUS_READ_SUCCESS = "inbox_send_conversation_status_read_success";
    public static final String INBOX_SEND_CONVERSATION_STATUS_READ_FAILED = "inbox_send_conversation_status_read_failed";

    private int conversationId;

    public int getConversationId () {
        return conversationId;
    }

    public void setConversationId (int conversationId) {
        this.conversationId = conversationId;
    }
}
