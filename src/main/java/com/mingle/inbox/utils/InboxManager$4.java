package com.mingle.inbox.utils;

import android.media.ThumbnailUtils;

import com.mingle.global.upload.S3ClientHolder;
import com.mingle.global.upload.UploadCallback;
import com.mingle.global.util.S3Uploader;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.net.InboxUploadVideoEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Upload task for a video: a thumbnail and the video are stored under the same key prefix.
 */
class InboxManager$4 implements UploadCallback {
    final int val$conversationId;
    final InboxMessage val$message;
    final InboxManager owner;

    InboxManager$4(InboxManager inboxManager, int conversationId, InboxMessage message) {
        this.owner = inboxManager;
        this.val$conversationId = conversationId;
        this.val$message = message;
    }

    @Override
    public String work(String... params) {
        // The prefix is conversation_<id>/user_<userId>, so both files share one folder.
        String keyPrefix = "conversation_" + this.val$conversationId + "/" + "user_" + this.owner.userId;
        String filePath = this.val$message.getVideoPath();
        String key = this.val$message.getAttachedVideo().getName();
        // upload a thumbnail first, then the video itself
        S3Uploader.uploadBitmap("jsh-production", ThumbnailUtils.createVideoThumbnail(filePath, 1), key + ".jpg", keyPrefix, S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
        // The thumbnail and the video share one base name, with .jpg and .mp4 added, so either can
        // be found from the other.
        return S3Uploader.uploadVideo(this.owner.context, "jsh-production", filePath, key + ".mp4", keyPrefix, S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
    }

    @Override
    public void onFinished(String result) {
        // Any result other than "successful" posts nothing.
        if (result.equalsIgnoreCase("successful")) {
            InboxUploadVideoEvent event = new InboxUploadVideoEvent();
            event.setStatus("inbox_upload_video_success");
            event.setConversationId(this.val$conversationId);
            event.setInboxMessage(this.val$message);
            EventBus.a().d(event);
        }
    }
}
