/*
 * Item click listener for the standard credit-pack list. It takes the pack from activity.products
 * at the clicked position, logs its credits and starts a purchase with its id.
 */
package com.mingle.twine.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class PlusProductItemClickListener implements AdapterView.OnItemClickListener {

    final PlusPagerAdapter activity;

    PlusProductItemClickListener(PlusPagerAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(PlusActivity.logTag, "onItemClick: " + activity.activity.products.get(position).getCredits());
        activity.activity.launchPurchase(activity.activity.products.get(position).getId());
    }
}
