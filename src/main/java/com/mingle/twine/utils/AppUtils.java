/*
 * Static helpers shared across the app for cache files, device and random identifiers, app
 * restarts, raw text resources, MD5 hex digests, the system app-settings screen and resource ids
 * looked up by name. The methods keep no state between calls. Two pairs work together:
 * getCacheDirPath builds on getCacheDir, and getResourceIds builds on getResourceId, which always
 * resolves names against the application's own package.
 */
package com.mingle.twine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mingle.twine.TwineApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

public class AppUtils {
    public static String getCacheDirPath(Context context) {
        return getCacheDir(context) + "/";
    }

    /**
     * Prefers the external cache directory and falls back to internal storage when none is
     * available; returns null only when the context is null.
     */
    public static File getCacheDir(Context context) {
        if (context == null) {
            return null;
        } else if (context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir();
        } else {
            return context.getCacheDir();
        }
    }

    public static void clearCacheDir(Context context) {
        File fileDir = getCacheDir(context);

        File[] files = fileDir.listFiles();
        // Deletes only the top-level entries, so any subdirectory that still holds files stays in
        // place.
        for (File file : files) {
            file.delete();
        }
    }

    public static void renameFile(String fromFilePath, String toFilePath) {
        File oldFile = new File(fromFilePath);
        File renamedFile = new File(toFilePath);
        oldFile.renameTo(renamedFile);
        Log.d(AppUtils.class.getSimpleName(), "rename from " + fromFilePath + " to " + toFilePath);
    }

    public static String getDeviceUniqueId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceUuid = telephonyManager.getDeviceId();
        // Fall back to the Android id when the device id is missing or all zeros
        if (TextUtils.isEmpty(deviceUuid) || deviceUuid.replace("0", "").length() == 0) {
            deviceUuid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        // Prefixing the current millisecond time means two calls on the same device return
        // different strings.
        long time = System.currentTimeMillis();
        return time + "-" + deviceUuid;
    }

    public static String generateRandomString() {
        // 62 characters in total (26 lowercase, 26 uppercase, 10 digits), so each of the 20
        // positions has 62 equally likely values.
        final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789";
        final int N = alphabet.length();
        int size = 20;
        String result = "";
        Random r = new Random();
        for (int i = 0; i < size; i++) {
            result = result + alphabet.charAt(r.nextInt(N));
        }
        return result;
    }

    public static String generateTimestampSuffix() {
        return "_" + new Date().getTime();
    }

    public static void restartApp(Context context) {
        PackageManager pm = context.getPackageManager();
        final Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // Clearing the task ends the current activity stack, so the launch activity starts fresh
        // in a new task, as on a cold start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static String readRawResource(Context context, int resourceId) {
        Resources res = context.getResources();
        InputStream is = res.openRawResource(resourceId);

        InputStreamReader isReader = new InputStreamReader(is);


        BufferedReader reader = new BufferedReader(isReader);

        StringBuilder builder = new StringBuilder();
        String readLine = null;

        try {
            while ((readLine = reader.readLine()) != null) {
                builder.append(readLine);
                // A newline goes after every line, including the last, so a resource holding "a"
                // and "b" on two lines comes back as "a\nb\n".
                builder.append('\n');
            }

            return builder.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String createDeveloperPayload(String userId) {
        // For user id "42" this yields "42_" followed by the current epoch milliseconds.
        return userId + generateTimestampSuffix();
    }

    public static void openAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }

        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The target screen is chosen by the package name written into this URI, not by the
        // calling activity's package.
        i.setData(Uri.parse("package:com.mingle.OlympicsSocialClub"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }


    public static int[] getResourceIds(Context context, String resId, int size) {
        int[] resIds = null;
        try {
            int arrayId = getResourceId(context, resId, "array");
            TypedArray imgs = context.getResources().obtainTypedArray(arrayId);

            int arrayLength = imgs.length();
            // An array shorter than the requested size yields null rather than a partial result; a
            // longer array is cut down to its first size entries.
            if (arrayLength >= size) {
                resIds = new int[size];

                for (int i = 0; i < size; i++) {
                    // An entry that is not a resource reference gives 0.
                    resIds[i] = imgs.getResourceId(i, 0);
                }
            }

            imgs.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resIds;
    }

    public static int getResourceId(Context context, String name, String defType) {
        // Returns 0 when no resource of that name and type exists in the application package.
        return context.getResources().getIdentifier(name, defType, TwineApplication.getInstance().getPackageName());
    }
}
