/*
 * Loads the saved kick records off the UI thread. Then, back on the UI thread, it checks for a
 * kick on the current room and on the user-level entry. The checks are skipped if the activity's
 * context is gone or finishing.
 */
package com.mingle.twine.activities;

import android.os.AsyncTask;

public class LoadRoomsTask extends AsyncTask<Void, Void, Void> {

    final JoinedRoomActivity activity;

    protected LoadRoomsTask(JoinedRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finishLoad(aVoid);
    }

    protected Void loadInBackground(Void... params) {
        activity.loadSavedRooms();
        return null;
    }

    protected void finishLoad(Void aVoid) {
        super.onPostExecute(aVoid);
        if(activity.getContext() == null || activity.getContext().isFinishing()) return;
        activity.kickRoomById(activity.roomId);
        activity.kickRoomById(-1);
    }
}
