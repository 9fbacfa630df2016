/*
 * Base activity logic for finishing a login: it registers the device for Google Cloud Messaging,
 * keeps the server's push token in step with the stored registration id, and prepares session
 * state such as cached feed users, inbox identity and location. checkGcmRegistration is the entry
 * point for push setup. It either registers in the background, and that task's completion then
 * calls saveRegistrationId, or it calls updatePushToken2 directly when the stored id differs from
 * the user's token. Both paths end in updatePushToken2, which restarts the app instead when there
 * is no current user. The registration id lives in preferences and in the registrationId field,
 * which the background task and the main-thread callbacks share.
 */
package com.mingle.twine.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.AppUtils;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GcmRegistrationActivity extends BaseActivity {

    /** The gcm instance. */
    GoogleCloudMessaging gcmInstance;

    /** The registration id. */
    String registrationId;

    /**
     * Kept in a field so the call can be handed to addRequest; each loadFeeds call replaces it
     * with a new call.
     */
    Call<ArrayList<FeedUser>> feedsCall;

    /**
     * Fire-and-forget: both callbacks are empty, so neither the server's answer nor a network
     * failure is reported anywhere. The TwineLocation is built from the user's stored latitude and
     * longitude.
     */
    protected void updateLocation(User user, int age) {
        TwineApplication.getInstance().getRetrofitHelper().getTwineApi().updateLocation(
                user.getId(),
                new TwineLocation(this, user.getLatitude(), user.getLongitude())).enqueue(
                new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
    }

    public void restoreUser(User user) {
        if (((TwineApplication) getApplication()).getInboxService() != null) {
            // An inbox user id of zero or below means there is no inbox identity yet, so
            // credentials are set from the app user id as a string and from the name; for example,
            // id 42 becomes "42". A positive id is restored directly, and conversations are then
            // reloaded.
            if (user.getInboxUserId() <= 0) {
                TwineApplication.getInstance().getInboxService().setUserCredentials(String.valueOf(user.getId()), user.getName());
            } else {
                TwineApplication.getInstance().getInboxService().setUserIdentity(user.getInboxUserId());
                TwineApplication.getInstance().getInboxService().loadConversations();
            }
        } else {
            // Without the inbox service the start waits for it (onUserAuthenticated flags it as pending).
            TwineApplication.getInstance().onUserAuthenticated();
        }
    }

    /**
     * Starts the session with an empty feed list and then sends the user's location.
     */
    protected void onUserReady(User user) {
        ((TwineApplication) getApplication()).setFeedUsers(new ArrayList<FeedUser>());

        // Age is the current year minus the birth year, ignoring month and day, so before the
        // birthday it is one more than the user's age in completed years.
        updateLocation(user, YearProvider.getCurrentYear() - user.getYearOfBirth());
    }

    /**
     * The feed list is replaced with a new empty list, while the viewed-me and fans lists are
     * cleared in place, so any holder of those two list objects sees them emptied.
     */
    protected void clearSession() {
        ((TwineApplication) getApplication()).setFeedUsers(new ArrayList<FeedUser>());
        ((TwineApplication) getApplication()).getViewedMeUsers().clear();
        ((TwineApplication) getApplication()).getMyFansUsers().clear();
    }

    protected void openMainActivity(boolean isNewUser) {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK combined with CLEAR_TASK finishes every activity already in the task, so Back
        // from MainActivity cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IS_NEW_USER", isNewUser);
        startActivity(intent);
    }

    protected void loadFeeds() {
        RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();

        Base base = new Base(getApplicationContext());
        feedsCall = retrofitHelper.getTwineApi().getFeeds(base.toStringParams());
        addRequest(feedsCall);
        feedsCall.enqueue(new Callback<ArrayList<FeedUser>>() {
            @Override
            public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                // Only a successful response with a body is saved; error codes, empty bodies and
                // failures leave the application's feed users unchanged.
                if (response != null && response.body() != null) {
                    if (response.isSuccessful()) {
                        ArrayList<FeedUser> feeds = response.body();
                        ((TwineApplication) getApplication()).saveFeedUsers(feeds);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
            }

        });
    }

    /**
     * Checks Google Play Services, registers in the background when no
     * registration id is stored, and otherwise pushes a changed id to the
     * current user's push token.
     */
    protected void checkGcmRegistration() {
        if (checkPlayServices()) {
            gcmInstance = GoogleCloudMessaging.getInstance(this);
            registrationId = getStoredRegistrationId(this.getApplicationContext());

            // getStoredRegistrationId returns an empty string rather than null, so an empty id is
            // the only sign that this device has no stored registration.
            if (registrationId != null && registrationId.isEmpty()) {
                registerInBackground();
            } else if (((TwineApplication) getApplication()).getCurrentUser() == null) {
                // With a stored id but no current user, the token cannot be attached to anyone, so
                // the app is restarted.
                AppUtils.restartApp(this);
            } else if (!(registrationId.equals(((TwineApplication) getApplication()).getCurrentUser().getAndroidPushToken()))) {
                ((TwineApplication) getApplication()).getCurrentUser().setAndroidPushToken(registrationId);
                // The new id is set on the in-memory user first because updatePushToken2 reads the
                // token back from the current user.
                updatePushToken2();
            }
        } else {
            Log.i("[Twine] [GCM]", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     *
     * @return the boolean
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Recoverable problems show the Play Services dialog with request code 9000. Both
                // recoverable and unsupported cases return false, so no registration is attempted.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i("[Twine] [GCM]", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the stored registration id.
     *
     * @param context
     *            the context
     * @return the stored registration id
     */
    private String getStoredRegistrationId(Context context) {
        final String registrationId = PreferenceUtils.getStringOrDefault(context,
                "registration_id", "");

        // A missing preference yields the default empty string, which callers read as "not
        // registered".
        if (registrationId.isEmpty()) {
            Log.i("[Twine] [GCM]", "Registration not found.");
            return "";
        }

        return registrationId;
    }

    /**
     * Gets the app version.
     *
     * @param context
     *            the context
     * @return the app version
     */
    private static int getAppVersion(Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // Inside registerInBackground this RuntimeException is caught by the catch-all, so a
            // failed version lookup is only logged and nothing is stored.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Register in background.
     */
    private void registerInBackground() {

        // GoogleCloudMessaging.register blocks on the network, so it runs in doInBackground;
        // onPostExecute then continues on the main thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // checkGcmRegistration normally sets the instance before this runs; this check
                    // covers the case where it is still null.
                    if (gcmInstance == null) {
                        gcmInstance = GoogleCloudMessaging.getInstance(GcmRegistrationActivity.this);

                    }
                    registrationId = gcmInstance.register("YOUR_GCM_SENDER_ID");
                    // The id is stored only after register returns. If register throws,
                    // registrationId keeps its previous value and nothing is stored.
                    storeRegistrationId(getApplicationContext(), registrationId);
                } catch (final Exception e) {
                    Log.i("[Twine] [GCM]", "Registration failed: " + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs whether or not registration succeeded, so the token sent to the server is
                // whatever registrationId holds at this point.
                saveRegistrationId();
            }
        };
        task.execute(null, null, null);
    }

    /**
     * Save registration id.
     */
    private void saveRegistrationId() {
        User currentUser = ((TwineApplication) getApplication()).getCurrentUser();
        // Without a current user the token has nowhere to go, so the app is restarted instead.
        if (currentUser == null) {
            AppUtils.restartApp(this);
            return;
        }

        currentUser.setAndroidPushToken(registrationId);
        updatePushToken2();
    }

    /**
     * Store registration id.
     *
     * @param context
     *            the context
     * @param regId
     *            the reg id
     */
    private void storeRegistrationId(Context context, String regId) {
        final int appVersion = getAppVersion(context);
        Log.i("[Twine] [GCM]", "Saving regId on app version " + appVersion);
        PreferenceUtils.putString(context, "registration_id", regId);
        // The app version is saved beside the id under appVersion; getStoredRegistrationId does
        // not read it back.
        PreferenceUtils.putInt(context, "appVersion", appVersion);
    }

    private void updatePushToken2() {
        User currentUser = ((TwineApplication) getApplication()).getCurrentUser();

        if (currentUser == null) {
            AppUtils.restartApp(this);
            return;
        }

        Base base = new Base(getApplicationContext());
        Map<String, String> params = base.toStringParams();
        // The token is read from the current user, not from registrationId, so callers must set it
        // on the user before calling.
        params.put("push_token", currentUser.getAndroidPushToken());

        ((TwineApplication) getApplication()).getRetrofitHelper().getTwineApi().updatePushToken(currentUser.getId(), params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any non-null response is logged as a success, whatever its HTTP status.
                if (response != null) {
                    Log.i("[Twine][FCM]", "Registered Device to us.");
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (t == null)
                    return;

                Log.i("[Twine][FCM]", "Updating token error on server: " + t.getMessage());
            }
        });
    }

}
