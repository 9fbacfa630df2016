/*
 * Wraps the billing service connection in a small state machine. startSetup must succeed before
 * purchase or consume calls proceed. launchPurchaseFlow records the request code, item type and
 * listener of a single pending flow, and handleActivityResult uses up that record when the
 * matching result arrives. Service calls return their values directly inside each method. Setup
 * and consume results reach their listeners through a Handler on the main looper, while purchase
 * results go through finishPurchase, which calls the listener at once on the current thread.
 * dispose returns the helper to its unset state.
 */
package com.mingle.twine.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * Talks to the Play billing service (in-app billing API 3): setup, purchase flows whose result comes back through
 * the activity's onActivityResult, and consumption. The purchase's signature is not checked here: the app sends the
 * purchase to the server (verifyTransactions), which decides. Listeners are called on the main thread.
 */
public class InAppBillingHelper {
    /**
     * Non-negative codes come from the billing service. The negative IABHELPER_ codes are produced
     * only by this helper, for failures it detects itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Only the application context is kept, so the helper does not hold on to the Activity that
     * created it.
     */
    private final Context context;
    /**
     * post() sends setup and consume callbacks through this handler, so those listeners run after
     * the calling method has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The service is null until startSetup and again after dispose. The purchase and consume paths
     * reach it only after checking setupDone.
     */
    private IInAppBillingService service;
    private boolean debugLog;
    private boolean setupDone;
    private boolean subscriptionsSupported;
    /**
     * These three fields describe the one pending purchase flow. A new launch overwrites them, so
     * only the most recent flow can be matched by handleActivityResult.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnPurchaseFinishedListener purchaseListener;

    public InAppBillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        service = IInAppBillingService.connect(context);
        String packageName = context.getPackageName();
        // Billing API version 3 is requested for in-app items first. Any response other than OK
        // fails setup and leaves setupDone false.
        int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
        final IabResult result;
        if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Error checking for billing v3 support.");
        } else {
            // Subscription support is queried only after in-app support succeeds. A failed
            // subscription check does not fail setup; it only makes later subscription launches
            // report IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE.
            subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            setupDone = true;
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        }
        logDebug("Setup finished: " + result);
        post(new Runnable() {
            public void run() {
                if (listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnPurchaseFinishedListener listener, String extraData) {
        // The checks run in order: setup, then subscription support, then the buy intent response.
        // Each failure reports through finishPurchase and records no pending flow.
        if (!setupDone) {
            finishPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing is not set up."), null);
            return;
        }
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            finishPurchase(listener, new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
        // A bundle with no RESPONSE_CODE counts as OK.
        int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            finishPurchase(listener, new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // The pending state is stored before the purchase screen starts, so handleActivityResult
        // can match the result against it.
        this.requestCode = requestCode;
        purchaseListener = listener;
        purchasingItemType = itemType;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The listener is cleared so that a later activity result with the same request code
            // is ignored, and the failure is then reported once.
            purchaseListener = null;
            finishPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /** Takes the purchase screen's result; false when it is not the result of a flow this helper started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This returns false for another request code or when no flow is pending, for example
        // after dispose or once a result has already been handled.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so each flow is completed at most once.
        purchaseListener = null;
        if (data == null) {
            finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // RESULT_OK with code OK parses the purchase. RESULT_OK with another code reports that
        // code. RESULT_CANCELED maps to IABHELPER_USER_CANCELLED (-1005). Any other resultCode
        // maps to IABHELPER_UNKNOWN_PURCHASE_RESPONSE (-1006).
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                finishPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData"), null);
                return true;
            }
            try {
                // The purchase is tagged with the item type recorded at launch. The signature is
                // whatever the extra holds, and may be null.
                Purchase purchase = new Purchase(purchasingItemType, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            finishPurchase(listener, new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finishPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            finishPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        // Not set up gives -1008, and a non-"inapp" item gives -1010; in neither case is the
        // service called. Once setup is done, purchase must not be null because its item type is
        // read.
        if (!setupDone) {
            result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing is not set up.");
        } else if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        } else {
            int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
            result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getProductId()
                    : "Error consuming sku " + purchase.getProductId());
        }
        // The result is computed synchronously, but the listener runs later on the main looper.
        post(new Runnable() {
            public void run() {
                if (listener != null) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * After dispose, launches and consumes report "Billing is not set up.", and a late activity
     * result returns false because no listener is pending.
     */
    public void dispose() {
        setupDone = false;
        service = null;
        purchaseListener = null;
    }

    /**
     * Codes 0 to 8 and -1005 have names. For example, 7 gives "7:Item Already Owned", while -1002
     * falls to the default and gives "-1002:Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Unknown";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            default: return code + ":Unknown";
        }
    }

    private void finishPurchase(final OnPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
        logDebug("Purchase finished: " + result);
        // The listener is called directly on the current thread, not through post().
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private void logDebug(String msg) {
        // Messages are written under the tag "IabHelper", and only when enableDebugLogging(true)
        // has been called.
        if (debugLog) Log.d("IabHelper", msg);
    }
}
