/*
 * Jobs on the Meet grid of a signed-in MainActivity. Each public job takes the shown activity and
 * returns the one left on screen, so StartApp can chain them through start.job. Each job taps real
 * views, then checks the result in the app's state (the feed users and the current user of
 * TwineApplication) and on the server. Server reads go through `as`, which signs each request with
 * a user's device_id and auth_token. The shared helpers work in sequence: card picks a grid card,
 * open taps it and waits for FeedFullScreenActivity on that user, page finds the current
 * FeedPageFragment, and sheet drives the profile sheet and its confirm dialog. fans and video
 * close the app and run it again from the splash screen.
 */
package com.mingle.twine.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.ArrayUtils;
import com.mingle.twine.Host;
import com.mingle.twine.Seed;
import com.mingle.twine.TestUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.FeedFullScreenActivity;
import com.mingle.twine.activities.InboxConversationActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.MyFansActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.activities.SplashScreenActivity;
import com.mingle.twine.activities.VideoPlayerActivity;
import com.mingle.twine.activities.ViewedMeActivity;
import com.mingle.twine.fragments.FeedPageFragment;
import com.mingle.twine.fragments.ProfileBottomSheetFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.UpdateMeetPosition;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.views.customviews.VideoPlayerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The Meet feed from the Meet grid of MainActivity (-Dstart.seed=true): the taps a user makes, checked on screen and in the replacement. */
public final class FeedJobs {
    private FeedJobs() {
    }

    /** Tap a card: the full-screen feed at that user; page to the next user; back to the grid at that position. */
    public static Activity fullscreen(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        View card = card(main, null);
        String first = name(card);
        // The card's tag is its index in the app's feed users, and `at` is the next index. For
        // example, tag 0 gives at 1, and the expected next name is getFeedUsers().get(1).
        int at = (Integer) card.getTag() + 1;
        FeedFullScreenActivity full = open(main, card);
        String next = app().getFeedUsers().get(at).getName();
        ((ViewPager) full.findViewById(R.id.lstVideos)).setCurrentItem(at, false);
        TestUtil.waitFor(() -> page(full) != null && next.equals(pageName(full)));
        Position position = new Position();
        // The subscriber is registered only around the close click, so it records the position the
        // full-screen feed sends while closing. `at` stays -1 if nothing arrives then.
        EventBus.getDefault().register(position);
        full.findViewById(R.id.btnClose).performClick();
        EventBus.getDefault().unregister(position);
        Host.close(full);
        check(position.at == at, "back did not return the grid to position " + at + ": " + position.at);
        System.out.println("Full-screen feed: " + first + " -> " + next + ", back at position " + position.at);
        return main;
    }

    /** The heart on a card: the vote is counted by the replacement and the heart goes. */
    public static Activity heart(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        View card = card(main, R.id.btnLike);
        String name = name(card);
        card.findViewById(R.id.btnLike).performClick();
        // The job waits for the server's is_voted, then expects exactly one like. This assumes the
        // user had no likes before this job.
        TestUtil.waitFor(() -> feedUser(name).get("is_voted").getAsBoolean());
        check(feedUser(name).get("total_like_count").getAsInt() == 1, "the vote was not counted for " + name);
        check(card.findViewById(R.id.btnLike).getVisibility() != View.VISIBLE, "the heart still shows on " + name);
        System.out.println("Hearted " + name + ": like count " + feedUser(name).get("total_like_count"));
        return main;
    }

    /** Instant hi with no credits shows the no-credits dialog; after earning the review bonus the hi is sent and a credit spent. */
    public static Activity hi(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        View card = card(main, R.id.btnSayHi);
        String name = name(card);
        // hi needs the user to start with zero credits; it fails right away otherwise.
        check(app().getCurrentUser().getCredits() == 0, "expected no credits, has " + app().getCurrentUser().getCredits());
        card.findViewById(R.id.btnSayHi).performClick();
        // Runs the pending fragment transactions so the no-credits dialog can be found by its tag
        // straight after the click.
        main.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment none = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("no_more_hi_dialog");
        check(none != null, "no credits: the no-credits dialog did not show");
        check(!feedUser(name).get("is_said_hi").getAsBoolean(), "a hi was recorded without credits");
        System.out.println("No credits: " + ((TextView) none.getView().findViewById(R.id.tv_message)).getText());
        // Dismisses the dialog with Later before the credits are topped up.
        none.getView().findViewById(R.id.btn_later).performClick();
        // The review bonus, as ReviewUsActivity reports it; the replacement tells the app (power_account_updated).
        JsonObject params = new JsonObject();
        // The file name includes the current time, so each run reports a new file name.
        params.addProperty("file_name", "review_" + System.currentTimeMillis() + ".jpg");
        // Posted as the signed-in user. The job then waits until the app shows 5 credits before it
        // taps again.
        as(me(), "POST", "/users/" + app().getCurrentUser().getId() + "/review_screenshot_uploaded", params);
        TestUtil.waitFor(() -> app().getCurrentUser().getCredits() == 5);
        // On the second tap, layoutSaidHi is checked without waiting, so the card must change on
        // the click itself. The server must then show is_said_hi and 4 credits, one spent from 5.
        card.findViewById(R.id.btnSayHi).performClick();
        check(card.findViewById(R.id.layoutSaidHi).getVisibility() == View.VISIBLE, "the card does not show the hi sent");
        TestUtil.waitFor(() -> feedUser(name).get("is_said_hi").getAsBoolean());
        int credits = info().get("credits").getAsInt();
        check(credits == 4, "the hi did not spend a credit: " + credits);
        System.out.println("Hi sent to " + name + ": credits 5 -> " + credits);
        return main;
    }

    /**
     * The profile sheet on full-screen cards: the first user is reported and leaves the replacement's feed; the next,
     * not the grid's last, is blocked and leaves the grid and the feed once the full-screen feed is closed.
     */
    public static Activity block(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        View first = card(main, null);
        String reported = name(first);
        // `at` is the reported user's index in the app's feed users, which is where isFlagged is
        // checked.
        int at = (Integer) first.getTag();
        FeedFullScreenActivity full = open(main, first);
        sheet(full, R.id.btnReport);
        TestUtil.waitFor(() -> app().getFeedUsers().get(at).isFlagged());
        full.findViewById(R.id.btnClose).performClick();
        Host.close(full);
        // Checks only page 1 of the server's feed, as seen by the signed-in user.
        check(!feedNames().contains(reported), reported + " is still in the replacement's feed");
        System.out.println("Reported " + reported + ": gone from the feed");

        // The grid is taken as the parent of a card. Only children holding a tvName count as
        // cards.
        RecyclerView list = (RecyclerView) card(main, null).getParent();
        List<View> cards = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tvName) != null) cards.add(list.getChildAt(i));
        }
        // If the reported user still shows first, the second card is used instead. The chosen card
        // must not be the last child, so that the grid keeps a card after the blocked user.
        View card = reported.equals(name(cards.get(0))) ? cards.get(1) : cards.get(0); // a user who is not the grid's last
        check(card != cards.get(cards.size() - 1), "the grid has no card after " + name(card));
        String name = name(card);
        FeedFullScreenActivity last = open(main, card);
        // The blocked id is read from the app's feed user at the card's tag before the sheet runs.
        int id = app().getFeedUsers().get((Integer) card.getTag()).getId();
        sheet(last, R.id.btnBlockUnblock);
        TestUtil.waitFor(() -> ArrayUtils.contains(app().getCurrentUser().getBlockedUserIds(), id));
        last.findViewById(R.id.btnClose).performClick();
        Host.close(last);
        // The grid drops the blocked user only after the full-screen feed has closed, so this wait
        // comes after Host.close.
        TestUtil.waitFor(() -> !Host.texts(main).contains(name));
        // The server's blocked_user_ids is checked by substring on its JSON text.
        check(info().get("blocked_user_ids").toString().contains(String.valueOf(id)), "the replacement did not keep the block");
        check(!feedNames().contains(name), name + " is still in the replacement's feed");
        System.out.println("Blocked " + name + " (" + id + "): gone from the grid and the feed");
        return main;
    }

    /** More on the shown page, an action of the profile sheet, then OK in the confirm dialog. */
    public static void sheet(FeedFullScreenActivity full, int action) throws Exception {
        // Taps More on the current page, waits for a ProfileBottomSheetFragment whose dialog
        // exists, then taps the given action. It then waits for the framework fragment tagged
        // "confirm_dialog" to have a view and taps OK. The one-element array carries the sheet out
        // of the lambda, and the last matching fragment wins.
        page(full).getView().findViewById(R.id.btnMoreAction).performClick();
        ProfileBottomSheetFragment[] sheet = new ProfileBottomSheetFragment[1];
        TestUtil.waitFor(() -> {
            for (Fragment f : full.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProfileBottomSheetFragment) sheet[0] = (ProfileBottomSheetFragment) f;
            }
            return sheet[0] != null && sheet[0].getDialog() != null;
        });
        sheet[0].getDialog().findViewById(action).performClick();
        TestUtil.waitFor(() -> full.getFragmentManager().findFragmentByTag("confirm_dialog") != null
                && full.getFragmentManager().findFragmentByTag("confirm_dialog").getView() != null);
        full.getFragmentManager().findFragmentByTag("confirm_dialog").getView().findViewById(R.id.btn_ok).performClick();
    }

    private static List<String> feedNames() throws Exception {
        List<String> names = new java.util.ArrayList<>();
        // Only page 1 of the feed is read, so a user further down would count as absent.
        for (JsonElement u : as(me(), "GET", "/v2/feeds?page=1", null).getAsJsonArray()) names.add(u.getAsJsonObject().get("name").getAsString());
        return names;
    }

    /**
     * Another user hearts and views Alex through the API; after Alex opens the app again the Me tab's My fans and
     * Viewed me rows list them, and a viewer opens the full-screen feed at that user.
     */
    public static Activity fans(Activity shown) throws Exception {
        JsonObject eve = Seed.user("Eve", "female", "male");
        Seed.photo(eve, "eve.jpg");
        // Eve votes on Alex's first photo. She then requests Alex by id through users_by_ids,
        // which this job treats as a view.
        int photo = info().getAsJsonArray("photos").get(0).getAsJsonObject().get("id").getAsInt();
        as(eve, "POST", "/photos/" + photo + "/vote", null);
        JsonObject ids = new JsonObject();
        ids.add("ids", new JsonArray());
        ids.getAsJsonArray("ids").add(app().getCurrentUser().getId());
        as(eve, "POST", "/users/users_by_ids", ids);
        // The app reads the fan and viewer counts when it signs in: the user leaves and opens it again.
        Host.close(shown);
        Activity again = Host.run(SplashScreenActivity.class, MainActivity.class, 8000);
        check(again instanceof MainActivity, "the app did not open again on the main screen: " + again);
        MainActivity main = (MainActivity) again;
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(3).select();
        TestUtil.waitFor(() -> main.findViewById(R.id.itemMyFans) != null);
        main.findViewById(R.id.itemMyFans).performClick();
        Activity fans = Host.follow(main, MyFansActivity.class, 5000);
        check(fans instanceof MyFansActivity, "My fans did not open: " + fans);
        TestUtil.waitFor(() -> Host.texts(fans).contains("Eve"));
        System.out.println("My fans: " + Host.texts(fans));
        // The full-screen feed opened from My fans is closed. The fans list then gets a back press
        // and is closed before Viewed me is opened.
        Host.close(atUser(fans, "Eve"));
        fans.onBackPressed();
        Host.close(fans);
        main.findViewById(R.id.itemViewedMe).performClick();
        Activity viewers = Host.follow(main, ViewedMeActivity.class, 5000);
        check(viewers instanceof ViewedMeActivity, "Viewed me did not open: " + viewers);
        TestUtil.waitFor(() -> Host.texts(viewers).contains("Eve"));
        // The full-screen feed opened from Viewed me is left open and returned.
        return atUser(viewers, "Eve");
    }

    /** Taps the first user of the list: the full-screen feed opens at that user. */
    private static FeedFullScreenActivity atUser(Activity list, String name) throws Exception {
        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(0).performClick();
        Activity at = Host.follow(list, FeedFullScreenActivity.class, 5000);
        check(at instanceof FeedFullScreenActivity, "the user did not open the full-screen feed: " + at);
        FeedFullScreenActivity full = (FeedFullScreenActivity) at;
        TestUtil.waitFor(() -> page(full) != null && name.equals(pageName(full)));
        System.out.println(list.getClass().getSimpleName() + " -> full-screen feed at " + pageName(full));
        return full;
    }

    /**
     * Hana hearts Alex's photo and writes to him; in the Inbox tab Alex taps her picture: her profile, found by her
     * user id, where his heart is a vote in the replacement and a match, whose message reaches her, and the instant hi,
     * with no credits, offers more.
     */
    public static Activity profile(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        // InboxJobs.writes returns Hana's user JSON with id, inbox_id and conversation_id, which
        // the checks below use.
        JsonObject hana = InboxJobs.writes(app(), "Hana", null, "Hi Alex, it's Hana");
        as(hana, "POST", "/photos/" + info().getAsJsonArray("photos").get(0).getAsJsonObject().get("id").getAsInt() + "/vote", null);
        RecyclerView conversations = InboxJobs.row(main, "Hana", "Hi Alex, it's Hana");
        conversations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_friend_user_avatar).performClick();
        Activity next = Host.follow(main, ProfileActivity.class, 5000);
        check(next instanceof ProfileActivity, "the picture did not open the profile: " + next);
        ProfileActivity profile = (ProfileActivity) next;
        InboxJobs.wait("Hana's profile", () -> "Hana".equals(InboxJobs.text(profile.getWindow().getDecorView(), R.id.tvName)));
        String fans = "/v2/users/" + hana.get("id").getAsInt() + "/my_fans";
        // btnHi counts as a heart: the job then expects Alex among Hana's fans and "It's a match!"
        // as the last message in her conversation.
        profile.findViewById(R.id.btnHi).performClick();
        InboxJobs.wait("Alex among Hana's fans", () -> as(hana, "GET", fans, null).toString().contains("\"Alex\""));
        InboxJobs.wait("the match message to Hana", () -> "It's a match!".equals(InboxJobs.last(hana.get("inbox_id").getAsInt(),
                hana.get("conversation_id").getAsInt()).get("content").getAsString()));
        // Instant hi with no credits must open "no_more_hi_dialog", and the server must record no
        // charm for Hana.
        profile.findViewById(R.id.btnInstantHi).performClick();
        List<String> none = ProfileJobs.dialogTexts(profile, "no_more_hi_dialog");
        check(as(hana, "GET", "/v2/charmed_by", null).getAsJsonArray().size() == 0, "a hi was recorded without credits");
        System.out.println("Hana's fans: " + as(hana, "GET", fans, null).getAsJsonArray().size() + "; a match; no credits: " + none);
        return profile;
    }

    /**
     * Gia has a video and Ivy sends Alex one. Alex opens the app again and taps Gia's card: the full-screen feed
     * downloads the video into the cache and plays it; in the Inbox Ivy's video opens in the video player.
     */
    public static Activity video(Activity shown) throws Exception {
        JsonObject gia = Seed.user("Gia", "female", "male");
        JsonObject body = new JsonObject();
        body.addProperty("name", "gia");
        // Gia registers a video named gia, and 4096 bytes are stored at the path under her user
        // id. The same size is awaited for the cached file.
        as(gia, "POST", "/videos", body);
        Seed.call("PUT", "/jsh-production/user_" + gia.get("id").getAsInt() + "/gia.mp4", null, new byte[4096]);
        JsonObject ivy = InboxJobs.writes(app(), "Ivy", "clip", "A video for you");
        // Ivy's clip path is built from her conversation and inbox ids. The player's URL must
        // later end with it, and the file it serves must be 2048 bytes.
        String clip = "/conversation_" + ivy.get("conversation_id").getAsInt() + "/user_" + ivy.get("inbox_id").getAsInt() + "/clip.mp4";
        Seed.call("PUT", "/jsh-production" + clip, null, new byte[2048]);
        Host.close(shown);
        Activity again = Host.run(SplashScreenActivity.class, MainActivity.class, 8000);
        check(again instanceof MainActivity, "the app did not open again on the main screen: " + again);
        MainActivity main = (MainActivity) again;
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        View[] card = new View[1];
        // Scrolls through positions 0 to 29, running the looper after each, until a card named Gia
        // is attached. The check below fails if none appears.
        for (int i = 0; card[0] == null && i < 30; i++) {
            list.scrollToPosition(i);
            TestUtil.waitFor(() -> true);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (list.getChildAt(c).findViewById(R.id.tvName) != null && "Gia".equals(name(list.getChildAt(c)))) card[0] = list.getChildAt(c);
            }
        }
        check(card[0] != null, "no card for Gia in the Meet grid");
        FeedFullScreenActivity full = open(main, card[0]);
        FeedUser user = app().getFeedUsers().get((Integer) card[0].getTag());
        File cached = new File(UserVideo.getFinishedFilePath(app(), user.getPrimaryVideo()));
        // The wait passes once the cached file is 4096 bytes and a VideoPlayerView plays that
        // exact local path. This means the download has finished and the feed plays the cached
        // copy.
        InboxJobs.wait("Gia's video downloaded and played", () -> cached.length() == 4096
                && player(full.getWindow().getDecorView()) != null
                && cached.getPath().equals(shadowOf(player(full.getWindow().getDecorView())).getVideoPath()));
        System.out.println("Feed video: " + cached + " (" + cached.length() + " bytes) in the player");
        full.findViewById(R.id.btnClose).performClick();
        Host.close(full);

        RecyclerView conversations = InboxJobs.row(main, "Ivy", "A video for you");
        conversations.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity chat = Host.follow(main, InboxConversationActivity.class, 5000);
        check(chat instanceof InboxConversationActivity, "the conversation did not open: " + chat);
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.rv_messages);
        InboxJobs.wait("Ivy's video in the conversation", () -> messages.findViewHolderForAdapterPosition(0) != null
                && messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_video_thumbnail).isShown());
        // The thumbnail is tapped only once it is shown in the first message's holder.
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_video_thumbnail).performClick();
        Activity next = Host.follow(chat, VideoPlayerActivity.class, 5000);
        check(next instanceof VideoPlayerActivity, "the video did not open the player: " + next);
        VideoPlayerView view = player(next.getWindow().getDecorView());
        String url = shadowOf(view).getVideoPath();
        // The URL must end with the clip path, and an HTTP connection to it must report a content
        // length of 2048.
        check(url.endsWith(clip) && ((HttpURLConnection) new URL(url).openConnection()).getContentLength() == 2048, "the player has " + url);
        // Calls the prepared listener directly, with null as the player, to stand for buffering
        // having finished.
        shadowOf(view).getOnPreparedListener().onPrepared(null); // the media player has buffered the stream
        // The player's state must read 3 and the loading spinner must be hidden.
        check(view.getmCurrentState() == 3 && !next.findViewById(R.id.pb_loading).isShown(), "the video is not playing");
        System.out.println("Video player: " + url);
        return next;
    }

    /** Receives the grid position the full-screen feed sends back. */
    public static class Position {
        /**
         * Stays -1 until an UpdateMeetPosition event arrives.
         */
        int at = -1;

        @Subscribe
        public void on(UpdateMeetPosition event) {
            at = event.getPosition();
        }
    }

    private static TwineApplication app() {
        return TwineApplication.getInstance();
    }

    private static void check(boolean ok, String message) {
        if (!ok) throw new AssertionError(message);
    }

    /** The first card of the Meet grid, or the first with the button still showing. */
    private static View card(MainActivity main, Integer button) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        TestUtil.waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (card.findViewById(R.id.tvName) != null && (button == null || card.findViewById(button).getVisibility() == View.VISIBLE)) return card;
        }
        throw new AssertionError("no card in the Meet grid" + (button == null ? "" : " with that button"));
    }

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.tvName)).getText().toString();
    }

    /** Taps the card and follows to the full-screen feed showing that user. */
    private static FeedFullScreenActivity open(MainActivity main, View card) throws Exception {
        String name = name(card);
        card.performClick();
        Activity next = Host.follow(main, FeedFullScreenActivity.class, 5000);
        check(next instanceof FeedFullScreenActivity, "the card did not open the full-screen feed: " + next);
        FeedFullScreenActivity full = (FeedFullScreenActivity) next;
        // getVideoProgress() of -1 is treated as the page not being ready. The shown name is
        // compared only after the wait.
        TestUtil.waitFor(() -> page(full) != null && page(full).getVideoProgress() != -1);
        check(name.equals(pageName(full)), "the full-screen feed shows " + pageName(full) + ", not " + name);
        return full;
    }

    /**
     * Searches the child fragments of each support fragment before that fragment itself, and
     * returns the first page reporting isCurrentFeedPage().
     */
    private static FeedPageFragment page(FeedFullScreenActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (p instanceof FeedPageFragment && ((FeedPageFragment) p).isCurrentFeedPage()) return (FeedPageFragment) p;
            }
            if (f instanceof FeedPageFragment && ((FeedPageFragment) f).isCurrentFeedPage()) return (FeedPageFragment) f;
        }
        return null;
    }

    /**
     * Depth-first search of the view tree; returns null when no VideoPlayerView is found.
     */
    private static VideoPlayerView player(View v) {
        if (v instanceof VideoPlayerView) return (VideoPlayerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoPlayerView found = player(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String pageName(FeedFullScreenActivity a) {
        // Uses the activity's findViewById, so it reads the first tvName in the whole hierarchy.
        return ((TextView) a.findViewById(R.id.tvName)).getText().toString();
    }

    /** The signed-in user's session as the app stored it. */
    private static JsonObject me() {
        // Gives the same two fields that `as` reads from a seeded user, so the app's own session
        // can sign server requests.
        JsonObject u = new JsonObject();
        u.addProperty("device_id", AppPreferences.getDeviceId(app()));
        u.addProperty("auth_token", AppPreferences.getAuthToken(app()));
        return u;
    }

    private static JsonObject info() throws Exception {
        return as(me(), "GET", "/v2/users/" + app().getCurrentUser().getId() + "/current_user_info", null).getAsJsonObject();
    }

    /** The user as the signed-in user sees them in the replacement's feed. */
    private static JsonObject feedUser(String name) throws Exception {
        // Only page 1 of the feed is searched; a user missing from it throws an AssertionError.
        for (JsonElement u : as(me(), "GET", "/v2/feeds?page=1", null).getAsJsonArray()) {
            if (name.equals(u.getAsJsonObject().get("name").getAsString())) return u.getAsJsonObject();
        }
        throw new AssertionError(name + " is not in the replacement's feed");
    }

    /**
     * For GET, the credentials are appended to the query with "?" or "&" depending on whether one
     * is already there. Other methods put them into the body, and a null body is replaced by a new
     * object. A body that is passed in gets the two properties added to it.
     */
    public static JsonElement as(JsonObject u, String method, String path, JsonObject body) throws Exception {
        String auth = "device_id=" + u.get("device_id").getAsString() + "&auth_token=" + u.get("auth_token").getAsString();
        if ("GET".equals(method)) {
            return Seed.call(method, path + (path.contains("?") ? "&" : "?") + auth, null, null);
        }
        body = body == null ? new JsonObject() : body;
        body.addProperty("device_id", u.get("device_id").getAsString());
        body.addProperty("auth_token", u.get("auth_token").getAsString());
        return Seed.call(method, path, body, null);
    }
}
