/*
 * Adds a latitude and longitude, fixed in the constructor, to the Base fields; nothing checks
 * their range.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

/** Body of update_location. */
public class TwineLocation extends Base {
    private double latitude;
    private double longitude;

    public TwineLocation(Context context, double latitude, double longitude) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
