/*
 * Click listener for the invite-friends earn card. It starts InviteFriendActivity from the
 * adapter's PlusActivity and builds the intent with the application context.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.view.View;

class PlusInviteClickListener implements View.OnClickListener {

    final PlusPagerAdapter activity;

    PlusInviteClickListener(PlusPagerAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.activity.getApplicationContext(), InviteFriendActivity.class);
        activity.activity.startActivity(intent);
    }
}
