/*
 * Event for the outcome of uploading photo attachments, pairing the conversation id with the
 * InboxMessage that carries the photos, plus the inherited status and throwable.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;

public class InboxUploadPhotosEvent extends InboxBaseEvent {
    public static final String INBOX_UPLOAD_PHOTOS_SUCCESS = "inbox_upload_photos_success";
    public static final String INBOX_UPLOAD_PHOTOS_FAILED = "inbox_upload_photos_failed";

    private int conversationId;
    /**
     * Null until setInboxMessage runs; conversationId defaults to 0.
     */
    private InboxMessage inboxMessage;

    public int getConversationId () {
        return conversationId;
    }

    public void setConversationId (int conversationId) {
        this.conversationId = conversationId;
    }

    public InboxMessage getInboxMessage () {
        return inboxMessage;
    }

    public void setInboxMessage (InboxMessage inboxMessage) {
        this.inboxMessage = inboxMessage;
    }
}
