/*
 * Handles the answer to a location-settings check: when the status needs resolution, it launches
 * the system dialog on the stored activity, whose onActivityResult later receives requestCode.
 * Every other status code is ignored. LocationUtils.requestLocationSettings creates it.
 */
package com.mingle.global.util;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;

    final class LocationSettingsCallback implements ResultCallback<LocationSettingsResult> {
        final Activity activity;
        final int requestCode;

        LocationSettingsCallback(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        @Override
        public void onResult(LocationSettingsResult locationSettingsResult) {
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case 6: // resolution required
                    try {
                        status.startResolutionForResult(activity, requestCode);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
