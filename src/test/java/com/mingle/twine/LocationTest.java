/*
 * Checks the location screen and the address lookup service under Robolectric against the backend
 * that Seed sets up. Before each test the settings are written again and Host.prepare rebuilds the
 * app's clients and event bus and binds the inbox service. The first test turns location off, has
 * the screen ask for system settings, replays a successful answer with coordinates in place, and
 * then runs the started address service by hand. It then checks the stored place names and the
 * coordinates the server received. The second test feeds the service an empty geocoder answer and
 * reads the failure it reports through its receiver.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.services.FetchAddressIntentService;
import com.mingle.twine.activities.LocationActivity;
import com.mingle.twine.storage.AppPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private TwineApplication app;

    @BeforeClass
    public static void settings() throws Exception {
        Seed.backend(); // before the application is created, so its clients get the backend's address
    }

    /**
     * Runs before every test: the shared application object outlives each test, so its clients,
     * event bus, permissions and service binding are set up again through Host.prepare.
     */
    @Before
    public void host() throws Exception {
        Seed.backend();
        app = (TwineApplication) RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    /** The device's geocoder, here answering with Paris for any coordinates. */
    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns this one address, so the
         * stored names checked later are always Paris and France.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            address.setCountryName("France");
            address.setLocality("Paris");
            address.setAddressLine(0, "Paris, France");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ParisGeocoder.class)
    public void turningLocationOnSendsItAndNamesTheAddress() throws Exception {
        JsonObject me = Seed.user("Lou", "female", "male");
        PlusTest.signIn(app, me);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With every provider off, the activity stays open and offers its turn-on button.
        shadowOf(locations).setLocationEnabled(false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class).setup();
        TestUtil.waitFor(() -> true);
        assertFalse(c.get().isFinishing());
        c.get().findViewById(R.id.btnTurnOnLocation).performClick();
        // The button asks the system to resolve settings through an IntentSender; the request code
        // captured here is used to replay the answer below.
        TestUtil.waitFor(() -> shadowOf(c.get()).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest settings = shadowOf(c.get()).getLastIntentSenderRequest();

        // The user turns location on in the system settings.
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        // These coordinates are the ones the server must end up holding.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Replays the user's acceptance with the original request code; only after that does the
        // activity finish.
        shadowOf(c.get()).callOnActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        assertTrue(c.get().isFinishing());

        // Started services are queued in order, so any service started earlier is skipped until
        // the address service comes up.
        Intent fetch = shadowOf(app).getNextStartedService();
        while (!FetchAddressIntentService.class.getName().equals(fetch.getComponent().getClassName())) {
            fetch = shadowOf(app).getNextStartedService();
        }
        assertEquals(FetchAddressIntentService.class.getName(), fetch.getComponent().getClassName());
        // The queued intent service does nothing until it is driven, and handleIntent runs its
        // work at once on the test thread, where it calls the Paris geocoder.
        Robolectric.buildIntentService(FetchAddressIntentService.class, fetch).create().handleIntent();
        TestUtil.waitFor(() -> "Paris".equals(AppPreferences.getString(app, "com.mingle.OlympicsSocialClub.KEY_LOCATION_NAME", "")));
        assertEquals("France", AppPreferences.getString(app, "com.mingle.OlympicsSocialClub.KEY_COUNTRY_NAME", ""));
        // Latitude is compared exactly, and longitude below with a tolerance of 1e-9.
        TestUtil.waitFor(() -> PlusTest.serverUser(me).has("latitude") && PlusTest.serverUser(me).get("latitude").getAsDouble() == 48.8566);
        assertEquals(2.3522, PlusTest.serverUser(me).get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void noAddressForTheCoordinatesIsReportedAsAFailure() throws Exception {
        // One-element arrays let the anonymous receiver write results that the test reads
        // afterwards.
        final int[] code = {-1};
        final String[] message = {null};
        // A location with no coordinates set, which leaves them at zero.
        Location nowhere = new Location(LocationManager.GPS_PROVIDER);
        Intent intent = new Intent(app, FetchAddressIntentService.class)
                .putExtra("com.mingle.global.LOCATION_DATA_EXTRA", nowhere)
                .putExtra("com.mingle.global.RECEIVER", new android.support.v4.os.ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, android.os.Bundle data) {
                        code[0] = resultCode;
                        message[0] = data.getString("com.mingle.global.FAILURE_RESULT_DATA_KEY");
                    }
                });
        // An empty address list is the case the service has to report as a failure.
        shadowOf(new Geocoder(app)).setFromLocation(Collections.<Address>emptyList());
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        // The service reports this case with code 1 and puts a message under the failure key.
        assertEquals(1, code[0]);
        assertNotNull(message[0]);
    }
}
