/*
 * Robolectric tests that drive PlusActivity, ReviewUsActivity and InviteFriendActivity against a
 * local backend reached through Seed's HTTP calls. Each test registers a user, stores its session
 * and marks it authenticated through signIn, then clicks through a screen. Store purchases are set
 * up with IInAppBillingService.setPurchase, and the activity gets its result through
 * payOnPurchaseScreen. Outcomes are checked twice: on the app's User object and on what serverUser
 * fetches from the server. The backend must exist before the application is created, so it is
 * started in the class-level hook, and each test then prepares the fresh application with
 * Host.prepare.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.twine.activities.InviteFriendActivity;
import com.mingle.twine.activities.PlusActivity;
import com.mingle.twine.activities.ReviewUsActivity;
import com.mingle.twine.activities.SignUpActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.fragments.dialogs.NoMoreHiDialogFragment;
import com.mingle.twine.jobs.SignUpJobs;
import com.mingle.twine.models.User;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.utils.DialogUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlusTest {
    /**
     * Fetched again before every test, because Robolectric gives each test its own application
     * instance.
     */
    private TwineApplication app;

    @BeforeClass
    public static void settings() throws Exception {
        Seed.backend(); // before the application is created, so its clients get the backend's address
    }

    @Before
    public void host() throws Exception {
        // Seed.backend starts the backend only on its first call, so this returns the instance
        // started in settings.
        Seed.backend();
        app = (TwineApplication) RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    /** The app's state after a sign-in: the session, the current user (from the server) and its realtime channel. */
    static User signIn(TwineApplication app, JsonObject me) throws Exception {
        // Seed.signIn writes the device id, auth token and logged-in flag into AppPreferences,
        // which gives the app a session to send with its requests.
        Seed.signIn(app, me);
        // The User comes from the server's current_user_info answer, parsed with Gson.
        final User user = new Gson().fromJson(serverUser(me), User.class);
        app.setCurrentUser(user);
        app.onUserAuthenticated();
        // Waits until the backend's realtime server has a subscriber on the user's channel, so
        // events triggered later on that channel reach the app.
        TestUtil.waitFor(() -> Seed.backend().hasSubscriber("user_" + user.getId()));
        return user;
    }

    static JsonObject serverUser(JsonObject me) throws Exception {
        // Seed.call throws IllegalStateException on a status of 400 or more, and returns null for
        // an empty body, in which case getAsJsonObject here throws.
        return Seed.call("GET", "/v2/users/" + me.get("id").getAsInt() + "/current_user_info?device_id=" + me.get("device_id").getAsString()
                + "&auth_token=" + me.get("auth_token").getAsString(), null, null).getAsJsonObject();
    }

    /**
     * Returns null until the tab at that position has been built, so callers poll it with waitFor.
     */
    private static View page(Activity plus, int position) {
        return com.mingle.twine.jobs.PlusJobs.page(plus, position);
    }

    /** The error alert PlusActivity shows (not the loading dialog). */
    private static AlertDialog shownDialog() {
        return com.mingle.twine.jobs.PlusJobs.alert();
    }

    /** The purchase screen of the billing service answers; returns what it was opened with. */
    private void payOnPurchaseScreen(Activity plus, int resultCode) {
        // The activity has to get the result back under the same request code it used to start the
        // purchase screen, or it will not match the answer to its request.
        ShadowActivity.IntentSenderRequest request = shadowOf(plus).getLastIntentSenderRequest();
        assertNotNull("purchase screen opened", request);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending.billing.PURCHASE", screen.getAction());
        // On RESULT_OK the purchase screen's own intent goes back as the result data. Otherwise an
        // intent with RESPONSE_CODE 1 goes back, the code the in-app billing API uses for a user
        // cancellation.
        shadowOf(plus).callOnActivityResult(request.requestCode, resultCode,
                resultCode == Activity.RESULT_OK ? screen : new Intent().putExtra("RESPONSE_CODE", 1));
    }

    @Test
    public void buyingIsUnpaidUnlessTheStoreReportsAPurchase() throws Exception {
        JsonObject me = Seed.user("Una", "female", "male");
        signIn(app, me);
        ActivityController<PlusActivity> c = Robolectric.buildActivity(PlusActivity.class).setup();
        TestUtil.waitFor(() -> page(c.get(), 0) != null);
        ViewGroup cards = (ViewGroup) page(c.get(), 0).findViewById(R.id.lstProducts);
        // Before Plus is active, the first tab shows two product cards.
        assertEquals(2, cards.getChildCount());
        cards.getChildAt(0).performClick();
        TestUtil.waitFor(() -> shownDialog() != null);
        // No store purchase is set up yet, so the click ends in the Billing Unavailable alert and
        // the purchase screen never opens.
        assertTrue(shadowOf(shownDialog()).getMessage().toString().contains("Billing Unavailable"));
        assertNull(shadowOf(c.get()).getLastIntentSenderRequest());

        // The store reports a purchase the server never recorded: the server's check refuses it.
        IInAppBillingService.setPurchase("plus_6_months", "forged-" + System.nanoTime());
        // The first alert is dismissed so it does not stay on screen for the second attempt.
        shownDialog().dismiss();
        cards.getChildAt(0).performClick();
        payOnPurchaseScreen(c.get(), Activity.RESULT_OK);
        // The expected outcome is that nothing changes, so there is no condition to wait for. A
        // fixed sleep and an always-true waitFor give the verification request time to finish.
        Thread.sleep(500);
        TestUtil.waitFor(() -> true);
        // Neither the client nor the server records a power account for the forged token.
        assertNull(app.getCurrentUser().getPowerAccountActiveUntil());
        assertFalse(serverUser(me).has("power_account_active_until"));
        c.pause().stop().destroy();
    }

    @Test
    public void subscriptionThenCreditsAreVerifiedAndFollowTheServer() throws Exception {
        JsonObject me = Seed.user("Sam", "male", "female");
        final User user = signIn(app, me);
        final ActivityController<PlusActivity> c = Robolectric.buildActivity(PlusActivity.class).setup();
        TestUtil.waitFor(() -> page(c.get(), 0) != null);
        String subscription = "sub-" + System.nanoTime();
        IInAppBillingService.setPurchase("plus_1_month", subscription);
        // Registering the token on the backend lets the server's verification accept it, which the
        // forged token in the first test lacked.
        Seed.backend().addPurchase(subscription, 0, 30);
        ((ViewGroup) page(c.get(), 0).findViewById(R.id.lstProducts)).getChildAt(1).performClick();
        payOnPurchaseScreen(c.get(), Activity.RESULT_OK);
        // Plus is active: the first tab now lists credit packages, the expiry and the cancel button.
        TestUtil.waitFor(() -> user.getPowerAccountActiveUntil() != null && page(c.get(), 0) != null
                && page(c.get(), 0).findViewById(R.id.tvCredits) != null);
        // Once Plus is active, the user no longer gets ads.
        assertFalse(user.shouldShowAds());
        assertFalse(((TextView) page(c.get(), 0).findViewById(R.id.tvExpire)).getText().toString().isEmpty());

        String credits = "credits-" + System.nanoTime();
        IInAppBillingService.setPurchase("credits_10", credits);
        Seed.backend().addPurchase(credits, 10, 0);
        // After Plus, the product list is a ListView, so the item is clicked through
        // performItemClick with a view from its adapter.
        ListView products = (ListView) page(c.get(), 0).findViewById(R.id.lstProducts);
        assertEquals(2, products.getAdapter().getCount());
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        payOnPurchaseScreen(c.get(), Activity.RESULT_OK);
        // The ten credits show up in three places: the User object, the tvCredits label and the
        // server's record.
        TestUtil.waitFor(() -> user.getCredits() == 10);
        TestUtil.waitFor(() -> "10".equals(((TextView) page(c.get(), 0).findViewById(R.id.tvCredits)).getText().toString()));
        assertEquals(10, serverUser(me).get("credits").getAsInt());
        // A verified purchase shows no error alert.
        assertNull(shownDialog());
        c.pause().stop().destroy();
    }

    @Test
    public void cancellingThePurchaseShowsNoError() throws Exception {
        signIn(app, Seed.user("Cal", "male", "female"));
        ActivityController<PlusActivity> c = Robolectric.buildActivity(PlusActivity.class).setup();
        TestUtil.waitFor(() -> page(c.get(), 0) != null);
        IInAppBillingService.setPurchase("plus_6_months", "cancel-" + System.nanoTime());
        ((ViewGroup) page(c.get(), 0).findViewById(R.id.lstProducts)).getChildAt(0).performClick();
        payOnPurchaseScreen(c.get(), Activity.RESULT_CANCELED);
        // Lets queued work run before checking that no alert appeared.
        TestUtil.waitFor(() -> true);
        assertNull(shownDialog());
        c.pause().stop().destroy();
    }

    @Test
    public void rateUsScreenshotEarnsTheReviewBonus() throws Exception {
        JsonObject me = Seed.user("Rae", "female", "male");
        final User user = signIn(app, me);
        // VIEW_TAB set to 1 opens the second tab, where the list of earn offers has three entries.
        final ActivityController<PlusActivity> c = Robolectric.buildActivity(PlusActivity.class, new Intent().putExtra("VIEW_TAB", 1)).setup();
        TestUtil.waitFor(() -> page(c.get(), 1) != null);
        ViewGroup offers = (ViewGroup) page(c.get(), 1).findViewById(R.id.lstEarn);
        assertEquals(3, offers.getChildCount());
        // Clicking the first offer's layoutBg starts ReviewUsActivity.
        offers.getChildAt(0).findViewById(R.id.layoutBg).performClick();
        Intent opened = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ReviewUsActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the captured intent, so the review screen gets the same extras the Earn tab
        // sent.
        ReviewUsActivity review = Robolectric.buildActivity(ReviewUsActivity.class, opened).setup().get();
        review.findViewById(R.id.btnSendScreenshot).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(review).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Writes a real 40 by 60 PNG into the cache directory and returns its file Uri as the
        // result of the GET_CONTENT pick.
        File shot = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(review).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // Sending the screenshot claims the review bonus of 5 credits, and the review screen then
        // shows the simple_dialog fragment.
        TestUtil.waitFor(() -> user.isReviewBonusClaimed());
        assertEquals(5, user.getCredits());
        TestUtil.waitFor(() -> review.getFragmentManager().findFragmentByTag("simple_dialog") != null);
        // The offer is gone from the Earn tab.
        TestUtil.waitFor(() -> page(c.get(), 1) != null && ((ViewGroup) page(c.get(), 1).findViewById(R.id.lstEarn)).getChildCount() == 2);
        c.pause().stop().destroy();
    }

    @Test
    public void aFriendJoiningThroughTheInviteLinkEarnsTheInviterTheBonus() throws Exception {
        JsonObject inviter = Seed.user("Ivy", "female", "male");
        signIn(app, inviter);
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        String link = ((TextView) invite.findViewById(R.id.tvInviteLink)).getText().toString();
        // The invite link carries the inviter's id as its inviteeID parameter.
        assertTrue(link, link.endsWith("inviteeID=" + inviter.get("id").getAsInt()));
        invite.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // Share opens a chooser whose wrapped EXTRA_INTENT carries the link as EXTRA_TEXT.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A friend opens the link on a fresh phone and signs up as a guest; registration restarts the app.
        AppPreferences.clearPreferences(app);
        // Clearing the stored preferences and the current user makes the app behave as if it were
        // on a fresh phone.
        app.setCurrentUser(null);
        // The splash screen is opened with the link as an ACTION_VIEW intent. Host.follow goes on
        // to SignUpActivity with 5000 as its limit, and SignUpJobs.guest signs up there as a
        // guest.
        Activity friend = SignUpJobs.guest(Host.follow(Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get(), SignUpActivity.class, 5000));
        // The server records the bonus on the inviter only; the friend's own record does not have
        // the flag.
        TestUtil.waitFor(() -> serverUser(inviter).has("invite_friend_bonus_claimed"));
        assertTrue(serverUser(inviter).get("invite_friend_bonus_claimed").getAsBoolean());
        assertFalse(SignUpJobs.me(friend).has("invite_friend_bonus_claimed"));
        // Waits until the app has reset the inviter id it stored from the link.
        TestUtil.waitFor(() -> "".equals(PreferenceUtils.getString(app, "KEY_BRANCH_IO_INVITEE_ID")));
    }

    @Test
    public void noCreditsDialogShowsAndCloses() throws Exception {
        signIn(app, Seed.user("Nil", "female", "male"));
        Activity plus = Robolectric.buildActivity(PlusActivity.class).setup().get();
        // The dialog is added as a NoMoreHiDialogFragment under the no_more_hi_dialog tag.
        DialogUtils.showNoCreditsDialog(plus);
        TestUtil.waitFor(() -> plus.getFragmentManager().findFragmentByTag("no_more_hi_dialog") != null);
        Fragment dialog = plus.getFragmentManager().findFragmentByTag("no_more_hi_dialog");
        assertTrue(dialog instanceof NoMoreHiDialogFragment);
        // Despite its name, root is the later button inside the dialog; clicking it removes the
        // fragment.
        View root = ((NoMoreHiDialogFragment) dialog).getDialog().findViewById(R.id.btn_later);
        root.performClick();
        TestUtil.waitFor(() -> plus.getFragmentManager().findFragmentByTag("no_more_hi_dialog") == null);
    }
}
