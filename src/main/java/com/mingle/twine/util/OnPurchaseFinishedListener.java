package com.mingle.twine.util;

/** Told when a purchase flow has finished; purchase is null unless the result is a success. */
public interface OnPurchaseFinishedListener {
    /**
     * Called synchronously on the thread that ran launchPurchaseFlow or handleActivityResult.
     */
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
