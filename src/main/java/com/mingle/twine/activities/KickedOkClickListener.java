/*
 * Behaves like the close handler: sets RESULT_OK with the "kicked" extra true on the joined room
 * activity for the screen that started it, then finishes the activity.
 */
package com.mingle.twine.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class KickedOkClickListener implements View.OnClickListener {
    final JoinedRoomActivity activity;

    KickedOkClickListener(JoinedRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent kickedIntent = new Intent();
        kickedIntent.putExtra("kicked", true);
        activity.setResult(Activity.RESULT_OK, kickedIntent);
        activity.finish();
    }
}
