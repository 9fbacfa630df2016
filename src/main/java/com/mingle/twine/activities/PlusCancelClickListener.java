/*
 * Click listener holding the plus pager adapter. A click asks that adapter's PlusActivity to open
 * the Play Store.
 */
package com.mingle.twine.activities;

import android.view.View;

class PlusCancelClickListener implements View.OnClickListener {

    final PlusPagerAdapter activity;

    PlusCancelClickListener(PlusPagerAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.activity.openPlayStore();
    }
}
