/*
 * Event for the outcome of leaving a conversation, recording a user id and an inbox user id as two
 * separate ints.
 */
package com.mingle.inbox.model.eventbus.net;

public class InboxLeaveConversationEvent extends InboxBaseEvent {
    public static final String INBOX_LEAVE_CONVERSATION_SUCCESS = "inbox_leave_conversation_success";
    public static final String INBOX_LEAVE_CONVERSATION_FAILED = "inbox_leave_conversation_failed";

    /**
     * userId and inboxUserId are set independently, and each defaults to 0 when left unset.
     */
    private int userId;
    private int inboxUserId;

    public int getUserId () {
        return userId;
    }

    public void setUserId (int userId) {
        this.userId = userId;
    }

    public void setInboxUserId (int inboxUserId) {
        this.inboxUserId = inboxUserId;
    }
}
