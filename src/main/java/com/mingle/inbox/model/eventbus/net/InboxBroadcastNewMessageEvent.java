/*
 * Carries the result of broadcasting a new message: the conversation id, the message text and a
 * list of inbox user ids, next to the inherited status and throwable.
 */
package com.mingle.inbox.model.eventbus.net;

import java.util.ArrayList;

public class InboxBroadcastNewMessageEvent extends InboxBaseEvent {
    /**
     * Status strings for the two outcomes; their values differ from every other event constant in
     * this package.
     */
    public static final String INBOX_BROADCAST_NEW_MESSAGE_SUCCESS = "inbox_broad_cast_new_message_success";
    public static final String INBOX_BROADCAST_NEW_MESSAGE_FAILED = "inbox_broad_cast_new_message_failed";

    private int conversation_id;
    private String message;
    /**
     * The setter stores the list by reference and the getter returns that same list, so a change
     * made through either side shows on the other.
     */
    private ArrayList<Integer> inbox_user_ids;

    public int getConversationId () {
        return conversation_id;
    }

    public void setConversationId (int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getMessage () {
        return message;
    }

    public void setMessage (String message) {
        this.message = message;
    }

    public ArrayList<Integer> getInboxUserIds () {
        return inbox_user_ids;
    }

    public void setInboxUserIds (ArrayList<Integer> inbox_user_ids) {
        this.inbox_user_ids = inbox_user_ids;
    }
}
