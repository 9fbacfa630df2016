package com.mingle.twine.util;

/** Told when consuming a purchase has finished. */
public interface OnConsumeFinishedListener {
    /**
     * Called on the main thread, including when consumption was refused without reaching the
     * service.
     */
    void onConsumeFinished(Purchase purchase, IabResult result);
}
