/*
 * Drives the signed-in user's own profile screen in Robolectric, one public static job per flow,
 * each taking the activity currently shown and returning the activity it ends on so jobs can be
 * chained. Every job first calls me() to select the fourth tab and wait for EditProfileFragment,
 * then acts through views, menus and dialogs, idles the main looper so posted work runs, and
 * compares the app's user models with what the backend returns through Seed.call and info().
 * Screens started for a result are built by hand from the intent the parent recorded, and their
 * result is delivered back with receiveResult, so the order started, build, act, receiveResult
 * matters. Failures surface as AssertionError from check().
 */
package com.mingle.twine.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.twine.Host;
import com.mingle.twine.Seed;
import com.mingle.twine.TestUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.FeedbackActivity;
import com.mingle.twine.activities.ItemsSelectionActivity;
import com.mingle.twine.activities.LanguageSelectionActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.SignUpActivity;
import com.mingle.twine.activities.VerifyAccountActivity;
import com.mingle.twine.activities.VerifyAccountViaSMSActivity;
import com.mingle.twine.activities.VerifyConfirmationCodeActivity;
import com.mingle.twine.fragments.EditProfileFragment;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.storage.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The own profile: the Me tab of MainActivity and the screens it opens, as a user drives them. */
public final class ProfileJobs {
    /**
     * Holds only static jobs and helpers and is never instantiated.
     */
    private ProfileJobs() {
    }

    /** Edits name, about me and "show my age", saves from the menu; then a cleared name is refused. */
    public static Activity edit(Activity shown) throws Exception {
        MainActivity main = me(shown);
        TwineApplication app = (TwineApplication) main.getApplication();
        // Read before the switch is clicked, so the later check can require the saved value to be
        // the opposite of this one rather than a fixed value.
        boolean showAge = app.getCurrentUser().getUserSetting().isPublicProfileShowAge();
        // Appending to the existing name gives a value that differs from the saved one, e.g. "Ann"
        // becomes "Annander", so the form has a change to save.
        String name = app.getCurrentUser().getName() + "ander";
        type(main, R.id.etName, name);
        type(main, R.id.etAboutYou, "Likes hiking");
        main.findViewById(R.id.swAge).performClick();
        // The save item is expected to appear only once the form differs from the saved user;
        // saveShown idles the looper before reading its visibility.
        check(saveShown(main), "the save menu did not show after the edits");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        // Saving completes later, so the job waits until the current user carries the new name
        // before asserting that the save item is gone.
        TestUtil.waitFor(() -> name.equals(app.getCurrentUser().getName()));
        check(!saveShown(main), "the save menu stayed after saving");
        // Re-reads the user from the backend so the check covers what was sent, not just the
        // in-memory model.
        JsonObject back = info(main);
        check(name.equals(back.get("name").getAsString()) && "Likes hiking".equals(back.get("about_you").getAsString())
                && back.getAsJsonObject("user_setting").get("public_profile_show_age").getAsBoolean() != showAge,
                "the replacement did not keep the edits: " + back);

        // Second half: an empty name must be refused by the app with a dialog and must not change
        // the stored name.
        type(main, R.id.etName, "");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        // dialogTexts gathers every TextView under the simple_dialog fragment, so the refusal
        // message may sit in any of them.
        String refused = main.getString(R.string.tw_setting_invalid_name);
        check(dialogTexts(main, "simple_dialog").contains(refused), "a cleared name was not refused");
        // Compared against the name saved in the first half, showing the empty value never reached
        // the backend.
        check(name.equals(info(main).get("name").getAsString()), "a cleared name reached the replacement");
        // Dismisses the dialog and puts the saved name back in the field, so the form is left
        // without unsaved changes for the next job.
        clickDialog(main, "simple_dialog");
        type(main, R.id.etName, name);
        return main;
    }

    /** Gender and religion through ItemsSelectionActivity; the choices come back on the profile and are saved. */
    public static Activity pickers(Activity shown) throws Exception {
        MainActivity main = me(shown);
        TwineApplication app = (TwineApplication) main.getApplication();
        // The gender list comes from the channel settings, so the indexes below are positions in
        // that list.
        List<String> genders = app.getEditUser().getChannelSetting().getAvailableGender();
        // Picks an index unlike the current gender's: 1 when the current gender is first in the
        // list, otherwise 0. With [male, female] and current male, other is 1; with current female
        // it is 0.
        int other = genders.indexOf(app.getEditUser().getGender()) == 0 ? 1 : 0;
        main.findViewById(R.id.itemGender).performClick();
        // pick builds ItemsSelectionActivity from the intent the row click recorded, taps the row
        // and returns the picker's result to main.
        pick(main, other);
        String gender = genders.get(other);
        check(gender.equals(app.getEditUser().getGender()), "the gender picked did not come back");
        String label = ((TextView) main.findViewById(R.id.tvGender)).getText().toString();
        // The expected label is the localized gender array entry at the same index, compared
        // without regard to case.
        check(label.equalsIgnoreCase(main.getResources().getStringArray(R.array.tw_gender_array)[other]), "the profile shows gender " + label);
        // The religion row is hidden by EditProfileFragment (GONE); its click handler opens the picker.
        main.findViewById(R.id.itemReligion).performClick();
        // Row 3 is the fourth religion; the expected text is read from the same index of the
        // tw_religion array.
        pick(main, 3);
        String religion = main.getResources().getStringArray(R.array.tw_religion)[3];
        check(religion.equals(((TextView) main.findViewById(R.id.tvReligion)).getText().toString()), "the profile does not show " + religion);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        // Waits for the current user's gender to change, then checks both picks from the backend's
        // copy.
        TestUtil.waitFor(() -> gender.equals(app.getCurrentUser().getGender()));
        JsonObject back = info(main);
        check(gender.equals(back.get("gender").getAsString()) && religion.equals(back.get("religion").getAsString()),
                "the replacement did not keep the picks: " + back);
        return main;
    }

    /** Types "@username": the app checks it (verifying the account first when it asks to), then claims it. */
    public static Activity username(Activity shown) throws Exception {
        MainActivity main = me(shown);
        TwineApplication app = (TwineApplication) main.getApplication();
        // A nanoTime suffix keeps the username distinct across runs, e.g. a value ending 12345
        // gives alex12345.
        String username = "alex" + (System.nanoTime() % 100000);
        // Typing a leading @ into the name field is what starts the username check.
        type(main, R.id.etName, "@" + username);
        // A simple_dialog present right after typing means the app wants verification first;
        // otherwise the flow goes straight to the claim button.
        if (main.getFragmentManager().findFragmentByTag("simple_dialog") != null) {
            // Not verified yet: the app's dialog sends the user to verify the account.
            System.out.println("Dialog: " + dialogTexts(main, "simple_dialog"));
            clickDialog(main, "simple_dialog");
            // The dialog's OK starts VerifyAccountActivity; started() takes that intent and
            // smsVerify completes SMS verification and returns its result to main.
            smsVerify(main, started(main));
            // Typed again so the check runs with the account now verified.
            type(main, R.id.etName, "@" + username);
        }
        View claim = main.findViewById(R.id.btnClaimGlobalUsername);
        // The claim button is awaited rather than read once, as it becomes visible only after the
        // check finishes.
        TestUtil.waitFor(() -> claim.getVisibility() == View.VISIBLE);
        claim.performClick();
        TestUtil.waitFor(() -> username.equals(app.getCurrentUser().getGlobalUsername()));
        JsonObject back = info(main);
        // The backend is expected to keep the username both as global_username and, with its @, as
        // the display name.
        check(username.equals(back.get("global_username").getAsString()) && ("@" + username).equals(back.get("name").getAsString()),
                "the replacement did not keep the username: " + back);
        return main;
    }

    /** Language row -> LanguageSelectionActivity -> "Deutsch": the app restarts with German as its locale. */
    public static Activity language(Activity shown) throws Exception {
        MainActivity main = me(shown);
        main.findViewById(R.id.itemChangeLanguage).performClick();
        Activity language = Host.follow(main, LanguageSelectionActivity.class, 5000);
        ListView list = (ListView) language.findViewById(R.id.listView);
        // Scans every adapter item for "Deutsch"; row stays -1 if none matches, and with several
        // matches the last one wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Deutsch".equals(list.getAdapter().getItem(i))) row = i;
        }
        check(row >= 0, "no Deutsch in the language list");
        // performItemClick needs a row view; getView builds one for that position without a
        // recycled view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        check(language.isFinishing(), "the language screen stayed");
        // Host.follow gets a longer limit here than for plain screen changes, 30000 against 5000,
        // since the whole app restarts.
        Activity after = Host.follow(language, MainActivity.class, 30000);
        check(after instanceof MainActivity, "the app did not restart to the main screen: " + after.getClass().getName());
        // Both the stored preference and the resources' configuration must say de, so storing the
        // choice without applying it fails.
        check("de".equals(PreferenceUtils.getString(after, TwineConstants.PREFERENCE_LANGUAGE_CODE))
                && "de".equals(after.getResources().getConfiguration().locale.getLanguage()), "German was not applied");
        System.out.println("Locale: " + after.getResources().getConfiguration().locale);
        return after;
    }

    /** Verify account -> SMS: the phone number, the code the replacement texted, and the verified state. */
    public static Activity verify(Activity shown) throws Exception {
        MainActivity main = me(shown);
        // The row click records a VerifyAccountActivity intent, which started(main) below picks up
        // for smsVerify.
        main.findViewById(R.id.itemVerifyAccount).performClick();
        String phone = smsVerify(main, started(main));
        // smsVerify returns the full +1 number, which must equal the backend's phone_number.
        check(phone.equals(info(main).get("phone_number").getAsString()), "the replacement has no verified phone");
        return main;
    }

    /** The user blocks someone through the replacement's API; reopened, the app lists them under Blocked users; unblock. */
    public static Activity blocked(Activity shown) throws Exception {
        MainActivity main = me(shown);
        JsonObject other = null;
        // Each feed entry overwrites other, so the last user on page 1 is chosen; an empty page
        // leaves it null.
        for (JsonElement u : Seed.call("GET", "/v2/feeds?page=1&" + auth(main), null, null).getAsJsonArray()) {
            other = u.getAsJsonObject();
        }
        check(other != null, "nobody in the feed to block");
        String name = other.get("name").getAsString();
        // Blocks through the backend directly with the app's session, not through the app's
        // screens.
        Seed.call("POST", "/v2/public_users/" + other.get("id").getAsInt() + "/block?" + auth(main), new JsonObject(), null);
        // The app reads the blocked ids with the user at its start: it is opened again from the launcher.
        main = me(Host.follow(Robolectric.buildActivity(com.mingle.twine.activities.SplashScreenActivity.class).setup().get(),
                MainActivity.class, 30000));
        // The lambda below needs an effectively final reference, and main was reassigned above.
        MainActivity screen = main;
        main.findViewById(R.id.itemBlockedUsers).performClick();
        // Waits until the blocked user's name appears anywhere in the screen's texts.
        TestUtil.waitFor(() -> Host.texts(screen).contains(name));
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.rv_blocked_users);
        // Only one user was blocked, so the first row is the one to unblock.
        rows.getChildAt(0).findViewById(R.id.tv_unblock).performClick();
        TestUtil.waitFor(() -> rows.getAdapter().getItemCount() == 0);
        // An empty blocked_user_ids on the backend shows the unblock was sent, not only removed
        // from the list.
        check(info(main).getAsJsonArray("blocked_user_ids").size() == 0, "the replacement still has the block");
        return main;
    }

    /** Send feedback: FeedbackActivity posts it and closes; the replacement holds it. */
    public static Activity feedback(Activity shown) throws Exception {
        MainActivity main = me(shown);
        main.findViewById(R.id.itemFeedback).performClick();
        Activity feedback = Host.follow(main, FeedbackActivity.class, 5000);
        // nanoTime makes the text unique, so the contains check can only match this submission.
        String text = "Please add dark mode " + System.nanoTime();
        type(feedback, R.id.ed_feedback_email, "alex@example.org");
        type(feedback, R.id.ed_feedback_content, text);
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        // FeedbackActivity finishing marks the send as done before the backend's stored feedback
        // is searched.
        TestUtil.waitFor(feedback::isFinishing);
        check(Seed.backend().feedback().contains(text), "the replacement has no such feedback");
        return main;
    }

    /** Delete account -> confirm: the app restarts to sign-up and the replacement refuses the old session. */
    public static Activity delete(Activity shown) throws Exception {
        MainActivity main = me(shown);
        // Session and id are captured first, because after the deletion the app is checked to be
        // logged out.
        String auth = auth(main);
        int id = ((TwineApplication) main.getApplication()).getCurrentUser().getId();
        main.findViewById(R.id.itemDeleteAccount).performClick();
        // Confirms the confirm_dialog that the delete row opened.
        clickDialog(main, "confirm_dialog");
        Activity after = Host.follow(main, SignUpActivity.class, 30000);
        check(after instanceof SignUpActivity, "the app did not restart to sign-up: " + after.getClass().getName());
        check(!AppPreferences.isLoggedIn(after), "still logged in");
        // Seed.call is expected to throw IllegalStateException with a message starting 401; the
        // AssertionError is not caught by that handler, so a successful call fails the job.
        try {
            Seed.call("GET", "/v2/users/" + id + "/current_user_info?" + auth, null, null);
            throw new AssertionError("the replacement still knows user " + id);
        } catch (IllegalStateException e) {
            check(e.getMessage().startsWith("401"), "unexpected answer: " + e.getMessage());
        }
        return after;
    }

    // ---- the steps the jobs share ----

    /** VerifyAccountActivity (started for a result) -> SMS -> the code the replacement texted; back to the profile. */
    private static String smsVerify(MainActivity main, Intent verifyIntent) throws Exception {
        // started() returns null when nothing was launched, so the intent must both exist and name
        // VerifyAccountActivity.
        check(verifyIntent != null && VerifyAccountActivity.class.getName().equals(verifyIntent.getComponent().getClassName()),
                "verify account did not open");
        // Built from the captured intent, because Robolectric records started activities without
        // launching them.
        VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class, verifyIntent).setup().get();
        // The phone's SIM is a US one.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // Builds a 555 number from the nanoTime remainder, e.g. a remainder of 1234 gives 5551234
        // and phone +15551234; the +1 matches the US SIM set just above.
        String number = String.valueOf(5550000 + (int) (System.nanoTime() % 10000)), phone = "+1" + number;
        verify.findViewById(R.id.btn_verify_sms).performClick();
        Intent smsIntent = started(verify);
        VerifyAccountViaSMSActivity sms = Robolectric.buildActivity(VerifyAccountViaSMSActivity.class, smsIntent).setup().get();
        ((EditText) sms.findViewById(R.id.et_phone_number)).setText(number);
        sms.findViewById(R.id.tv_done).performClick();
        // Waits for both a backend code for the phone and a recorded launch from the SMS screen;
        // peek leaves that intent for started() below.
        TestUtil.waitFor(() -> Seed.backend().lastSmsCode(phone) != null && shadowOf(sms).peekNextStartedActivity() != null);
        Intent codeIntent = started(sms);
        VerifyConfirmationCodeActivity code = Robolectric.buildActivity(VerifyConfirmationCodeActivity.class, codeIntent).setup().get();
        String pin = Seed.backend().lastSmsCode(phone);
        // The code is entered one character per box, so it must have at least four characters.
        int[] pins = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4};
        for (int i = 0; i < 4; i++) {
            ((EditText) code.findViewById(pins[i])).setText(pin.substring(i, i + 1));
        }
        code.findViewById(R.id.tv_done).performClick();
        // Dismisses the success dialog, after which the code screen is expected to finish with
        // RESULT_OK.
        clickDialog(code, "simple_dialog");
        check(code.isFinishing() && shadowOf(code).getResultCode() == Activity.RESULT_OK, "the code was not accepted");
        // Results are passed up the chain by hand, innermost first: the code screen's OK to the
        // SMS screen, then the SMS screen's own result code to the verify screen.
        shadowOf(sms).receiveResult(codeIntent, Activity.RESULT_OK, null);
        shadowOf(verify).receiveResult(smsIntent, shadowOf(sms).getResultCode(), null);
        String label = ((TextView) verify.findViewById(R.id.btn_verify_sms)).getText().toString();
        check(verify.getString(R.string.tw_verify_account_verified).equals(label), "SMS shows " + label + ", not verified");
        System.out.println("Verify account shows: " + Host.texts(verify));
        // Back finishes the verify screen, and its result code is delivered to main with the
        // original intent.
        verify.findViewById(R.id.ib_back).performClick();
        shadowOf(main).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), null);
        // The profile's edit user must now hold the verified phone.
        check(phone.equals(((TwineApplication) main.getApplication()).getEditUser().getPhoneNumber()), "the profile has no phone");
        return phone;
    }

    /** Shows the Me tab of the main screen. */
    static MainActivity me(Activity shown) throws Exception {
        // Rejects any other activity, so jobs must run from the main screen.
        if (!(shown instanceof MainActivity)) {
            throw new IllegalStateException("the job starts on MainActivity, not " + shown.getClass().getName());
        }
        MainActivity main = (MainActivity) shown;
        main.getSupportFragmentManager().popBackStackImmediate(); // back from a screen shown over the tabs (Blocked users)
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(3).select();
        // Waits until the content frame holds EditProfileFragment, then lets 400 ms of main-looper
        // time pass so its posted setup runs.
        TestUtil.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layoutContent) instanceof EditProfileFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Drains intents recorded so far, so a later started(main) sees only what the job's own
        // clicks launch.
        started(main);
        return main;
    }

    /** The last activity the app started (earlier ones are dropped). */
    static Intent started(Activity from) {
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // keeps the last one, or null if there was none.
        Intent last = null;
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    /** Opens the picker the profile started, taps the rows and confirms with "next". */
    private static void pick(MainActivity main, int... rows) {
        // The intent is the one the profile row's click just recorded.
        Intent intent = started(main);
        ItemsSelectionActivity picker = Robolectric.buildActivity(ItemsSelectionActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        for (int row : rows) {
            // Each given row index is clicked in order, with a freshly built row view.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        // Confirms by calling onOptionsItemSelected with a RoboMenuItem carrying action_next.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
        check(picker.isFinishing(), "the picker stayed open");
        // The picker's result code goes back to main with the same intent, and idling lets the
        // profile apply it before the caller reads the rows.
        shadowOf(main).receiveResult(intent, shadowOf(picker).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the field's text and lets 400 ms of main-looper time pass, so work posted or delayed up
     * to then runs before the caller reads the screen.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Idles first so pending menu changes are applied before the save item's visibility is read.
     */
    private static boolean saveShown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save).isVisible();
    }

    /**
     * Waits for the dialog fragment with the tag, then returns the text of every TextView in its
     * view tree.
     */
    static List<String> dialogTexts(Activity activity, String tag) throws Exception {
        TestUtil.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        List<String> out = new ArrayList<>();
        collect(((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView(), out);
        return out;
    }

    /**
     * Depth-first with the parent before its children, so texts come out in view-tree order.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Waits for the tagged dialog, presses its btn_ok and idles the looper so the click's
     * follow-up work runs.
     */
    static void clickDialog(Activity activity, String tag) throws Exception {
        TestUtil.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The session's device_id and auth_token as query parameters. */
    static String auth(Context context) {
        // Appended after a ?, e.g. giving device_id=abc&auth_token=xyz.
        return "device_id=" + AppPreferences.getDeviceId(context) + "&auth_token=" + AppPreferences.getAuthToken(context);
    }

    /** The signed-in user as the replacement returns it. */
    static JsonObject info(Activity activity) throws Exception {
        // Looks the user up by the current user's id, using the app's own session.
        return Seed.call("GET", "/v2/users/" + ((TwineApplication) activity.getApplication()).getCurrentUser().getId()
                + "/current_user_info?" + auth(activity), null, null).getAsJsonObject();
    }

    /**
     * Fails the job with an AssertionError carrying the description.
     */
    static void check(boolean ok, String what) {
        if (!ok) throw new AssertionError(what);
    }
}
