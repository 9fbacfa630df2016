/*
 * Location helpers: a provider check through LocationManager, a connecting GoogleApiClient with
 * the location API, and a high-accuracy location-settings check. requestLocationSettings needs a
 * client such as the one buildApiClient returns; its answer reaches the caller's activity through
 * LocationSettingsCallback, which may start the resolution dialog with the given requestCode.
 */
package com.mingle.global.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

public class LocationUtils {

    /**
     * True when either the GPS or the network provider is on; a device with only the passive
     * provider counts as disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGpsEnabled || isNetEnabled) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds the client, starts connect() and returns at once, so the client may still be
     * connecting when the caller gets it; connection events are only logged under the tag
     * LocationUtil. synchronized locks on the LocationUtils class, so two threads cannot build at
     * the same time, yet each call still makes a new client.
     */
    public synchronized static GoogleApiClient buildApiClient(Context context) {
        GoogleApiClient apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.i("LocationUtil", "Connection connected");
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.i("LocationUtil", "Connection suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.i("LocationUtil", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
                    }
                })
                .addApi(LocationServices.API)
                .build();

        apiClient.connect();
        return apiClient;
    }

    /**
     * Only the priority is set; interval and every other field keep the LocationRequest defaults.
     */
    private static LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        // high accuracy priority
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * Asks the settings API whether current device settings can satisfy a high-accuracy request;
     * the answer arrives later in LocationSettingsCallback, not in the return value. The client
     * passed in is returned unchanged, so calls can be chained.
     */
    public static GoogleApiClient requestLocationSettings(
            Activity callingActivity, GoogleApiClient apiClient, int requestCode) {
        LocationRequest mLocationRequest = createLocationRequest();

        LocationSettingsRequest.Builder mLocationSettingsRequestBuilder =
                new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        // Always show the settings dialog
        mLocationSettingsRequestBuilder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, mLocationSettingsRequestBuilder.build());

        result.setResultCallback(new LocationSettingsCallback(callingActivity, requestCode));

        return apiClient;
    }
}
