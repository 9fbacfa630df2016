/*
 * Drives inbox scenarios end to end under Robolectric. The other side of each chat is played over
 * HTTP against the backend's inbox API, while the app side is driven by clicking views in
 * MainActivity and InboxConversationActivity. writes seeds a user, registers it with the inbox and
 * sends the first message, but only after the app has subscribed to its user channel, so the push
 * is not missed. row then waits for that conversation to top the Inbox tab. send always follows
 * its POST with the broadcast request, and last reads the newest message back to confirm what the
 * app sent.
 */
package com.mingle.twine.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.inbox.utils.PusherHolder;
import com.mingle.twine.Host;
import com.mingle.twine.Seed;
import com.mingle.twine.TestUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.CameraActivity;
import com.mingle.twine.activities.InboxConversationActivity;
import com.mingle.twine.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The inbox from the start (-Dstart.seed=true): Alex and another user exchange messages and a photo. */
public final class InboxJobs {
    /**
     * Holds only static jobs, so it is never instantiated.
     */
    private InboxJobs() {
    }

    /**
     * Eve (created through the replacement, with an inbox user) writes to Alex; Alex opens the conversation from the
     * Inbox tab, reads it, sends a text and a camera photo; Eve sees both, and her reply arrives live.
     */
    public static Activity chat(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        TwineApplication app = (TwineApplication) main.getApplication();
        // The returned user carries inbox_id and conversation_id added by writes; the server
        // checks below need both.
        JsonObject other = writes(app, "Eve", null, "Hi Alex, it's Eve");
        int alex = app.getCurrentUser().getInboxUserId(), eve = other.get("inbox_id").getAsInt();
        int conversation = other.get("conversation_id").getAsInt();
        // row selects the Inbox tab and waits until position 0 shows this sender and message, so
        // the click below opens this conversation and not another.
        RecyclerView conversations = row(main, "Eve", "Hi Alex, it's Eve");
        // badge returns an empty string while the count view is hidden, so this waits for it to be
        // visible with exactly 1.
        wait("unread count 1 on the Inbox tab", () -> "1".equals(badge(main)));

        // Alex opens it: it is read here and on the server
        conversations.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Host.follow waits up to 5000 ms for the next activity; its type is checked at once, so a
        // wrong screen fails here instead of at a later cast.
        Activity next = Host.follow(main, InboxConversationActivity.class, 5000);
        if (!(next instanceof InboxConversationActivity)) throw new IllegalStateException("the conversation did not open: " + next);
        InboxConversationActivity screen = (InboxConversationActivity) next;
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_messages);
        // Exactly one item must be present before anything is sent, so the indexes used after the
        // sends are predictable.
        wait("Eve's message in the conversation", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null
                && "Hi Alex, it's Eve".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_message)));
        // The local unread count and the server's status must agree; the server side is read as
        // the recipient through user_id.
        wait("the conversation marked read", () -> app.getInboxManager().getUnreadCount() == 0
                && "read".equals(inboxApi("GET", "/conversations/" + conversation + "?user_id=" + alex, null)
                .getAsJsonObject().get("status").getAsString()));

        // a text from the input bar
        ((EditText) screen.findViewById(R.id.et_message)).setText("Hi Eve, nice to meet you");
        screen.findViewById(R.id.iv_send_message).performClick();
        // The text is verified on the server, as the other user, through last, not on screen.
        wait("Eve receives the text", () -> "Hi Eve, nice to meet you".equals(last(eve, conversation).get("content").getAsString()));

        // a photo: the camera button, the camera takes and sends it back
        screen.findViewById(R.id.iv_camera).performClick();
        // An always-true check, used here only as a single wait step between the click and reading
        // the started activity.
        TestUtil.waitFor(() -> true);
        // The camera is not launched for real: its intent is read back from the shadow and the
        // activity is built by hand from it.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        if (request == null || !CameraActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
            throw new IllegalStateException("the camera button did not open the camera");
        }
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        TestUtil.waitFor(() -> true);
        camera.findViewById(R.id.btnTakePhoto).performClick();
        TestUtil.waitFor(() -> true);
        camera.findViewById(R.id.btnSend).performClick();
        TestUtil.waitFor(() -> true);
        if (shadowOf(camera).getResultIntent() == null) throw new IllegalStateException("the camera returned no photo");
        // The camera's result names the file under file_name; that name forms the storage key
        // below.
        String name = shadowOf(camera).getResultIntent().getStringExtra("file_name");
        // Hands the camera's result to the conversation screen, as the system would when the
        // camera returns.
        shadowOf(screen).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // the first S3 upload of a run loads the AWS client: up to a minute
        slow("Eve receives the photo", () -> last(eve, conversation).has("attached_photos"));
        // For conversation 7, sender inbox id 3 and file a.jpg the key is
        // /conversation_7/user_3/a.jpg, fetched from the backend URL and expected to answer 200.
        String key = "/conversation_" + conversation + "/user_" + alex + "/" + name;
        slow("the photo stored at " + key + " (" + last(eve, conversation).get("attached_photos") + ")",
                () -> ((HttpURLConnection) new URL(Seed.backend().url() + key).openConnection()).getResponseCode() == 200);
        // Item count after the text and the photo; the live reply must land at exactly this index.
        int mine = list.getAdapter().getItemCount();

        // Eve's reply arrives live in the open conversation
        send(eve, alex, "Lovely photo!");
        // One more item without reopening the screen shows the push reached the open conversation.
        wait("Eve's reply in the open conversation", () -> list.getAdapter().getItemCount() == mine + 1);
        // Scrolling binds a view holder at that index; without it findViewHolderForAdapterPosition
        // returns null.
        list.scrollToPosition(mine);
        wait("Eve's reply shown", () -> list.findViewHolderForAdapterPosition(mine) != null
                && "Lovely photo!".equals(text(list.findViewHolderForAdapterPosition(mine).itemView, R.id.tv_message)));
        // A message arriving while the conversation is open must leave the unread count at 0.
        wait("the reply read while open", () -> app.getInboxManager().getUnreadCount() == 0);
        return screen;
    }

    /**
     * While Alex's app runs, Gwen writes 23 messages in a new conversation: Alex opens it and sees each once, in order.
     * Then Hugo and Ivo write, and Hugo again: his conversation moves to the top of the list on screen, and Delete on
     * the row that shows Ivo deletes Ivo's conversation.
     */
    public static Activity rows(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        TwineApplication app = (TwineApplication) main.getApplication();
        int alex = app.getCurrentUser().getInboxUserId();
        // m1 goes out through writes; the loop sends m2 to m23, 23 messages in all.
        int gwen = writes(app, "Gwen", null, "m1").get("inbox_id").getAsInt();
        for (int i = 2; i <= 23; i++) {
            send(gwen, alex, "m" + i);
            TestUtil.waitFor(() -> true);
        }
        RecyclerView conversations = row(main, "Gwen", "m23");
        conversations.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity next = Host.follow(main, InboxConversationActivity.class, 5000);
        if (!(next instanceof InboxConversationActivity)) throw new IllegalStateException("the conversation did not open: " + next);
        RecyclerView list = (RecyclerView) next.findViewById(R.id.rv_messages);
        // Waits for at least 20 rows; count then holds however many loaded, which may be fewer
        // than 23.
        wait("Gwen's messages in the conversation", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 20);
        int count = list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            int at = i;
            // Row i must show m(24 - count + i): with count 20, row 0 is m4 and row 19 is m23, so
            // the loaded rows are the newest, in order, with no repeat or gap.
            wait("message m" + (24 - count + i) + " once, in order at row " + i, () -> list.findViewHolderForAdapterPosition(at) != null
                    && ("m" + (24 - count + at)).equals(text(list.findViewHolderForAdapterPosition(at).itemView, R.id.tv_message)));
        }
        System.out.println("Gwen's conversation shows " + count + " rows, m" + (24 - count) + " to m23, each once");
        Host.close(next);

        // Only this user's inbox id is kept, since it sends again later.
        int hugo = writes(app, "Hugo", null, "Hi, Hugo here").get("inbox_id").getAsInt();
        Thread.sleep(1000); // the inbox orders by the second a message was sent
        // For this user the conversation id is kept, since its deletion is checked by
        // conversation.
        int ivo = writes(app, "Ivo", null, "Ivo says hi").get("conversation_id").getAsInt();
        row(main, "Ivo", "Ivo says hi");
        Thread.sleep(1000);
        // The second message goes into the existing conversation; its id is kept to prove it
        // survives the delete.
        int withHugo = send(hugo, alex, "Still there?").get("conversation_id").getAsInt();
        // The waits between sends put each message in a later second, so this conversation must
        // now sit at position 0, above the other one.
        row(main, "Hugo", "Still there?");
        // Scans the children on screen rather than adapter positions, so Delete is pressed on
        // whichever row visibly shows that name.
        for (int i = 0; i < conversations.getChildCount(); i++) {
            View shownRow = conversations.getChildAt(i);
            if ("Ivo".equals(text(shownRow, R.id.tv_friend_user_name))) {
                shownRow.findViewById(R.id.tv_delete).performClick();
                ProfileJobs.clickDialog(main, "confirm_dialog");
                // Deletion is verified as the recipient: the message list for that conversation
                // becomes empty.
                wait("Ivo's conversation deleted", () -> inboxApi("GET", "/messages?user_id=" + alex + "&conversation_id=" + ivo, null)
                        .getAsJsonArray().size() == 0);
                // The surviving conversation must still hold its 2 messages, the first and the
                // follow-up.
                if (inboxApi("GET", "/messages?user_id=" + alex + "&conversation_id=" + withHugo, null).getAsJsonArray().size() != 2) {
                    throw new AssertionError("Hugo's conversation was deleted");
                }
                System.out.println("Delete on the row that shows Ivo deleted Ivo's conversation; Hugo's stays");
                return main;
            }
        }
        // Reached only when no visible row shows the name.
        throw new AssertionError("no row shows Ivo");
    }

    /**
     * Once the app listens on the user's inbox channel, another user (created through the replacement, with a photo
     * and an inbox user) writes to them, with a video when one is named; returns that user with "inbox_id" and
     * "conversation_id".
     */
    static JsonObject writes(TwineApplication app, String name, String video, String text) throws Exception {
        // Requires a current user with an inbox id and a subscribed user_<id> channel before
        // sending, so the app receives the message's push.
        TestUtil.waitFor(() -> app.getCurrentUser() != null && app.getCurrentUser().getInboxUserId() > 0
                && PusherHolder.getInstance().getChannel("user_" + app.getCurrentUser().getInboxUserId()) != null
                && PusherHolder.getInstance().getChannel("user_" + app.getCurrentUser().getInboxUserId()).isSubscribed());
        JsonObject user = Seed.user(name, "female", "male");
        Seed.photo(user, name.toLowerCase() + ".jpg");
        JsonObject body = new JsonObject();
        body.addProperty("user_identity", user.get("id").getAsString());
        body.addProperty("name", name);
        // Registers the new user with the inbox, keyed by its app user id; the returned id is the
        // sender id passed to send.
        int inboxId = inboxApi("POST", "/users", body).getAsJsonObject().get("id").getAsInt();
        user.addProperty("inbox_id", inboxId);
        // The reply's conversation_id is recorded on the user for callers.
        JsonObject sent = send(inboxId, app.getCurrentUser().getInboxUserId(), text, video);
        user.addProperty("conversation_id", sent.get("conversation_id").getAsInt());
        return user;
    }

    /** The Inbox tab, once the conversation with the user shows in its list with that last message. */
    static RecyclerView row(MainActivity main, String name, String text) throws Exception {
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).select();
        // Selecting tab index 2 brings in the inbox view; the pager exists only after that, and
        // its page 0 holds the conversation list.
        TestUtil.waitFor(() -> main.findViewById(R.id.viewpager) != null);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        TestUtil.waitFor(() -> main.findViewById(R.id.rv_inbox_conversations) != null);
        RecyclerView conversations = (RecyclerView) main.findViewById(R.id.rv_inbox_conversations);
        // Only position 0 is checked, so the awaited conversation must be the most recent one.
        wait(name + "'s conversation in the Inbox tab", () -> conversations.findViewHolderForAdapterPosition(0) != null
                && name.equals(text(conversations.findViewHolderForAdapterPosition(0).itemView, R.id.tv_friend_user_name))
                && text.equals(text(conversations.findViewHolderForAdapterPosition(0).itemView, R.id.tv_message)));
        return conversations;
    }

    /**
     * A boolean condition that may throw checked exceptions, so conditions can make HTTP calls.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Replaces waitFor's timeout AssertionError with one that names what was not seen.
     */
    static void wait(String what, Check check) throws Exception {
        try {
            TestUtil.waitFor(check::ok);
        } catch (AssertionError e) {
            throw new AssertionError("not seen: " + what);
        }
    }

    /**
     * Runs up to six waitFor rounds, swallowing each timeout, for steps that can outlast one
     * round; only the final check decides.
     */
    private static void slow(String what, Check check) throws Exception {
        for (int i = 0; i < 6 && !check.ok(); i++) {
            try {
                TestUtil.waitFor(check::ok);
            } catch (AssertionError wait) {
                // on
            }
        }
        if (!check.ok()) throw new AssertionError("not seen: " + what);
    }

    /**
     * Returns null when the view has no child with that id.
     */
    static String text(View v, int id) {
        TextView t = (TextView) v.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    /**
     * The empty string stands for a hidden or absent count.
     */
    private static String badge(Activity main) {
        TextView v = (TextView) main.findViewById(R.id.tv_unread_messages_count);
        return v != null && v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /** The other user's side: the inbox API of the replacement, with the app's API token. */
    public static JsonElement inboxApi(String method, String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Seed.backend().url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Token token=\"YOUR_API_TOKEN\"");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        // Responses of 400 or above are read from the error stream so their body goes into the
        // exception message.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until read returns 0 or -1; a null stream leaves buf empty.
        for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        if (c.getResponseCode() >= 400) throw new IllegalStateException(c.getResponseCode() + " " + buf);
        // An empty body yields null, so callers that chain getAsJsonObject or getAsJsonArray rely
        // on a response with content.
        return buf.size() == 0 ? null : new JsonParser().parse(buf.toString("UTF-8"));
    }

    /**
     * Text-only message, with no video.
     */
    public static JsonObject send(int from, int to, String text) throws Exception {
        return send(from, to, text, null);
    }

    /** The other user's app sends a message, then asks for it to be pushed, as the app does after sending. */
    private static JsonObject send(int from, int to, String text, String video) throws Exception {
        // Builds {"user_ids":[to],"message":{"content":text}} and, when a video is named, adds
        // "attached_video":{"name":video} to the message.
        JsonObject body = new JsonObject(), message = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(to);
        body.add("user_ids", ids);
        message.addProperty("content", text);
        if (video != null) {
            message.add("attached_video", new JsonObject());
            message.getAsJsonObject("attached_video").addProperty("name", video);
        }
        body.add("message", message);
        // Posted as the sender through user_id; the POST's response, with id and conversation_id,
        // is what broadcast returns.
        return broadcast(from, inboxApi("POST", "/messages?user_id=" + from, body).getAsJsonObject());
    }

    public static JsonObject broadcast(int from, JsonObject sent) throws Exception {
        // Asks the server to push the stored message, looked up by its id; the response is
        // ignored.
        inboxApi("GET", "/messages/" + sent.get("id").getAsInt() + "/broadcast?user_id=" + from, null);
        return sent;
    }

    static JsonObject last(int user, int conversation) throws Exception {
        JsonArray messages = inboxApi("GET", "/messages?user_id=" + user + "&conversation_id=" + conversation, null).getAsJsonArray();
        // The newest message is taken as the array's last element; an empty conversation makes
        // get(-1) throw.
        return messages.get(messages.size() - 1).getAsJsonObject();
    }
}
