/*
 * Robolectric tests drive the profile ("Me") tab of MainActivity against a backend seeded through
 * Seed, and check each change both on the app's user objects and on the server. Each test seeds
 * users, signs in through openProfile, selects the fourth tab to reach EditProfileFragment, then
 * clicks, types and picks through the helpers below. The fields app, main and profile are shared
 * by all helpers, so openProfile must run before any helper that reads main. Screens the app
 * starts are built by hand from the intent that started() captures, and their results are passed
 * back with receiveResult. Asynchronous work is settled by idling the main looper or polling with
 * TestUtil.waitFor.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.activities.FeedbackActivity;
import com.mingle.twine.activities.ItemsSelectionActivity;
import com.mingle.twine.activities.LanguageSelectionActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.MyFansActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.activities.TermConditionsActivity;
import com.mingle.twine.activities.VerifyAccountActivity;
import com.mingle.twine.activities.VerifyAccountViaSMSActivity;
import com.mingle.twine.activities.VerifyConfirmationCodeActivity;
import com.mingle.twine.activities.ViewedMeActivity;
import com.mingle.twine.fragments.BlockedUsersFragment;
import com.mingle.twine.fragments.EditProfileFragment;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Cast from the Robolectric application; Seed.signIn uses it, and the tests read
     * getCurrentUser (saved state) and getEditUser (unsaved edits) from it.
     */
    private TwineApplication app;
    /**
     * Set by openProfile; text, saveShown, pick and the tests read views from it, so they only
     * work after openProfile.
     */
    private MainActivity main;
    /**
     * The fragment in layoutContent after the fourth tab is selected; tests call its validity
     * checks and picker openers directly.
     */
    private EditProfileFragment profile;

    /**
     * Runs before every test, so each test starts from a freshly prepared host with its own seeded
     * users.
     */
    @Before
    public void host() throws Exception {
        // Its return value is ignored here; later tests call Seed.backend() again to read the last
        // SMS code and the stored feedback.
        Seed.backend();
        app = (TwineApplication) RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    /** Signs the user in, starts the app and opens the "Me" tab. */
    private void openProfile(JsonObject me) throws Exception {
        // The photo name is the user's id plus ".jpg", so id 7 gives "7.jpg". It is seeded before
        // sign-in so the profile has it when it loads.
        Seed.photo(me, me.get("id").getAsInt() + ".jpg");
        Seed.signIn(app, me);
        // The assertion message is the texts on the screen that was reached, so a failure shows
        // where the startup flow stopped.
        Activity shown = Host.run(SplashScreenActivity.class, MainActivity.class, 60000);
        assertTrue(Host.texts(shown).toString(), shown instanceof MainActivity);
        main = (MainActivity) shown;
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(3).select();
        // Selecting the tab swaps the fragment asynchronously, so the cast on the next line waits
        // until EditProfileFragment is in place.
        TestUtil.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layoutContent) instanceof EditProfileFragment);
        profile = (EditProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        // Drains the intents queued during startup, so the next started(main) returns only what
        // the test's own click started.
        started(main);
    }

    /**
     * Builds a new body holding only the device id and auth token. The backend calls below add
     * their fields to it, and the seeded user object is left unchanged.
     */
    private static JsonObject auth(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("device_id", user.get("device_id").getAsString());
        o.addProperty("auth_token", user.get("auth_token").getAsString());
        return o;
    }

    /**
     * Sets the global username straight through the API, bypassing the UI, so the tests can make a
     * name already taken.
     */
    private static void claim(JsonObject user, String username) throws Exception {
        JsonObject claim = auth(user);
        claim.addProperty("global_username", username);
        Seed.call("PUT", "/v2/users/" + user.get("id").getAsInt(), claim, null);
    }

    /**
     * Links a Facebook id on the server. The username tests call this first:
     * accountIsVerifiedByFacebookAndSms shows that an unverified user typing an "@" name gets a
     * dialog instead of the availability check.
     */
    private static void verifyFacebook(JsonObject user, String fbUserId) throws Exception {
        JsonObject fb = auth(user);
        fb.addProperty("fb_user_id", fbUserId);
        Seed.call("POST", "/v2/users/" + user.get("id").getAsInt() + "/verify_facebook", fb, null);
    }

    /**
     * Reads the server's own view of the user with credentials in the query string.
     * deletedAccountClearsDataAndRestartsToSignUp expects it to throw IllegalStateException with a
     * message starting "401" once the account is gone.
     */
    private static JsonObject info(JsonObject user) throws Exception {
        return Seed.call("GET", "/v2/users/" + user.get("id").getAsInt() + "/current_user_info?auth_token="
                + user.get("auth_token").getAsString() + "&device_id=" + user.get("device_id").getAsString(), null, null).getAsJsonObject();
    }

    /**
     * After setting the text, lets the main-looper tasks due within 400 ms run. That way anything
     * reacting to the change has acted before the next assertion.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean saveShown() {
        // Idles first so a pending menu refresh runs before the save item's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save).isVisible();
    }

    /** The last activity the app started (earlier ones are dropped). */
    private static Intent started(Activity from) {
        // Pulls every queued started intent and keeps the last. The result is null when nothing
        // was started, and the queue is empty afterwards.
        Intent last = null;
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    private static void clickDialog(Activity activity, String tag) throws Exception {
        // The dialog can appear after background work, so this polls for its tag before tapping
        // OK.
        TestUtil.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.btn_ok).performClick();
        // Runs what the OK click posted, such as setting a result or starting a screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage(Activity activity) {
        // Assumes a dialog tagged "simple_dialog" is showing; callers wait for it first.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("simple_dialog");
        return ((TextView) dialog.getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** Opens the picker the profile started, taps the rows and confirms with "next"; returns the tapped rows' labels. */
    private List<String> pick(int... rows) {
        // This must be the picker's intent, so pick has to follow directly after the click or call
        // that opens the picker.
        Intent intent = started(main);
        ItemsSelectionActivity picker = Robolectric.buildActivity(ItemsSelectionActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        List<String> labels = new ArrayList<>();
        for (int row : rows) {
            // Reads each label before its click so the caller can compare it with the stored
            // value.
            labels.add(String.valueOf(list.getAdapter().getItem(row)));
            // Passes the row as both position and id, with a freshly built row view.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries no data, yet the asserts after each pick find the choice on
        // app.getEditUser(). The picker therefore stores it there itself, and this call only lets
        // main refresh its rows.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        return labels;
    }

    /** Types a US number on the SMS screen, taps done and opens the code screen it starts. */
    private static VerifyConfirmationCodeActivity sendNumber(VerifyAccountViaSMSActivity sms, String number) throws Exception {
        ((EditText) sms.findViewById(R.id.et_phone_number)).setText(number);
        sms.findViewById(R.id.tv_done).performClick();
        // peekNextStartedActivity does not consume the intent, so started(sms) on the next line
        // can still return it once sending has finished.
        TestUtil.waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(VerifyConfirmationCodeActivity.class, started(sms)).setup().get();
    }

    /** Types the four digits of the code and taps done. */
    private static void enterCode(VerifyConfirmationCodeActivity code, String pin) {
        // The pin must have at least four characters, or substring throws; only the first four are
        // typed, one per field.
        int[] pins = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4};
        for (int i = 0; i < 4; i++) {
            ((EditText) code.findViewById(pins[i])).setText(pin.substring(i, i + 1));
        }
        code.findViewById(R.id.tv_done).performClick();
    }

    @Test
    public void editedProfileIsSavedAndUnchangedKeepsSaveHidden() throws Exception {
        JsonObject me = Seed.user("Edda", "female", "male");
        openProfile(me);
        // Lets the freshly loaded fields settle before checking that an unchanged profile keeps
        // save hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(saveShown());
        assertEquals("Edda", text(R.id.etName));

        type(main, R.id.etName, "Edwina");
        type(main, R.id.etAge, "30");
        type(main, R.id.etAboutYou, "Likes tea");
        // Each switch is toggled once from its seeded state; the server later reports both as
        // false.
        main.findViewById(R.id.swPushNotification).performClick();
        main.findViewById(R.id.swPublicProfile).performClick();
        assertTrue(saveShown());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        // The name reaching the current user shows that the save round trip finished; save then
        // hides again.
        TestUtil.waitFor(() -> "Edwina".equals(app.getCurrentUser().getName()));
        assertFalse(saveShown());

        JsonObject back = info(me);
        assertEquals("Edwina", back.get("name").getAsString());
        // The age field is saved as a birth year: age 30 becomes the current year minus 30.
        assertEquals(YearProvider.getCurrentYear() - 30, back.get("year_of_birth").getAsInt());
        assertEquals("Likes tea", back.get("about_you").getAsString());
        assertFalse(back.getAsJsonObject("user_setting").get("push_notification_enable").getAsBoolean());
        assertFalse(back.getAsJsonObject("user_setting").get("public_my_profile").getAsBoolean());

        // The checks the save rests on: a name of 2 to 17 characters, an age in the allowed range.
        type(main, R.id.etName, "");
        // Empty and one-character names fail and "Edwina" passes; each check reads the field as
        // typed.
        assertFalse(profile.isUsernameValid());
        type(main, R.id.etName, "E");
        assertFalse(profile.isUsernameValid());
        type(main, R.id.etName, "Edwina");
        assertTrue(profile.isUsernameValid());
        // Ages 5 and 150 are rejected and 31 is accepted, so both bounds lie between those values.
        type(main, R.id.etAge, "5");
        assertFalse(profile.isAgeValid());
        type(main, R.id.etAge, "150");
        assertFalse(profile.isAgeValid());
        type(main, R.id.etAge, "31");
        assertTrue(profile.isAgeValid());
    }

    @Test
    public void pickersWriteTheChoiceBackAndItIsSaved() throws Exception {
        JsonObject me = Seed.user("Pia", "female", "male");
        openProfile(me);
        main.findViewById(R.id.itemGender).performClick();
        // Row 0 of this user's gender picker stores "male"; until saving, only the edit user
        // changes, and save becomes visible.
        pick(0);
        assertEquals("male", app.getEditUser().getGender());
        assertTrue(saveShown());
        main.findViewById(R.id.itemLookingForGender).performClick();
        // Row 2 of the looking-for picker stores "both", and the row's label is taken from the
        // edit user.
        pick(2);
        assertEquals("both", app.getEditUser().getLookingFor());
        assertEquals(app.getEditUser().getLookingForText(main), text(R.id.tvLookingForGender));
        profile.openReligionPicker();
        pick(7);
        profile.openLookingForReligionPicker();
        // Tapping two rows keeps both, in tap order, as names from the tw_religion array.
        pick(0, 3);
        String[] religions = main.getResources().getStringArray(R.array.tw_religion);
        assertEquals(Arrays.asList(religions[0], religions[3]), app.getEditUser().getLookingForReligions());

        // Saves without the toolbar; the wait ends when the current user shows the picked gender.
        main.saveUserSettings();
        TestUtil.waitFor(() -> "male".equals(app.getCurrentUser().getGender()));
        JsonObject back = info(me);
        assertEquals("both", back.get("looking_for").getAsString());
        assertEquals(religions[7], back.get("religion").getAsString());
        // Index 1 of the saved array holds religions[3], the second row tapped.
        assertEquals(religions[3], back.getAsJsonArray("looking_for_religions").get(1).getAsString());
    }

    @Test
    public void globalUsernameIsCheckedThenClaimed() throws Exception {
        // Another user takes "taken1" first, so the availability check below has a name to reject.
        claim(Seed.user("Tara", "female", "male"), "taken1");
        JsonObject me = Seed.user("Gus", "male", "female");
        verifyFacebook(me, "100200300400500");
        openProfile(me);
        View claimButton = main.findViewById(R.id.btnClaimGlobalUsername);

        // Typing an "@" name starts the server check; a taken name shows the unavailable notice
        // and hides the claim button.
        type(main, R.id.etName, "@taken1");
        TestUtil.waitFor(() -> text(R.id.tvUsernameNotify).equals(main.getString(R.string.tw_setting_global_username_unavailable)));
        assertEquals(View.GONE, claimButton.getVisibility());
        // "@g" is rejected as too short and "@abcdefghijklmnopqr" (18 letters) as too long, both
        // shown at once without waiting for the server.
        type(main, R.id.etName, "@g");
        assertEquals(main.getString(R.string.tw_setting_username_too_short), text(R.id.tvUsernameNotify));
        type(main, R.id.etName, "@abcdefghijklmnopqr");
        assertEquals(main.getString(R.string.tw_setting_username_too_long), text(R.id.tvUsernameNotify));
        // The space is dropped as typed, so "@gus 2024" becomes "@gus2024" before the check.
        type(main, R.id.etName, "@gus 2024");
        assertEquals("@gus2024", text(R.id.etName));
        TestUtil.waitFor(() -> claimButton.getVisibility() == View.VISIBLE);
        claimButton.performClick();
        // The server keeps the global username without the "@" and the display name with it.
        TestUtil.waitFor(() -> "gus2024".equals(app.getCurrentUser().getGlobalUsername()));
        JsonObject back = info(me);
        assertEquals("gus2024", back.get("global_username").getAsString());
        assertEquals("@gus2024", back.get("name").getAsString());
    }

    @Test
    public void usernameTakenBeforeTheClaimIsRefusedAndNotKept() throws Exception {
        JsonObject me = Seed.user("Hal", "male", "female");
        verifyFacebook(me, "100200300400501");
        openProfile(me);
        View claimButton = main.findViewById(R.id.btnClaimGlobalUsername);
        type(main, R.id.etName, "@hal2024");
        TestUtil.waitFor(() -> claimButton.getVisibility() == View.VISIBLE);
        // Another user claims the name between the check and the claim.
        claim(Seed.user("Tess", "female", "male"), "hal2024");
        claimButton.performClick();
        // Waits for either outcome so the asserts below can tell a refused claim from an accepted
        // one.
        TestUtil.waitFor(() -> main.getFragmentManager().findFragmentByTag("simple_dialog") != null
                || app.getCurrentUser().getGlobalUsername() != null);
        assertNull(app.getCurrentUser().getGlobalUsername());
        // The dialog shows the server's refusal message, and the current user keeps no global
        // username.
        assertEquals("Username is already taken", dialogMessage(main));
    }

    @Test
    public void accountIsVerifiedByFacebookAndSms() throws Exception {
        JsonObject me = Seed.user("Vic", "male", "female");
        openProfile(me);
        // An unverified user typing a username is sent to verify the account.
        type(main, R.id.etName, "@vic");
        // Tapping OK on the prompt starts VerifyAccountActivity, which is built from the captured
        // intent.
        clickDialog(main, "simple_dialog");
        Intent verifyIntent = started(main);
        assertEquals(VerifyAccountActivity.class.getName(), verifyIntent.getComponent().getClassName());
        VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class, verifyIntent).setup().get();

        verify.findViewById(R.id.btn_verify_facebook).performClick();
        // The Facebook button is done once the current user holds a Facebook id; its label then
        // reads as verified.
        TestUtil.waitFor(() -> app.getCurrentUser().getFbuserId() != null);
        assertEquals(verify.getString(R.string.tw_verify_account_verified), ((TextView) verify.findViewById(R.id.btn_verify_facebook)).getText().toString());

        // With a US SIM, the seven digits typed below are stored with "+1" in front, so "5550100"
        // becomes "+15550100".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        verify.findViewById(R.id.btn_verify_sms).performClick();
        Intent smsIntent = started(verify);
        VerifyAccountViaSMSActivity sms = Robolectric.buildActivity(VerifyAccountViaSMSActivity.class, smsIntent).setup().get();
        VerifyConfirmationCodeActivity code = sendNumber(sms, "5550100");
        // The code is read back from the seeded backend for the full international number.
        enterCode(code, Seed.backend().lastSmsCode("+15550100"));
        // OK on the success dialog makes the code screen finish with RESULT_OK.
        clickDialog(code, "simple_dialog");
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // Results are handed up by hand, from the code screen to the SMS screen, then the verify
        // screen, then main. Each step checks the one below reported RESULT_OK.
        shadowOf(sms).receiveResult(code.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        shadowOf(verify).receiveResult(smsIntent, Activity.RESULT_OK, null);
        assertEquals(verify.getString(R.string.tw_verify_account_verified), ((TextView) verify.findViewById(R.id.btn_verify_sms)).getText().toString());
        shadowOf(main).receiveResult(verifyIntent, Activity.RESULT_OK, null);
        // Only after main gets the result does the edit user hold the verified number.
        assertEquals("+15550100", app.getEditUser().getPhoneNumber());

        JsonObject back = info(me);
        assertEquals("+15550100", back.get("phone_number").getAsString());
        assertEquals(app.getCurrentUser().getFbuserId(), back.get("fbuser_id").getAsString());
    }

    /** After the countdown the user taps resend, types the new code and the number is verified. */
    @Test
    public void resentSmsCodeVerifiesTheNumber() throws Exception {
        openProfile(Seed.user("Rhea", "female", "male"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // The SMS screen is built without an intent, so no verify screen sits above it.
        VerifyConfirmationCodeActivity code = sendNumber(Robolectric.buildActivity(VerifyAccountViaSMSActivity.class).setup().get(), "5550101");
        // Five minutes of looper time outlasts the countdown, so the resend button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        View resend = code.findViewById(R.id.btn_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // The button hides again once the resend is accepted, and only then is a new code read.
        TestUtil.waitFor(() -> resend.getVisibility() != View.VISIBLE);
        enterCode(code, Seed.backend().lastSmsCode("+15550101"));
        clickDialog(code, "simple_dialog");
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        assertEquals("+15550101", app.getCurrentUser().getPhoneNumber());
    }

    /** In the own-gender picker the row labelled "Female" makes the user female, whatever order the channel lists genders in. */
    @Test
    public void ownGenderRowLabelledFemaleStoresFemale() throws Exception {
        openProfile(Seed.user("Gwen", "male", "female"));
        // Reorders the channel's genders so row 0 is "female". The test checks that the stored
        // value follows the row's label, not a fixed row order.
        app.getEditUser().getChannelSetting().setAvailableGender(new ArrayList<>(Arrays.asList("female", "male")));
        main.findViewById(R.id.itemGender).performClick();
        assertEquals(Arrays.asList("Female"), pick(0));
        assertEquals("female", app.getEditUser().getGender());
    }

    @Test
    public void blockedUsersAreListedAndUnblockedAndTutorialsReset() throws Exception {
        JsonObject other = Seed.user("Blossom", "female", "male");
        JsonObject me = Seed.user("Ben", "male", "female");
        // The block is made through the API before sign-in, so the list loads with one blocked
        // user.
        Seed.call("POST", "/v2/public_users/" + other.get("id").getAsInt() + "/block", auth(me), null);
        openProfile(me);
        main.findViewById(R.id.itemBlockedUsers).performClick();
        TestUtil.waitFor(() -> Host.texts(main).contains("Blossom"));
        // The blocked-users list is opened in android.R.id.content, not in layoutContent.
        Fragment list = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(list instanceof BlockedUsersFragment);
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.rv_blocked_users);
        rows.getChildAt(0).findViewById(R.id.tv_unblock).performClick();
        // An empty adapter marks the unblock as done; the local user and the server must then both
        // list no blocked ids.
        TestUtil.waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, app.getCurrentUser().getBlockedUserIds().length);
        assertEquals(0, info(me).getAsJsonArray("blocked_user_ids").size());

        // Returns to the profile so its reset row can be clicked.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Both flags are first cleared. Since getBoolean below defaults to false, reading true
        // proves the reset wrote them.
        PreferenceUtils.putBoolean(app, TwineConstants.PREFERENCE_NEED_TO_SHOW_LIKE_AND_HI_TUTORIAL, false);
        PreferenceUtils.putBoolean(app, TwineConstants.PREFERENCE_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL, false);
        main.findViewById(R.id.itemResetAppTutorial).performClick();
        assertTrue(PreferenceUtils.getBoolean(app, TwineConstants.PREFERENCE_NEED_TO_SHOW_LIKE_AND_HI_TUTORIAL, false));
        assertTrue(PreferenceUtils.getBoolean(app, TwineConstants.PREFERENCE_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL, false));
    }

    @Test
    public void deletedAccountClearsDataAndRestartsToSignUp() throws Exception {
        JsonObject me = Seed.user("Dora", "female", "male");
        openProfile(me);
        main.findViewById(R.id.itemDeleteAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("confirm_dialog")).getView().findViewById(R.id.btn_ok).performClick();
        // A null current user marks the end of the deletion; the login flag is cleared and the
        // splash screen is started.
        TestUtil.waitFor(() -> app.getCurrentUser() == null);
        assertFalse(AppPreferences.isLoggedIn(app));
        assertEquals(SplashScreenActivity.class.getName(), started(main).getComponent().getClassName());
        try {
            // The deleted account's token must be refused, so info must throw with a 401 message.
            info(me);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("401"));
        }
    }

    @Test
    public void refusedDeleteShowsTheErrorAndKeepsTheAccount() throws Exception {
        JsonObject me = Seed.user("Stella", "female", "male");
        openProfile(me);
        // Only the local token is replaced, so the server refuses the delete while the account
        // stays intact.
        AppPreferences.setAuthToken(app, "stale-token");
        main.findViewById(R.id.itemDeleteAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("confirm_dialog")).getView().findViewById(R.id.btn_ok).performClick();
        // Waits for either the error dialog or a logout so the asserts decide which one happened.
        TestUtil.waitFor(() -> main.getFragmentManager().findFragmentByTag("simple_dialog") != null || app.getCurrentUser() == null);
        assertNotNull(app.getCurrentUser());
        assertTrue(AppPreferences.isLoggedIn(app));
        assertEquals("Invalid authentication token", dialogMessage(main));
        // The server still answers for the account with its real token.
        assertEquals(me.get("id").getAsInt(), info(me).get("id").getAsInt());
    }

    @Test
    public void settingsRowsOpenTheirScreensLanguageAndFeedback() throws Exception {
        JsonObject me = Seed.user("Rowan", "male", "female");
        openProfile(me);
        // Rows and screens are paired by index; each click's intent is drained by started, so none
        // leaks into the next check.
        int[] rows = {R.id.itemTermAndConditions, R.id.itemViewedMe, R.id.itemMyFans};
        Class<?>[] screens = {TermConditionsActivity.class, ViewedMeActivity.class, MyFansActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
        main.findViewById(R.id.itemRateUs).performClick();
        Intent rate = started(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens a market "details" view, whatever app id follows.
        assertTrue(rate.getDataString().startsWith("market://details?id="));

        main.findViewById(R.id.itemChangeLanguage).performClick();
        LanguageSelectionActivity language = Robolectric.buildActivity(LanguageSelectionActivity.class, started(main)).setup().get();
        ListView languages = (ListView) language.findViewById(R.id.listView);
        assertEquals("Deutsch", languages.getAdapter().getItem(2));
        // Row 2 is "Deutsch"; tapping it stores "de" and restarts the app through the splash
        // screen.
        languages.performItemClick(null, 2, 2);
        assertEquals("de", PreferenceUtils.getString(app, TwineConstants.PREFERENCE_LANGUAGE_CODE));
        assertEquals(SplashScreenActivity.class.getName(), started(language).getComponent().getClassName());

        main.findViewById(R.id.itemFeedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started(main)).setup().get();
        // A malformed address shows an error on the email layout, and the screen stays open.
        type(feedback, R.id.ed_feedback_email, "not-an-email");
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        assertNotNull(((android.support.design.widget.TextInputLayout) feedback.findViewById(R.id.layout_feedback_email_error)).getError());
        type(feedback, R.id.ed_feedback_email, "rowan@example.org");
        type(feedback, R.id.ed_feedback_content, "Please add dark mode");
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        // Sending a valid form finishes the screen; the backend's stored feedback must then
        // contain the text typed.
        TestUtil.waitFor(feedback::isFinishing);
        assertTrue(Seed.backend().feedback(), Seed.backend().feedback().contains("Please add dark mode"));
    }
}
