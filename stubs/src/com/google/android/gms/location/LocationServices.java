// Stand-in for com.google.android.gms.location.LocationServices (Play services location): the settings check
// reads the device's location providers; when they fall short it offers the system location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            Context context = client.getContext();
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Only a high-accuracy request demands GPS; otherwise GPS or network passes. The
            // alwaysShow flag is never read, unlike Play services, which uses it for its settings
            // dialog.
            boolean needsGps = false;
            for (LocationRequest r : request.getLocationRequests()) {
                needsGps |= r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
            }
            Status status;
            if (needsGps ? gps : (gps || network)) {
                status = new Status(Status.SUCCESS);
            } else {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                status = new Status(Status.RESOLUTION_REQUIRED, "Location settings change required",
                        PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE));
            }
            return new PendingResult<>(new LocationSettingsResult(status));
        }
    };

    private LocationServices() {
    }
}
