/*
 * Hands a ResponseJoinRoom to JoinedRoomActivity.updateRoomList on an AsyncTask worker thread, so
 * the list merge and file write run off the UI thread. Only the first parameter is used, and
 * nothing is posted back.
 */
package com.mingle.twine.activities;

import android.os.AsyncTask;

import com.mingle.chatroom.models.ResponseJoinRoom;

public class JoinRoomTask extends AsyncTask<ResponseJoinRoom, Void, Void> {

    final JoinedRoomActivity activity;

    protected JoinRoomTask(JoinedRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(ResponseJoinRoom[] params) {
        return joinInBackground(params);
    }

    protected Void joinInBackground(ResponseJoinRoom... params) {
        ResponseJoinRoom room = params[0];
        activity.updateRoomList(room);
        return null;
    }
}
