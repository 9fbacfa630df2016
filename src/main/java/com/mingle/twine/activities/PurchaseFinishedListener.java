/*
 * Handles the outcome of a purchase flow for PlusActivity. A failure hides loading and shows an
 * error, except when the response is -1005. A successful "subs" purchase is verified as
 * "recurring" while the activity is not finishing. Every other item type is consumed, and
 * ConsumeFinishedListener takes over from there.
 */
package com.mingle.twine.activities;

import android.util.Log;

import com.mingle.twine.util.IabResult;
import com.mingle.twine.util.OnPurchaseFinishedListener;
import com.mingle.twine.util.Purchase;

class PurchaseFinishedListener implements OnPurchaseFinishedListener {
    final PlusActivity activity;

    PurchaseFinishedListener(PlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d(PlusActivity.logTag, "Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (activity.iabHelper == null) return;

        if (result.isFailure()) {
            activity.hideLoading();
            if (result.getResponse() == -1005) {
                // no error dialog for response -1005
            } else {
                activity.showError("Error purchasing: " + result);
            }
        } else {
            Log.d(PlusActivity.logTag, "Purchase successful.");
            // Loading is not hidden on the success path. For subscriptions the verifyPurchase
            // callback hides it, and for other items ConsumeFinishedListener does. If the activity
            // is finishing, a subscription is not verified and loading stays.
            if (!activity.isFinishing()) {
                if ("subs".equals(purchase.getItemType())) {
                    // We have bought an auto renewable subscription
                    activity.verifyPurchase("recurring",
                            purchase.getPackageName(), purchase.getProductId(),
                            purchase.getToken(), purchase.getTransactionId());
                }
            }

            // Only consume consumable product
            if (!"subs".equals(purchase.getItemType())) {
                activity.iabHelper.consumeAsync(purchase, activity.consumeListener);
            }
        }
    }
}
