/*
 * Drives the chat room screens under Robolectric against a seeded backend. Helpers create rooms,
 * room users and posts over HTTP through Seed, then open ChatRoomActivity the way the room list
 * does, and each test checks both the activity's views and the post list the server returns.
 * signIn runs before every test: it wipes both Realm stores, signs Ann in and starts the chat room
 * manager and its realtime client, so tests share only the backend and the application singleton.
 * Within a test the order is to seed on the server, open the room, act on views or fragment
 * callbacks, then wait on the server or the adapter.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.ChatRoomManager;
import com.mingle.chatroom.models.ChatPost;
import com.mingle.chatroom.models.Room;
import com.mingle.twine.activities.CameraActivity;
import com.mingle.twine.activities.ChatRoomActivity;
import com.mingle.twine.activities.MutedUserActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.fragments.OnRoomClickListener;
import com.mingle.twine.fragments.RoomsListFragment;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.RefreshRoomListEvent;
import com.mingle.twine.models.realm.RMutedUser;
import com.mingle.twine.utils.DeviceStorage;
import com.mingle.twine.views.adapters.ChatItemListener;
import com.mingle.twine.views.adapters.holders.LeftTextViewHolder;
import com.mingle.twine.views.holders.LeftFlashViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** Chat rooms against the backend replacement's room server and its Pusher events. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    /**
     * The application singleton taken in signIn; every helper that needs the chat room manager or
     * resources goes through it.
     */
    private TwineApplication app;
    /**
     * The signed-in user, also set as the app's current user, so changes the app makes to it (its
     * room user id, its kick message) can be read here and changes made here are seen by the app.
     */
    private User me;

    /** Hosts the room list as MainActivity does (MainActivity is its OnRoomClickListener). */
    public static class RoomsHost extends FragmentActivity implements OnRoomClickListener {
        /**
         * Every room handed to onRoomClick, in call order; the list test reads the started intent
         * rather than this list.
         */
        final List<Room> clicked = new ArrayList<>();

        /**
         * Builds a bare FrameLayout with the id the room list fragment is placed into, so the
         * fragment runs without MainActivity's own layout.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.layoutContent);
            setContentView(content);
            // commitNow applies the transaction at once, so the fragment's views exist when
            // buildActivity(...).setup() returns and the test can look up R.id.list straight away;
            // the argument 2 is passed through unchanged.
            getSupportFragmentManager().beginTransaction().add(R.id.layoutContent, RoomsListFragment.newInstance(2)).commitNow();
        }

        /**
         * Records the room, then starts ChatRoomActivity with the room id under "room_id", the
         * same extra start() uses; under Robolectric the intent is only recorded, so the test
         * reads it back from the shadow.
         */
        @Override
        public void onRoomClick(Room room) {
            clicked.add(room);
            startActivity(new Intent(this, ChatRoomActivity.class).putExtra("room_id", room.getId()));
        }
    }

    /**
     * Sets the chat room API url before the application or its manager is touched, deletes the
     * app's Realm, signs Ann in, and only then creates the manager, deletes its Realm and starts
     * the realtime client.
     */
    @Before
    public void signIn() throws Exception {
        // Points the chat room API at the seeded backend's /chatroom/ path; it is set first in the
        // method, ahead of initChatRoomManager.
        System.setProperty("chatroom.api.url", Seed.backend().url() + "/chatroom/");
        app = TwineApplication.getInstance();
        // Clears the app's own Realm so nothing stored by an earlier test is found.
        Realm.deleteRealm(app.getRealmConfiguration());
        me = user("Ann");
        app.setCurrentUser(me);
        app.initChatRoomManager();
        // The manager's Realm configuration is only reachable once initChatRoomManager has run, so
        // this second delete has to come after it.
        Realm.deleteRealm(app.getChatRoomManager().getRealm());
        // Starts the realtime client whose room and user channel events the live-post, kick and
        // faceless-poster tests wait for.
        app.getChatRoomManager().createPusherClient();
    }

    /**
     * Creates a backend user with the given name and gender preferences, stores its session in the
     * app through Seed.signIn, and maps the same JSON to a new User with Gson.
     */
    private User user(String name) throws Exception {
        JsonObject json = Seed.user(name, "female", "male");
        Seed.signIn(app, json);
        return new Gson().fromJson(json, User.class);
    }

    /**
     * Posts the JSON as a new room and returns the id from the server's answer; fields such as
     * is_joined, adult_only, theme or requirements are passed through as given.
     */
    private static int room(String json) throws Exception {
        return Seed.call("POST", "/chatroom/rooms", JsonParser.parseString(json).getAsJsonObject(), null).getAsJsonObject().get("id").getAsInt();
    }

    /** Another user of the room server, posting from elsewhere. */
    private static int roomUser(String uuid) throws Exception {
        // Registers a room server user for the given uuid, marked adult, and returns its numeric
        // id, which post() and the mute and profile checks use as the poster's id; the uuid is
        // pasted into the JSON text unescaped, so it must hold no quote or backslash.
        return Seed.call("POST", "/chatroom/users", JsonParser.parseString("{\"user\":{\"uuid\":\"" + uuid + "\"},\"is_adult\":true}")
                .getAsJsonObject(), null).getAsJsonObject().get("id").getAsInt();
    }

    private static void post(int room, int user, String text) throws Exception {
        // Every post is sent with the user name "Bob", whatever user id posts it, which is why
        // later checks look for "Bob"; the text is pasted into the JSON unescaped, like the uuid
        // above.
        Seed.call("POST", "/chatroom/rooms/" + room + "/posts", JsonParser.parseString("{\"user_id\":" + user
                + ",\"post\":{\"content\":\"" + text + "\",\"user_name\":\"Bob\"}}").getAsJsonObject(), null);
    }

    /**
     * The room's posts in the order the server returns them; tests that take get(0) have seeded
     * exactly one post first.
     */
    private static JsonArray posts(int room) throws Exception {
        return Seed.call("GET", "/chatroom/rooms/" + room + "/posts", null, null).getAsJsonArray();
    }

    /** The media server's answer for an uploaded file (the app's media hosts point at the backend). */
    private static int status(String path) throws Exception {
        // Only the HTTP status of a GET on the backend path; the media tests expect 200 once an
        // upload has landed there.
        return ((java.net.HttpURLConnection) new java.net.URL(Seed.backend().url() + path).openConnection()).getResponseCode();
    }

    /**
     * True once any post has the field and its JSON text contains the value as a substring; since
     * toString keeps a string's quotes, field "content" with value "hi all" matches "\"hi all\"",
     * and "flash_duration" with "20" would also match 120 or 200.
     */
    private static boolean posted(int room, String field, String value) throws Exception {
        // posts() is fetched again for the bound and for each element, so every pass makes fresh
        // requests and sees the latest server state.
        for (int i = 0; i < posts(room).size(); i++) {
            JsonObject p = posts(room).get(i).getAsJsonObject();
            if (p.has(field) && p.get(field).toString().contains(value)) return true;
        }
        return false;
    }

    /** Opens the room as the room list does: the list is loaded, then ChatRoomActivity gets "room_id". */
    private ChatRoomActivity start(final int roomId) throws Exception {
        // Empties the manager's room list first, so the wait below can only end once this load has
        // brought the room in.
        final ChatRoomManager manager = app.getChatRoomManager();
        manager.setRooms(null);
        // Loads the room list with fixed filters; the callback stores the server's answer in the
        // manager, and a failure stores nothing, leaving the list null so the wait below never
        // succeeds.
        manager.getRoomList2(30, "female", "male", "US", "en", "olympicssocialclub", new retrofit2.Callback<ArrayList<Room>>() {
            public void onResponse(retrofit2.Call<ArrayList<Room>> call, retrofit2.Response<ArrayList<Room>> response) {
                manager.setRooms(response.body());
            }

            public void onFailure(retrofit2.Call<ArrayList<Room>> call, Throwable t) {
            }
        }, true);
        // The activity is built only once the manager can find the room by id, the state the room
        // list leaves behind before a room is opened.
        TestUtil.waitFor(() -> manager.findRoom(roomId) != null);
        // setup() runs the activity through create, start and resume, so the room is being entered
        // when this returns.
        return Robolectric.buildActivity(ChatRoomActivity.class, new Intent(app, ChatRoomActivity.class).putExtra("room_id", roomId)).setup().get();
    }

    /** Opened and entered: sending is on and the posts are shown. */
    private ChatRoomActivity open(final int roomId) throws Exception {
        // Waits for the two signs that entering finished: the send button exists and is enabled,
        // and the chat list has an adapter.
        final ChatRoomActivity activity = start(roomId);
        TestUtil.waitFor(() -> activity.findViewById(R.id.btnSend) != null && activity.findViewById(R.id.btnSend).isEnabled()
                && list(activity).getAdapter() != null);
        Thread.sleep(300); // the members' join and the room channel subscriptions settle
        TestUtil.waitFor(() -> true);
        return activity;
    }

    /**
     * The chat's RecyclerView; its adapter is null until the room has been entered, which open()
     * waits on.
     */
    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.listChat);
    }

    /**
     * Types into the message box and clicks send, the path a user takes; refusals are then looked
     * for as dialogs, not exceptions.
     */
    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.etMessage)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
    }

    /**
     * Reads the "message" argument of the platform (not support) fragment tagged "simple_dialog",
     * or null when none is shown; with several such dialogs stacked, findFragmentByTag returns
     * just one of them, so the kick test counts them separately.
     */
    private static String dialogMessage(Activity activity) {
        android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag("simple_dialog");
        return dialog == null ? null : dialog.getArguments().getString("message");
    }

    /**
     * The support fragment placed in layoutContent; tests cast it to ChatItemListener to call its
     * post and media callbacks directly.
     */
    private static Fragment chat(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutContent);
    }

    /** Opens the post's sheet (as tapping the poster's picture does) and taps one of its actions. */
    private static void sheet(final FragmentActivity activity, ChatPost post, int button) throws Exception {
        ((ChatItemListener) chat(activity)).onPostClick(0, post);
        // More than one fragment means the sheet has been added next to the chat fragment.
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 1);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Clicks the button inside each DialogFragment's dialog; a null dialog or missing
            // button would throw here.
            if (f instanceof DialogFragment) ((DialogFragment) f).getDialog().findViewById(button).performClick();
        }
        // Waits until only the chat fragment is left, so the sheet is gone before the next sheet
        // or assertion.
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 1);
    }

    /**
     * Waits until the shown simple dialog carries exactly this message; equals, not contains, so
     * the wording must match in full.
     */
    private static void dialog(final Activity activity, final String message) throws Exception {
        TestUtil.waitFor(() -> message.equals(dialogMessage(activity)));
    }

    /** Opens the room and sends the text while the server refuses the user's posts for two seconds (a kick from all rooms the app is not told of), then waits the kick out. */
    private ChatRoomActivity sendWhileRefused(int roomId, String text) throws Exception {
        ChatRoomActivity activity = open(roomId);
        // A two second kick from all rooms is posted right before the send, so the send meets a
        // refusal.
        Seed.call("POST", "/chatroom/kick", JsonParser.parseString("{\"user_id\":" + me.getRoomUserId() + ",\"kick_interval\":2}").getAsJsonObject(), null);
        send(activity, text);
        // The deadline is 2.5 s of wall-clock time, half a second past the kick, because the kick
        // runs out on the server and not on Robolectric's clock.
        long end = System.currentTimeMillis() + 2500;
        TestUtil.waitFor(() -> System.currentTimeMillis() > end);
        return activity;
    }

    /**
     * Hosts the room list, waits for more than one item and checks the last one's view type, then
     * adds a room, signals a refresh from another thread and expects exactly one more item, and
     * finally clicks the first room and checks the recorded intent.
     */
    @Test
    public void roomListLoadsRoomsRefreshesAndOpensARoom() throws Exception {
        final int id = room("{\"name\":\"Night owls\"}");
        final RoomsHost host = Robolectric.buildActivity(RoomsHost.class).setup().get();
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.list);
        TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        int before = list.getAdapter().getItemCount();
        // The count is kept so that, with a single room added, the refresh must lead to before +
        // 1; for example 3 items become 4.
        assertEquals(2, list.getAdapter().getItemViewType(before - 1));

        room("{\"name\":\"Early birds\"}");
        // posted from the realtime client's thread, as PusherManager does
        Thread pusher = new Thread(() -> EventBus.getDefault().post(new RefreshRoomListEvent()));
        pusher.start();
        pusher.join();
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == before + 1);

        // If the room is missing, no click happens and getNextStartedActivity below returns null,
        // so the next assertion fails with a NullPointerException.
        app.getChatRoomManager().getRooms().stream().filter(r -> r.getId() == id).findFirst().ifPresent(host::onRoomClick);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("room_id", 0));
    }

    /**
     * One post by another user exists before Ann opens the room; opening must give Ann a room user
     * id matching the manager's, show that single post in a LeftTextViewHolder and take the title
     * from the room name.
     */
    @Test
    public void openingARoomRegistersTheAccountJoinsEntersAndShowsItsPosts() throws Exception {
        int id = room("{\"name\":\"Lounge\",\"theme\":\"tw_chat_room_style_night\",\"background\":\"tw_background_default\"}");
        post(id, roomUser("bob-device"), "hello from Bob");
        ChatRoomActivity activity = open(id);
        // The user starts without a room user id here; it is greater than zero only after opening
        // the room.
        assertTrue(me.getRoomUserId() > 0);
        assertEquals(me.getRoomUserId(), app.getChatRoomManager().getUserId());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals(10, list(activity).getAdapter().getItemViewType(0));
        assertEquals("Lounge", activity.getTitle().toString());
        LeftTextViewHolder shown = (LeftTextViewHolder) list(activity).findViewHolderForAdapterPosition(0);
        assertEquals("hello from Bob", shown.messageText.getText().toString());
        // The text color is checked against tw_white_color, the color expected with the
        // "tw_chat_room_style_night" theme given to this room.
        assertEquals(app.getResources().getColor(R.color.tw_white_color), shown.messageText.getCurrentTextColor());
    }

    /**
     * Sends a text, a flash text, a photo and a video from the same room and checks each on the
     * server; the photo and video are fed straight to the fragment's onActivityResult as if the
     * camera had returned.
     */
    @Test
    public void textFlashPhotoAndVideoPostsReachTheRoom() throws Exception {
        final int id = room("{\"name\":\"Members\",\"is_joined\":true}");
        ChatRoomActivity activity = open(id);
        send(activity, "hi all");
        TestUtil.waitFor(() -> posted(id, "content", "hi all"));
        // Item 0 is Ann's own text post; the asserted view type is the one the adapter gives it.
        assertEquals(20, list(activity).getAdapter().getItemViewType(0));

        View switchMode = activity.findViewById(R.id.tvSwitchMode);
        // A single ACTION_DOWN on the mode switch is enough here; the next text goes out with
        // flash_duration 20, which posted() finds as a substring.
        switchMode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        send(activity, "now you see me");
        TestUtil.waitFor(() -> posted(id, "flash_duration", "20"));
        assertEquals(23, list(activity).getAdapter().getItemViewType(1));

        // With camera, storage and audio granted, the media button starts CameraActivity directly;
        // the test only checks the recorded intent and never runs that activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btnSendMedia).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A real 4x4 JPEG is written to the cache so the upload has a file to read.
        File photo = new File(app.getCacheDir(), "pic123.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo_path and file_name extras stand for what the camera screen returns; request
        // code 0 is passed as given.
        chat(activity).onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()).putExtra("file_name", "pic123.jpg"));
        TestUtil.waitFor(() -> posted(id, "attached_photos", "pic123.jpg"));
        assertEquals(200, status("/room_" + id + "/user_" + me.getRoomUserId() + "/pic123.jpg"));
        ((ChatItemListener) chat(activity)).onMediaClick(2, 21);
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FlashChatPreviewFragment") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FlashChatPreviewFragment").getArguments()
                .getString("photo_uri").endsWith("/room_" + id + "/user_" + me.getRoomUserId() + "/pic123.jpg"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FlashChatPreviewFragment")).dismiss();
        ((ChatItemListener) chat(activity)).onFlashHoldStart(null, 1, 20);
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FlashChatPreviewFragment") != null);
        assertEquals("now you see me", activity.getSupportFragmentManager().findFragmentByTag("FlashChatPreviewFragment")
                .getArguments().getString("text_message"));
        ((ChatItemListener) chat(activity)).onFlashHoldEnd(null, 1, 20);

        // A few bytes are written to the file; the check is only that the video is uploaded and
        // posted, not that it plays.
        File video = new File(app.getCacheDir(), "clip7.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        chat(activity).onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("video_path", video.getPath()).putExtra("file_name", "clip7.mp4"));
        // posted() matches "clip7" as a substring, so the post may name the file with or without
        // its extension.
        TestUtil.waitFor(() -> posted(id, "attached_video", "clip7"));
        assertEquals(200, status("/room_" + id + "/user_" + me.getRoomUserId() + "/clip7.mp4"));
    }

    /**
     * Carl's post is made only after the room is open, so it can reach the list only through the
     * realtime room channel, not through the initial load.
     */
    @Test
    public void anotherUsersPostArrivesThroughPusher() throws Exception {
        int id = room("{\"name\":\"Live\"}");
        final ChatRoomActivity activity = open(id);
        Thread.sleep(500); // the room channel subscription reaches the server
        post(id, roomUser("carl-device"), "live from Carl");
        TestUtil.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals(10, list(activity).getAdapter().getItemViewType(0));
    }

    /**
     * Mutes Bob from his post's sheet, checks that a second mute within the day is refused with
     * the hours left, then unmutes him from the muted users screen reached through the toolbar
     * menu and checks that his post shows again.
     */
    @Test
    public void muteHidesThePostsOnceADayAndTheRoomMenuOpensTheMutedUsersToUnmute() throws Exception {
        int id = room("{\"name\":\"Quiet\"}");
        final int bob = roomUser("bob-2");
        post(id, bob, "noise");
        final ChatRoomActivity activity = open(id);
        // The server's post is mapped to ChatPost so the sheet gets the same poster id the list
        // shows.
        ChatPost post = new Gson().fromJson(posts(id).get(0), ChatPost.class);
        sheet(activity, post, R.id.btnMute);
        // After muting, item 0 takes the view type checked here; the wait at the end of the test
        // expects it to change back after unmuting.
        TestUtil.waitFor(() -> list(activity).getAdapter().getItemViewType(0) == 30);
        assertEquals(bob, activity.getMutedUsers().get(0).getUserId());

        sheet(activity, post, R.id.btnMute);
        TestUtil.waitFor(() -> dialogMessage(activity) != null);
        // Right after a mute the refusal counts 23 hours; the dialog text itself is passed as the
        // failure message.
        assertTrue(dialogMessage(activity), dialogMessage(activity).startsWith("Please wait for 23 hour(s)"));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_muted_users, 0);
        final MutedUserActivity muted = (MutedUserActivity) Host.follow(activity, MutedUserActivity.class, 5000);
        // The muted users fragment's root view is itself the RecyclerView, hence the direct cast.
        final RecyclerView rows = (RecyclerView) muted.getSupportFragmentManager().findFragmentById(R.id.layoutContent).getView();
        TestUtil.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestUtil.waitFor(() -> muted.getSupportFragmentManager().getFragments().size() > 1);
        ((DialogFragment) muted.getSupportFragmentManager().getFragments().get(1)).getDialog().findViewById(R.id.btnUnMute).performClick();
        TestUtil.waitFor(() -> rows.getAdapter().getItemCount() == 0);
        // The muted user's record stays in the store with its flag turned off; findFirst would
        // return null and throw here if the record were removed.
        assertFalse(Realm.getInstance(app.getChatRoomManager().getRealm()).where(RMutedUser.class).equalTo("user_id", bob).findFirst().isMuted());
        // back in the room, Bob's post shows again
        muted.finish();
        Host.close(muted);
        TestUtil.waitFor(() -> list(activity).getAdapter().getItemViewType(0) != 30);
    }

    /**
     * Kicks Ann from this room for an hour with a message; the kick must show as a dialog with
     * minutes left, be written to the device file, and show again when the room is reopened, with
     * sending disabled.
     */
    @Test
    public void aKickShowsTheTimeLeftIsStoredAndIsReplayedOnReturn() throws Exception {
        int id = room("{\"name\":\"Strict\"}");
        final ChatRoomActivity activity = open(id);
        Thread.sleep(500);
        Seed.call("POST", "/chatroom/rooms/" + id + "/kick", JsonParser.parseString("{\"user_id\":" + me.getRoomUserId()
                + ",\"kick_interval\":3600,\"kick_message\":\"Be nice\"}").getAsJsonObject(), null);
        TestUtil.waitFor(() -> dialogMessage(activity) != null);
        // The minutes are matched as any number, since the time left depends on when the dialog is
        // built; for example "Be nice (59 min(s) left)".
        assertTrue(dialogMessage(activity), dialogMessage(activity).matches("Be nice \\(\\d+ min\\(s\\) left\\)"));
        TestUtil.waitFor(() -> DeviceStorage.readFile(DeviceStorage.bluredFilePath) != null);
        assertTrue(DeviceStorage.readFile(DeviceStorage.bluredFilePath).contains("Be nice"));

        // A second ChatRoomActivity for the same room is built while the first is still open.
        final ChatRoomActivity again = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent(app, ChatRoomActivity.class).putExtra("room_id", id)).setup().get();
        // One kick dialog from the room's join answer, one from the stored kick checked against the server time.
        TestUtil.waitFor(() -> again.getFragmentManager().getFragments().stream().filter(f -> "simple_dialog".equals(f.getTag())).count() == 2);
        assertTrue(dialogMessage(again).startsWith("Be nice ("));
        assertFalse(again.findViewById(R.id.btnSend).isEnabled());
    }

    /**
     * Opens a room, runs the app's post-authentication setup, then kicks Ann from all rooms; the
     * kick must show in the open room, be copied onto the current user and be stored with room_id
     * -1.
     */
    @Test
    public void aKickFromAllRoomsReachesTheUserChannelAndIsKept() throws Exception {
        final ChatRoomActivity activity = open(room("{\"name\":\"Everywhere\"}"));
        // Called after the room is open, so the all-rooms kick posted next is expected to arrive
        // on the user's own channel rather than the room's.
        app.onUserAuthenticated();
        Thread.sleep(500);
        Seed.call("POST", "/chatroom/kick", JsonParser.parseString("{\"user_id\":" + me.getRoomUserId()
                + ",\"kick_interval\":600,\"kick_message\":\"No spam\"}").getAsJsonObject(), null);
        TestUtil.waitFor(() -> dialogMessage(activity) != null);
        assertTrue(dialogMessage(activity), dialogMessage(activity).matches("No spam \\(\\d+ min\\(s\\) left\\)"));
        assertEquals("No spam", me.getKickMessage());
        // Waits for the stored kick record to carry room_id -1, the value this all-rooms kick is
        // stored with.
        TestUtil.waitFor(() -> DeviceStorage.readFile(DeviceStorage.bluredFilePath) != null
                && DeviceStorage.readFile(DeviceStorage.bluredFilePath).contains("\"room_id\":-1"));
    }

    /**
     * The profile is opened with the poster's room user id under "user_room_id", not with an
     * account id.
     */
    @Test
    public void thePostersProfileOpensFromTheSheetByRoomUserId() throws Exception {
        int id = room("{\"name\":\"Faces\"}");
        int bob = roomUser("bob-3");
        post(id, bob, "look at me");
        final ChatRoomActivity activity = open(id);
        sheet(activity, new Gson().fromJson(posts(id).get(0), ChatPost.class), R.id.btnOpenProfile);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(bob, started.getIntExtra("user_room_id", 0));
    }

    /**
     * Three local refusals: a room requiring a primary photo refuses Ann, who has none, a message
     * with disguised bad words is refused, and a sixth message in quick succession is refused; the
     * server must end with 0 and 5 posts.
     */
    @Test
    public void floodBadWordsAndRequirementsAreRefusedLocally() throws Exception {
        final int strict = room("{\"name\":\"Photo owners\",\"requirements\":{\"primary_photo\":true}}");
        ChatRoomActivity first = open(strict);
        send(first, "let me in");
        // The requirements refusal shows as a plain dialog, so it is found through ShadowDialog
        // rather than the "simple_dialog" fragment.
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        final int id = room("{\"name\":\"Rules\"}");
        final ChatRoomActivity activity = open(id);
        // The bad words are broken up with dots, dashes, spaces and an asterisk and must still be
        // caught.
        send(activity, "you d.u-m b*ass");
        dialog(activity, "Your message contains bad words.");
        // Five messages go out; the sixth, sent right after, is refused with the slow-down
        // message.
        for (int i = 1; i <= 5; i++) send(activity, "message " + i);
        send(activity, "message 6");
        dialog(activity, "Please slow down chatting");
        // After the server reaches five posts, a short sleep and a second check make sure no sixth
        // post lands late.
        TestUtil.waitFor(() -> posts(id).size() == 5);
        Thread.sleep(300);
        assertEquals(5, posts(id).size());
        assertEquals(0, posts(strict).size());
    }

    @Test
    public void anAdultsOnlyRoomRefusesAMinorWithTheRoomsMessage() throws Exception {
        // Makes Ann 15 this year; me is the app's current user, so the app sees the new age.
        me.setYearOfBirth(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 15);
        int id = room("{\"name\":\"Adults\",\"is_joined\":true,\"adult_only\":true}");
        // start, not open, because open would wait for a send button that never becomes enabled
        // here.
        ChatRoomActivity activity = start(id);
        dialog(activity, "This room is for adults only");
        assertFalse(activity.findViewById(R.id.btnSend).isEnabled());
    }

    /** A post the server refused is sent again only after a pause: it reaches the room once three seconds have passed, not before. */
    @Test
    public void aRefusedPostIsSentAgainAfterAPause() throws Exception {
        final int id = room("{\"name\":\"Patience\"}");
        // Right after the refused send, nothing has reached the room.
        sendWhileRefused(id, "anyone here");
        assertEquals(0, posts(id).size());
        // Advancing the main looper by three seconds lets the delayed resend run; the test expects
        // it to be scheduled there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestUtil.waitFor(() -> posted(id, "content", "anyone here"));
    }

    /** A post the server refused is not sent again once the user has left the room. */
    @Test
    public void aRefusedPostIsNotSentAgainAfterLeavingTheRoom() throws Exception {
        int id = room("{\"name\":\"Gone\"}");
        ChatRoomActivity activity = sendWhileRefused(id, "bye all");
        // The screen is finished and closed before the looper is advanced, so any resend would
        // come after leaving the room.
        activity.finish();
        Host.close(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Sleeping and waiting once more gives a late send time to land before the zero check.
        Thread.sleep(500);
        TestUtil.waitFor(() -> true);
        assertEquals(0, posts(id).size());
    }

    /** A poster with no profile picture is shown by name, in the room and, once muted, in the muted users list. */
    @Test
    public void aPosterWithNoProfilePictureIsShownByNameInTheRoomAndAmongTheMuted() throws Exception {
        final int id = room("{\"name\":\"Faceless\"}");
        // A post JSON with a fixed id and no picture field; the poster is a freshly registered
        // room user.
        JsonObject post = JsonParser.parseString("{\"id\":9001,\"user_id\":" + roomUser("bob-4") + ",\"content\":\"no face\",\"user_name\":\"Bob\"}").getAsJsonObject();
        final ChatRoomActivity activity = open(id);
        // Waits until the backend sees a subscriber on room_<id>, so the event triggered next is
        // not sent before the app listens.
        TestUtil.waitFor(() -> Seed.backend().hasSubscriber("room_" + id));
        // Sends the post as a room_post_created event wrapping it under "post", the way a live
        // post arrives.
        Seed.backend().trigger("room_" + id, "room_post_created", "{\"post\":" + post + "}");
        TestUtil.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertTrue(Host.texts(activity).contains("Bob"));

        // The same JSON, mapped to ChatPost, feeds the sheet, so the muted user is the faceless
        // poster.
        sheet(activity, new Gson().fromJson(post, ChatPost.class), R.id.btnMute);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_muted_users, 0);
        final MutedUserActivity muted = (MutedUserActivity) Host.follow(activity, MutedUserActivity.class, 5000);
        TestUtil.waitFor(() -> Host.texts(muted).contains("Bob"));
    }

    /** A flash post's countdown stops once the room scrolls away from it and its row is reused. */
    @Test
    public void aFlashCountdownStopsOnceItsRowIsScrolledAway() throws Exception {
        int id = room("{\"name\":\"Blink\"}");
        int bob = roomUser("bob-5");
        // The flash post is created first and then 30 plain lines, so the flash is at position 0,
        // far from the latest posts the room shows on entry.
        Seed.call("POST", "/chatroom/rooms/" + id + "/posts", JsonParser.parseString("{\"user_id\":" + bob
                + ",\"post\":{\"content\":\"blink\",\"flash_duration\":20,\"user_name\":\"Bob\"}}").getAsJsonObject(), null);
        for (int i = 0; i < 30; i++) post(id, bob, "line " + i);
        final ChatRoomActivity activity = open(id);
        list(activity).scrollToPosition(0);
        TestUtil.waitFor(() -> list(activity).findViewHolderForAdapterPosition(0) != null);
        LeftFlashViewHolder flash = (LeftFlashViewHolder) list(activity).findViewHolderForAdapterPosition(0);
        // Pressing the flash bubble starts its countdown; 600 ms of looper time let it run before
        // release.
        flash.messageLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // letting go scrolls the room back to its latest posts
        flash.messageLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Waits until position 0 is no longer bound, so the flash row's holder has been detached
        // or reused.
        TestUtil.waitFor(() -> list(activity).findViewHolderForAdapterPosition(0) == null);
        // The text is read after scrolling away and compared three seconds later; an unchanged
        // text means the countdown stopped.
        String shown = flash.countDownText.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, flash.countDownText.getText().toString());
    }
}
