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
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.Host;
import com.mingle.twine.Seed;
import com.mingle.twine.TestUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.FeedFullScreenActivity;
import com.mingle.twine.activities.LocationActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.PlusActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.fragments.InboxFragment;
import com.mingle.twine.gcm.GcmIntentService;
import com.mingle.twine.models.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Plus, realtime user events, push and location (issue 10), as a user and the replacement drive them. */
public final class PlusJobs {
    private PlusJobs() {
    }

    /** Opens PlusActivity and taps a Plus package: the billing stand-in answers unpaid and the purchase is refused. */
    public static Activity plus(Activity shown) throws Exception {
        Activity plus = openPlus(shown);
        ViewGroup cards = (ViewGroup) page(plus, 0).findViewById(R.id.lstProducts);
        check(cards.getChildCount() > 0, "no Plus packages shown");
        cards.getChildAt(0).performClick();
        TestUtil.waitFor(() -> alert() != null);
        String message = String.valueOf(shadowOf(alert()).getMessage());
        check(message.contains("Billing Unavailable"), "the purchase was not refused: " + message);
        check(shadowOf(plus).getLastIntentSenderRequest() == null, "a purchase screen was opened");
        User user = ((TwineApplication) plus.getApplication()).getCurrentUser();
        check(user.getPowerAccountActiveUntil() == null && !ProfileJobs.info(plus).has("power_account_active_until"), "Plus became active");
        System.out.println("Dialog: " + message);
        return plus;
    }

    /** The replacement sends charm_received, power_account_updated and banned_account on the user's channel. */
    public static Activity realtime(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        User user = ((TwineApplication) main.getApplication()).getCurrentUser();
        String channel = "user_" + user.getId();
        TestUtil.waitFor(() -> Seed.backend().hasSubscriber(channel));

        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).select();
        TestUtil.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layoutContent) instanceof InboxFragment);
        int unread = user.getUnreadCharmsCount() + 1;
        Seed.backend().trigger(channel, "charm_received", "{}");
        TextView badge = (TextView) main.findViewById(R.id.tv_unread_his_count);
        TestUtil.waitFor(() -> badge.getVisibility() == View.VISIBLE && String.valueOf(unread).equals(badge.getText().toString()));
        System.out.println("Inbox charms badge: " + badge.getText());

        Activity plus = openPlus(main);
        Seed.backend().trigger(channel, "power_account_updated", "{\"credits\":42,\"power_account_active_until\":\"2099-01-01T00:00:00+0000\"}");
        TestUtil.waitFor(() -> page(plus, 0) != null && page(plus, 0).findViewById(R.id.tvCredits) != null
                && "42".equals(((TextView) page(plus, 0).findViewById(R.id.tvCredits)).getText().toString()));
        check(user.getCredits() == 42 && !user.shouldShowAds(), "the user did not take the update");
        System.out.println("Plus credits: 42");

        Seed.backend().trigger(channel, "banned_account", "{}");
        List<String> dialog = ProfileJobs.dialogTexts(plus, "simple_dialog");
        check(dialog.contains("You're banned"), "no banned dialog: " + dialog);
        System.out.println("Dialog: " + dialog);
        return plus;
    }

    /** With the app in the background a GCM push arrives: the receiver and the service post the notification; tapping it opens the app. */
    public static Activity push(Activity shown) throws Exception {
        TwineApplication app = (TwineApplication) shown.getApplication();
        foreground(app, false);
        String message = "Bea sent you a message";
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message), null);
        TestUtil.waitFor(() -> true);
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !GcmIntentService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        check(service != null, "GcmBroadcastReceiver did not start GcmIntentService");
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        check(!shadowOf(notifications).getAllNotifications().isEmpty(), "no notification posted");
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        check(message.equals(String.valueOf(shadowOf(n).getContentText()))
                && app.getString(R.string.tw_app_name).equals(String.valueOf(shadowOf(n).getContentTitle())), "wrong notification");
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        check(SplashScreenActivity.class.getName().equals(opens.getComponent().getClassName()), "the notification does not open the app");
        System.out.println("Notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        // The user taps the notification: the app comes to the front from its splash screen.
        foreground(app, true);
        return Host.follow(Robolectric.buildActivity(SplashScreenActivity.class, opens).setup().get(), MainActivity.class, 30000);
    }

    /** Location is off; a Meet card opens the full-screen feed, which asks for location; turned on, it goes to the replacement. */
    public static Activity location(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(0).select();
        TestUtil.waitFor(() -> main.findViewById(R.id.list) instanceof RecyclerView && ((RecyclerView) main.findViewById(R.id.list)).getChildCount() > 0);
        ProfileJobs.started(main);
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.list);
        View card = null;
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
        for (int i = pager.getCurrentItem() + 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            TestUtil.waitFor(() -> true);
        }
        System.out.println("Full-screen feed: card " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount());
        Activity ask = Host.follow(full, LocationActivity.class, 15000);
        check(ask instanceof LocationActivity, "the app did not ask for location");
        ask.findViewById(R.id.btnTurnOnLocation).performClick();
        TestUtil.waitFor(() -> shadowOf(ask).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest settings = shadowOf(ask).getLastIntentSenderRequest();
        // The user turns location on in the system's dialog; the phone knows where it is.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(ask).callOnActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        check(ask.isFinishing(), "the location screen stayed");
        TestUtil.waitFor(() -> {
            JsonObject back = ProfileJobs.info(full);
            return back.has("latitude") && back.get("latitude").getAsDouble() == 48.8566 && back.get("longitude").getAsDouble() == 2.3522;
        });
        System.out.println("update_location: 48.8566, 2.3522");
        return full;
    }

    // The Plus account row of the Me tab is hidden (GONE) by EditProfileFragment; its click handler opens Plus.
    private static Activity openPlus(Activity shown) throws Exception {
        MainActivity main = ProfileJobs.me(shown);
        main.findViewById(R.id.itemPlusAccount).performClick();
        Activity plus = Host.follow(main, PlusActivity.class, 5000);
        check(plus instanceof PlusActivity, "Plus did not open");
        TestUtil.waitFor(() -> page(plus, 0) != null);
        return plus;
    }

    private static View page(Activity plus, int position) {
        ViewPager pager = (ViewPager) plus.findViewById(R.id.viewpagerContent);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(position == 0 ? R.id.lstProducts : R.id.lstEarn) != null) return child;
        }
        return null;
    }

    private static AlertDialog alert() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
        }
        return null;
    }

    private static void foreground(Context app, boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }
}
