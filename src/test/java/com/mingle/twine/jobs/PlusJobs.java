/*
 * Runs end-to-end user scenarios against the app under Robolectric, covering Plus, realtime
 * events, push, location, ads, invites, review and tutorial flows. Each public scenario takes the
 * activity now on screen, taps views, selects tabs and fires events through the Seed backend,
 * asserts with ProfileJobs.check, and returns the activity left on top so the next scenario can
 * start from it. State is shared through the application's current user, the Seed backend and
 * Robolectric's shadows, so a scenario relies on the screen and user the previous one left.
 * Several scenarios cast their argument to MainActivity and must be handed the main screen.
 * Private helpers find Plus pager pages, the showing alert and tutorial overlays, and set the
 * process importance seen by push handling.
 */
package com.mingle.twine.jobs;

import static com.mingle.twine.jobs.ProfileJobs.check;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.widgets.spotlight.TutorialOverlay;
import com.mingle.twine.Host;
import com.mingle.twine.Seed;
import com.mingle.twine.TestUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.ChatRoomActivity;
import com.mingle.twine.activities.FeedFullScreenActivity;
import com.mingle.twine.activities.InviteFriendActivity;
import com.mingle.twine.activities.LocationActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.MyProfileActivity;
import com.mingle.twine.activities.PlusActivity;
import com.mingle.twine.activities.ReviewUsActivity;
import com.mingle.twine.activities.SignUpActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.fragments.InboxFragment;
import com.mingle.twine.gcm.GcmIntentService;
import com.mingle.twine.models.User;
import com.mingle.twine.storage.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Plus, realtime user events, push and location, as a user and the replacement drive them. */
public final class PlusJobs {
    /**
     * Only static members are used, so the constructor is private to prevent instances.
     */
    private PlusJobs() {
    }

    /** Opens PlusActivity and taps a Plus package: the billing stand-in answers unpaid and the purchase is refused. */
    public static Activity plus(Activity shown) throws Exception {
        // openPlus waits until the Products page exists, so page(plus, 0) below is not null.
        Activity plus = openPlus(shown);
        ViewGroup cards = (ViewGroup) page(plus, 0).findViewById(R.id.lstProducts);
        check(cards.getChildCount() > 0, "no Plus packages shown");
        // Taps the first package card; there must be at least one, as checked above.
        cards.getChildAt(0).performClick();
        // Waits for a showing AlertDialog that is not a ProgressDialog, so a loading spinner is
        // never mistaken for the refusal.
        TestUtil.waitFor(() -> alert() != null);
        String message = String.valueOf(shadowOf(alert()).getMessage());
        check(message.contains("Billing Unavailable"), "the purchase was not refused: " + message);
        // A null last IntentSender request means no IntentSender was started for a result, so no
        // purchase screen was launched.
        check(shadowOf(plus).getLastIntentSenderRequest() == null, "a purchase screen was opened");
        User user = ((TwineApplication) plus.getApplication()).getCurrentUser();
        // Checks both the local user object and the JSON from ProfileJobs.info, so the refusal
        // must hold in both places.
        check(user.getPowerAccountActiveUntil() == null && !ProfileJobs.info(plus).has("power_account_active_until"), "Plus became active");
        System.out.println("Dialog: " + message);
        return plus;
    }

    /**
     * The replacement sends refresh_room_list and refresh_channel_info on the app's channel, and room_user_kicked,
     * charm_received, power_account_updated and banned_account on the user's channel.
     */
    public static Activity realtime(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        User user = ((TwineApplication) main.getApplication()).getCurrentUser();
        // Two channels: the per-user one from the user id, and the app-wide one from a fixed
        // prefix plus the device-type string resource.
        String channel = "user_" + user.getId(), app = "olympicssocialclub_" + main.getString(R.string.tw_device_type);
        // Events are triggered only after the app has subscribed to both channels.
        TestUtil.waitFor(() -> Seed.backend().hasSubscriber(channel) && Seed.backend().hasSubscriber(app));

        // the moderators open a room and tell the apps, then change the channel's settings; Alex enters the room and
        // is kicked from all rooms
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(1).select();
        // Tab 1 is the rooms list; waiting for "Lobby" ensures it has loaded before a new room is
        // created.
        TestUtil.waitFor(() -> main.findViewById(R.id.list) != null && Host.texts(main).contains("Lobby"));
        // The room is created on the server first; only the refresh_room_list event below makes
        // the list show "Beach".
        Seed.call("POST", "/chatroom/rooms", JsonParser.parseString("{\"name\":\"Beach\"}").getAsJsonObject(), null);
        Seed.backend().trigger(app, "refresh_room_list", "{}");
        TestUtil.waitFor(() -> Host.texts(main).contains("Beach"));
        System.out.println("Rooms: " + Host.texts(main));
        // Reuses the current channel settings and changes only age_range, so the event payload
        // keeps every other setting.
        JsonObject settings = ProfileJobs.info(main).getAsJsonObject("channel_setting");
        settings.addProperty("age_range", "21,60");
        Seed.backend().trigger(app, "refresh_channel_info", settings.toString());
        // Waits until the user's own channel setting holds the new range, showing the event was
        // applied to the model.
        TestUtil.waitFor(() -> "21,60".equals(user.getChannelSetting().getAgeRange()));
        ChatRoomJobs.withText(main.findViewById(R.id.list), "Beach").performClick();
        Activity room = Host.follow(main, ChatRoomActivity.class, 5000);
        check(room instanceof ChatRoomActivity, "Beach did not open");
        // An enabled send button is taken as the sign that the room has been entered.
        TestUtil.waitFor(() -> room.findViewById(R.id.btnSend) != null && room.findViewById(R.id.btnSend).isEnabled());
        Thread.sleep(800); // the room's channels reach the server
        // The kick targets the user's room user id, with an interval of 600 and the message "No
        // spam".
        Seed.call("POST", "/chatroom/kick", JsonParser.parseString("{\"user_id\":" + user.getRoomUserId()
                + ",\"kick_interval\":600,\"kick_message\":\"No spam\"}").getAsJsonObject(), null);
        // Requires both the stored kick message and a kick dialog that exists and is showing.
        TestUtil.waitFor(() -> "No spam".equals(user.getKickMessage()) && ChatRoomJobs.kickDialog(room) != null
                && ChatRoomJobs.kickDialog(room).getDialog() != null && ChatRoomJobs.kickDialog(room).getDialog().isShowing());
        System.out.println("Channel age range " + user.getChannelSetting().getAgeRange() + "; kicked from all rooms: "
                + ChatRoomJobs.kickDialog(room).getArguments().getString("message"));
        // Closes the room so the main screen is on top again for the Inbox steps.
        Host.close(room);

        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).select();
        // Tab 2 must put an InboxFragment in layoutContent before the badge is read.
        TestUtil.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layoutContent) instanceof InboxFragment);
        // The expected badge is computed before the event; for example, 3 unread charms means the
        // badge must read "4".
        int unread = user.getUnreadCharmsCount() + 1;
        Seed.backend().trigger(channel, "charm_received", "{}");
        TextView badge = (TextView) main.findViewById(R.id.tv_unread_his_count);
        // The badge must be visible and show that exact count.
        TestUtil.waitFor(() -> badge.getVisibility() == View.VISIBLE && String.valueOf(unread).equals(badge.getText().toString()));
        System.out.println("Inbox charms badge: " + badge.getText());

        // Plus is opened before the update so its credits view can be seen changing.
        Activity plus = openPlus(main);
        // The payload sets credits to 42 and an active-until time.
        Seed.backend().trigger(channel, "power_account_updated", "{\"credits\":42,\"power_account_active_until\":\"2099-01-01T00:00:00+0000\"}");
        // Waits for the Products page to show "42", then the model checks below confirm credits
        // and that ads are off.
        TestUtil.waitFor(() -> page(plus, 0) != null && page(plus, 0).findViewById(R.id.tvCredits) != null
                && "42".equals(((TextView) page(plus, 0).findViewById(R.id.tvCredits)).getText().toString()));
        check(user.getCredits() == 42 && !user.shouldShowAds(), "the user did not take the update");
        System.out.println("Plus credits: 42");

        // The ban goes out on the user's channel while Plus is on top, so the dialog is looked up
        // on the Plus activity.
        Seed.backend().trigger(channel, "banned_account", "{}");
        // ProfileJobs.dialogTexts collects the texts of the dialog found under the name
        // simple_dialog.
        List<String> dialog = ProfileJobs.dialogTexts(plus, "simple_dialog");
        check(dialog.contains("You're banned"), "no banned dialog: " + dialog);
        System.out.println("Dialog: " + dialog);
        return plus;
    }

    /** With the app in the background a GCM push arrives: the receiver and the service post the notification; tapping it opens the app. */
    public static Activity push(Activity shown) throws Exception {
        TwineApplication app = (TwineApplication) shown.getApplication();
        // Marks the process as cached, so push handling sees the app in the background.
        foreground(app, false);
        String message = "Bea sent you a message";
        // An ordered broadcast with the GCM RECEIVE action and the message extra, sent with no
        // receiver permission.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message), null);
        // An always-true condition, so this only does whatever settling waitFor performs before it
        // checks.
        TestUtil.waitFor(() -> true);
        // Robolectric queues started services without running them; the loop discards others until
        // GcmIntentService is found or the queue is empty.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !GcmIntentService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        check(service != null, "GcmBroadcastReceiver did not start GcmIntentService");
        // Runs the service by hand with the captured intent, since Robolectric does not start it.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to 5 seconds, each round advancing the main looper by 200 ms and sleeping
        // 50 ms of real time.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        check(!shadowOf(notifications).getAllNotifications().isEmpty(), "no notification posted");
        // Takes the first posted notification; its text must equal the message and its title the
        // app name.
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        check(message.equals(String.valueOf(shadowOf(n).getContentText()))
                && app.getString(R.string.tw_app_name).equals(String.valueOf(shadowOf(n).getContentTitle())), "wrong notification");
        // The shadow of the PendingIntent exposes the intent it would launch, which must target
        // SplashScreenActivity.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        check(SplashScreenActivity.class.getName().equals(opens.getComponent().getClassName()), "the notification does not open the app");
        System.out.println("Notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        // The user taps the notification: the app comes to the front from its splash screen.
        foreground(app, true);
        // Starts the splash screen with the notification's intent and follows it to MainActivity
        // for up to 30 seconds.
        return Host.follow(Robolectric.buildActivity(SplashScreenActivity.class, opens).setup().get(), MainActivity.class, 30000);
    }

    /** Location is off; a Meet card opens the full-screen feed, which asks for location; turned on, it goes to the replacement. */
    public static Activity location(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Disables both GPS and network providers so the app sees location as off.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(0).select();
        // Tab 0 is Meet; waits until its RecyclerView has at least one child.
        TestUtil.waitFor(() -> main.findViewById(R.id.list) instanceof RecyclerView && ((RecyclerView) main.findViewById(R.id.list)).getChildCount() > 0);
        ProfileJobs.started(main);
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.list);
        View card = null;
        // Keeps the last child whose tag is an Integer; rows without an Integer tag are not cards
        // and are skipped.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i).getTag() instanceof Integer) card = cards.getChildAt(i);
        }
        check(card != null, "no card on the Meet tab");
        card.performClick();
        Activity full = Host.follow(main, FeedFullScreenActivity.class, 5000);
        check(full instanceof FeedFullScreenActivity, "the card did not open the full-screen feed");
        // The user swipes down the feed to its last card; near the end it loads more and checks location.
        ViewPager pager = (ViewPager) full.findViewById(R.id.lstVideos);
        TestUtil.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // Steps one page at a time to the last one; for example, current 0 and count 4 selects
        // pages 1, 2 and 3.
        for (int i = pager.getCurrentItem() + 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            TestUtil.waitFor(() -> true);
        }
        System.out.println("Full-screen feed: card " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount());
        // Allows up to 15 seconds for the feed's loading and location check to open
        // LocationActivity.
        Activity ask = Host.follow(full, LocationActivity.class, 15000);
        check(ask instanceof LocationActivity, "the app did not ask for location");
        ask.findViewById(R.id.btnTurnOnLocation).performClick();
        // The turn-on button should issue an IntentSender request; its request code is reused to
        // send back the result.
        TestUtil.waitFor(() -> shadowOf(ask).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest settings = shadowOf(ask).getLastIntentSenderRequest();
        // The user turns location on in the system's dialog; the phone knows where it is.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Enables GPS and sets a last known GPS location before the result is delivered, so the
        // app finds a position when it resumes.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Delivers RESULT_OK with the recorded request code, as if the user accepted in the system
        // dialog.
        shadowOf(ask).callOnActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        // Checked right after the result, so the screen must finish while handling it.
        check(ask.isFinishing(), "the location screen stayed");
        // The coordinates are compared with ==, so they must come back unrounded in the user info.
        TestUtil.waitFor(() -> {
            JsonObject back = ProfileJobs.info(full);
            return back.has("latitude") && back.get("latitude").getAsDouble() == 48.8566 && back.get("longitude").getAsDouble() == 2.3522;
        });
        System.out.println("update_location: 48.8566, 2.3522");
        return full;
    }

    /**
     * The replacement's channel turns ads on, with no hours to wait and three page views per interstitial: the main
     * screen requests a banner (the ads stand-in never fills, so it stays hidden) and the third page of the
     * full-screen feed requests an interstitial; once Plus (the review bonus), the app opened again requests no banner.
     */
    public static Activity ads(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        AdView banner = (AdView) main.findViewById(R.id.adView);
        // A set ad listener is taken as proof of the banner request; it stays invisible because no
        // ad loads.
        check(banner.getAdListener() != null && banner.getVisibility() != View.VISIBLE, "the banner was not requested");
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(0).select();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.list);
        // Needs more than one child so there is a card to tap.
        TestUtil.waitFor(() -> cards.getChildCount() > 1);
        // Taps every Integer-tagged card from last to first, so the first card is clicked last.
        for (int i = cards.getChildCount() - 1; i >= 0; i--) {
            if (cards.getChildAt(i).getTag() instanceof Integer) cards.getChildAt(i).performClick();
        }
        Activity full = Host.follow(main, FeedFullScreenActivity.class, 5000);
        check(full instanceof FeedFullScreenActivity, "the card did not open the full-screen feed");
        ViewPager pager = (ViewPager) full.findViewById(R.id.lstVideos);
        TestUtil.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        // at is the current page and other a neighbour; for example, at 0 with 5 pages gives 1,
        // and at 4 with 5 pages gives 3.
        int at = pager.getCurrentItem(), other = at + 1 < pager.getAdapter().getCount() ? at + 1 : at - 1;
        // Pages alternate other, at, other, so every step is a real page change that counts as a
        // view.
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page % 2 == 1 ? other : at);
            TestUtil.waitFor(() -> true);
            // After view n the stored counter must equal n.
            int views = PreferenceUtils.getInt(full, BaseActivity.PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0);
            // Reads the private field progress; it must be non-null on the third view only, when
            // the interstitial is requested.
            ProgressDialog loading = ReflectionHelpers.getField(full, "progress");
            check(views == page && (loading != null) == (page == 3), "page " + page + ": " + views + " views, interstitial " + (loading != null));
        }
        System.out.println("Banner requested on the main screen; interstitial requested on page view 3 (no fill)");

        TwineApplication app = (TwineApplication) full.getApplication();
        // Posts the server's review-upload call directly with device id, auth token and a file
        // name, then waits until the user no longer shows ads.
        JsonObject review = new JsonObject();
        review.addProperty("file_name", "review.jpg");
        review.addProperty("device_id", AppPreferences.getDeviceId(app));
        review.addProperty("auth_token", AppPreferences.getAuthToken(app));
        Seed.call("POST", "/users/" + app.getCurrentUser().getId() + "/review_screenshot_uploaded", review, null);
        TestUtil.waitFor(() -> !app.getCurrentUser().shouldShowAds());
        // Both screens are closed so the app starts afresh from the splash screen.
        Host.close(full);
        Host.close(main);
        // Runs the app from SplashScreenActivity and expects MainActivity within 8 seconds.
        Activity again = Host.run(SplashScreenActivity.class, MainActivity.class, 8000);
        check(again instanceof MainActivity, "the app did not open again on the main screen: " + again);
        AdView none = (AdView) again.findViewById(R.id.adView);
        // A Plus user's banner must have no listener and be GONE, meaning it was never requested.
        check(none.getAdListener() == null && none.getVisibility() == View.GONE, "a Plus user's banner was requested");
        System.out.println("Plus until " + ProfileJobs.info(again).get("power_account_active_until").getAsString() + ": no banner");
        return again;
    }

    /**
     * Me -> Earn coins -> Invite friends: the link carries Alex's id and is shared; a friend opens it on a fresh phone
     * and signs up as a guest (registration restarts the app): the app confirms the invite and the replacement gives
     * Alex the invite bonus.
     */
    public static Activity deeplink(Activity shown) throws Exception {
        TwineApplication app = (TwineApplication) shown.getApplication();
        // The inviter's info URL, with auth from ProfileJobs.auth, is built now because
        // preferences and the current user are cleared below.
        String alex = "/v2/users/" + app.getCurrentUser().getId() + "/current_user_info?" + ProfileJobs.auth(app);
        // Row 1 of the Earn tab is the invite offer.
        Activity plus = earn(shown, 1);
        Activity invite = Host.follow(plus, InviteFriendActivity.class, 5000);
        check(invite instanceof InviteFriendActivity, "the invite offer did not open Invite friends");
        String link = ((TextView) invite.findViewById(R.id.tvInviteLink)).getText().toString();
        invite.findViewById(R.id.btnShare).performClick();
        // Sharing must start a chooser whose wrapped intent carries the exact link as its text.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        check(chooser != null && link.equals(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)),
                "the link was not shared");
        System.out.println("Shared: " + link);

        // Clearing preferences and the current user makes the next launch behave like a fresh
        // phone.
        AppPreferences.clearPreferences(app);
        app.setCurrentUser(null);
        // The link opens the splash screen as a VIEW intent; it must reach SignUpActivity within
        // 30 seconds, where a guest signs up.
        Activity opened = SignUpJobs.guest(Host.follow(Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get(), SignUpActivity.class, 30000));
        // Polls the server until the inviter's info has invite_friend_bonus_claimed; then credits
        // must be exactly 5 and an active-until present.
        TestUtil.waitFor(() -> Seed.call("GET", alex, null, null).getAsJsonObject().has("invite_friend_bonus_claimed"));
        JsonObject inviter = Seed.call("GET", alex, null, null).getAsJsonObject();
        check(inviter.get("credits").getAsInt() == 5 && inviter.has("power_account_active_until"), "no invite bonus: " + inviter);
        System.out.println("Alex's invite bonus: credits " + inviter.get("credits") + ", Plus until " + inviter.get("power_account_active_until"));
        return opened;
    }

    /**
     * Me -> Earn coins -> Rate us: Alex sends a screenshot of the review, picked from the phone's pictures; the
     * replacement gives the review bonus and the offer leaves the Earn tab, whose upload offer opens My profile.
     */
    public static Activity review(Activity shown) throws Exception {
        TwineApplication app = (TwineApplication) shown.getApplication();
        // Row 0 of the Earn tab is the rate-us offer.
        Activity plus = earn(shown, 0);
        Activity review = Host.follow(plus, ReviewUsActivity.class, 5000);
        check(review instanceof ReviewUsActivity, "the rate-us offer did not open Rate us");
        review.findViewById(R.id.btnSendScreenshot).performClick();
        // The send button must start a GET_CONTENT picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(review).getNextStartedActivityForResult();
        check(pick != null && Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()), "no picture picker");
        // Writes a real 40x60 PNG into the cache directory so the returned file URI points at
        // readable image data.
        File shot = new File(app.getCacheDir(), "review.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's URI as the picker's result to the review screen.
        shadowOf(review).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // Waits until the user info shows review_bonus_claimed.
        TestUtil.waitFor(() -> ProfileJobs.info(review).has("review_bonus_claimed"));
        List<String> dialog = ProfileJobs.dialogTexts(review, "simple_dialog");
        // The Earn list must drop from three offers to two once the review offer is gone.
        TestUtil.waitFor(() -> ((ViewGroup) page(plus, 1).findViewById(R.id.lstEarn)).getChildCount() == 2);
        // Credits must be exactly 5 after the bonus.
        check(app.getCurrentUser().getCredits() == 5, "credits " + app.getCurrentUser().getCredits());
        System.out.println("Review bonus: credits 5; " + dialog);
        // the upload-video offer, now second, opens My profile's photos and videos
        ((ViewGroup) page(plus, 1).findViewById(R.id.lstEarn)).getChildAt(1).findViewById(R.id.layoutBg).performClick();
        // The upload offer must open MyProfileActivity within 5 seconds.
        Activity media = Host.follow(plus, MyProfileActivity.class, 5000);
        check(media instanceof MyProfileActivity, "the upload offer did not open My profile: " + media);
        return media;
    }

    /** Me -> Earn coins: the Earn tab of Plus with its three offers; taps the offer in that row. */
    private static Activity earn(Activity shown, int row) throws Exception {
        // ProfileJobs.me returns the main screen with the Me tab shown.
        MainActivity main = ProfileJobs.me(shown);
        main.findViewById(R.id.itemEarnCoins).performClick();
        Activity plus = Host.follow(main, PlusActivity.class, 5000);
        check(plus instanceof PlusActivity, "Earn coins did not open Plus");
        // Waits for the Earn page with exactly three rows, so a row index reliably picks one
        // offer.
        TestUtil.waitFor(() -> page(plus, 1) != null && ((ViewGroup) page(plus, 1).findViewById(R.id.lstEarn)).getChildCount() == 3);
        ((ViewGroup) page(plus, 1).findViewById(R.id.lstEarn)).getChildAt(row).findViewById(R.id.layoutBg).performClick();
        return plus;
    }

    /** The Meet tab shows the like and hi hints once; after Reset tutorial on the Me tab they show again. */
    public static Activity tutorial(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(0).select();
        String like = main.getString(R.string.tw_introduction_like);
        // hint returns the overlay's text, or null when no overlay is shown.
        check(like.equals(hint(main)), "no like hint on the Meet tab: " + hint(main));
        // Dismissing the like hint must bring up the hi hint next.
        hintOk(main);
        check(main.getString(R.string.tw_introduction_hi).equals(hint(main)), "no hi hint after the like hint");
        hintOk(main);
        // Leaving for Me and returning to Meet must not show the hints again.
        ProfileJobs.me(main);
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(0).select();
        check(hint(main) == null, "the hints showed twice");
        // Reset tutorial on the Me tab must make the like hint show again on Meet.
        ProfileJobs.me(main).findViewById(R.id.itemResetAppTutorial).performClick();
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(0).select();
        check(like.equals(hint(main)), "Reset tutorial did not bring the like hint back");
        System.out.println("Hint: " + like);
        return main;
    }

    /** The hint overlay's text, once the screen has settled, or null. */
    private static String hint(Activity activity) throws Exception {
        // Twenty rounds of 100 ms advance the main looper by 2 seconds, giving delayed overlays
        // time to appear.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TestUtil.waitFor(() -> true);
        }
        // Overlays are direct children of the decor view; the first one found supplies the text.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TutorialOverlay) {
                return ((TextView) ((TutorialOverlay) decor.getChildAt(i)).getDescriptionView().findViewById(R.id.tv_introduction)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Scans from the last child so the topmost overlay's OK button is tapped; does nothing if
     * there is no overlay.
     */
    private static void hintOk(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof TutorialOverlay) {
                ((TutorialOverlay) decor.getChildAt(i)).getDescriptionView().findViewById(R.id.btn_ok).performClick();
                return;
            }
        }
    }

    // The Plus account row of the Me tab is hidden (GONE) by EditProfileFragment; its click handler opens Plus.
    private static Activity openPlus(Activity shown) throws Exception {
        // After the click, waits until the Products page exists.
        MainActivity main = ProfileJobs.me(shown);
        main.findViewById(R.id.itemPlusAccount).performClick();
        Activity plus = Host.follow(main, PlusActivity.class, 5000);
        check(plus instanceof PlusActivity, "Plus did not open");
        TestUtil.waitFor(() -> page(plus, 0) != null);
        return plus;
    }

    /**
     * Finds a page by its content, not its child index: position 0 means the page holding
     * lstProducts, any other the one holding lstEarn; returns null if that page is not yet
     * created.
     */
    public static View page(Activity plus, int position) {
        ViewPager pager = (ViewPager) plus.findViewById(R.id.viewpagerContent);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(position == 0 ? R.id.lstProducts : R.id.lstEarn) != null) return child;
        }
        return null;
    }

    /**
     * Returns the first showing AlertDialog; ProgressDialog is excluded because it extends
     * AlertDialog.
     */
    public static AlertDialog alert() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * Replaces the shadow's process list with one entry for the app's package, with importance
     * FOREGROUND or CACHED.
     */
    private static void foreground(Context app, boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }
}
