/*
 * End-to-end Robolectric tests of the Meet feed. Backend helpers seed users and act as them
 * through FeedJobs.as, while app-side helpers sign in, page the feed into the application and open
 * screens through Robolectric controllers. Each controller is kept in started so close() can
 * destroy it, and sticky events are cleared, so no screen or event leaks into a later test. The
 * tests cover full-screen paging and loading, heart and instant hi with and without media or
 * credits, the Meet grid, the profile, fans and viewers lists, video caching and playback, and the
 * user-data sync service.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.FeedFullScreenActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.jobs.FeedJobs;
import com.mingle.twine.activities.MyFansActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.activities.VideoPlayerActivity;
import com.mingle.twine.activities.ViewedMeActivity;
import com.mingle.twine.fragments.FeedPageFragment;
import com.mingle.twine.fragments.UploadMediaDialogFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.UpdateMeetPosition;
import com.mingle.twine.models.realm.RUser;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.UserDataSyncService;
import com.mingle.twine.storage.SaveUserTask;
import com.mingle.twine.views.customviews.VideoPlayerView;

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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** The Meet feed in full, through the app's screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Intent extra keys read by FeedFullScreenActivity: START is an index into the application's
     * feed list and TYPE the kind of list; the tests open the Meet feed with 0 and expect 1 from
     * viewers and 2 from fans.
     */
    private static final String START = "com.mingle.OlympicsSocialClub.KEY_START_INDEX";
    private static final String TYPE = "com.mingle.OlympicsSocialClub.FULLSCREEN_FEED_TYPE";
    private TwineApplication app;

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Records the feed events the screens post. */
    public static class Events {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(UpdateMeetPosition event) {
            got.add(event);
        }
    }

    @BeforeClass
    public static void backend() throws Exception {
        Seed.backend(); // before the application is created: its API client reads the settings
    }

    @Before
    public void host() throws Exception {
        app = (TwineApplication) RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    /** The screens a test opened are closed, so none stays subscribed to the events of later tests. */
    @After
    public void close() {
        for (ActivityController<?> c : started) {
            // Only screens not already destroyed, for example by a back press, are taken through
            // pause, stop and destroy.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, and the controller is
        // recorded for close().
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    // ---- backend side, as another user would act or look ----
    private static int id(JsonObject u) {
        return u.get("id").getAsInt();
    }

    private static JsonElement as(JsonObject u, String method, String path, JsonObject body) throws Exception {
        // Delegates to FeedJobs.as, which the tests use to send a request as the given seeded user
        // and get the parsed JSON reply.
        return FeedJobs.as(u, method, path, body);
    }

    private static List<String> names(JsonElement users) {
        List<String> out = new ArrayList<>();
        // Expects a JSON array of user objects and collects their "name" fields in order.
        for (JsonElement u : users.getAsJsonArray()) out.add(u.getAsJsonObject().get("name").getAsString());
        return out;
    }

    private static JsonObject info(JsonObject u) throws Exception {
        return as(u, "GET", "/v2/users/" + id(u) + "/current_user_info", null).getAsJsonObject();
    }

    /** A user with an approved video (the first one earns the upload bonus credits). */
    private static JsonObject withVideo(String name, String gender, String lookingFor) throws Exception {
        JsonObject u = Seed.user(name, gender, lookingFor);
        JsonObject body = new JsonObject();
        // The lower-cased name becomes both the video's name and the file name of its upload
        // below.
        body.addProperty("name", name.toLowerCase());
        as(u, "POST", "/videos", body);
        // Uploads 4096 bytes to the storage path built from the user id and name;
        // primaryVideoIsDownloadedIntoTheCacheAndPlayed checks that the cached file has this
        // length.
        Seed.call("PUT", "/jsh-production/user_" + id(u) + "/" + name.toLowerCase() + ".mp4", null, new byte[4096]);
        return u;
    }

    private static JsonObject withPhoto(String name, String gender, String lookingFor) throws Exception {
        JsonObject u = Seed.user(name, gender, lookingFor);
        Seed.photo(u, name.toLowerCase() + ".jpg");
        return u;
    }

    // ---- app side ----
    private User signIn(JsonObject u) throws Exception {
        Seed.signIn(app, u);
        // Authenticates synchronously with Retrofit's execute() and makes the returned user the
        // current one, so screens opened next act as this user.
        User user = app.getRetrofitHelper().getTwineApi().authentication(new Base(app)).execute().body();
        app.setCurrentUser(user);
        return user;
    }

    /** Loads the meet feed page by page (GET /v2/feeds) until the named user is in it; returns the index. */
    private int feedWith(String name) throws Exception {
        // Authenticates first so the feed requests below run as the signed-in user.
        app.getRetrofitHelper().getTwineApi().authentication(new Base(app)).execute();
        ArrayList<FeedUser> feed = new ArrayList<>();
        // Each getFeeds call is expected to return the next page, and an empty page ends the loop;
        // the whole list is searched again after every page, so the index counts from the start of
        // the first page.
        for (ArrayList<FeedUser> page; (page = app.getRetrofitHelper().getTwineApi().getFeeds(new Base(app).toStringParams())
                .execute().body()).size() > 0; ) {
            feed.addAll(page);
            for (int i = 0; i < feed.size(); i++) {
                if (name.equals(feed.get(i).getName())) {
                    // The list is stored only once the name is found, so the returned index
                    // matches app.getFeedUsers() when passed as START.
                    app.setFeedUsers(feed);
                    return i;
                }
            }
        }
        // Reached when an empty page arrives before the name has appeared.
        throw new AssertionError(name + " not in the feed");
    }

    private ActivityController<FeedFullScreenActivity> full(Intent intent) throws Exception {
        final ActivityController<FeedFullScreenActivity> c = Robolectric.buildActivity(FeedFullScreenActivity.class, intent).setup();
        started.add(c);
        // Returns only once the current page fragment exists and reports a video progress other
        // than -1.
        TestUtil.waitFor(() -> page(c.get()) != null && page(c.get()).getVideoProgress() != -1);
        return c;
    }

    private ActivityController<FeedFullScreenActivity> full(int index, int type) throws Exception {
        return full(new Intent(app, FeedFullScreenActivity.class).putExtra(START, index).putExtra(TYPE, type));
    }

    private static FeedPageFragment page(FeedFullScreenActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The pager holds several page fragments; only the one marked current is returned, or
            // null if there is none.
            if (f instanceof FeedPageFragment && ((FeedPageFragment) f).isCurrentFeedPage()) return (FeedPageFragment) f;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that checks the view itself first and returns the first match, or
        // null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void fullScreenFeedPagesLoadsMoreAndReturnsItsPosition() throws Exception {
        JsonObject me = withPhoto("Fay1", "female", "male");
        // 25 users of the wanted kind, so the feed runs past its first page.
        for (int k = 0; k < 25; k++) withPhoto("Gus" + k, "male", "female");
        signIn(me);
        final ArrayList<FeedUser> feed = app.getRetrofitHelper().getTwineApi().getFeeds(new Base(app).toStringParams()).execute().body();
        app.setFeedUsers(feed);
        final int count = feed.size();
        final int last = count - 1;
        // Opens one before the last, so moving to the last page takes a single step.
        FeedFullScreenActivity a = full(last - 1, 0).get();
        assertEquals(feed.get(last - 1).getName(), text(a, R.id.tvName));

        int views = PreferenceUtils.getInt(app, BaseActivity.PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0);
        ((ViewPager) a.findViewById(R.id.lstVideos)).setCurrentItem(last, false);
        // Reaching the last page must load more users into the application's list.
        TestUtil.waitFor(() -> app.getFeedUsers().size() > count);
        assertEquals(feed.get(last).getName(), text(a, R.id.tvName));
        // The pager's adapter must reflect the grown list.
        assertEquals(app.getFeedUsers().size(), ((ViewPager) a.findViewById(R.id.lstVideos)).getAdapter().getCount());
        // the page view counts towards the interstitial ad
        assertEquals(views + 1, PreferenceUtils.getInt(app, BaseActivity.PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0));

        // near the new end the next page comes while the pages are shown: the shown page stays
        final int more = app.getFeedUsers().size();
        ((ViewPager) a.findViewById(R.id.lstVideos)).setCurrentItem(more - 1, false);
        TestUtil.waitFor(() -> app.getFeedUsers().size() > more);
        TestUtil.waitFor(() -> page(a) != null);

        Events events = new Events();
        // Registered only around onBackPressed, so the first recorded event is the one posted on
        // leaving.
        EventBus.getDefault().register(events);
        a.onBackPressed();
        EventBus.getDefault().unregister(events);
        // Leaving reports the shown page, more - 1, as the Meet position.
        assertEquals(more - 1, ((UpdateMeetPosition) events.got.get(0)).getPosition());
    }

    @Test
    public void heartVotesAndWithoutMediaOffersTheUpload() throws Exception {
        final JsonObject hal = withPhoto("Hal2", "male", "female");
        signIn(withPhoto("Fay2", "female", "male"));
        final int i = feedWith("Hal2");
        FeedFullScreenActivity a = full(i, 0).get();
        a.findViewById(R.id.btnHi).performClick();
        // The heart is hidden once the vote is cast, and the vote is stored on the feed user as
        // well.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.btnHi).getVisibility());
        assertTrue(app.getFeedUsers().get(i).isVoted());
        TestUtil.waitFor(() -> names(as(hal, "GET", "/v2/users/" + id(hal) + "/my_fans", null)).contains("Fay2"));
        // The vote counts as one like on Hal2's first photo.
        assertEquals(1, info(hal).get("photos").getAsJsonArray().get(0).getAsJsonObject().get("like_count").getAsInt());

        // Ida2 has neither a photo nor a video.
        signIn(Seed.user("Ida2", "female", "male"));
        a = full(feedWith("Hal2"), 0).get();
        a.findViewById(R.id.btnHi).performClick();
        TestUtil.waitFor(() -> true);
        // Without media, the heart opens the upload dialog (tagged with its class name) and no
        // vote reaches Hal2's fans.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(UploadMediaDialogFragment.class.getName()));
        assertFalse(names(as(hal, "GET", "/v2/users/" + id(hal) + "/my_fans", null)).contains("Ida2"));
    }

    @Test
    public void instantHiSpendsACreditAndWithoutCreditsOffersMore() throws Exception {
        final JsonObject me = withVideo("Fay3", "female", "male");
        final JsonObject jon = withPhoto("Jon3", "male", "female");
        // The first video upload earns the bonus, so this user starts with 5 credits.
        assertEquals(5, signIn(me).getCredits());
        final int i = feedWith("Jon3");
        FeedFullScreenActivity a = full(i, 0).get();
        a.findViewById(R.id.btnInstantHi).performClick();
        // The button hides at once, while the said-hi flag is awaited because it may not be set
        // straight away.
        assertEquals(View.GONE, a.findViewById(R.id.btnInstantHi).getVisibility());
        TestUtil.waitFor(() -> app.getFeedUsers().get(i).isSaidHi());
        JsonArray charms = as(jon, "GET", "/v2/charmed_by", null).getAsJsonArray();
        assertEquals(1, charms.size());
        assertEquals(id(me), charms.get(0).getAsJsonObject().get("user_id").getAsInt());
        // One instant hi costs one credit: 5 becomes 4.
        assertEquals(4, info(me).get("credits").getAsInt());

        // Kim3 uploaded only a photo, so the test expects her to have no credits for an instant
        // hi.
        signIn(withPhoto("Kim3", "female", "male"));
        a = full(feedWith("Jon3"), 0).get();
        a.findViewById(R.id.btnInstantHi).performClick();
        // DialogUtils commits the dialog asynchronously on the framework fragment manager, so
        // pending transactions must run before the lookup.
        a.getFragmentManager().executePendingTransactions();
        assertNotNull(a.getFragmentManager().findFragmentByTag("no_more_hi_dialog"));
        // No charm is added without credits.
        assertEquals(1, as(jon, "GET", "/v2/charmed_by", null).getAsJsonArray().size());
    }

    /** Through the host as the start joins it: the grid's first user is reported, the next (not the last) blocked. */
    @Test
    public void reportAndBlockFromTheProfileSheetTakeTheUserOutOfTheFeedAndTheGrid() throws Exception {
        for (String name : new String[]{"Max4", "Leo4", "Ned4"}) withPhoto(name, "male", "female");
        Seed.signIn(app, withPhoto("Fay4", "female", "male"));
        // Starts at the splash screen and waits for MainActivity, with 8000 as the limit; the
        // report and block steps run in FeedJobs.block.
        Activity main = Host.run(SplashScreenActivity.class, MainActivity.class, 8000);
        FeedJobs.block(main);
        Host.close(main);
    }

    /**
     * Scrolled to its end, the Meet grid loads the next page (10 a page) and is told the rows it appended. The grid
     * opens at the end of the first page (the splash saves that position), so the second page comes at the start.
     */
    @Test
    public void meetGridAppendsTheNextPageWhenScrolledToItsEnd() throws Exception {
        // 30 users fill three pages of 10.
        for (int k = 0; k < 30; k++) withPhoto("Ray" + k + "x9", "male", "female");
        Seed.signIn(app, withPhoto("Fay9", "female", "male"));
        Activity main = Host.run(SplashScreenActivity.class, MainActivity.class, 8000);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        TestUtil.waitFor(() -> list.getChildCount() > 0);
        final int before = list.getAdapter().getItemCount();
        final List<int[]> inserted = new ArrayList<>();
        // Records each inserted range so the test can check that the grid was told exactly the
        // appended rows.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(new int[]{start, count});
            }
        });
        // Scrolling to the last row should trigger loading the next page.
        list.scrollToPosition(before - 1);
        TestUtil.waitFor(() -> app.getFeedUsers().size() > before);
        final int after = app.getFeedUsers().size();
        // Joined into one string so a failure shows start and count together; for example, before
        // 10 and after 20 expects "10+10".
        assertEquals(before + "+" + (after - before), inserted.get(0)[0] + "+" + inserted.get(0)[1]);
        list.scrollToPosition(after - 1);
        final String last = app.getFeedUsers().get(after - 1).getName();
        // The last appended user must actually be drawn.
        TestUtil.waitFor(() -> Host.texts(main).contains(last));
        Host.close(main);
    }

    @Test
    public void profileByInboxUserIdWithHeartAndHi() throws Exception {
        signIn(withVideo("Fay5", "female", "male"));
        final JsonObject ned = withPhoto("Ned5", "male", "female");
        // The user_inbox_id extra carries only the user id, so the screen has to load the profile
        // itself.
        final ProfileActivity a = start(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("user_inbox_id", id(ned)));
        TestUtil.waitFor(() -> "Ned5".equals(text(a, R.id.tvName)));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.layoutContent) instanceof FeedPageFragment);
        // Opening the profile records Fay5 as a viewer of Ned5.
        assertTrue(names(as(ned, "GET", "/v2/users/" + id(ned) + "/viewed_by_users", null)).contains("Fay5"));

        a.findViewById(R.id.btnHi).performClick();
        TestUtil.waitFor(() -> names(as(ned, "GET", "/v2/users/" + id(ned) + "/my_fans", null)).contains("Fay5"));
        // Fay5 uploaded a video, so she has credits for the instant hi.
        a.findViewById(R.id.btnInstantHi).performClick();
        TestUtil.waitFor(() -> as(ned, "GET", "/v2/charmed_by", null).getAsJsonArray().size() == 1);
        assertEquals(View.GONE, a.findViewById(R.id.btnInstantHi).getVisibility());
    }

    private Intent openFirstCell(final Activity host) throws Exception {
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        TestUtil.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it; the tests launch it
        // themselves with full(next).
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void fansAndViewersOpenTheFullScreenFeedAtTheChosenUser() throws Exception {
        JsonObject me = withPhoto("Fay6", "female", "male");
        JsonObject oli = withPhoto("Oli6", "male", "female");
        int photo = info(me).get("photos").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
        // Oli6's vote on Fay6's photo makes him one of her fans.
        as(oli, "POST", "/photos/" + photo + "/vote", null);
        JsonObject ids = new JsonObject();
        ids.add("ids", new JsonArray());
        ids.getAsJsonArray("ids").add(id(me));
        // The test relies on this lookup of Fay6 by Oli6 to put him among her viewers.
        as(oli, "POST", "/users/users_by_ids", ids);
        signIn(me);

        final MyFansActivity fans = start(MyFansActivity.class, new Intent(app, MyFansActivity.class));
        TestUtil.waitFor(() -> Host.texts(fans).contains("Oli6"));
        Intent next = openFirstCell(fans);
        assertEquals(2, next.getIntExtra(TYPE, -1));
        // The fans list opens the full-screen feed with type 2, at its first entry.
        assertEquals(0, next.getIntExtra(START, -1));
        assertEquals("Oli6", text(full(next).get(), R.id.tvName));

        final ViewedMeActivity viewers = start(ViewedMeActivity.class, new Intent(app, ViewedMeActivity.class));
        TestUtil.waitFor(() -> Host.texts(viewers).contains("Oli6"));
        next = openFirstCell(viewers);
        // The viewers list opens it with type 1.
        assertEquals(1, next.getIntExtra(TYPE, -1));
        assertEquals("Oli6", text(full(next).get(), R.id.tvName));
    }

    @Test
    public void primaryVideoIsDownloadedIntoTheCacheAndPlayed() throws Exception {
        signIn(withPhoto("Fay7", "female", "male"));
        withVideo("Pia7", "male", "female");
        int i = feedWith("Pia7");
        final String path = UserVideo.getFinishedFilePath(app, app.getFeedUsers().get(i).getPrimaryVideo());
        // The cache file must be absent before the screen opens, so the download checked below is
        // the one under test.
        assertFalse(new File(path).exists());
        final FeedFullScreenActivity a = full(i, 0).get();
        // The page shows 0% while the video downloads.
        assertTrue(Host.texts(a).contains("0%"));

        app.saveFeedUsers(app.getFeedUsers());
        TestUtil.waitFor(() -> new File(path).exists() && find(a.getWindow().getDecorView(), VideoPlayerView.class) != null);
        assertEquals(4096, new File(path).length());
        // Once the video is cached, the player plays the local file path, not the URL.
        assertEquals(path, shadowOf(find(a.getWindow().getDecorView(), VideoPlayerView.class)).getVideoPath());

        String url = UserVideo.getVideoUrl(app.getFeedUsers().get(i).getPrimaryVideo());
        VideoPlayerActivity player = start(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class).putExtra("video_url", url));
        VideoPlayerView view = find(player.getWindow().getDecorView(), VideoPlayerView.class);
        assertEquals(url, shadowOf(view).getVideoPath());
        // The shadow holds the listener that VideoPlayerView registered itself, because its
        // setOnPreparedListener override only stores the caller's; calling it marks the view
        // prepared and then runs the activity's listener.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        // State 3 (playing) shows that the activity's listener started playback.
        assertEquals(3, view.getmCurrentState());
    }

    @Test
    public void userDataSyncReloadsTheCurrentUserAndTellsTheScreens() throws Exception {
        // A fresh Realm, so the saved user is the only RUser.
        Realm.deleteRealm(app.getRealmConfiguration());
        JsonObject me = withPhoto("Fay8", "female", "male");
        User user = signIn(me);
        new SaveUserTask(app.getRealmConfiguration()).execute(user);
        // Waits until the save has written the user to Realm before the sync runs.
        TestUtil.waitFor(() -> Realm.getInstance(app.getRealmConfiguration()).where(RUser.class).findFirst() != null);
        int photo = info(me).get("photos").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
        // Quin8's vote makes him Fay8's only fan.
        as(withPhoto("Quin8", "male", "female"), "POST", "/photos/" + photo + "/vote", null);
        final boolean[] told = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("NOTIFY_NEW_USER_INFO_READY"));

        // handleIntent runs the service's work on the test thread.
        Robolectric.buildIntentService(UserDataSyncService.class, new Intent(app, UserDataSyncService.class)).create().handleIntent();
        TestUtil.waitFor(() -> told[0]);
        // The reloaded current user has that one fan.
        assertEquals(1, app.getCurrentUser().getFansCount());
    }
}
