/*
 * Event carrying the outcome of creating an inbox user, with the server response object next to
 * the inherited status and throwable.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.response.InboxCreateUserResponse;

public class InboxCreateUserEvent extends InboxBaseEvent {
    public static final String INBOX_CREATE_USER_SUCCESS = "inbox_create_user_success";
    public static final String INBOX_CREATE_USER_FAILED = "inbox_create_user_failed";
    /**
     * Stays null until setResponse is called.
     */
    private InboxCreateUserResponse response;

    public InboxCreateUserResponse getResponse () {
        return response;
    }

    public void setResponse (InboxCreateUserResponse response) {
        this.response = response;
    }
}
