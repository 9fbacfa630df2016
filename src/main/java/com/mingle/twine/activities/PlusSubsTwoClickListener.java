/*
 * Click listener for the second recurring subscription card. It passes the clicked view to the
 * PlusActivity's onSubsPay2 through the held adapter.
 */
package com.mingle.twine.activities;

import android.view.View;

class PlusSubsTwoClickListener implements View.OnClickListener {

    final PlusPagerAdapter activity;

    PlusSubsTwoClickListener(PlusPagerAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.activity.onSubsPay2(view);
    }
}
