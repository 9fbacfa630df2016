/*
 * Has no payload of its own: only the inherited status and throwable report how loading older
 * conversations went.
 */
package com.mingle.inbox.model.eventbus.net;

public class InboxLoadOlderConversationsEvent extends InboxBaseEvent {

    public static final String INBOX_LOAD_OLDER_CONVERSATIONS_SUCCESS = "inbox_load_older_conversations_success";
    public static final String INBOX_LOAD_OLDER_CONVERSATIONS_FAILED = "inbox_load_older_conversations_failed";

}
