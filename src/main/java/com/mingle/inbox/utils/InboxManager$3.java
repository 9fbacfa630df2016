package com.mingle.inbox.utils;

import com.mingle.global.upload.S3ClientHolder;
import com.mingle.global.upload.UploadCallback;
import com.mingle.global.util.S3Uploader;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.net.InboxUploadPhotosEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Upload task for a photo; work runs the upload and onFinished handles its result string.
 */
class InboxManager$3 implements UploadCallback {
    final String val$bucket;
    final int val$conversationId;
    final boolean val$doSend;
    final String val$key;
    final InboxMessage val$message;
    final InboxManager owner;

    InboxManager$3(InboxManager inboxManager, String bucket, String key, int conversationId, boolean doSend, InboxMessage message) {
        this.owner = inboxManager;
        this.val$bucket = bucket;
        this.val$key = key;
        this.val$conversationId = conversationId;
        this.val$doSend = doSend;
        this.val$message = message;
    }

    @Override
    public String work(String... params) {
        // Keys are grouped as conversation_<id>/user_<userId>, for example
        // conversation_12/user_34.
        return S3Uploader.uploadImageFile("jsh-production", this.val$bucket, this.val$key, "conversation_" + this.val$conversationId + "/" + "user_" + this.owner.userId, S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
    }

    @Override
    public void onFinished(String result) {
        // Success is recognised only by the exact word "successful", ignoring case. With doSend
        // false the upload completes with no event. Any other result, including failure, posts
        // nothing.
        if (result.equalsIgnoreCase("successful") && this.val$doSend) {
            InboxUploadPhotosEvent event = new InboxUploadPhotosEvent();
            event.setStatus("inbox_upload_photos_success");
            event.setConversationId(this.val$conversationId);
            event.setInboxMessage(this.val$message);
            EventBus.a().d(event);
        }
    }
}
