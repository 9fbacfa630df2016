/*
 * Event for the outcome of uploading a video attachment, pairing the conversation id with the
 * InboxMessage that carries the video, plus the inherited status and throwable.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;

public class InboxUploadVideoEvent extends InboxBaseEvent {
    public static final String INBOX_UPLOAD_VIDEO_SUCCESS = "inbox_upload_video_success";
    public static final String INBOX_UPLOAD_VIDEO_FAILED = "inbox_upload_video_failed";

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
