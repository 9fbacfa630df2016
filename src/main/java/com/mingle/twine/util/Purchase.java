/*
 * Parses one billing purchase record from its JSON text and keeps the item type, raw JSON and
 * signature alongside the parsed values. The constructor reads each value once with optString, and
 * the getters return the stored values unchanged.
 */
package com.mingle.twine.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it (INAPP_PURCHASE_DATA), with the item type it was bought as. */
public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // Malformed JSON throws JSONException, so no Purchase is built. handleActivityResult
        // reports that case as IABHELPER_BAD_RESPONSE.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString returns "" for a missing key, so absent values come back as empty strings, not
        // null.
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        productId = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        // "token" is preferred, then "purchaseToken", then "". For example,
        // {"purchaseToken":"abc"} yields "abc". This is the value consumeAsync sends to the
        // service.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    /** "inapp" or "subs". */
    public String getItemType() {
        return itemType;
    }

    /**
     * The transaction id is the orderId value from the JSON.
     */
    public String getTransactionId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // The full original JSON is included, so logging this object logs the whole purchase
        // record.
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
