/*
 * Event for the outcome of sending the read state of a flash message; it carries the message
 * itself next to the inherited status and throwable.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;

public class InboxSendReadFlashMessageEvent extends InboxBaseEvent {
    public static final String INBOX_SEND_READ_FLASH_MESSAGE_SUCCESS = "inbox_send_read_flash_message_success";
    public static final String INBOX_SEND_READ_FLASH_MESSAGE_FAILED = "inbox_send_read_flash_message_failed";

    private InboxMessage inboxMessage;

    public void setInboxMessage(InboxMessage inboxMessage) {
        this.inboxMessage = inboxMessage;
    }
}
