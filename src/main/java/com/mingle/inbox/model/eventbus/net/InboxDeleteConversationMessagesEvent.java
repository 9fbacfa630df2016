/*
 * Event reporting the outcome of deleting a conversation's messages, recording the affected
 * conversation id through a setter.
 */
package com.mingle.inbox.model.eventbus.net;

public class InboxDeleteConversationMessagesEvent extends InboxBaseEvent {

    public static final String INBOX_DELETE_CONVERSATION_SUCCESS = "inbox_delete_conversation_success";
    public static final String INBOX_DELETE_CONVERSATION_FAILED = "inbox_delete_conversation_failed";

    /**
     * Defaults to 0 until setConversationId is called.
     */
    private int conversationId;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
