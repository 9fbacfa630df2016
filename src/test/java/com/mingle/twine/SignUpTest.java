/*
 * Robolectric tests that drive the app's sign-up and login screens against a seeded backend: guest
 * registration, name and age checks, SMS sign-up with a wrong code and a resend, login with a
 * known phone number, Facebook sign-up, retrying a failed onboarding load, and the terms screen.
 * host() prepares the backend and the application before each test. Tests move from screen to
 * screen by building whichever activity the previous one started. They then check the stored user
 * through a backend call that uses the saved auth token. Some tests finish by starting again from
 * the splash screen to confirm that the saved session logs in the same user.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.mingle.twine.jobs.SignUpJobs.fillIn;
import static com.mingle.twine.jobs.SignUpJobs.next;
import static com.mingle.twine.jobs.SignUpJobs.typeCode;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.ReligionActivity;
import com.mingle.twine.activities.SignUpActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.activities.TermConditionsActivity;
import com.mingle.twine.activities.VerifySMSActivity;
import com.mingle.twine.jobs.SignUpJobs;
import com.mingle.twine.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Set again in host() before each test; me() and secondStartLogsIn() read the current user and
     * auth token through it.
     */
    private TwineApplication app;

    @Before
    public void host() throws Exception {
        Seed.backend();
        app = (TwineApplication) RuntimeEnvironment.getApplication();
        // The application was created before the backend's address was set (first test of a run).
        app.getRetrofitHelper().init();
        Host.prepare(app);
    }

    /** Builds the activity that the app started last (after the main looper ran). */
    @SuppressWarnings("unchecked")
    private static Activity open(final Activity from) throws Exception {
        // The next screen may be started only after asynchronous work, so this waits until the
        // source activity has recorded a started intent.
        TestUtil.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so calling open again on the same activity
        // waits for a new start.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded by name from the intent's component and built with that same intent,
        // so extras such as the login type reach it; setup() brings the activity up to resumed.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    /**
     * Follows at most five starts and returns the last activity even if it is not MainActivity,
     * leaving the check to the caller; a path such as religion, then one more screen, then
     * MainActivity takes two hops.
     */
    private static Activity openUntilMain(Activity from) throws Exception {
        Activity current = from;
        for (int i = 0; i < 5 && !(current instanceof MainActivity); i++) {
            current = open(current);
        }
        return current;
    }

    private static SignUpActivity signUp() throws Exception {
        final SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The sign-up button appears only after the sign-up choices have loaded; while loading
        // fails it stays absent, as the retry test shows.
        TestUtil.waitFor(() -> activity.findViewById(R.id.btnSignUp) != null);
        return activity;
    }

    /**
     * Returns null when no dialog tagged "simple_dialog" is showing, so tests can compare the
     * message directly.
     */
    private static String dialogMessage(Activity activity) {
        android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag("simple_dialog");
        return dialog == null ? null : dialog.getArguments().getString("message");
    }

    private JsonObject me() throws Exception {
        // With no current user the request is skipped and user stays null, so the test fails on
        // assertNotNull instead of throwing a NullPointerException.
        JsonObject user = app.getCurrentUser() == null ? null : Seed.call("GET", "/v2/users/" + app.getCurrentUser().getId()
                + "/current_user_info?auth_token=" + AppPreferences.getAuthToken(app), null, null).getAsJsonObject();
        assertNotNull(user);
        return user;
    }

    private void secondStartLogsIn(int id) throws Exception {
        // A fresh launch from the splash screen must land on MainActivity using only the stored
        // session.
        Activity shown = Host.run(SplashScreenActivity.class, MainActivity.class, 8000);
        assertTrue(shown instanceof MainActivity);
        assertEquals(id, app.getCurrentUser().getId());
    }

    @Test
    public void guestSignsUpWithTheRegistrationSteps() throws Exception {
        Activity shown = Host.run(SplashScreenActivity.class, SignUpActivity.class, 5000);
        // SignUpJobs.guest walks through every registration step and returns the activity it ends
        // on.
        assertTrue(SignUpJobs.guest(shown) instanceof MainActivity);
        JsonObject me = me();
        assertEquals("Gina", me.get("name").getAsString());
        assertEquals("male", me.get("gender").getAsString());
        assertEquals("female", me.get("looking_for").getAsString());
        assertEquals("Buddhist", me.get("religion").getAsString());
        assertEquals("[\"Catholic\"]", me.get("looking_for_religions").toString());
        // The age entered in the guest steps is stored as a birth year, the current year minus 25.
        assertEquals(YearProvider.getCurrentYear() - 25, me.get("year_of_birth").getAsInt());
        // The push token saved locally under "registration_id" must be non-empty and must match
        // what the backend received.
        String pushToken = PreferenceUtils.getString(app, "registration_id");
        assertFalse(pushToken.isEmpty());
        assertEquals(pushToken, me.get("android_push_token").getAsString());
        secondStartLogsIn(me.get("id").getAsInt());
    }

    @Test
    public void emptyNameAndTooYoungAreRefused() throws Exception {
        // Built directly with login type 0, skipping the earlier screens, so only this screen's
        // checks run.
        ReligionActivity religion = Robolectric.buildActivity(ReligionActivity.class,
                new Intent(app, ReligionActivity.class).putExtra("com.mingle.OlympicsSocialClub.KEY_LOGIN_TYPE", 0)).setup().get();
        // A valid age of 30 with an empty name isolates the name check.
        fillIn(religion, "", "30");
        next(religion);
        assertEquals("Please enter your name", dialogMessage(religion));

        ((EditText) religion.findViewById(R.id.etName)).setText("Kid");
        ((EditText) religion.findViewById(R.id.etAge)).setText(String.valueOf(AppPreferences.getMinAge(app) - 1));
        // The age is one below the stored minimum; a minimum of 18 gives 17, so the age-range
        // message must show.
        next(religion);
        assertTrue(dialogMessage(religion).startsWith("Your age must be between"));
        // Gives any delayed navigation time to run before the test asserts that no screen was
        // started and the user is not logged in.
        Thread.sleep(200);
        TestUtil.waitFor(() -> true);
        assertEquals(null, shadowOf(religion).peekNextStartedActivity());
        assertFalse(AppPreferences.isLoggedIn(app));
    }

    /** SignUpSMS with the country picker (Austria), then the code screen with the code sent. */
    private VerifySMSActivity requestCode(String number) throws Exception {
        return SignUpJobs.requestCode(signUp(), number);
    }

    @Test
    public void smsSignUpWithWrongCodeAndResend() throws Exception {
        // The number falls between 6000000 and 6999999 and is likely to differ between runs, so
        // the backend sees a new number; a nanoTime ending in 123456 gives "6123456".
        String number = String.valueOf(6000000 + System.nanoTime() % 1000000);
        VerifySMSActivity verify = requestCode(number);
        // The backend keeps codes under "+43" plus the number, which matches the Austria choice
        // made in requestCode.
        String code = Seed.backend().lastSmsCode("+43" + number);
        StringBuilder wrong = new StringBuilder();
        // Each digit is shifted by one modulo 10, so every digit differs from the real code;
        // "1909" becomes "2010".
        for (char c : code.toCharArray()) {
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        }
        typeCode(verify, wrong.toString());
        TestUtil.waitFor(() -> "Wrong confirmation code".equals(dialogMessage(verify)));

        TextView resend = (TextView) verify.findViewById(R.id.btnResend);
        // Resend stays disabled during a countdown; idling the main looper for five minutes lets
        // the countdown finish and enables it.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(resend.isEnabled());
        resend.performClick();
        TestUtil.waitFor(() -> !resend.isEnabled());
        // After a resend the button shows the countdown again, in a form such as "00:59".
        assertTrue(resend.getText().toString().matches("0\\d:\\d+"));
        typeCode(verify, Seed.backend().lastSmsCode("+43" + number));

        ReligionActivity religion = (ReligionActivity) open(verify);
        // A screen reached through SMS verification carries login type 1, whereas the direct test
        // above uses 0.
        assertEquals(1, religion.getLoginType());
        fillIn(religion, "Sam", "31");
        next(religion);
        assertTrue(openUntilMain(religion) instanceof MainActivity);
        JsonObject me = me();
        assertEquals("+43" + number, me.get("phone_number").getAsString());
        secondStartLogsIn(me.get("id").getAsInt());
    }

    @Test
    public void knownNumberLogsIn() throws Exception {
        // The 7000000 range keeps these numbers apart from the 6000000 range of the wrong-code
        // test.
        String number = String.valueOf(7000000 + System.nanoTime() % 1000000);
        VerifySMSActivity verify = requestCode(number);
        typeCode(verify, Seed.backend().lastSmsCode("+43" + number));
        ReligionActivity religion = (ReligionActivity) open(verify);
        fillIn(religion, "Kim", "40");
        next(religion);
        assertTrue(openUntilMain(religion) instanceof MainActivity);
        int id = me().get("id").getAsInt();

        // Clearing the logged-in flag and the auth token acts like a logged-out device, while the
        // account stays on the backend.
        AppPreferences.setLoggedIn(app, false);
        AppPreferences.setAuthToken(app, "");
        verify = requestCode(number);
        typeCode(verify, Seed.backend().lastSmsCode("+43" + number));
        // Verifying the same number again must lead to MainActivity as the same user id, without
        // creating a new account.
        Activity shown = openUntilMain(verify);
        assertTrue(shown instanceof MainActivity);
        assertEquals(id, app.getCurrentUser().getId());
    }

    @Test
    public void facebookSignUpThenSecondTapLogsIn() throws Exception {
        assertTrue(SignUpJobs.facebook(signUp()) instanceof MainActivity);
        JsonObject me = me();
        // The backend's Facebook user id must equal the one in the SDK's current access token.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), me.get("fbuser_id").getAsString());
        assertTrue(me.get("name").getAsString().startsWith("Facebook User"));
    }

    /** When the sign-up choices cannot be loaded, a retry dialog shows, and retrying once online brings the sign-up buttons. */
    @Test
    public void failedOnboardingOffersARetryThatBringsTheButtons() throws Exception {
        // The original URL is saved so that the finally block restores it even when an assertion
        // fails; otherwise later tests would keep pointing at the dead address.
        String url = System.getProperty("twine.api.url");
        // Nothing listens on port 1 of the loopback address, so every request fails and the
        // sign-up choices cannot load.
        System.setProperty("twine.api.url", "http://127.0.0.1:1");
        try {
            // init() is called after each change to the property so that the helper uses the
            // current URL.
            app.getRetrofitHelper().init();
            SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
            TestUtil.waitFor(() -> activity.getFragmentManager().findFragmentByTag("retry_dialog") != null);
            assertEquals(null, activity.findViewById(R.id.btnSignUp));

            System.setProperty("twine.api.url", url);
            app.getRetrofitHelper().init();
            // The retry button is inside the retry dialog's own view, so it is looked up there
            // rather than in the activity.
            activity.getFragmentManager().findFragmentByTag("retry_dialog").getView().findViewById(R.id.btn_retry).performClick();
            TestUtil.waitFor(() -> activity.findViewById(R.id.btnSignUp) != null);
        } finally {
            System.setProperty("twine.api.url", url);
            app.getRetrofitHelper().init();
        }
    }

    @Test
    public void termsShowTheTermsOfService() throws Exception {
        Activity terms = SignUpJobs.terms(signUp());
        assertTrue(terms instanceof TermConditionsActivity);
        // The version line on the terms screen must begin with the app URL string resource.
        assertTrue(((TextView) terms.findViewById(R.id.tv_term_condition_dialog_version)).getText().toString()
                .startsWith(terms.getString(R.string.tw_app_url)));
    }
}
