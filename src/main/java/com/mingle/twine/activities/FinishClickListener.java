/*
 * Click handler bound to the joined room activity it was built with; any click simply finishes
 * that activity.
 */
package com.mingle.twine.activities;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final JoinedRoomActivity activity;

    FinishClickListener(JoinedRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
