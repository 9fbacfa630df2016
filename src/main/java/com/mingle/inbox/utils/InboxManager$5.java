package com.mingle.inbox.utils;

import com.mingle.global.upload.S3ClientHolder;
import com.mingle.global.upload.UploadCallback;
import com.mingle.global.util.S3Uploader;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.net.InboxUploadAudioEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Upload task for an audio message, stored as <name>.m4a.
 */
class InboxManager$5 implements UploadCallback {
    final int val$conversationId;
    final InboxMessage val$message;
    final InboxManager owner;

    InboxManager$5(InboxManager inboxManager, int conversationId, InboxMessage message) {
        this.owner = inboxManager;
        this.val$conversationId = conversationId;
        this.val$message = message;
    }

    @Override
    public String work(String... params) {
        // The key prefix is conversation_<id>/user_<userId>, the same layout used for photos and
        // videos.
        return S3Uploader.uploadAudio("jsh-production", this.val$message.getAudioPath(), this.val$message.getAttachedAudio().getName() + ".m4a", "conversation_" + this.val$conversationId + "/" + "user_" + this.owner.userId, S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
    }

    @Override
    public void onFinished(String result) {
        // Only the result "successful", ignoring case, posts an event; failure posts nothing.
        if (result.equalsIgnoreCase("successful")) {
            InboxUploadAudioEvent event = new InboxUploadAudioEvent();
            event.setStatus("inbox_upload_audio_success");
            event.setConversationId(this.val$conversationId);
            event.setInboxMessage(this.val$message);
            EventBus.a().d(event);
        }
    }
}
