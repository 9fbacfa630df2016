package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.activities.CountrySelectionActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.ReligionActivity;
import com.mingle.twine.activities.SignUpActivity;
import com.mingle.twine.activities.SignUpSMSActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.activities.TermConditionsActivity;
import com.mingle.twine.activities.VerifySMSActivity;
import com.mingle.twine.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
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
        TestUtil.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    private static Activity openUntilMain(Activity from) throws Exception {
        Activity current = from;
        for (int i = 0; i < 5 && !(current instanceof MainActivity); i++) {
            current = open(current);
        }
        return current;
    }

    private static SignUpActivity signUp() throws Exception {
        final SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TestUtil.waitFor(() -> activity.findViewById(R.id.btnSignUp) != null);
        return activity;
    }

    private static String dialogMessage(Activity activity) {
        android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag("simple_dialog");
        return dialog == null ? null : dialog.getArguments().getString("message");
    }

    private static void next(Activity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_next);
        TestUtil.waitFor(() -> true);
    }

    /** Opens a registration step from the summary, taps the item and goes back with Next. */
    private static void pick(ReligionActivity activity, Runnable step, int position) throws Exception {
        step.run();
        TestUtil.waitFor(() -> true);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.performItemClick(null, position, position);
        next(activity);
    }

    private static void fillIn(ReligionActivity activity, String name, String age) throws Exception {
        pick(activity, activity::showGenderStep, 0);
        pick(activity, activity::showPartnerGenderStep, 1);
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
        ((EditText) activity.findViewById(R.id.etAge)).setText(age);
    }

    private JsonObject me() throws Exception {
        JsonObject user = app.getCurrentUser() == null ? null : Seed.call("GET", "/v2/users/" + app.getCurrentUser().getId()
                + "/current_user_info?auth_token=" + AppPreferences.getAuthToken(app), null, null).getAsJsonObject();
        assertNotNull(user);
        return user;
    }

    private void secondStartLogsIn(int id) throws Exception {
        Activity shown = Host.run(SplashScreenActivity.class, MainActivity.class, 8000);
        assertTrue(shown instanceof MainActivity);
        assertEquals(id, app.getCurrentUser().getId());
    }

    @Test
    public void guestSignsUpWithTheRegistrationSteps() throws Exception {
        Activity shown = Host.run(SplashScreenActivity.class, SignUpActivity.class, 5000);
        TestUtil.waitFor(() -> shown.findViewById(R.id.btnSignUp) != null);
        shown.findViewById(R.id.btnSignUp).performClick();
        ReligionActivity religion = (ReligionActivity) open(shown);
        assertEquals(0, religion.getLoginType());

        fillIn(religion, "Gina", "25");
        pick(religion, religion::showReligionStep, 3);
        pick(religion, religion::showPartnerReligionStep, 5);
        assertTrue(Host.texts(religion).containsAll(Arrays.asList("Male", "Female")));
        next(religion);

        Activity main = openUntilMain(religion);
        assertTrue(main instanceof MainActivity);
        JsonObject me = me();
        assertEquals("Gina", me.get("name").getAsString());
        assertEquals("male", me.get("gender").getAsString());
        assertEquals("female", me.get("looking_for").getAsString());
        assertEquals("Buddhist", me.get("religion").getAsString());
        assertEquals("[\"Catholic\"]", me.get("looking_for_religions").toString());
        assertEquals(YearProvider.getCurrentYear() - 25, me.get("year_of_birth").getAsInt());
        String pushToken = PreferenceUtils.getString(app, "registration_id");
        assertFalse(pushToken.isEmpty());
        assertEquals(pushToken, me.get("android_push_token").getAsString());
        secondStartLogsIn(me.get("id").getAsInt());
    }

    @Test
    public void emptyNameAndTooYoungAreRefused() throws Exception {
        ReligionActivity religion = Robolectric.buildActivity(ReligionActivity.class,
                new Intent(app, ReligionActivity.class).putExtra("com.mingle.OlympicsSocialClub.KEY_LOGIN_TYPE", 0)).setup().get();
        fillIn(religion, "", "30");
        next(religion);
        assertEquals("Please enter your name", dialogMessage(religion));

        ((EditText) religion.findViewById(R.id.etName)).setText("Kid");
        ((EditText) religion.findViewById(R.id.etAge)).setText(String.valueOf(AppPreferences.getMinAge(app) - 1));
        next(religion);
        assertTrue(dialogMessage(religion).startsWith("Your age must be between"));
        Thread.sleep(200);
        TestUtil.waitFor(() -> true);
        assertEquals(null, shadowOf(religion).peekNextStartedActivity());
        assertFalse(AppPreferences.isLoggedIn(app));
    }

    /** SignUpSMS with the country picker, then the code screen; returns it with the code sent. */
    private VerifySMSActivity requestCode(String number) throws Exception {
        SignUpActivity signUp = signUp();
        signUp.findViewById(R.id.btnSignUpWithSMS).performClick();
        SignUpSMSActivity sms = (SignUpSMSActivity) open(signUp);

        sms.findViewById(R.id.item_country).performClick();
        Intent pickCountry = shadowOf(sms).peekNextStartedActivityForResult().intent;
        CountrySelectionActivity countries = (CountrySelectionActivity) open(sms);
        RecyclerView list = (RecyclerView) countries.findViewById(R.id.rv_country);
        TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        countries.findViewById(R.id.btn_select).performClick();
        assertTrue(countries.isFinishing());
        shadowOf(sms).receiveResult(pickCountry, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("Austria", ((TextView) sms.findViewById(R.id.tv_country_name)).getText().toString());

        ((EditText) sms.findViewById(R.id.et_phone_number)).setText(number);
        next(sms);
        VerifySMSActivity verify = (VerifySMSActivity) open(sms);
        assertEquals("+43" + number, ((TextView) verify.findViewById(R.id.tvPhoneNumber)).getText().toString());
        return verify;
    }

    private static void typeCode(VerifySMSActivity verify, String code) throws Exception {
        int[] ids = {R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4};
        verify.findViewById(ids[0]).requestFocus();
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
        TestUtil.waitFor(() -> true);
    }

    @Test
    public void smsSignUpWithWrongCodeAndResend() throws Exception {
        String number = String.valueOf(6000000 + System.nanoTime() % 1000000);
        VerifySMSActivity verify = requestCode(number);
        String code = Seed.backend().lastSmsCode("+43" + number);
        StringBuilder wrong = new StringBuilder();
        for (char c : code.toCharArray()) {
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        }
        typeCode(verify, wrong.toString());
        TestUtil.waitFor(() -> "Wrong confirmation code".equals(dialogMessage(verify)));

        TextView resend = (TextView) verify.findViewById(R.id.btnResend);
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(resend.isEnabled());
        resend.performClick();
        TestUtil.waitFor(() -> !resend.isEnabled());
        assertTrue(resend.getText().toString().matches("0\\d:\\d+"));
        typeCode(verify, Seed.backend().lastSmsCode("+43" + number));

        ReligionActivity religion = (ReligionActivity) open(verify);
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
        String number = String.valueOf(7000000 + System.nanoTime() % 1000000);
        VerifySMSActivity verify = requestCode(number);
        typeCode(verify, Seed.backend().lastSmsCode("+43" + number));
        ReligionActivity religion = (ReligionActivity) open(verify);
        fillIn(religion, "Kim", "40");
        next(religion);
        assertTrue(openUntilMain(religion) instanceof MainActivity);
        int id = me().get("id").getAsInt();

        AppPreferences.setLoggedIn(app, false);
        AppPreferences.setAuthToken(app, "");
        verify = requestCode(number);
        typeCode(verify, Seed.backend().lastSmsCode("+43" + number));
        Activity shown = openUntilMain(verify);
        assertTrue(shown instanceof MainActivity);
        assertEquals(id, app.getCurrentUser().getId());
    }

    @Test
    public void facebookSignUpThenLogin() throws Exception {
        SignUpActivity signUp = signUp();
        signUp.findViewById(R.id.btnLoginWithFB).performClick();
        ReligionActivity religion = (ReligionActivity) open(signUp);
        assertEquals(2, religion.getLoginType());
        String fbId = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(View.GONE, religion.findViewById(R.id.itemName).getVisibility());
        pick(religion, religion::showGenderStep, 1);
        pick(religion, religion::showPartnerGenderStep, 0);
        ((EditText) religion.findViewById(R.id.etAge)).setText("28");
        next(religion);
        assertTrue(openUntilMain(religion) instanceof MainActivity);
        JsonObject me = me();
        assertEquals(fbId, me.get("fbuser_id").getAsString());
        assertTrue(me.get("name").getAsString().startsWith("Facebook User"));

        // The same Facebook account signs in again on a signed-out app.
        AppPreferences.setLoggedIn(app, false);
        AppPreferences.setAuthToken(app, "");
        signUp = signUp();
        Field callback = LoginManager.class.getDeclaredField("callback");
        callback.setAccessible(true);
        @SuppressWarnings("unchecked")
        FacebookCallback<LoginResult> login = (FacebookCallback<LoginResult>) callback.get(LoginManager.getInstance());
        HashSet<String> granted = new HashSet<>(Collections.singleton("public_profile"));
        login.onSuccess(new LoginResult(new AccessToken("token-again", null, fbId, granted), granted, new HashSet<String>()));
        Activity shown = openUntilMain(signUp);
        assertTrue(shown instanceof MainActivity);
        assertEquals(me.get("id").getAsInt(), app.getCurrentUser().getId());
    }

    @Test
    public void termsShowTheTermsOfService() throws Exception {
        SignUpActivity signUp = signUp();
        signUp.findViewById(R.id.tvTerms).performClick();
        Activity terms = open(signUp);
        assertTrue(terms instanceof TermConditionsActivity);
        String text = ((TextView) terms.findViewById(R.id.tv_term_condition_dialog_content)).getText().toString();
        assertTrue(text.startsWith("Olympics Social Club - Terms of Service"));
        assertTrue(((TextView) terms.findViewById(R.id.tv_term_condition_dialog_version)).getText().toString()
                .startsWith(terms.getString(R.string.tw_app_url)));
    }
}
