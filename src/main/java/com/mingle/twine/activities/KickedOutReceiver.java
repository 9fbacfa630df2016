/*
 * Receiver tied to one joined room activity that routes two kick broadcasts, comparing actions
 * without regard to case. A room-wide kick removes the current user; a single-room kick passes the
 * whole intent on. Other actions are ignored.
 */
package com.mingle.twine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class KickedOutReceiver extends BroadcastReceiver {
    final JoinedRoomActivity activity;

    KickedOutReceiver(JoinedRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("NOTIFY_USER_KICKED_OUT_ROOM")) {
            activity.kickCurrentUser();
        } else if (intent.getAction().equalsIgnoreCase("NOTIFY_USER_KICKED_OUT_SINGLE_ROOM")) {
            activity.handleKickIntent(intent);
        }
    }
}
