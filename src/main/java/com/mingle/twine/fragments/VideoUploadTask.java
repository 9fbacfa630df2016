package com.mingle.twine.fragments;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.amazonaws.services.s3.AmazonS3Client;
import com.mingle.chatroom.models.ChatPost;
import com.mingle.global.upload.S3ClientHolder;
import com.mingle.global.util.S3Uploader;

import java.io.File;

/**
 * Uploads a chat room video as <name>.mp4 with its <name>.jpg thumbnail under
 * room_<id>/user_<room user id>/, then has the fragment post it.
 */
public class VideoUploadTask extends AsyncTask<Void, Void, Boolean> {
    final ChatFragment fragment;
    final Context context;
    final boolean deleteFile;
    final String path;
    final String file;
    final ChatPost post;

    public VideoUploadTask(ChatFragment fragment, Context context, boolean deleteFile, String path, String file, ChatPost post) {
        this.fragment = fragment;
        this.context = context;
        this.deleteFile = deleteFile;
        this.path = path;
        this.file = file;
        this.post = post;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String name = post.getMedia().getName();
        String folder = "room_" + fragment.roomId + "/user_" + post.getUserRoomId();
        AmazonS3Client client = S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");
        // A missing thumbnail leaves the placeholder image; the video itself must arrive.
        S3Uploader.uploadBitmap("jsh-production",
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND),
                name + ".jpg", folder, client);
        String result = S3Uploader.uploadVideo(context, "jsh-production", path, name + ".mp4", folder, client);
        if (deleteFile) {
            new File(path).delete();
        }
        return "successful".equals(result);
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        if (uploaded && fragment.getActivity() != null) {
            fragment.sendMediaPost(post);
        }
    }
}
