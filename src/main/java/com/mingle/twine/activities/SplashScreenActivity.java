/*
 * Runs the app's startup sequence. After the layout is shown, it applies any saved language to the
 * locale. It then asks for location, phone-state and storage permissions if any of them is
 * missing, and finally routes either to sign-up or to server authentication. Routing starts
 * straight from onPostCreate when every permission is already granted, or from
 * onRequestPermissionsResult once the user answers the prompt. A successful authentication stores
 * the token, age range and community flag in preferences, saves the user through SaveUserTask,
 * records it on TwineApplication and calls loadFeedUsers, while onFeedUsersLoaded stores a feed
 * list and opens the main screen. Separately, each onStart initialises a Branch session and stores
 * any invitee ID carried by the deep link.
 */
package com.mingle.twine.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.storage.FeedUsersCallback;
import com.mingle.twine.storage.SaveUserTask;
import com.mingle.twine.utils.DeviceStorage;
import com.mingle.twine.utils.DialogUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends BaseSessionActivity implements FeedUsersCallback {
    final static String TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * Kept in a field so both response callbacks can pass the same call to removeRequest; each
     * retry through updatePushToken2 replaces it with a new call.
     */
    Call<User> authCall;

    private View logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        logoView = findViewById(R.id.imgLogo);

        // Startup begins here, which runs once per creation of the activity, so returning from the
        // background does not repeat authentication; only the deep-link handling in onStart runs
        // again.
        registerInBackground();

        if(getApplication() instanceof TwineApplication){
            ((TwineApplication) getApplication()).onSplashCreated();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and is independent of the authentication flow begun in onPostCreate;
        // neither waits for the other.
        handleDeepLink();
    }

    private void handleDeepLink() {
        Branch branch = Branch.getInstance();
        // The session is bound to the launching intent's data URI and this activity, and the
        // listener runs when initialisation finishes.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    String inviteeID = referringParams.optString("inviteeID");
                    // When the link carries no inviteeID, optString yields an empty value and that
                    // is still stored, replacing any earlier invitee ID.
                    PreferenceUtils.putString(SplashScreenActivity.this.getApplicationContext(), "KEY_BRANCH_IO_INVITEE_ID", inviteeID);
                } else {
                    Log.i(TAG, error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * Applies the saved language, then checks permissions and continues the startup.
     */
    private void registerInBackground() {
        // The locale is applied first because continueAfterPermissions can immediately open
        // sign-up or show dialogs whose strings come from these resources.
        saveRegistrationId();
        continueAfterPermissions();
    }

    // Applies the saved language code to the app's locale
    private void saveRegistrationId() {
        String languageCode = PreferenceUtils.getString(getApplicationContext(), "PREFERENCE_LANGUAGE_CODE");
        // With no saved code, the device locale is left as it is.
        if (!TextUtils.isEmpty(languageCode)) {
            Resources res = getResources();
            // Change locale settings in the api
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            // Codes in the resource-qualifier form language-rREGION are split on "-r"; for example
            // "pt-rBR" gives Locale("pt", "BR"), while a plain code such as "EN" becomes
            // Locale("en").
            if (languageCode.contains("-r")) {
                String[] localize = languageCode.split("-r");
                conf.locale = new Locale(localize[0], localize[1]);
            } else {
                conf.locale = new Locale(languageCode.toLowerCase());
            }

            // Both the app's resources and the system resources are updated, so strings read
            // through Resources.getSystem() follow the same locale.
            res.updateConfiguration(conf, dm);
            Resources.getSystem().updateConfiguration(conf, null);
        }
    }

    /**
     * Authenticates the device with the server and stores the returned user.
     */
    final void updatePushToken2() {
        // Requires the application object to be a TwineApplication; otherwise the cast throws
        // ClassCastException.
        RetrofitHelper helper = ((TwineApplication) getApplication()).getRetrofitHelper();
        Base deviceInfo = new Base(getApplicationContext());
        // The device ID is stored before the request so that DeviceStorage.saveDeviceInfo can read
        // it back when the response arrives.
        AppPreferences.setDeviceId(getApplicationContext(), deviceInfo.getDeviceId());

        authCall = helper.getTwineApi().authentication(deviceInfo);
        // Registered with addRequest while in flight; both onResponse and onFailure remove it
        // again.
        addRequest(authCall);
        authCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                removeRequest(authCall);

                User user = response.body();
                // A null body, such as on an HTTP error, shows the same retry dialog as a failure.
                if (user != null) {
                    // A banned status stops the flow: nothing is stored, and the dialog's button
                    // closes the activity.
                    if ("banned".equalsIgnoreCase(user.getUserStatus())) {
                        DialogUtils.showDialog(getContext(), "You're banned", "Please contact us via email " + getString(R.string.tw_support_email), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }, false);
                    } else {
                        // save user session info
                        DeviceStorage.saveDeviceInfo(AppPreferences.getDeviceId(getApplicationContext()), user.getAuthToken());
                        if (user.getChannelSetting() != null && user.getChannelSetting().getAmplitudeEnabled()) {
                        }
                        // Save age range
                        if (user.getChannelSetting() != null && user.getChannelSetting().getAgeRange() != null && !TextUtils.isEmpty(user.getChannelSetting().getAgeRange())) {
                            // The range is expected as "min,max"; for example "18,35" stores a
                            // minimum of 18 and a maximum of 35. Any other number of parts is
                            // ignored. A part that is not an integer, such as "18,abc", is printed
                            // as an exception and leaves both stored ages unchanged, because both
                            // values are parsed before either is saved.
                            String[] age = user.getChannelSetting().getAgeRange().split(",");
                            if (age.length == 2) {
                                try {
                                    int minAge = Integer.parseInt(age[0]);
                                    int maxAge = Integer.parseInt(age[1]);
                                    AppPreferences.setMinAge(getApplicationContext(), minAge);
                                    AppPreferences.setMaxAge(getApplicationContext(), maxAge);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The community flag is written only when channel settings are present;
                        // otherwise the previous value stays.
                        if (user.getChannelSetting() != null) {
                            AppPreferences.setCommunity(getApplicationContext(), user.getChannelSetting().getIsCommunity());
                        }

                        // save user info into db
                        new SaveUserTask(((TwineApplication) getApplication()).getRealmConfiguration()).execute(user);

                        // save login status
                        AppPreferences.setLoggedIn(getApplicationContext(), true);
                        // With the logged-in flag set, routeToNextScreen chooses authentication on
                        // later launches even if the token is later cleared.
                        AppPreferences.setAuthToken(getApplicationContext(), user.getAuthToken());
                        ((TwineApplication) getApplication()).setCurrentUser(user);

                        // These run after the user is set on TwineApplication and before
                        // onUserAuthenticated, and the feed load is started last.
                        loadFriendIds();
                        saveBlockedUserIds(user);
                        saveExcludedUserIds(user);

                        ((TwineApplication) getApplication()).onUserAuthenticated();

                        trackUser();
                        loadFeedUsers(false);
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<User> call, final Throwable t) {
                removeRequest(authCall);
                // Retry calls updatePushToken2 again, which rebuilds the device info and sends a
                // new call; cancel closes the activity. The Throwable is not shown to the user and
                // is null when the response had no body.
                DialogUtils.showRetryDialog(SplashScreenActivity.this, getString(R.string.tw_twine_error_title), getString(R.string.tw_twine_confirm_to_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updatePushToken2();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * The splash screen is finished so that it is not left beneath sign-up.
     */
    private void openSignUp() {
        startActivity(new Intent(this, SignUpActivity.class));
        finish();
    }

    private boolean requestPermissions() {

        boolean isNeedToRequest = false;

        // The request is made when any of the three permissions is missing; if all are already
        // granted, nothing is asked and startup continues at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Request code 1 is the one handled in onRequestPermissionsResult; all three
            // permissions are requested together even when only one is missing.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1);
            // True defers routing until onRequestPermissionsResult delivers the user's answer.
            isNeedToRequest = true;
        }

        return isNeedToRequest;
    }

    private void continueAfterPermissions() {
        // When a prompt was shown nothing more happens here, so routing waits for the answer.
        if (!requestPermissions()) {
            if (getApplication() instanceof TwineApplication) {
                ((TwineApplication) getApplication()).onPermissionsChecked();
            }
            routeToNextScreen();
        }
    }

    /**
     * Decide to authenticate the saved session or ask for sign up
     */
    private void routeToNextScreen() {
        // The first-install flag defaults to true, so the very first run flips it to false and
        // sets first_time_on_app to true; every later run sets first_time_on_app to false.
        if (PreferenceUtils.getBoolean(this, "PREFERENCE_FIRST_INSTALL", true)) {
            PreferenceUtils.putBoolean(this, "PREFERENCE_FIRST_INSTALL", false);
            PreferenceUtils.putBoolean(getApplicationContext(), "first_time_on_app", true);
        } else {
            PreferenceUtils.putBoolean(getApplicationContext(), "first_time_on_app", false);
        }

        // Sign-up opens only when the logged-in flag is false and the stored token is null or
        // empty; either condition failing alone sends the user to authentication.
        String authToken = Base.loadAuthToken(getApplicationContext());
        // Determine which screen the use needs to navigate due to log in state
        if (!AppPreferences.isLoggedIn(getApplicationContext())
                && (authToken == null || "".equalsIgnoreCase(authToken))) {
            openSignUp();
        } else {
            updatePushToken2();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: { // For fine location and device
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        ) {

                    // Only the first result, for fine location, decides whether
                    // onPermissionsChecked is reported; the phone-state and storage results are
                    // not examined.
                    if (getApplication() instanceof TwineApplication) {
                        ((TwineApplication) getApplication()).onPermissionsChecked();
                    }
                }

                // Routing continues whatever the answer, including a cancelled request whose
                // result arrays are empty.
                routeToNextScreen();

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onFeedUsersLoaded(ArrayList<FeedUser> result) {
        if (getApplication() instanceof TwineApplication) {
            ((TwineApplication) getApplication()).setFeedUsers(result);
        }
        // A null or empty result still opens the main screen, but no separator is added and the
        // saved position is left unchanged.
        if (result != null && !result.isEmpty()) {
            //Add separator
            FeedUser feedUser = new FeedUser();
            // The separator is appended to the list held by TwineApplication, and its index is
            // saved as the last viewed position; for example, if that list holds 10 users, the
            // separator lands at index 10, which is size 11 minus 1.
            feedUser.setSeparator(true);
            ((TwineApplication) getApplication()).getFeedUsers().add(feedUser);

            PreferenceUtils.putInt(this, "PREFERENCE_LAST_VIEWED_MEET_POSITION", ((TwineApplication) getApplication()).getFeedUsers().size() - 1);
        }
        openMainScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 101 repeats the locale and permission steps on an OK result; any other
            // result closes the splash screen.
            case 101:
                if (resultCode == RESULT_OK) {
                    saveRegistrationId();
                    continueAfterPermissions();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
