/*
 * Collects the three fields every request carries and exposes them as maps. The constructor fills
 * the device id and auth token from the context, and app_name is always APP_NAME. toStringParams,
 * getParams and toObjectParams each build a new map with the same three keys.
 */
package com.mingle.twine.models.requests;

import android.content.Context;
import android.text.TextUtils;

import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields every request carries: the device id, the session's auth token and the app name.
 * Sent as a Gson body or, through toStringParams(), as query parameters.
 */
public class Base {
    public static final String APP_NAME = "olympicssocialclub";

    protected String device_id;
    protected String auth_token;
    protected String app_name = APP_NAME;

    /**
     * With a null context, device_id and auth_token stay null, while app_name still holds
     * APP_NAME.
     */
    public Base(Context context) {
        if (context != null) {
            device_id = AppPreferences.getDeviceId(context);
            // The stored device id wins. AppUtils.getDeviceUniqueId is consulted only when that
            // value is null or empty.
            if (TextUtils.isEmpty(device_id)) {
                device_id = AppUtils.getDeviceUniqueId(context);
            }
            auth_token = loadAuthToken(context);
        }
    }

    public static String loadAuthToken(Context context) {
        return AppPreferences.getAuthToken(context);
    }

    public String getDeviceId() {
        return device_id;
    }

    public Map<String, String> toStringParams() {
        // Each call returns a fresh HashMap, so callers may change it. Null values are stored as
        // null entries rather than left out.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", device_id);
        params.put("auth_token", auth_token);
        params.put("app_name", app_name);
        return params;
    }

    public Map<String, String> getParams() {
        return toStringParams();
    }

    public Map<String, Object> toObjectParams() {
        return new HashMap<String, Object>(toStringParams());
    }
}
