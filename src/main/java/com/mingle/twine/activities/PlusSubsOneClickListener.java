/*
 * Click listener for the first recurring subscription card. It passes the clicked view to the
 * PlusActivity's onSubsPay1 through the held adapter.
 */
package com.mingle.twine.activities;

import android.view.View;

class PlusSubsOneClickListener implements View.OnClickListener {

    final PlusPagerAdapter activity;

    PlusSubsOneClickListener(PlusPagerAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.activity.onSubsPay1(view);
    }
}
