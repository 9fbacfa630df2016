/*
 * Event for requesting a new conversation with a friend: it holds the message content, the
 * friend's inbox user id, a retry counter, an operator id and the resulting conversation, along
 * with the inherited status.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxConversation;

public class InboxRequestNewConversationEvent extends InboxBaseEvent {
    /**
     * Unlike the other events in this package, these status values have no inbox_ prefix.
     */
    public static final String REQUEST_NEW_CONVERSATION_SUCCESS = "request_new_conversation_success";
    public static final String REQUEST_NEW_CONVERSATION_FAILED = "request_new_conversation_failed";
    private String content;
    private int friendInboxUserId;
    /**
     * Starts at 0; the getter and setter let a caller read the count and store a higher one when
     * the request is sent again.
     */
    private int numRetry;
    private int operatorId;
    /**
     * Null until setConversation is called.
     */
    private InboxConversation conversation;

    public void setOperatorId (int operatorId) {
        this.operatorId = operatorId;
    }

    public void setConversation (InboxConversation conversation) {
        this.conversation = conversation;
    }

    public int getNumRetry () {
        return numRetry;
    }

    public void setNumRetry (int numRetry) {
        this.numRetry = numRetry;
    }

    public String getContent () {
        return content;
    }

    public void setContent (String content) {
        this.content = content;
    }

    public int getFriendInboxUserId () {
        return friendInboxUserId;
    }

    public void setFriendInboxUserId (int friendInboxUserId) {
        this.friendInboxUserId = friendInboxUserId;
    }
}
