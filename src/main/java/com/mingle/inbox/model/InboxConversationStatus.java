/*
 * Holds a conversation status string, with the unread and read values as constants.
 */
package com.mingle.inbox.model;

public class InboxConversationStatus {

    public static final String CONVERSATION_STATUS_UNREAD = "unread";
    public static final String CONVERSATION_STATUS_READ   = "read";

    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
