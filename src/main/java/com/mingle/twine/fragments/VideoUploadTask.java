package com.mingle.twine.fragments;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.amazonaws.services.s3.AmazonS3Client;
import com.mingle.chatroom.models.ChatPost;
import com.mingle.global.util.S3Uploader;

/**
 * Uploads a chat room video as <name>.mp4 with its <name>.jpg thumbnail under
 * room_<id>/user_<room user id>/, then has the fragment post it.
 */
public class VideoUploadTask extends ImageUploadTask {

    public VideoUploadTask(ChatFragment fragment, Context context, boolean deleteFile, String path, String file, ChatPost post) {
        super(fragment, context, deleteFile, path, file, post);
    }

    @Override
    String upload(String folder, AmazonS3Client client) {
        // Both object names come from the post's media name, not from the file field: name "clip"
        // gives "clip.jpg" and "clip.mp4".
        String name = post.getMedia().getName();
        // A missing thumbnail leaves the placeholder image; the video itself must arrive.
        S3Uploader.uploadBitmap("jsh-production",
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND),
                name + ".jpg", folder, client);
        // Only the video's result decides whether the post is sent.
        return S3Uploader.uploadVideo(context, "jsh-production", path, name + ".mp4", folder, client);
    }
}
