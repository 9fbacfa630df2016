/*
 * Drives sign-up from a freshly started sign-up screen: guest, SMS and Facebook registration, and
 * the terms link, each returning the activity it ends on. Flows move between screens by tapping a
 * view and then waiting with Host.follow for the next activity; the registration steps in
 * ReligionActivity are opened through its step methods, answered by a list click and closed with
 * the next menu item. Each registration ends on MainActivity, after which me() fetches the user
 * from the backend with the app's auth token so fields such as name, phone, push token or Facebook
 * id can be compared. Failures throw IllegalStateException.
 */
package com.mingle.twine.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.twine.Host;
import com.mingle.twine.Seed;
import com.mingle.twine.TestUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.CountrySelectionActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.ReligionActivity;
import com.mingle.twine.activities.SignUpActivity;
import com.mingle.twine.activities.SignUpSMSActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.activities.TermConditionsActivity;
import com.mingle.twine.activities.VerifySMSActivity;
import com.mingle.twine.storage.AppPreferences;

/** Sign-up jobs, from the sign-up screen of a fresh start. */
public final class SignUpJobs {
    /**
     * Holds only static jobs and helpers and is never instantiated.
     */
    private SignUpJobs() {
    }

    /** Guest: Sign up, the registration steps, name and age; the backend knows the user with the push token. */
    public static Activity guest(Activity shown) throws Exception {
        ReligionActivity religion = tap(signUp(shown), R.id.btnSignUp, ReligionActivity.class);
        check(religion.getLoginType() == 0, "guest login type " + religion.getLoginType());
        fillIn(religion, "Gina", "25");
        // Own religion is row 3 and partner religion row 5; pick returns to the summary with next
        // after each.
        pick(religion, religion::showReligionStep, 3);
        pick(religion, religion::showPartnerReligionStep, 5);
        // After fillIn's picks (row 0 own, row 1 partner), the summary is expected to show both
        // Male and Female.
        check(Host.texts(religion).containsAll(java.util.Arrays.asList("Male", "Female")), "summary: " + Host.texts(religion));
        next(religion);
        Activity main = toMain(religion);
        JsonObject me = me(main);
        check("Gina".equals(me.get("name").getAsString()), "backend name " + me.get("name"));
        // registration_id is the push token the app stored; it must be non-empty and equal the
        // backend's android_push_token.
        String token = PreferenceUtils.getString(main, "registration_id");
        check(!token.isEmpty() && me.has("android_push_token") && token.equals(me.get("android_push_token").getAsString()),
                "push token: app " + token + ", backend " + me.get("android_push_token"));
        return main;
    }

    /** SMS: country picker, number, the code the backend keeps, registration steps, main screen. */
    public static Activity sms(Activity shown) throws Exception {
        // nanoTime gives a number unique per run, e.g. a remainder of 123456 gives 6123456 and the
        // backend phone +436123456.
        String number = String.valueOf(6000000 + System.nanoTime() % 1000000);
        VerifySMSActivity verify = requestCode(signUp(shown), number);
        // The backend keeps the last code per full number, so it is looked up with the Austrian
        // prefix that requestCode picked.
        typeCode(verify, Seed.backend().lastSmsCode("+43" + number));
        ReligionActivity religion = (ReligionActivity) Host.follow(verify, ReligionActivity.class, 5000);
        check(religion instanceof ReligionActivity && religion.getLoginType() == 1, "SMS code did not open the registration steps");
        fillIn(religion, "Sam", "31");
        next(religion);
        Activity main = toMain(religion);
        JsonObject me = me(main);
        check(("+43" + number).equals(me.get("phone_number").getAsString()), "backend phone " + me.get("phone_number"));
        return main;
    }

    /**
     * Facebook: "More sign-up options" shows its button; the phone's Facebook account (the sign-in stand-in),
     * registration steps (no name step), main screen; then the app's session ends and a second Facebook tap on the
     * sign-up screen logs the same user straight in.
     */
    public static Activity facebook(Activity shown) throws Exception {
        signUp(shown).findViewById(R.id.tvMore).performClick();
        System.out.println("Sign-up options: " + Host.texts(shown));
        // Tapped on the same shown activity, now with the extra options visible.
        ReligionActivity religion = tap(signUp(shown), R.id.btnLoginWithFB, ReligionActivity.class);
        check(religion.getLoginType() == 2, "Facebook login type " + religion.getLoginType());
        check(religion.findViewById(R.id.itemName).getVisibility() == android.view.View.GONE, "name step shown for Facebook");
        // Unlike fillIn no name is typed, and the gender rows are the reverse: row 1 for own
        // gender, row 0 for partner.
        pick(religion, religion::showGenderStep, 1);
        pick(religion, religion::showPartnerGenderStep, 0);
        ((EditText) religion.findViewById(R.id.etAge)).setText("28");
        next(religion);
        Activity main = toMain(religion);
        JsonObject me = me(main);
        // The backend user must be linked to the user id of the current Facebook access token.
        String fbId = AccessToken.getCurrentAccessToken().getUserId();
        check(fbId.equals(me.get("fbuser_id").getAsString()), "backend fbuser_id " + me.get("fbuser_id") + ", token " + fbId);

        // Clearing preferences ends the app's session; SplashScreenActivity is then run again and
        // must land on sign-up.
        AppPreferences.clearPreferences(main);
        SignUpActivity again = signUp(Host.run(SplashScreenActivity.class, SignUpActivity.class, 5000));
        again.findViewById(R.id.btnLoginWithFB).performClick();
        // The second tap is expected to skip the steps and go to main; the same backend id shows a
        // log-in, not a new account.
        Activity back = toMain(again);
        check(me.get("id").equals(me(back).get("id")), "the second Facebook tap did not log user " + me.get("id") + " in");
        return back;
    }

    /** Terms: the terms link shows the terms of service. */
    public static Activity terms(Activity shown) throws Exception {
        TermConditionsActivity terms = tap(signUp(shown), R.id.tvTerms, TermConditionsActivity.class);
        String text = ((TextView) terms.findViewById(R.id.tv_term_condition_dialog_content)).getText().toString();
        // Only the opening of the terms text is checked.
        check(text.startsWith("Olympics Social Club - Terms of Service"), "terms text: " + text);
        return terms;
    }

    /** From the sign-up screen: SMS sign-up, Austria (third) in the country picker, the number; the code screen. */
    public static VerifySMSActivity requestCode(SignUpActivity signUp, String number) throws Exception {
        SignUpSMSActivity sms = tap(signUp, R.id.btnSignUpWithSMS, SignUpSMSActivity.class);
        sms.findViewById(R.id.item_country).performClick();
        // Peeks, without consuming, the for-result intent so the picker's result can be returned
        // to it; Host.follow then opens the picker.
        Intent pickCountry = shadowOf(sms).peekNextStartedActivityForResult().intent;
        CountrySelectionActivity countries = (CountrySelectionActivity) Host.follow(sms, CountrySelectionActivity.class, 5000);
        RecyclerView list = (RecyclerView) countries.findViewById(R.id.rv_country);
        // Waits for the third row, position 2, to be laid out before clicking it.
        TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        countries.findViewById(R.id.btn_select).performClick();
        check(countries.isFinishing(), "country picker did not close");
        // Delivers the picker's result intent back to the SMS screen by hand, with RESULT_OK.
        shadowOf(sms).receiveResult(pickCountry, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        String country = ((TextView) sms.findViewById(R.id.tv_country_name)).getText().toString();
        check("Austria".equals(country), "country picked: " + country);
        ((EditText) sms.findViewById(R.id.et_phone_number)).setText(number);
        // next clicks action_next on the SMS screen, which should open the code screen.
        next(sms);
        Activity verify = Host.follow(sms, VerifySMSActivity.class, 5000);
        check(verify instanceof VerifySMSActivity, "no code screen after Next");
        String phone = ((TextView) verify.findViewById(R.id.tvPhoneNumber)).getText().toString();
        check(("+43" + number).equals(phone), "code screen number " + phone);
        return (VerifySMSActivity) verify;
    }

    /**
     * Focuses the first box, then sets one character per box, so the code needs at least four
     * characters; the trailing waitFor has a condition that is always true.
     */
    public static void typeCode(VerifySMSActivity verify, String code) throws Exception {
        int[] ids = {R.id.etDigit1, R.id.etDigit2, R.id.etDigit3, R.id.etDigit4};
        verify.findViewById(ids[0]).requestFocus();
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
        TestUtil.waitFor(() -> true);
    }

    /** Own gender male, looking for female, name and age. */
    public static void fillIn(ReligionActivity activity, String name, String age) throws Exception {
        pick(activity, activity::showGenderStep, 0);
        pick(activity, activity::showPartnerGenderStep, 1);
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
        ((EditText) activity.findViewById(R.id.etAge)).setText(age);
    }

    /** Opens a registration step from the summary, taps the item and goes back with Next. */
    public static void pick(ReligionActivity activity, Runnable step, int position) throws Exception {
        // step.run opens the step; performItemClick then passes a null view, so the list's
        // listener gets only the position and id.
        step.run();
        TestUtil.waitFor(() -> true);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.performItemClick(null, position, position);
        next(activity);
    }

    public static void next(Activity activity) throws Exception {
        // Clicks the action_next item through the activity's shadow as if from the options menu.
        shadowOf(activity).clickMenuItem(R.id.action_next);
        TestUtil.waitFor(() -> true);
    }

    /** The user as the backend replacement knows it (current_user_info with the app's session). */
    public static JsonObject me(Activity activity) throws Exception {
        // Unlike ProfileJobs.info, only auth_token is sent, with no device_id.
        TwineApplication app = (TwineApplication) activity.getApplication();
        check(app.getCurrentUser() != null, "no current user");
        return Seed.call("GET", "/v2/users/" + app.getCurrentUser().getId() + "/current_user_info?auth_token="
                + AppPreferences.getAuthToken(app), null, null).getAsJsonObject();
    }

    private static SignUpActivity signUp(Activity shown) throws Exception {
        // Waits until the layout has btnSignUp, so the screen's views exist before any tap.
        check(shown instanceof SignUpActivity, "expected the sign-up screen (a fresh start), got " + shown.getClass().getSimpleName());
        TestUtil.waitFor(() -> shown.findViewById(R.id.btnSignUp) != null);
        return (SignUpActivity) shown;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T tap(Activity from, int id, Class<T> opens) throws Exception {
        from.findViewById(id).performClick();
        Activity next = Host.follow(from, opens, 5000);
        check(opens.isInstance(next), "tap did not open " + opens.getSimpleName());
        return (T) next;
    }

    private static Activity toMain(Activity from) throws Exception {
        // Allows 8000 for the main screen, more than the 5000 used between sign-up screens.
        Activity main = Host.follow(from, MainActivity.class, 8000);
        check(main instanceof MainActivity, "ended on " + main.getClass().getSimpleName() + ", not MainActivity");
        return main;
    }

    /**
     * Throws IllegalStateException, unlike ProfileJobs.check, which throws AssertionError.
     */
    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
