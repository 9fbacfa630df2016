/*
 * Takes the billing helper's consume result for a one-time product and passes a successful
 * consumption to PlusActivity, which verifies it with the server as type "consumable". A failed
 * consumption shows an error dialog instead.
 */
package com.mingle.twine.activities;

import android.util.Log;

import com.mingle.twine.util.IabResult;
import com.mingle.twine.util.OnConsumeFinishedListener;
import com.mingle.twine.util.Purchase;

class ConsumeFinishedListener implements OnConsumeFinishedListener {
    final PlusActivity activity;

    ConsumeFinishedListener(PlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // Loading is hidden before the disposal check, so it comes down even when the activity was
        // destroyed meanwhile and nothing else runs.
        activity.hideLoading();
        // if we were disposed of in the meantime, quit.
        if (activity.iabHelper == null) return;
        if (result.isSuccess()) {
            Log.d(PlusActivity.logTag, "Consumption successful. Provisioning.");
            activity.verifyPurchase("consumable",
                    purchase.getPackageName(), purchase.getProductId(),
                    purchase.getToken(), purchase.getTransactionId());
        } else {
            activity.showError("Error while consuming: " + result);
        }
    }
}
