/*
 * Collects user properties as key/value pairs in one JSONObject, with string constants for
 * property names and some values. Both setProperty overloads return this so calls can be chained,
 * and putting an existing key again overwrites the earlier value.
 */
package com.mingle.twine.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeUserProperties {

    private JSONObject userProperties;

    public static final String FIRST_TIME_ON_APP = "first_time_on_app";
    public static final String DAYS_ON_APP = "days_on_app";
    public static final String PAID_USER = "Paid_user";
    public static final String LOCATION_ENABLE = "Location_enable";
    public static final String CHATROOM_NAME = "chatroom_name";
    public static final String DURATION = "duration";
    public static final String PAYMENT_AMOUNT = "payment_amount";

    public static final String GENDER = "Gender";
    public static final String ORIENTATION = "Orientation";
    public static final String AGE = "Age";

    public static final String PROFILE_PHOTO = "photos_in_my_profile";
    public static final String PROFILE_VIDEO = "videos_in_my_profile";
    public static final String PROFILE_MEDIA = "total_media_in_my_profile";

    public static final String LIFETIME_MATCHES = "Lifetime_matches";
    public static final String LIFETIME_LIKES_RECEIVED = "Lifetime_likes_received";
    public static final String LIFETIME_LIKES_GIVEN = "Lifetime_likes_given";
    public static final String SCORE = "Score";

    public static final String GAY = "gay";
    public static final String STRAIGHT = "straight";
    public static final String LES = "les";
    public static final String BOTH = "both";

    public AmplitudeUserProperties(){
        userProperties = new JSONObject();
    }

    public AmplitudeUserProperties setProperty(String key, String value){
        try {
            // JSONObject.put throws JSONException for a null key; that failure is printed and
            // skipped, and the chain carries on. A null value removes the key instead of storing
            // it.
            userProperties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public AmplitudeUserProperties setProperty(String key, int value){
        try {
            // The int overload stores a JSON number, not the text of the number.
            userProperties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
