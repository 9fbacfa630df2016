package com.mingle.twine.util;

/** The outcome of a billing operation: the service's response code (or the helper's own negative code) and a message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The message carries the code's description. For example, code 7 with "Unable to buy
        // item" gives "Unable to buy item (response: 7:Item Already Owned)".
        this.message = message + " (response: " + InAppBillingHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code 0 counts as success. Every helper code is negative and therefore a failure.
     */
    public boolean isSuccess() {
        return response == InAppBillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
