package com.mingle.twine.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.ResultReceiver;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.services.FetchAddressIntentService;
import com.mingle.global.util.LocationUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.storage.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shown while location is off: asks for the location settings (LocationUtils). Once location is on, the last
 * known position goes to the server (updateLocation) and to FetchAddressIntentService, whose address names the
 * location the media uploads carry (KEY_COUNTRY_NAME, KEY_LOCATION_NAME); then the screen closes.
 */
public class LocationActivity extends BaseActivity {
    static final int REQUEST_LOCATION_SETTINGS = 3002;
    private GoogleApiClient apiClient;
    private boolean located;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        apiClient = LocationUtils.buildApiClient(this);
        findViewById(R.id.btnTurnOnLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationUtils.requestLocationSettings(LocationActivity.this, apiClient, REQUEST_LOCATION_SETTINGS);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LocationUtils.isLocationEnabled(this)) {
            onLocationEnabled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_SETTINGS && LocationUtils.isLocationEnabled(this)) {
            onLocationEnabled();
        }
    }

    @Override
    protected void onDestroy() {
        apiClient.disconnect();
        super.onDestroy();
    }

    private void onLocationEnabled() {
        if (located) {
            return;
        }
        located = true;
        Location location = lastKnownLocation();
        User user = ((TwineApplication) getApplication()).getCurrentUser();
        if (location != null && user != null) {
            user.setLatitude(location.getLatitude());
            user.setLongitude(location.getLongitude());
            ((TwineApplication) getApplication()).getRetrofitHelper().getTwineApi()
                    .updateLocation(user.getId(), new TwineLocation(this, location.getLatitude(), location.getLongitude()))
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                        }
                    });
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.mingle.global.RECEIVER", new AddressReceiver(getApplicationContext()));
            intent.putExtra("com.mingle.global.LOCATION_DATA_EXTRA", location);
            startService(intent);
        }
        finish();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return null;
    }

    /** Keeps the address FetchAddressIntentService found (result 0) as the location name. */
    static class AddressReceiver extends ResultReceiver {
        private final Context context;

        AddressReceiver(Context context) {
            super(new Handler(Looper.getMainLooper()));
            this.context = context;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 0) {
                Address address = resultData.getParcelable("com.mingle.global.SUCCESS_RESULT_DATA_KEY");
                AppPreferences.putString(context, "com.mingle.OlympicsSocialClub.KEY_COUNTRY_NAME", address.getCountryName());
                AppPreferences.putString(context, "com.mingle.OlympicsSocialClub.KEY_LOCATION_NAME", address.getLocality());
            }
        }
    }
}
