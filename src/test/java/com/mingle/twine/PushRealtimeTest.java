/*
 * Robolectric tests for two ways the app gets messages from outside. The first is a push broadcast
 * with the RECEIVE action, which GcmIntentService turns into a notification only when the app's
 * process is not in front. The second is realtime events the backend triggers on the user's
 * channel or on an app-wide channel, which the app turns into local broadcasts, EventBus events
 * and changes to the current User. An Events subscriber is on the default EventBus for the length
 * of each test and collects what is posted, and tests poll it with has. setForeground sets the
 * process importance that the app sees.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.gcm.GcmIntentService;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.eventbus.PowerAccountEvent;
import com.mingle.twine.models.eventbus.RefreshRoomListEvent;
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushRealtimeTest {
    private TwineApplication app;
    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty Events
     * list.
     */
    private final Events events = new Events();

    /** What the screens are told over the event bus. */
    public static class Events {
        /**
         * Synchronized because events can be posted from a thread other than the one the test
         * polls on.
         */
        final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());

        @Subscribe
        public void on(PowerAccountEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(UnreadCharmsCountChangedEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(BannedEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(RefreshRoomListEvent e) {
            got.add(e);
        }

        boolean has(Class<?> type) {
            // Iterating a Collections.synchronizedList has to hold the list's own lock.
            synchronized (got) {
                for (Object o : got) if (type.isInstance(o)) return true;
            }
            return false;
        }
    }

    @BeforeClass
    public static void settings() throws Exception {
        Seed.backend(); // before the application is created, so its clients get the backend's address
    }

    @Before
    public void host() throws Exception {
        Seed.backend();
        app = (TwineApplication) RuntimeEnvironment.getApplication();
        Host.prepare(app);
        // Registered here and unregistered in done, so a subscriber from an earlier test never
        // stays on the shared default bus.
        EventBus.getDefault().register(events);
    }

    @After
    public void done() {
        EventBus.getDefault().unregister(events);
    }

    private void setForeground(boolean foreground) {
        // Uses the app's package name as the process name with pid 1, so a lookup of the app's own
        // process finds this entry.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // setProcesses replaces the whole process list, so the app's process is the only one
        // reported.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** A push arrives: the receiver hands it to GcmIntentService, which notifies a second later. */
    private List<Notification> push(String message) throws Exception {
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
        // After the broadcast, the loop below skips any other services started until it finds the
        // one aimed at GcmIntentService. If none is found, started is null and the assertion
        // throws.
        app.sendOrderedBroadcast(received, null);
        TestUtil.waitFor(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread and returns when it is done.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // Moves the main looper's clock 1100 ms ahead, past the one-second delay before the
        // notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(300);
        TestUtil.waitFor(() -> true);
        // Returns every notification posted so far, not only the one from this push.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushIsNotifiedBeforeTheServiceLetsGoOfIt() throws Exception {
        setForeground(false);
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Still awake");
        // The main looper is not idled, yet the notification is already there when handleIntent
        // returns, so it is posted during the service's work.
        Robolectric.buildIntentService(GcmIntentService.class, received).create().handleIntent();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Still awake", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void pushIsNotifiedOnlyWhenTheAppIsNotInFront() throws Exception {
        setForeground(true);
        // In front, the push posts nothing, so the later count of 1 comes from the second push
        // alone.
        assertTrue(push("Hello from the front").isEmpty());

        setForeground(false);
        List<Notification> shown = push("You have a new message");
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals(app.getString(R.string.tw_app_name), shadowOf(n).getContentTitle().toString());
        assertEquals("You have a new message", shadowOf(n).getContentText().toString());
        // The notification's content intent opens SplashScreenActivity.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void userChannelEventsReachTheApp() throws Exception {
        JsonObject me = Seed.user("Rita", "female", "male");
        final User user = PlusTest.signIn(app, me);
        String channel = "user_" + user.getId();
        final List<String> broadcasts = Collections.synchronizedList(new ArrayList<String>());
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        IntentFilter filter = new IntentFilter();
        // Collects the actions of five local broadcasts, plus any message extra they carry.
        for (String a : new String[]{"NOTIFY_USER_KICKED_OUT_ROOM", "NOTIFY_NEW_SYSTEM_MESSAGE", "NOTIFY_NEW_MATCH",
                "NOTIFY_SHOULD_UPDATE_USER_INFO", "NOTIFY_REFRESH_CHANNEL"}) filter.addAction(a);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
                if (intent.hasExtra("message")) messages.add(intent.getStringExtra("message"));
            }
        }, filter);

        // A kick event puts its interval and message on the current User before
        // NOTIFY_USER_KICKED_OUT_ROOM is seen.
        Seed.backend().trigger(channel, "room_user_kicked", "{\"kick_interval\":600,\"kick_message\":\"Be nice\",\"kicked_at\":\"2024-01-01T10:00:00+0000\"}");
        TestUtil.waitFor(() -> broadcasts.contains("NOTIFY_USER_KICKED_OUT_ROOM"));
        assertEquals(600, user.getKickInterval());
        assertEquals("Be nice", user.getKickMessage());

        // reload_user_info also triggers NOTIFY_SHOULD_UPDATE_USER_INFO next to the system
        // message.
        Seed.backend().trigger(channel, "system_user_notification", "{\"message\":\"Welcome\",\"reload_user_info\":\"true\"}");
        TestUtil.waitFor(() -> broadcasts.contains("NOTIFY_NEW_SYSTEM_MESSAGE") && broadcasts.contains("NOTIFY_SHOULD_UPDATE_USER_INFO"));
        assertTrue(messages.contains("Welcome"));
        // A system notification with matched set in extra_info is sent on as NOTIFY_NEW_MATCH.
        Seed.backend().trigger(channel, "system_user_notification", "{\"message\":\"It's a match\",\"extra_info\":{\"matched\":\"true\",\"from_user_id\":4}}");
        TestUtil.waitFor(() -> broadcasts.contains("NOTIFY_NEW_MATCH"));

        // A charm from someone: the server sends charm_received; the unread count goes up by one.
        JsonObject other = Seed.user("Otto", "male", "female");
        // The other user first buys through transactions/verify with a token the backend knows,
        // then sends a charm to this user through the charms endpoint.
        JsonObject charm = new JsonObject();
        charm.addProperty("device_id", other.get("device_id").getAsString());
        charm.addProperty("auth_token", other.get("auth_token").getAsString());
        charm.addProperty("product_token", "otto-" + System.nanoTime());
        Seed.backend().addPurchase(charm.get("product_token").getAsString(), 1, 0);
        Seed.call("POST", "/v2/transactions/verify", charm, null);
        charm.addProperty("receiver_id", user.getId());
        // Read before the charm is sent, so the check is relative to the starting count.
        int unread = user.getUnreadCharmsCount();
        Seed.call("POST", "/v2/charms", charm, null);
        TestUtil.waitFor(() -> events.has(UnreadCharmsCountChangedEvent.class));
        assertEquals(unread + 1, user.getUnreadCharmsCount());

        // The power_account_updated payload is copied onto the User: credits, review bonus and an
        // active-until date that turns ads off.
        Seed.backend().trigger(channel, "power_account_updated", "{\"credits\":42,\"power_account_active_until\":\"2099-01-01T00:00:00+0000\",\"review_bonus_claimed\":true}");
        TestUtil.waitFor(() -> events.has(PowerAccountEvent.class));
        assertEquals(42, user.getCredits());
        assertTrue(user.isReviewBonusClaimed());
        assertTrue(!user.shouldShowAds());

        // An empty payload is enough for the app to post a BannedEvent.
        Seed.backend().trigger(channel, "banned_account", "{}");
        TestUtil.waitFor(() -> events.has(BannedEvent.class));
    }

    @Test
    public void appChannelRefreshesRoomsAndChannelSettings() throws Exception {
        final User user = PlusTest.signIn(app, Seed.user("Gus", "male", "female"));
        // The app-wide channel name is built from a fixed prefix and the app's device type string.
        String channel = "olympicssocialclub_" + app.getString(R.string.tw_device_type);
        final List<String> broadcasts = Collections.synchronizedList(new ArrayList<String>());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("NOTIFY_REFRESH_CHANNEL"));
        // signIn waits only for the user channel, so this pause gives the app time to subscribe to
        // the app channel before anything is triggered on it.
        Thread.sleep(300);
        Seed.backend().trigger(channel, "refresh_room_list", "{}");
        TestUtil.waitFor(() -> events.has(RefreshRoomListEvent.class));
        // The channel settings are applied to the current user's channel setting before
        // NOTIFY_REFRESH_CHANNEL is broadcast.
        Seed.backend().trigger(channel, "refresh_channel_info", "{\"age_range\":\"21,60\",\"admob_enabled\":true}");
        TestUtil.waitFor(() -> broadcasts.contains("NOTIFY_REFRESH_CHANNEL"));
        assertEquals("21,60", user.getChannelSetting().getAgeRange());
        assertTrue(user.getChannelSetting().getAdmobEnabled());
    }
}
