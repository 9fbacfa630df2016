/*
 * Gathers the device model, the Android release and the app name stored in preferences into a new
 * map keyed by fixed field names.
 */
package com.mingle.inbox.utils;

import android.content.Context;
import android.os.Build;

import com.mingle.global.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> deviceInfoMap = new HashMap<String, String>();
        deviceInfoMap.put("device_model", Build.MODEL);
        deviceInfoMap.put("os_version", Build.VERSION.RELEASE);
        deviceInfoMap.put("app_name", PreferenceUtils.getString(context,"app_name"));
        return deviceInfoMap;
    }

}
