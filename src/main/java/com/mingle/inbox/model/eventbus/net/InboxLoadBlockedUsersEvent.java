/*
 * Has no payload of its own: only the inherited status and throwable report how loading blocked
 * users went.
 */
package com.mingle.inbox.model.eventbus.net;

public class InboxLoadBlockedUsersEvent extends InboxBaseEvent {

    public static final String INBOX_LOAD_BLOCKED_USER_SUCCESS = "inbox_load_blocked_user_success";
    public static final String INBOX_LOAD_BLOCKED_USER_FAILED = "inbox_load_blocked_user_failed";

}
