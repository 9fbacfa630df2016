package com.mingle.twine.util;

/** Told when InAppBillingHelper.startSetup has finished. */
public interface OnIabSetupFinishedListener {
    /**
     * Posted to the main thread; a failed result leaves the helper not set up.
     */
    void onIabSetupFinished(IabResult result);
}
