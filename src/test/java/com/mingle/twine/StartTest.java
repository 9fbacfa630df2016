/*
 * Robolectric tests that start the app at SplashScreenActivity and check where it lands for a
 * fresh install, a stored session, a banned user, a rejected token, and a hidden profile that the
 * user makes public. Each test first seeds users, photos and settings through Seed, then signs in
 * if needed, and only then calls Host.run with a target activity and a time limit in milliseconds.
 * The result is checked by its type, by dialogs found by their tag, by the texts on screen, and,
 * for the profile setting, by reading the user back from the server.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.SignUpActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.fragments.dialogs.RetryDialogFragment;
import com.mingle.twine.fragments.dialogs.SimpleDialogFragment;
import com.mingle.twine.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private TwineApplication app;

    /**
     * Runs before each test in this order: the backend through Seed.backend(), then the
     * application, then Host.prepare. Anything a test seeds comes after this and before its own
     * Host.run.
     */
    @Before
    public void host() throws Exception {
        Seed.backend();
        app = (TwineApplication) RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    @Test
    public void freshInstallOpensSignUp() throws Exception {
        Activity shown = Host.run(SplashScreenActivity.class, SignUpActivity.class, 5000);
        assertTrue(shown instanceof SignUpActivity);
    }

    @Test
    public void storedSessionOpensMainWithTheFeed() throws Exception {
        // Alex is male looking for female and the two others are female looking for male, so the
        // feed is expected to list Bea and Cleo but not Alex himself.
        JsonObject me = Seed.user("Alex", "male", "female");
        Seed.photo(me, "alex.jpg");
        Seed.photo(Seed.user("Bea", "female", "male"), "bea.jpg");
        Seed.photo(Seed.user("Cleo", "female", "male"), "cleo.jpg");
        Seed.signIn(app, me);

        final Activity shown = Host.run(SplashScreenActivity.class, MainActivity.class, 8000);
        assertTrue(shown instanceof MainActivity);
        assertEquals(me.get("id").getAsInt(), app.getCurrentUser().getId());
        // Host.run can return before the feed has loaded, so the texts are read only once the list
        // has an adapter.
        TestUtil.waitFor(() -> ((RecyclerView) shown.findViewById(R.id.list)).getAdapter() != null);
        List<String> texts = Host.texts(shown);
        assertTrue(texts.toString(), texts.contains("Bea") && texts.contains("Cleo"));
        assertFalse(texts.contains("Alex"));
    }

    @Test
    public void bannedUserGetsTheBannedDialog() throws Exception {
        JsonObject me = Seed.user("Ban", "male", "female");
        // The ban is applied on the server before sign-in, so the splash screen meets it when it
        // checks the stored session.
        Seed.backend().ban(me.get("id").getAsInt());
        Seed.signIn(app, me);
        Activity shown = Host.run(SplashScreenActivity.class, MainActivity.class, 3000);
        // MainActivity is the target, but the app must stay on the splash screen with the dialog
        // tagged "simple_dialog", and the login stays stored.
        assertTrue(shown instanceof SplashScreenActivity);
        Fragment dialog = shown.getFragmentManager().findFragmentByTag("simple_dialog");
        assertTrue(dialog instanceof SimpleDialogFragment);
        assertTrue(AppPreferences.isLoggedIn(app));
    }

    @Test
    public void rejectedStoredSessionGetsTheRetryDialog() throws Exception {
        JsonObject me = Seed.user("Stale", "male", "female");
        Seed.signIn(app, me);
        // The token is replaced after signIn, so the stored session carries a token the server
        // rejects and the splash screen should offer a retry.
        AppPreferences.setAuthToken(app, "token-the-server-does-not-know");
        Activity shown = Host.run(SplashScreenActivity.class, MainActivity.class, 3000);
        assertTrue(shown instanceof SplashScreenActivity);
        Fragment dialog = shown.getFragmentManager().findFragmentByTag("retry_dialog");
        assertTrue(String.valueOf(dialog), dialog instanceof RetryDialogFragment);
    }

    @Test
    public void turningOnThePublicProfileSavesIt() throws Exception {
        JsonObject me = Seed.user("Hid", "male", "female");
        Seed.photo(me, "hid.jpg");
        // The profile is hidden on the server first (public_my_profile false, with the user's
        // device_id and auth_token in the body), so the main screen shows the button that turns it
        // on.
        JsonObject setting = new JsonObject();
        setting.addProperty("device_id", me.get("device_id").getAsString());
        setting.addProperty("auth_token", me.get("auth_token").getAsString());
        setting.addProperty("public_my_profile", false);
        Seed.call("PUT", "/v2/users/" + me.get("id").getAsInt() + "/update_user_setting", setting, null);
        Seed.signIn(app, me);
        Activity shown = Host.run(SplashScreenActivity.class, MainActivity.class, 8000);
        final View turnOn = shown.findViewById(R.id.btnTurnOnProfile);
        // The click happens only once the button is shown. The test then waits for the app's own
        // copy of the setting before it reads the server's copy.
        TestUtil.waitFor(() -> turnOn.isShown());
        turnOn.performClick();
        TestUtil.waitFor(() -> app.getCurrentUser().getUserSetting().isPublicMyProfile());
        // For GET, auth_token and device_id go in the query string, not in a body.
        JsonObject back = Seed.call("GET", "/v2/users/" + me.get("id").getAsInt() + "/current_user_info?auth_token="
                + me.get("auth_token").getAsString() + "&device_id=" + me.get("device_id").getAsString(), null, null).getAsJsonObject();
        assertTrue(back.getAsJsonObject("user_setting").get("public_my_profile").getAsBoolean());
    }
}
