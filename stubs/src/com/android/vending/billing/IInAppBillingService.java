// Stand-in for the Play in-app billing service (com.android.vending.billing.IInAppBillingService, API 3, reached
// by binding "com.android.vending.billing.InAppBillingService.BIND"), which is not reachable here. It answers UNPAID:
// billing is supported but nothing can be paid (getBuyIntent answers BILLING_UNAVAILABLE) and nothing is owned.
// ONLY a test's own call to setPurchase(...) makes it report a purchase; no start, setting or app code sets one.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IInAppBillingService {
    private static final Map<String, String> purchases = new HashMap<>();
    private final Context context;

    private IInAppBillingService(Context context) {
        this.context = context;
    }

    /** Stands in for binding the service. */
    public static IInAppBillingService connect(Context context) {
        return new IInAppBillingService(context.getApplicationContext());
    }

    /** Test only: the next buy of sku is paid and reported with this purchase token. */
    public static synchronized void setPurchase(String sku, String purchaseToken) {
        purchases.put(sku, purchaseToken);
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    /** Unpaid: RESPONSE_CODE 3. For a purchase a test set: the purchase screen, which answers RESULT_OK with the purchase. */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        String token = purchases.get(sku);
        // An sku no test set gets 3 in this stub, unlike Play, which sells any listed item.
        if (token == null) {
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", "GPA." + token).put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The signature is left empty here, unlike Play, which signs the purchase data.
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data.toString()).putExtra("INAPP_DATA_SIGNATURE", "");
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** 0 for a purchase a test set (it is used up), else ITEM_NOT_OWNED (8). */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchases.values().remove(purchaseToken) ? 0 : 8;
    }
}
