/*
 * Stores app settings in one private SharedPreferences file: a login flag, a community flag, an
 * auth token, a device id, an age range, and string or int values under keys the caller picks.
 * Every accessor reaches the file through getPrefs, so they all share one store. clearPreferences
 * wipes everything in it, including values written with putString or putInt. Setters use commit,
 * which blocks the calling thread until the write finishes.
 */
package com.mingle.twine.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mingle.twine.models.User;

public class AppPreferences {
	/**
	 * Looks the preferences file up by name. clearPreferences repeats the same name, so the two
	 * must change together or clearing will empty a different file.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(
                "com.mingle.OlympicsSocialClub", Context.MODE_PRIVATE);
	}

	/**
	 * These keys share one namespace with putString, putInt and their getters, so passing one of
	 * these strings there reads or overwrites the same entry.
	 */
	private static final String KEY_IS_LOGINED = "com.mingle.OlympicsSocialClub.KEY_LOGINED";
    private static final String KEY_IS_COMMUNITY = "com.mingle.OlympicsSocialClub.KEY_IS_COMMUNITY";
    private static final String KEY_AUTHTOKEN = "com.mingle.OlympicsSocialClub.KEY_AUTHTOKEN";
    private static final String KEY_DEVICEID = "com.mingle.OlympicsSocialClub.KEY_DEVICEID";
	private static final String KEY_USER_MIN_AGE = "com.mingle.OlympicsSocialClub.KEY_MIN_AGE";
    private static final String KEY_USER_MAX_AGE = "com.mingle.OlympicsSocialClub.KEY_MAX_AGE";

    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Reads false when the flag was never set or after clearPreferences, so a fresh install
        // counts as logged out.
        return prefs.getBoolean(KEY_IS_LOGINED, false);
    }

    public static void setLoggedIn(Context context, boolean flag) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putBoolean(KEY_IS_LOGINED, flag).commit();
    }

    /**
     * Set is Community type in settings as Boolean
     */
    public static void setCommunity(Context context, boolean flag) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putBoolean(KEY_IS_COMMUNITY, flag).commit();
    }

    /**
     * @return String - Authtoken
     */
    public static String getAuthToken(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Yields an empty string rather than null when no token has been saved.
        return prefs.getString(KEY_AUTHTOKEN, "");
    }

    /**
     * @param token   String - Authtoken
     */
    public static void setAuthToken(Context context, String token) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString(KEY_AUTHTOKEN, token).commit();
    }

    /**
     * @return String - device id
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(KEY_DEVICEID, "");
    }

    /**
     * @param deviceId  String - device id
     */
    public static void setDeviceId(Context context, String deviceId) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString(KEY_DEVICEID, deviceId).commit();
    }

    public static void putString(Context context, String key, String val) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString(key, val).commit();
    }

    public static String getString(Context context, String key, String defVal) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defVal);
    }

    public static void putInt(Context context, String key, int val) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt(key, val).commit();
    }

    /**
     * get integer value from sharedpreferences
     */
    public static int getInt(Context context, String key, int defVal) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, defVal);
    }

    /**
     * get Min Age value from sharedpreferences
     */
    public static int getMinAge(Context context) {
        // Falls back to User.MIN_AGE until setMinAge stores a value; nothing here keeps the stored
        // minimum below the stored maximum.
        return getInt(context, KEY_USER_MIN_AGE, User.MIN_AGE);
    }

    /**
     * put Min Age value into sharedpreferences
     */
    public static void setMinAge(Context context, int age) {
        putInt(context, KEY_USER_MIN_AGE, age);
    }

    /**
     * get Max Age value from sharedpreferences
     */
    public static int getMaxAge(Context context) {
        // Falls back to User.MAX_AGE until setMaxAge stores a value, and again after
        // clearPreferences.
        return getInt(context, KEY_USER_MAX_AGE, User.MAX_AGE);
    }

    /**
     * put Max Age value into sharedpreferences
     */
    public static void setMaxAge(Context context, int age) {
        putInt(context, KEY_USER_MAX_AGE, age);
    }

    /**
     * Clear all data in sharedpreferences
     */
    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "com.mingle.OlympicsSocialClub", Context.MODE_PRIVATE).edit();
        editor.clear();
        // apply returns at once and writes in the background, unlike the setters' commit calls,
        // though later reads through getPrefs already see the cleared state.
        editor.apply();
    }
}
