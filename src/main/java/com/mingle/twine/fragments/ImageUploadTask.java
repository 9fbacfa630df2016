package com.mingle.twine.fragments;

import android.content.Context;
import android.os.AsyncTask;

import com.mingle.chatroom.models.ChatPost;
import com.mingle.global.upload.S3ClientHolder;
import com.mingle.global.util.S3Uploader;

import java.io.File;

/**
 * Uploads a chat room photo to room_<id>/user_<room user id>/<file>, then has the fragment post it.
 */
public class ImageUploadTask extends AsyncTask<Void, Void, Boolean> {
    final ChatFragment fragment;
    final Context context;
    final boolean deleteFile;
    final String path;
    final String file;
    final ChatPost post;

    public ImageUploadTask(ChatFragment fragment, Context context, boolean deleteFile, String path, String file, ChatPost post) {
        this.fragment = fragment;
        this.context = context;
        this.deleteFile = deleteFile;
        this.path = path;
        this.file = file;
        this.post = post;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String result = S3Uploader.uploadImageFile("jsh-production", path, file,
                "room_" + fragment.roomId + "/user_" + post.getUserRoomId(),
                S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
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
