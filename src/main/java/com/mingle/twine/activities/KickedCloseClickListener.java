/*
 * Click handler for the kicked-out notice: it sets RESULT_OK with the "kicked" extra true on the
 * joined room activity, so its starter gets that result, then finishes it.
 */
package com.mingle.twine.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class KickedCloseClickListener implements View.OnClickListener {
    final JoinedRoomActivity activity;

    KickedCloseClickListener(JoinedRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent closeKickedIntent = new Intent();
        closeKickedIntent.putExtra("kicked", true);
        activity.setResult(Activity.RESULT_OK, closeKickedIntent);
        activity.finish();
    }
}
