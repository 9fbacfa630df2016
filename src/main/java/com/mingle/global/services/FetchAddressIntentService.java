/*
 * Reverse-geocodes a Location into an Address on the IntentService worker thread and reports the
 * outcome to a ResultReceiver, both taken from extras of the incoming Intent. onHandleIntent
 * stores the receiver in a field first, then validates the location, asks Geocoder for one address
 * and ends by calling sendFailure or sendSuccess, which both read that field. Result code 0
 * carries the Address parcel, and code 1 carries an error message string. When no receiver is
 * supplied, nothing is sent and only a log entry records it.
 */
package com.mingle.global.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.mingle.global.StringResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Overwritten on every intent; both send helpers use whichever receiver the current intent
     * supplied.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        // Use the log tag to name the worker thread.
        super("FetchAddressIS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";

        // Get the result receiver passed to this service through an extra.
        resultReceiver = intent.getParcelableExtra("com.mingle.global.RECEIVER");

        // Checked before anything else because both send helpers call send on this field and could
        // not report any result without it.
        if (this.resultReceiver == null){
            Log.wtf("FetchAddressIS", "No receiver received. There is nowhere to send the results.");
            return;
        }

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra("com.mingle.global.LOCATION_DATA_EXTRA");

        if (location == null){
            errorMessage = getString(StringResources.global_no_location_data_provided);
            Log.wtf("FetchAddressIS", errorMessage);
            sendFailure(errorMessage);
            return;
        }

        // The default locale makes the returned address text follow the device language setting.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(StringResources.global_service_not_available);
            Log.e("FetchAddressIS", errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(StringResources.global_invalid_lat_long_used);
            Log.e("FetchAddressIS", errorMessage + ". " + "Latitude = " + location.getLatitude() + ", Longitude = " + location.getLongitude(), illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            // A non-empty message here was set and logged by one of the catch blocks above, so it
            // is kept instead of the generic no-address message.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(StringResources.global_no_address_found);
                Log.e("FetchAddressIS", errorMessage);
            }
            sendFailure(errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i("FetchAddressIS", getString(StringResources.global_address_found));
            sendSuccess(address);
        }
    }

    private void sendFailure(String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("com.mingle.global.FAILURE_RESULT_DATA_KEY", errorMessage);
        // Code 1 signals failure; the message travels under the failure key.
        resultReceiver.send(1, bundle);
    }

    private void sendSuccess(Address address) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.mingle.global.SUCCESS_RESULT_DATA_KEY", address);
        resultReceiver.send(0, bundle);
    }

}
