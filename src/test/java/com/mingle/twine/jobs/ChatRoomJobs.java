/*
 * Drives one long chat-room scenario on a running MainActivity and returns the room activity it
 * ends on. StartApp can call it by name from start.job, since it is a static method that takes an
 * Activity. Taps on real views are mixed with calls made straight to the server through Seed.call,
 * which stand for other users and the moderators. Each step is confirmed on screen or on the
 * server through wait, which turns a TestUtil.waitFor timeout into an error naming what was not
 * seen. The steps depend on their order: the room must be entered before posting, and Bob's row
 * position is reused for the sheet, the mute and the unmute.
 */
package com.mingle.twine.jobs;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.Host;
import com.mingle.twine.Seed;
import com.mingle.twine.TestUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.ChatRoomActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.MutedUserActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.models.realm.RMutedUser;

import java.util.ArrayList;

import io.realm.Realm;

/** Chat rooms from the start (-Dstart.seed=true): Alex in the Lobby. */
public final class ChatRoomJobs {
    private ChatRoomJobs() {
    }

    /**
     * Eve writes to Alex and he opens her profile from the Inbox tab, then closes it; the Rooms tab lists the rooms;
     * Alex opens the Lobby, posts a text and a flash post, Bob's post arrives, Alex opens Bob's profile from the sheet,
     * then mutes him there, opens Muted users from the room's menu and unmutes him; the moderators kick Alex and the
     * kick dialog shows.
     */
    public static Activity room(Activity shown) throws Exception {
        // The cast needs the shown activity to be MainActivity; any other activity fails here with
        // a ClassCastException.
        MainActivity main = (MainActivity) shown;
        TwineApplication app = (TwineApplication) main.getApplication();
        // Eve's message is created first so the Inbox has a row. InboxJobs.row returns that list,
        // and the avatar in its first holder is tapped.
        InboxJobs.writes(app, "Eve", null, "Hi Alex, it's Eve");
        InboxJobs.row(main, "Eve", "Hi Alex, it's Eve").findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.iv_friend_user_avatar).performClick();
        Activity eve = Host.follow(main, ProfileActivity.class, 5000);
        wait("Eve's profile", () -> "Eve".equals(InboxJobs.text(eve.getWindow().getDecorView(), R.id.tvName)));
        Host.close(eve);
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(1).select();
        TestUtil.waitFor(() -> main.findViewById(R.id.list) != null);
        RecyclerView rooms = (RecyclerView) main.findViewById(R.id.list);
        wait("the Lobby in the Rooms tab", () -> withText(rooms, "Lobby") != null);
        withText(rooms, "Lobby").performClick();
        Activity next = Host.follow(main, ChatRoomActivity.class, 5000);
        if (!(next instanceof ChatRoomActivity)) throw new IllegalStateException("the room did not open: " + next);
        ChatRoomActivity room = (ChatRoomActivity) next;
        // The room counts as entered only when all of these hold: the send button is enabled, the
        // chat list has an adapter, and the title reads Lobby.
        wait("the Lobby entered", () -> room.findViewById(R.id.btnSend) != null && room.findViewById(R.id.btnSend).isEnabled()
                && list(room).getAdapter() != null && "Lobby".equals(String.valueOf(room.getTitle())));
        // This is the room user id, not the app user id. posted() and the kick request both
        // compare against it.
        int me = app.getCurrentUser().getRoomUserId();
        // The room id comes from the intent extra and is 0 if the extra is missing.
        int id = room.getIntent().getIntExtra("room_id", 0);
        // Gives the channel subscriptions time to settle before Bob posts from outside, since his
        // post must arrive live.
        settle();

        send(room, "Hi everyone, Alex here");
        wait("the text post in the room", () -> posted(id, me, "Hi everyone, Alex here", false));
        View switchMode = room.findViewById(R.id.tvSwitchMode);
        // An ACTION_DOWN on tvSwitchMode puts the next send in flash form, as the following check
        // with flash=true requires.
        switchMode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        send(room, "Now you see me");
        wait("the flash post in the room", () -> posted(id, me, "Now you see me", true));
        // The count is taken before Bob posts, so his post must add exactly one item, and it is
        // expected at index `before`. For example, 5 items before means Bob's row is at position
        // 5.
        int before = list(room).getAdapter().getItemCount();

        // Bob, another user, posts from elsewhere: it arrives through Pusher
        JsonObject bobUser = Seed.user("Bob", "male", "female");
        // Bob becomes a room user through /chatroom/users, with his device_id as the uuid. The
        // returned id is his room user id, which is used as the post's user_id and compared later
        // with the muted list.
        int bob = Seed.call("POST", "/chatroom/users", JsonParser.parseString("{\"user\":{\"uuid\":\""
                + bobUser.get("device_id").getAsString() + "\"},\"is_adult\":true}").getAsJsonObject(), null)
                .getAsJsonObject().get("id").getAsInt();
        Seed.call("POST", "/chatroom/rooms/" + id + "/posts", JsonParser.parseString("{\"user_id\":" + bob
                + ",\"post\":{\"content\":\"Hello from Bob\",\"user_name\":\"Bob\"}}").getAsJsonObject(), null);
        wait("Bob's post in the room", () -> list(room).getAdapter().getItemCount() == before + 1);
        int at = before;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled to the row before any lookup.
        list(room).scrollToPosition(at);
        wait("Bob's post shown", () -> list(room).findViewHolderForAdapterPosition(at) != null
                && withText(list(room).findViewHolderForAdapterPosition(at).itemView, "Hello from Bob") != null);

        // Alex taps Bob's picture and opens his profile from the sheet: found by his room user id
        list(room).findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.imgProfile).performClick();
        // The sheet is the first added support DialogFragment. The button lives in its dialog, so
        // the test waits until the dialog exists as well.
        wait("the poster's sheet", () -> sheet(room) != null && sheet(room).getDialog() != null);
        sheet(room).getDialog().findViewById(R.id.btnOpenProfile).performClick();
        Activity profile = Host.follow(room, ProfileActivity.class, 5000);
        if (!(profile instanceof ProfileActivity)) throw new IllegalStateException("the sheet did not open the profile: " + profile);
        wait("Bob's profile", () -> profile.findViewById(R.id.tvName) != null
                && "Bob".equals(((TextView) profile.findViewById(R.id.tvName)).getText().toString()));
        System.out.println("Profile by room user id: " + Host.texts(profile));
        Host.close(profile);
        // Closing the profile must also leave the sheet dismissed; the next tap opens a new sheet.
        wait("the sheet closed", () -> sheet(room) == null);

        // and mutes him from the sheet
        list(room).findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.imgProfile).performClick();
        wait("the poster's sheet", () -> sheet(room) != null && sheet(room).getDialog() != null);
        sheet(room).getDialog().findViewById(R.id.btnMute).performClick();
        // A mute is confirmed three ways: the sheet is gone, Bob's row reports view type 30, and
        // the first muted user is Bob's room user id.
        wait("Bob muted", () -> sheet(room) == null && list(room).getAdapter().getItemViewType(at) == 30
                && !room.getMutedUsers().isEmpty() && room.getMutedUsers().get(0).getUserId() == bob);

        // Muted users, from the room's menu: Alex taps Bob's row and unmutes him from its sheet
        ((Toolbar) room.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_muted_users, 0);
        Activity muted = Host.follow(room, MutedUserActivity.class, 5000);
        if (!(muted instanceof MutedUserActivity)) throw new IllegalStateException("the menu did not open Muted users: " + muted);
        // The fragment in layoutContent has a RecyclerView as its root view, so its view is cast
        // straight to RecyclerView.
        RecyclerView rows = (RecyclerView) ((MutedUserActivity) muted).getSupportFragmentManager().findFragmentById(R.id.layoutContent).getView();
        wait("Bob among the muted users", () -> withText(rows, "Bob") != null);
        System.out.println("Muted users: " + Host.texts(muted));
        withText(rows, "Bob").performClick();
        wait("the unmute sheet", () -> sheet((MutedUserActivity) muted) != null && sheet((MutedUserActivity) muted).getDialog() != null);
        sheet((MutedUserActivity) muted).getDialog().findViewById(R.id.btnUnMute).performClick();
        // An unmute is confirmed both on screen (no rows left) and in the Realm record for Bob,
        // whose isMuted must now be false.
        wait("Bob unmuted", () -> rows.getAdapter().getItemCount() == 0 && !Realm.getInstance(app.getChatRoomManager().getRealm())
                .where(RMutedUser.class).equalTo("user_id", bob).findFirst().isMuted());
        Host.close(muted);
        // After Muted users closes, Bob's row must leave view type 30 again.
        wait("Bob's post shown again in the room", () -> list(room).getAdapter().getItemViewType(at) != 30);

        // the moderators kick Alex from the room
        Seed.call("POST", "/chatroom/rooms/" + id + "/kick", JsonParser.parseString("{\"user_id\":" + me
                + ",\"kick_interval\":3600,\"kick_message\":\"Please keep it friendly\"}").getAsJsonObject(), null);
        wait("the kick dialog", () -> kickDialog(room) != null && kickDialog(room).getDialog() != null
                && kickDialog(room).getDialog().isShowing()
                && kickDialog(room).getArguments().getString("message").startsWith("Please keep it friendly ("));
        System.out.println("Kick dialog: " + kickDialog(room).getArguments().getString("message"));
        return room;
    }

    /**
     * Lets the checks throw checked exceptions. wait turns a Check into a Callable through a
     * method reference.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Only the timeout AssertionError is renamed. Any other exception thrown by the check passes
     * through unchanged.
     */
    private static void wait(String what, Check check) throws Exception {
        try {
            TestUtil.waitFor(check::ok);
        } catch (AssertionError e) {
            throw new AssertionError("not seen: " + what);
        }
    }

    /** The room's channel subscriptions reach the server. */
    private static void settle() throws Exception {
        // Runs the main looper about every 50 ms for 800 ms of wall-clock time, instead of waiting
        // for any one condition.
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            TestUtil.waitFor(() -> true);
            Thread.sleep(50);
        }
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.listChat);
    }

    /**
     * On a RecyclerView this returns the attached row that contains the text, not the text view
     * itself, so callers can click the whole row. Otherwise it returns the first matching view.
     * Only attached children are searched, and a miss gives null.
     */
    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                View row = ((RecyclerView) root).getChildAt(i);
                row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) return row;
            }
            return null;
        }
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The text is set before the click, so the send button sends that exact content.
     */
    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.etMessage)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
    }

    /**
     * The kick dialog is a framework DialogFragment tagged "simple_dialog", looked up through the
     * framework fragment manager. sheet() instead searches the support fragments.
     */
    static android.app.DialogFragment kickDialog(Activity activity) {
        return (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("simple_dialog");
    }

    /**
     * Returns null when no support DialogFragment is added, which is how the waits detect that a
     * sheet has closed.
     */
    private static DialogFragment sheet(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) return (DialogFragment) f;
        }
        return null;
    }

    /** The post is on the room server, from this user, flash or not. */
    private static boolean posted(int room, int user, String text, boolean flash) throws Exception {
        // Reads every post in the room. A post matches when its user_id, its content and its flash
        // state all agree, where flash means flash_duration is present and above 0. Posts without
        // content are skipped.
        JsonArray posts = Seed.call("GET", "/chatroom/rooms/" + room + "/posts", null, null).getAsJsonArray();
        for (int i = 0; i < posts.size(); i++) {
            JsonObject p = posts.get(i).getAsJsonObject();
            if (p.get("user_id").getAsInt() == user && p.has("content") && text.equals(p.get("content").getAsString())
                    && flash == (p.has("flash_duration") && p.get("flash_duration").getAsInt() > 0)) return true;
        }
        return false;
    }
}
