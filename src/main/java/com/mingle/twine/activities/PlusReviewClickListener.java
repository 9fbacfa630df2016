/*
 * Click listener for the rate-us earn card. It starts ReviewUsActivity from the PlusActivity
 * reached through the held pager adapter, using the application context.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.view.View;

class PlusReviewClickListener implements View.OnClickListener {

    final PlusPagerAdapter activity;

    PlusReviewClickListener(PlusPagerAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.activity.getApplicationContext(), ReviewUsActivity.class);
        activity.activity.startActivity(intent);
    }
}
