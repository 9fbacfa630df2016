/*
 * Runs the upload on the AsyncTask background thread, optionally deletes the local file, and
 * reports success as a boolean to the main thread. upload is the one step a subclass overrides, so
 * the folder, the client and the cleanup stay shared while the media type changes. On success the
 * post is handed back to the fragment only while it is still attached to an activity.
 */
package com.mingle.twine.fragments;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3Client;
import com.mingle.chatroom.models.ChatPost;
import com.mingle.global.upload.S3ClientHolder;
import com.mingle.global.util.S3Uploader;

import java.io.File;

/**
 * Uploads a chat room photo to room_<id>/user_<room user id>/<file>, then has the fragment post it.
 */
public class ImageUploadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Read for roomId when building the folder and called back with the post after a successful
     * upload.
     */
    final ChatFragment fragment;
    final Context context;
    /**
     * When true, the file at path is deleted after the upload attempt, whatever its result.
     */
    final boolean deleteFile;
    final String path;
    /**
     * Name the object is stored under inside the folder.
     */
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
        String result = upload("room_" + fragment.roomId + "/user_" + post.getUserRoomId(),
                S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
        // Deletion does not depend on the upload result.
        if (deleteFile) {
            new File(path).delete();
        }
        return "successful".equals(result);
    }

    /** Uploads the file into the room folder; "successful" when it arrived. */
    String upload(String folder, AmazonS3Client client) {
        return S3Uploader.uploadImageFile("jsh-production", path, file, folder, client);
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        // uploaded is the boxed result of doInBackground and is never null; a fragment no longer
        // attached to an activity skips the post.
        if (uploaded && fragment.getActivity() != null) {
            fragment.sendMediaPost(post);
        }
    }
}
