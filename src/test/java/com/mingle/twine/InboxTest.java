/*
 * Exercises the inbox under Robolectric: the other user's side is driven through InboxJobs and the
 * backend's inbox API, while Ann's side is the real MainActivity and InboxConversationActivity.
 * host() resets the InboxManager singleton by reflection and wipes the "inbox" Realm before each
 * test, and done() tears down every activity started through start() and unregisters the inbox
 * service from EventBus. Most tests go through chat(n): seed Ann and Ben, have Ben send n
 * messages, log Ann in and wait for the conversation, then act on views and compare the local
 * store with what the server returns to each side.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.realm.RInboxConversation;
import com.mingle.inbox.model.realm.RInboxMessage;
import com.mingle.inbox.utils.InboxManager;
import com.mingle.inbox.utils.PusherHolder;
import com.mingle.twine.jobs.InboxJobs;
import com.mingle.twine.activities.InboxConversationActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.views.holders.ChatMessageViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    /**
     * The Robolectric application cast to TwineApplication; the inbox manager, inbox service and
     * block state are read through it.
     */
    private TwineApplication app;
    /**
     * Taken after the singleton reset in host(), so each test reads this test's manager.
     */
    private InboxManager inbox;
    /**
     * Every controller created by start(), torn down in done(); the live-message test removes the
     * last one to close its screen early.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Seeded backend users as JSON; their "id", "name", "device_id" and "auth_token" fields are
     * read by the tests.
     */
    private JsonObject ann, ben;
    /**
     * Inbox server user ids; annInbox is set again by login() from the account, so it is valid
     * even when chat() did not create it.
     */
    private int annInbox, benInbox;
    /**
     * The user returned by the authentication call, set as the app's current user.
     */
    private User me;
    /**
     * The main screen started by login(); inboxTab, badge and confirm read it, so they work only
     * after login.
     */
    private MainActivity main;

    @Before
    public void host() throws Exception {
        Seed.backend();
        app = (TwineApplication) RuntimeEnvironment.getApplication();
        // the inbox manager is one per process: each test starts it afresh with this test's application
        Field f = InboxManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Deletes the store named "inbox" before the manager is fetched, so no conversation or
        // message from an earlier test is found.
        Realm.deleteRealm(new RealmConfiguration.Builder(app).name("inbox").build());
        inbox = app.getInboxManager();
        // The manager is given the app name from Base.APP_NAME.
        inbox.setAppName(Base.APP_NAME);
        Host.prepare(app);
    }

    @After
    public void done() {
        // Each started activity is taken through pause, stop and destroy, the reverse of setup.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // EventBus's default bus is process wide, so unregistering keeps this test's inbox service
        // from receiving the next test's events.
        if (app.getInboxService() != null) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(app.getInboxService());
        }
    }

    // ---- the other side, through the replacement's API ----
    private static JsonElement inboxApi(String method, String path, JsonObject body) throws Exception {
        // Calls the backend's inbox API on behalf of the other side and returns the parsed JSON
        // answer.
        return InboxJobs.inboxApi(method, path, body);
    }

    /**
     * Creates an inbox user whose user_identity is the account's id and returns its inbox id.
     */
    private static int inboxUser(JsonObject u) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("user_identity", u.get("id").getAsString());
        body.addProperty("name", u.get("name").getAsString());
        return inboxApi("POST", "/users", body).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * Sends from one inbox user to another; the block test expects an IllegalStateException whose
     * message starts with the HTTP status when the server refuses.
     */
    private static JsonObject send(int from, int to, String text) throws Exception {
        return InboxJobs.send(from, to, text);
    }

    /**
     * The messages of one conversation as one user sees them; the two sides are separate, so a
     * delete on Ann's side leaves Ben's copy.
     */
    private static JsonArray messagesOf(int inboxUser, int conversation) throws Exception {
        return inboxApi("GET", "/messages?user_id=" + inboxUser + "&conversation_id=" + conversation, null).getAsJsonArray();
    }

    // ---- the app's side ----
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity up to resumed before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Signs Ann in as the app does after login: session, main screen, then the realtime and inbox session. */
    private MainActivity login() throws Exception {
        // Stores Ann's session in the app, then fetches the full account through the app's own
        // authentication call.
        Seed.signIn(app, ann);
        me = app.getRetrofitHelper().getTwineApi().authentication(new Base(app)).execute().body();
        app.setCurrentUser(me);
        // The main screen is started before onUserAuthenticated, as after a real login.
        main = start(MainActivity.class, null);
        app.onUserAuthenticated();
        // Waits for the inbox user id, the inbox store and a subscribed user_<inbox id> channel,
        // so messages sent after login are not missed.
        TestUtil.waitFor(() -> me.getInboxUserId() > 0 && inbox.getRealm() != null
                && PusherHolder.getInstance().getChannel("user_" + me.getInboxUserId()) != null
                && PusherHolder.getInstance().getChannel("user_" + me.getInboxUserId()).isSubscribed());
        annInbox = me.getInboxUserId();
        return main;
    }

    /** Ann and Ben have inbox users; Ben wrote Ann n messages; Ann signs in and has the conversation, Ben's profile joined. */
    private InboxConversation chat(int n) throws Exception {
        ann = Seed.user("Ann", "female", "male");
        ben = Seed.user("Ben", "male", "female");
        // Ben gets a photo before the conversation is made.
        Seed.photo(ben, "ben.jpg");
        // Ann's inbox user is created before login so Ben's messages have a recipient; login then
        // reads the id back from the account.
        annInbox = inboxUser(ann);
        benInbox = inboxUser(ben);
        for (int i = 1; i <= n; i++) send(benInbox, annInbox, "m" + i);
        login();
        // With n of 0 there is no conversation yet; the flash tests send first and then call
        // arrived() themselves.
        return n == 0 ? null : arrived();
    }

    /** The conversation with Ben once it is in the inbox with Ben's profile joined. */
    private InboxConversation arrived() throws Exception {
        // Done only when the conversation with Ben's inbox id exists and its other user has Ben's
        // account id, meaning his profile was joined.
        TestUtil.waitFor(() -> inbox.findConversationByServerId(benInbox) != null
                && inbox.getOtherUser(inbox.findConversationByServerId(benInbox)).getId() == ben.get("id").getAsInt());
        return inbox.findConversationByServerId(benInbox);
    }

    /**
     * Waits for the platform fragment tagged "confirm_dialog", taps OK and runs the pending
     * transactions so the dialog's removal is applied before returning.
     */
    private static void confirm(Activity a) throws Exception {
        TestUtil.waitFor(() -> a.getFragmentManager().findFragmentByTag("confirm_dialog") != null);
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("confirm_dialog");
        d.getDialog().findViewById(R.id.btn_ok).performClick();
        a.getFragmentManager().executePendingTransactions();
    }

    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it directly stands for a pull gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Waits for the holder at that position to be bound before returning its view; a position
        // that never comes into view keeps the wait going.
        TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Main's Inbox tab: its conversations page, or the charms page (1). */
    private RecyclerView inboxTab(int page) throws Exception {
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).select();
        TestUtil.waitFor(() -> main.findViewById(R.id.viewpager) != null);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page);
        int id = page == 0 ? R.id.rv_inbox_conversations : R.id.rv_charms;
        TestUtil.waitFor(() -> main.findViewById(id) != null);
        return (RecyclerView) main.findViewById(id);
    }

    /**
     * Returns the badge text, or "" while the badge is hidden, so "" means no badge.
     */
    private String badge(int id) {
        TextView v = (TextView) main.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /**
     * The first login creates Ann's inbox user with an empty inbox; a message sent meanwhile is
     * then loaded on the next authentication, which reuses the same inbox id and counts one
     * unread.
     */
    @Test
    public void loginCreatesTheInboxUserAndRestoresItOnTheNextLogin() throws Exception {
        ann = Seed.user("Ann", "female", "male");
        ben = Seed.user("Ben", "male", "female");
        login();
        assertTrue(annInbox > 0);
        assertNotNull(app.getInboxService());
        assertTrue(app.getInboxService().getConversations().isEmpty());
        // the next login finds the inbox user on the account and loads what came meanwhile
        benInbox = inboxUser(ben);
        send(benInbox, annInbox, "while you were away");
        User again = app.getRetrofitHelper().getTwineApi().authentication(new Base(app)).execute().body();
        assertEquals(annInbox, again.getInboxUserId());
        app.setCurrentUser(again);
        app.onUserAuthenticated();
        TestUtil.waitFor(() -> app.getInboxService().findConversationWithUser(benInbox) != null);
        assertEquals("while you were away", app.getInboxService().findConversationWithUser(benInbox).getMessages().get(0).getContent());
        assertEquals(1, inbox.getUnreadCount());
    }

    /**
     * From the conversation row: opening, blocking with the server refusing Ben's messages,
     * unblocking, deleting Ann's copy only, and a pull to refresh that finishes.
     */
    @Test
    public void conversationListOpensBlocksUnblocksAndDeletes() throws Exception {
        InboxConversation conversation = chat(1);
        RecyclerView list = inboxTab(0);
        View row = row(list, 0);
        assertEquals("Ben", text(row, R.id.tv_friend_user_name));
        assertEquals("m1", text(row, R.id.tv_message));
        // The unread badge shows 1 for the single message from Ben.
        assertEquals("1", badge(R.id.tv_unread_messages_count));

        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InboxConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(conversation.getId(), opened.getIntExtra("conversation_id", 0));

        // block: leave the conversation, then the account block; Ben can no longer write
        assertEquals("Block", text(row, R.id.tv_block_unblock));
        // Blocking goes through the confirm dialog; the wait then follows the app's block state
        // for Ben's account id.
        row.findViewById(R.id.tv_block_unblock).performClick();
        confirm(main);
        int benId = ben.get("id").getAsInt();
        TestUtil.waitFor(() -> app.isUserBlocked(benId));
        assertEquals(1, inboxApi("GET", "/users/" + annInbox + "/blocked_users", null).getAsJsonArray().size());
        // Ben's send must fail with a 403; reaching the AssertionError line means the server took
        // it.
        try {
            send(benInbox, annInbox, "still there?");
            throw new AssertionError("a blocked conversation takes no messages");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("403"));
        }
        TestUtil.waitFor(() -> "Unblock".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_block_unblock)));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_block_unblock).performClick();
        confirm(main);
        TestUtil.waitFor(() -> !app.isUserBlocked(benId));
        // After unblocking the same send succeeds, so the conversation now holds m1 and back.
        send(benInbox, annInbox, "back");

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete).performClick();
        confirm(main);
        TestUtil.waitFor(() -> inbox.findConversation(conversation.getId()).getMessages().isEmpty());
        assertEquals(0, messagesOf(annInbox, conversation.getId()).size());
        // Ann's side has 0 messages while Ben's keeps both of his, m1 and back.
        assertEquals(2, messagesOf(benInbox, conversation.getId()).size());

        // The refresh layout is the list's direct parent.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        pull(refresh);
        TestUtil.waitFor(() -> !refresh.isRefreshing());
    }

    private InboxConversationActivity open(InboxConversation conversation) {
        return start(InboxConversationActivity.class,
                new Intent(app, InboxConversationActivity.class).putExtra("conversation_id", conversation.getId()));
    }

    /**
     * 23 messages but only the newest 20 arrive with the conversation; opening marks it read, a
     * pull loads the older 3 in front, then a text, a photo and a flash message go out, and the
     * emoji panel is closed by back.
     */
    @Test
    public void conversationReadsPagesAndSendsTextPhotoAndFlash() throws Exception {
        InboxConversation conversation = chat(23);
        assertEquals(20, conversation.getMessages().size());
        // One unread for 23 messages: the count here is 1 for the whole conversation.
        assertEquals(1, inbox.getUnreadCount());
        InboxConversationActivity screen = open(conversation);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_messages);
        // opening marks it read, here and on the server
        TestUtil.waitFor(() -> inbox.getUnreadCount() == 0);
        assertEquals("read", inboxApi("GET", "/conversations/" + conversation.getId() + "?user_id=" + annInbox, null)
                .getAsJsonObject().get("status").getAsString());
        // pulling loads the older page in front, in id order
        pull((SwipeRefreshLayout) list.getParent());
        // 20 shown plus the 3 older ones makes 23, and the loop checks that item i holds "m" + (i
        // + 1), so m1 first.
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 23);
        for (int i = 0; i < 23; i++) assertEquals("m" + (i + 1), conversation.getMessages().get(i).getContent());
        list.scrollToPosition(0);
        assertEquals("m1", text(row(list, 0), R.id.tv_message));

        ((EditText) screen.findViewById(R.id.et_message)).setText("Hi Ben");
        screen.findViewById(R.id.iv_send_message).performClick();
        TestUtil.waitFor(() -> last(messagesOf(benInbox, conversation.getId())).get("content").getAsString().equals("Hi Ben"));
        // The sent message is item 23, after m1 to m23; its id turns positive once the server has
        // answered.
        TestUtil.waitFor(() -> conversation.getMessages().get(23).getId() > 0);
        assertEquals(24, list.getAdapter().getItemCount());

        // a photo from the camera: the message, then the file to S3 under the conversation's key
        File photo = new File(app.getCacheDir(), "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is fed straight to the conversation fragment as if the camera had returned.
        screen.getSupportFragmentManager().findFragmentById(R.id.layoutContent).onActivityResult(0, Activity.RESULT_OK,
                new Intent().putExtra("photo_path", photo.getPath()).putExtra("file_name", "beach.jpg"));
        TestUtil.waitFor(() -> last(messagesOf(benInbox, conversation.getId())).has("attached_photos"));
        // The file lands at /conversation_<conversation id>/user_<Ann's inbox id>/beach.jpg;
        // conversation 5 and user 9 give /conversation_5/user_9/beach.jpg.
        String key = "/conversation_" + conversation.getId() + "/user_" + annInbox + "/beach.jpg";
        TestUtil.waitFor(() -> status(key) == 200);

        // flash mode: a tap on the handle, then the message carries the duration
        View handle = screen.findViewById(R.id.tv_switch_mode);
        // Down and up on the handle 10 ms apart form a tap, which turns flash mode on; the next
        // message carries a flash_duration of 5.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        ((EditText) screen.findViewById(R.id.et_message)).setText("secret");
        screen.findViewById(R.id.iv_send_message).performClick();
        TestUtil.waitFor(() -> "secret".equals(last(messagesOf(benInbox, conversation.getId())).get("content").getAsString()));
        assertEquals(5, last(messagesOf(benInbox, conversation.getId())).get("flash_duration").getAsInt());

        // the emoji panel opens from its button and back closes it first
        screen.findViewById(R.id.iv_emoji_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_emoji).getVisibility());
        // The first back press closes the open emoji panel and leaves the screen running.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_emoji).getVisibility());
        assertFalse(screen.isFinishing());
    }

    /**
     * The last element of the array; an empty array makes get(-1) throw, so it is used only after
     * at least one message exists.
     */
    private static JsonObject last(JsonArray messages) {
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private static int status(String path) throws Exception {
        return ((HttpURLConnection) new URL(Seed.backend().url() + path).openConnection()).getResponseCode();
    }

    /**
     * The photo goes out while text sits in the input; the text stays there and is sent only by
     * the tap on send, so Ben sees m1, the photo and the text, 3 in all.
     */
    @Test
    public void textTypedBeforeAPhotoIsSentAfterThePhoto() throws Exception {
        InboxConversation conversation = chat(1);
        InboxConversationActivity screen = open(conversation);
        EditText input = (EditText) screen.findViewById(R.id.et_message);
        input.setText("look at this");
        // the photo goes out at once; the typed text stays in the input
        File photo = new File(app.getCacheDir(), "view.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.getSupportFragmentManager().findFragmentById(R.id.layoutContent).onActivityResult(0, Activity.RESULT_OK,
                new Intent().putExtra("photo_path", photo.getPath()).putExtra("file_name", "view.jpg"));
        TestUtil.waitFor(() -> last(messagesOf(benInbox, conversation.getId())).has("attached_photos"));
        assertEquals("look at this", input.getText().toString());
        // then the tap on send sends the text
        screen.findViewById(R.id.iv_send_message).performClick();
        TestUtil.waitFor(() -> "look at this".equals(last(messagesOf(benInbox, conversation.getId())).get("content").getAsString()));
        assertEquals(3, messagesOf(benInbox, conversation.getId()).size());
    }

    /** Ben sends Ann a 5 second flash message; its id. */
    private int flash(String text) throws Exception {
        // Builds {"user_ids":[annInbox],"message":{"content":text,"flash_duration":5}}, posts it
        // as Ben, hands the answer to InboxJobs.broadcast and returns the id from what that gives
        // back.
        JsonObject body = new JsonObject(), message = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(annInbox);
        body.add("user_ids", ids);
        message.addProperty("content", text);
        message.addProperty("flash_duration", 5);
        body.add("message", message);
        return InboxJobs.broadcast(benInbox, inboxApi("POST", "/messages?user_id=" + benInbox, body).getAsJsonObject()).get("id").getAsInt();
    }

    /**
     * The flash message is the conversation's only message; holding its bubble opens the preview
     * and reports it seen on Ben's side, and letting go closes the preview.
     */
    @Test
    public void flashMessageIsShownWhileHeldAndReportedSeen() throws Exception {
        chat(0);
        int id = flash("only once");
        InboxConversation conversation = arrived();
        InboxConversationActivity screen = open(conversation);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_messages);
        View bubble = row(list, 0).findViewById(R.id.layout_message);
        // The flash layout is visible on the row before anything is held.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layout_flash_message).getVisibility());
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Down at now and 600 ms of looper time make a hold, not a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestUtil.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("FlashPreviewFragment") != null);
        // viewed_at on Ben's last message, checked as the flash's id below, is the report that Ann
        // saw it.
        TestUtil.waitFor(() -> last(messagesOf(benInbox, conversation.getId())).has("viewed_at"));
        assertEquals(id, last(messagesOf(benInbox, conversation.getId())).get("id").getAsInt());
        // The up event is stamped 700 ms after the down, past the 600 ms advanced above.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 5, 5, 0));
        TestUtil.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("FlashPreviewFragment") == null
                || !screen.getSupportFragmentManager().findFragmentByTag("FlashPreviewFragment").isVisible());
    }

    /** A flash message held and then scrolled out of sight stops counting down on the row set aside for other messages. */
    @Test
    public void aFlashCountdownStopsWhenItsRowIsScrolledAway() throws Exception {
        chat(0);
        flash("only once");
        InboxConversation conversation = arrived();
        for (int i = 1; i <= 15; i++) send(benInbox, annInbox, "m" + i);
        // The flash plus m1 to m15 makes 16 messages.
        TestUtil.waitFor(() -> conversation.getMessages().size() == 16);
        RecyclerView list = (RecyclerView) open(conversation).findViewById(R.id.rv_messages);
        // Ann scrolls up to the flash message and holds it: its countdown runs
        list.scrollToPosition(0);
        View bubble = row(list, 0).findViewById(R.id.layout_message);
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 5, 5, 0));
        ChatMessageViewHolder held = (ChatMessageViewHolder) list.getChildViewHolder(row(list, 0));
        assertEquals(View.VISIBLE, held.countDownText.getVisibility());
        // back to the newest messages: the flash row's holder goes to the recycled pool
        list.scrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.findViewHolderForAdapterPosition(0));
        assertEquals(RecyclerView.NO_POSITION, held.getAdapterPosition());
        // The held holder has no adapter position and its view type has at least one holder in the
        // recycled pool.
        assertTrue(list.getRecycledViewPool().getRecycledViewCount(held.getItemViewType()) > 0);
        // past the flash duration the set-aside holder's counter has not moved
        String shown = held.countDownText.getText().toString();
        // Six seconds is past the 5 second flash duration; an unchanged text means the countdown
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shown, held.countDownText.getText().toString());
    }

    /**
     * Ben votes on Ann's photo, then Ann's click on Ben's card is taken as a match; the match
     * message must open a conversation on Ben's side, unread, ending in "It's a match!".
     */
    @Test
    public void aMatchOpensTheConversationWithTheOtherUser() throws Exception {
        ann = Seed.user("Ann", "female", "male");
        ben = Seed.user("Ben", "male", "female");
        Seed.photo(ann, "ann.jpg");
        Seed.photo(ben, "ben.jpg");
        benInbox = inboxUser(ben);
        login();
        JsonObject benAuth = new JsonObject();
        benAuth.addProperty("device_id", ben.get("device_id").getAsString());
        benAuth.addProperty("auth_token", ben.get("auth_token").getAsString());
        // Ben's vote uses his own device id and auth token against Ann's first photo.
        Seed.call("POST", "/photos/" + me.getPhotos().get(0).getId() + "/vote", benAuth, null);
        // Waits until the backend sees a subscriber on user_<Ann's account id>, so match events
        // are not sent before the app listens.
        TestUtil.waitFor(() -> Seed.backend().hasSubscriber("user_" + me.getId()));
        // Ann hearts Ben's card: it is a match, and the match message opens their conversation
        ArrayList<String> benId = new ArrayList<>();
        benId.add(ben.get("id").getAsString());
        com.mingle.twine.models.FeedUser benCard = app.getRetrofitHelper().getTwineApi()
                .getUsersProfile(new com.mingle.twine.models.requests.GetUsersProfile(app, benId)).execute().body().get(0);
        // The click passes Ben's card as fetched from the profile API, with a fresh View as the
        // clicked view.
        main.onUserViewClicked(benCard, new View(main));
        TestUtil.waitFor(() -> inboxApi("GET", "/conversations?user_id=" + benInbox, null).getAsJsonArray().size() == 1);
        JsonObject theirs = inboxApi("GET", "/conversations?user_id=" + benInbox, null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("It's a match!", last(theirs.getAsJsonArray("messages")).get("content").getAsString());
        assertEquals("unread", theirs.get("status").getAsString());
    }

    /**
     * A message arriving while the conversation is open shows live and stays read; after the
     * screen is closed, two more count as one unread conversation, and the badge and row show the
     * newest.
     */
    @Test
    public void messageFromTheOtherUserArrivesLiveAndCountsUnreadOnce() throws Exception {
        InboxConversation conversation = chat(1);
        RecyclerView conversations = inboxTab(0);
        assertEquals("1", badge(R.id.tv_unread_messages_count));
        InboxConversationActivity screen = open(conversation);
        TestUtil.waitFor(() -> inbox.getUnreadCount() == 0);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_messages);

        send(benInbox, annInbox, "are you there?");
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("are you there?", text(row(list, 1), R.id.tv_message));
        TestUtil.waitFor(() -> inbox.getUnreadCount() == 0);

        // Closes the conversation screen, the last controller started, before the next messages.
        started.remove(started.size() - 1).pause().stop().destroy();
        send(benInbox, annInbox, "hello?");
        send(benInbox, annInbox, "hello??");
        // Four messages: m1, "are you there?", "hello?" and "hello??".
        TestUtil.waitFor(() -> inbox.findConversation(conversation.getId()).getMessages().size() == 4);
        // Two new messages still give an unread count of 1.
        assertEquals(1, inbox.getUnreadCount());
        TestUtil.waitFor(() -> "1".equals(badge(R.id.tv_unread_messages_count)));
        TestUtil.waitFor(() -> "hello??".equals(text(row(conversations, 0), R.id.tv_message)));
    }

    /**
     * 23 messages from a new sender arrive one by one; in memory and in the store each must appear
     * once, each followed by the next number.
     */
    @Test
    public void messagesPushedForANewConversationShowOnceInOrder() throws Exception {
        chat(1);
        int cid = inboxUser(Seed.user("Cid", "male", "female"));
        for (int i = 1; i <= 23; i++) {
            send(cid, annInbox, "m" + i);
            // Idling the main looper after each send handles the pushes between sends.
            shadowOf(Looper.getMainLooper()).idle();
        }
        TestUtil.waitFor(() -> app.getInboxService().findConversationWithUser(cid) != null);
        InboxConversation conversation = app.getInboxService().findConversationWithUser(cid);
        TestUtil.waitFor(() -> "m23".equals(conversation.getMessages().get(conversation.getMessages().size() - 1).getContent()));
        // 1.5 s of wall-clock time lets saving finish before the store is read.
        long settled = System.currentTimeMillis() + 1500;
        TestUtil.waitFor(() -> System.currentTimeMillis() > settled);
        ArrayList<InboxMessage> stored = new ArrayList<>();
        for (RInboxMessage m : Realm.getInstance(inbox.getRealm()).where(RInboxConversation.class)
                .equalTo("id", conversation.getId()).findFirst().getMessages()) {
            stored.add(RInboxMessage.toInboxMessage(m));
        }
        // each message once, in order (in memory up to the last; in the store up to the last answer saved)
        for (List<InboxMessage> messages : java.util.Arrays.asList(conversation.getMessages(), stored)) {
            for (int i = 1; i < messages.size(); i++) {
                // Each content after the first must be the previous number plus one; "m4" must be
                // followed by "m5", a repeat or gap fails, and the list need not start at m1.
                assertEquals("m" + (Integer.parseInt(messages.get(i - 1).getContent().substring(1)) + 1), messages.get(i).getContent());
            }
        }
    }

    /**
     * Cid's newer message puts him on top; Ben's next message moves Ben's conversation there, and
     * the delete tapped on the second row must remove Cid's conversation, the row shown, not
     * Ben's.
     */
    @Test
    public void aDeleteAfterTheListReordersDeletesTheRowShown() throws Exception {
        InboxConversation withBen = chat(1);
        JsonObject cid = Seed.user("Cid", "male", "female");
        int cidInbox = inboxUser(cid);
        Thread.sleep(1000); // the replacement's times are in seconds: each message here is newer than the one before
        send(cidInbox, annInbox, "c1");
        RecyclerView list = inboxTab(0);
        TestUtil.waitFor(() -> "Cid".equals(text(row(list, 0), R.id.tv_friend_user_name)));
        // Ben writes again: his conversation moves to the top, and the rows show it
        Thread.sleep(1000);
        send(benInbox, annInbox, "m2");
        // the list's data moves only where its rows are redrawn: until then they show the data as it is
        List<InboxConversation> data = app.getInboxService().getConversations();
        long moved = System.currentTimeMillis() + 1000;
        while (data.get(0).getId() != withBen.getId() && System.currentTimeMillis() < moved) Thread.sleep(10);
        // The first two rows must name the same users as the data, whatever order the data has at
        // that moment.
        for (int i = 0; i < 2; i++) {
            assertEquals(inbox.getOtherUser(data.get(i)).getName(), text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tv_friend_user_name));
        }
        TestUtil.waitFor(() -> "m2".equals(text(row(list, 0), R.id.tv_message)));
        assertEquals("Ben", text(row(list, 0), R.id.tv_friend_user_name));
        assertEquals("Cid", text(row(list, 1), R.id.tv_friend_user_name));
        // Row 1 is Cid's by now, so this delete must empty Cid's conversation and leave Ben's two
        // messages.
        row(list, 1).findViewById(R.id.tv_delete).performClick();
        confirm(main);
        int withCid = app.getInboxService().findConversationWithUser(cidInbox).getId();
        TestUtil.waitFor(() -> inbox.findConversation(withCid).getMessages().isEmpty());
        assertEquals(0, messagesOf(annInbox, withCid).size());
        assertEquals(2, messagesOf(annInbox, withBen.getId()).size());
    }

    @Test
    public void aCancelledRecordingStopsWithItsDialog() throws Exception {
        InboxConversationActivity screen = open(chat(1));
        ((com.mingle.inbox.widgets.InboxInputBar) screen.findViewById(R.id.inbox_post_message_view)).startRecording();
        shadowOf(Looper.getMainLooper()).idle();
        com.mingle.inbox.dialog.AudioRecordDialog dialog = (com.mingle.inbox.dialog.AudioRecordDialog)
                screen.getSupportFragmentManager().findFragmentByTag("AudioRecordDialog");
        dialog.getView().findViewById(R.id.btnCancel).performClick();
        // past the 90 second limit of the recording
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("AudioRecordDialog") == null);
    }

    /**
     * Ben buys one charm and sends it to Ann; after login it is counted unread and listed, opening
     * it shows Ben's profile, clears the count and badge and marks it viewed on the server, and a
     * refresh still lists one.
     */
    @Test
    public void charmsAreListedMarkedViewedAndOpenTheSender() throws Exception {
        ann = Seed.user("Ann", "female", "male");
        ben = Seed.user("Ben", "male", "female");
        JsonObject charm = new JsonObject();
        charm.addProperty("device_id", ben.get("device_id").getAsString());
        charm.addProperty("auth_token", ben.get("auth_token").getAsString());
        // A token made unique with System.nanoTime, so each run registers a new purchase.
        charm.addProperty("product_token", "ben-" + System.nanoTime());
        // The backend is told of the purchase with the values 1 and 0, as given, before
        // verification.
        Seed.backend().addPurchase(charm.get("product_token").getAsString(), 1, 0);
        Seed.call("POST", "/v2/transactions/verify", charm, null);
        // The same body, now with Ann as receiver, sends the charm.
        charm.addProperty("receiver_id", ann.get("id").getAsInt());
        Seed.call("POST", "/v2/charms", charm, null);
        login();
        assertEquals(1, me.getUnreadCharmsCount());
        RecyclerView list = inboxTab(1);
        assertEquals("1", badge(R.id.tv_unread_his_count));
        TestUtil.waitFor(() -> "Ben".equals(text(row(list, 0), R.id.tv_friend_user_name)));

        row(list, 0).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened with Ben's account id under "user_inbox_id".
        assertEquals(ben.get("id").getAsInt(), profile.getIntExtra("user_inbox_id", 0));
        TestUtil.waitFor(() -> me.getUnreadCharmsCount() == 0);
        TestUtil.waitFor(() -> "".equals(badge(R.id.tv_unread_his_count)));
        // Ann's own device id and auth token as a query string, to read her charm history.
        String mine = "?device_id=" + ann.get("device_id").getAsString() + "&auth_token=" + ann.get("auth_token").getAsString();
        assertTrue(Seed.call("GET", "/v2/charmed_by/history" + mine, null, null).getAsJsonArray().get(0).getAsJsonObject().has("viewed_at"));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        pull(refresh);
        TestUtil.waitFor(() -> !refresh.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
