/*
 * Runs the client side of a chat room service: REST calls through ChatRoomRetrofitHelper for
 * accounts, rooms and posts, plus a Pusher connection whose room channels deliver events to
 * onEvent. init must run first to build the Retrofit helper, the room list and the Realm
 * configuration, and createPusherClient must run before any connect, subscribe or unsubscribe
 * call. Incoming events are parsed from JSON and passed to the registered ChatRoomListener, and
 * mute and kick events also go out as local broadcasts. Local helpers screen posts for profanity,
 * throttle sending by recent send times, and test user JSON flags against filters.
 */
package com.mingle.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.inbox.utils.PusherHolder;
import com.mingle.chatroom.models.ChatPost;
import com.mingle.chatroom.models.RequestChat;
import com.mingle.chatroom.models.ResponseChat;
import com.mingle.chatroom.models.Room;
import com.mingle.chatroom.net.ChatRoomRetrofitHelper;
import com.mingle.global.util.ArrayUtils;
import com.mingle.global.util.ForegroundChecker;
import com.mingle.global.util.NetworkUtils;
import com.mingle.global.util.date.YearProvider;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatRoomManager implements ChannelEventListener {

    /**
     * Replies for which isPostOwnedBy reports no match even when the text is identical.
     */
    private String[] affirmativeWords = new String[]{"yes", "yup", "no", "nope", "yea", "yeah"};
    /**
     * Lowercase terms searched for by containsProfanity once separators are stripped and the
     * message is lowercased.
     */
    private String[] bannedWords = new String[]{"fuck", "pussy", "dick", "cock", "cunt", "whore", "dumbass"};

    private Future<?> pollFuture, retryFuture;

    private ChatRoomListener listener;
    ContentListener contentListener;

    private ChatRoomRetrofitHelper retrofitHelper;

    /**
     * Realm instance for chat room lists
     */
    private RealmConfiguration realm;

    /**
     * Pusher client instance
     */
    private Pusher pusherClient;
    private ConnectionEventListener pusherListener = new ConnectionEventListener() {
        @Override
        public void onConnectionStateChange(ConnectionStateChange change) {
        }

        @Override
        public void onError(String message, String code, Exception e) {
        }
    };

    public static String LOG_TAG = "ChatRoom Pusher", ROOM_NAME = "ChatRoom";

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    private Context context;

    /**
     * Holds list with all rooms from the server
     */
    private ArrayList<Room> rooms = null;

    // when set, room list requests are skipped
    boolean roomListLocked = false;

    /**
     * Send times in milliseconds from YearProvider, oldest first; recordMessageTime caps the list
     * at six and isRateLimited reads the fifth newest entry.
     */
    private List<Long> messageTimestamps = new ArrayList<>();

    /**
     * The current user's id; onEvent compares it with a post's author so the user's own posts are
     * not passed to the listener.
     */
    int userId;

    public RealmConfiguration getRealm() {
        return realm;
    }

    public void setListener(ChatRoomListener listener) {
        this.listener = listener;
    }

    public void setContentListener(ContentListener listener) {
        this.contentListener = listener;
    }

    /**
     * The context must be stored before openRealm runs, because the Realm configuration builder is
     * given this field.
     */
    public void init(Context context) {
        retrofitHelper = new ChatRoomRetrofitHelper();
        retrofitHelper.initialize();

        rooms = new ArrayList();
        this.context = context;

        openRealm();
    }

    /**
     * Creates the Pusher client
     * Does NOT bind events or connect
     */
    public void createPusherClient() {
        pusherClient = new Pusher("YOUR_PUSHER_APP_KEY", PusherHolder.options());
    }

    /**
     * Returns Pusher client
     */
    public Pusher getPusherClient() {
        return pusherClient;
    }

    public Room findRoom(int id) {
        // Linear scan by id; returns null when the list is null, empty or has no room with that
        // id.
        if (rooms != null && rooms.size() > 0) {
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).getId() == id) {
                    return rooms.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Connects Pusher client with the listener bound to all connection states
     */
    public void bindPusherListener() {
        try {
            // Passing ConnectionState.ALL registers pusherListener for every connection state
            // change; failures, including a client not yet created, are printed and ignored.
            pusherClient.connect(pusherListener, ConnectionState.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects Pusher client
     */
    public void connectPusher() {
        try {
            // Connects only when the network is up, the app is in the foreground and the client is
            // neither connected nor connecting, so repeated calls do not start a second connection
            // attempt.
            if (NetworkUtils.isNetworkAvailable(context) && ForegroundChecker.isAppInForeground(context)
                    && pusherClient.getConnection().getState() != ConnectionState.CONNECTED &&
                    pusherClient.getConnection().getState() != ConnectionState.CONNECTING) {
                pusherClient.connect(pusherListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnectPusher(){
        try {
            // The null check lets this run before createPusherClient without an exception.
            if (pusherClient != null) {
                pusherClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerRoomAccount2(String uuid, int age,
                                     String latitude, String longitude, Callback<JsonObject> callback) {
        Map<String, Object> params = new HashMap();
        // The user fields are nested under a "user" key, while is_adult sits at the top level of
        // the request body.
        Map<String, Object> userMap = new HashMap();
        userMap.put("uuid", uuid);
        userMap.put("latitude", latitude);
        userMap.put("longitude", longitude);
        params.put("user", userMap);
        // Ages 18 and above count as adult, so 17 sends false and 18 sends true.
        params.put("is_adult", age > 17);
        retrofitHelper.getChatRoomApi().registerRoomAccount(params).enqueue(callback);
    }

    public void joinRoom(int userId, int roomId, String appName, String channel, Callback<JsonObject> callback) {
        Map params = new HashMap();
        params.put("app_name", appName);
        params.put("channel", channel);
        params.put("user_id", userId);
        retrofitHelper.getChatRoomApi().newJoinRoom(roomId, params).enqueue(callback);
    }

    public void muteUser2(int roomId, int mUserId, int userId, Callback<Void> callback) {
        Map params = new HashMap();
        // Both ids are sent as strings, unlike joinRoom, which sends user_id as an int.
        params.put("muted_user_id", String.valueOf(mUserId));
        params.put("muted_by_user_id", String.valueOf(userId));
        retrofitHelper.getChatRoomApi().muteUser(roomId, params).enqueue(callback);
    }

    public void leaveRoom(int userId, int roomId, boolean isSingleRoom) {
        // The leave request's result is ignored, and the unsubscribe below runs at once without
        // waiting for the server.
        requestLeaveRoom2(userId, roomId, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
        unsubscribeRoom(userId, roomId, isSingleRoom);
    }

    /**
     * Subscribe to pusher channels
     */
    public void subscribeRoom(int userId, int roomId, boolean isSingleRoom) {
        // Unsubscribing first means a repeat call starts from no subscription instead of adding to
        // an existing one.
        unsubscribeRoom(userId, roomId, isSingleRoom);

        // A shared room gets two channels: content and post events arrive on the room channel and
        // mute and kick events on a per-user channel; for roomId 12 and userId 7 these are
        // "room_12" and "room_12_user_7".
        if (!isSingleRoom) {
            Channel channel = pusherClient.subscribe("room_" + roomId);
            Log.d(LOG_TAG, "subscribe " + channel.getName());
            channel.bind("room_new_content", this);
            channel.bind("room_post_created", this);

            Channel pChannel = pusherClient.subscribe("room_" + roomId + "_user_" + userId);
            Log.d(LOG_TAG, "subscribe " + pChannel.getName());
            pChannel.bind("room_user_muted", this);
            pChannel.bind("single_room_user_kicked", this);
        } else {
            // A single room uses only the per-user channel, which carries all four events.
            Channel channel = pusherClient.subscribe("room_" + roomId + "_user_" + userId);
            Log.d(LOG_TAG, "subscribe " + channel.getName());
            channel.bind("room_new_content", this);
            channel.bind("room_post_created", this);
            channel.bind("room_user_muted", this);
            channel.bind("single_room_user_kicked", this);
        }
    }

    /**
     * Unsubscribe from pusher channels
     */
    public void unsubscribeRoom(int userId, int roomId, boolean isSingleRoom) {

        // The shared room channel exists only for non-single rooms, so it is left alone for single
        // rooms.
        if (!isSingleRoom) {
            pusherClient.unsubscribe("room_" + roomId);
            Log.w(LOG_TAG, "unsubscribe room_" + roomId);
        }

        // The per-user channel is subscribed in both room kinds, so it is always removed.
        pusherClient.unsubscribe("room_" + roomId + "_user_" + userId);
        Log.w(LOG_TAG, "unsubscribe room_" + roomId + "_user_" + userId);

    }

    /**
     * Request to enter a room
     */
    public void requestEnterRoom2(int userId, int roomId, Callback<Void> callback) {
        Map params = new HashMap();
        params.put("user_id", userId);
        retrofitHelper.getChatRoomApi().requestEnterRoom(roomId, params).enqueue(callback);
    }

    /**
     * Request to leave room
     */
    public void requestLeaveRoom2(int userId, int roomId, Callback<Void> callback) {
        Map params = new HashMap();
        params.put("user_id", userId);
        retrofitHelper.getChatRoomApi().requestLeaveRoom(roomId, params).enqueue(callback);
    }

    /**
     * Load new content for the room
     */
    public void loadChatPosts2(int userId, int roomId, Callback<List<ChatPost>> callback) {
        Map params = new HashMap();
        params.put("user_id", userId);
        retrofitHelper.getChatRoomApi().loadChatPosts(roomId, params).enqueue(callback);
    }

    /**
     * Send a message
     */
    public void submitChatPost2(int userId, int roomId, ChatPost chatPost, Callback<ResponseChat> callback) {
        Map params = new HashMap();
        // The post is wrapped in RequestChat under "post", and user_id is sent as a string here.
        params.put("post", new RequestChat(chatPost));
        params.put("user_id", String.valueOf(userId));
        retrofitHelper.getChatRoomApi().submitChatPost(roomId, params).enqueue(callback);
    }

    public boolean isPostOwnedBy(ChatPost post, String postText) {
        if (post != null && post.getContent() != null &&
                postText != null && !ArrayUtils.containsString(affirmativeWords, postText.toLowerCase())) {
            // Exact, case-sensitive comparison after trimming, so "Hi " matches a post whose
            // content is "Hi" but "hi" does not.
            return post.getContent().trim().equals(postText.trim());
        }

        return false;
    }

    /**
     * Checks if a post body is containing any banned words
     */
    public boolean containsProfanity(String message) {
        if (message == null) {
            return false;
        }

        // Spaces, dots, underscores, hyphens and asterisks are removed so spaced or masked
        // spellings collapse together; "a-b c" becomes "abc" before lowercasing.
        message = message.replace(" ", "");
        message = message.replace(".", "");
        message = message.replace("_", "");
        message = message.replace("-", "");
        message = message.replace("*", "");
        return ArrayUtils.containsAnyOf(bannedWords, message.toLowerCase());
    }

    /**
     * Fetches the current server time
     */
    public void fetchServerTime(Callback<JsonObject> callback) {
        retrofitHelper.getChatRoomApi().getServerTime().enqueue(callback);
    }

    public void getRoomList2(int age, String gender, String lookingFor, String countryCode, String language, String channel, Callback<ArrayList<Room>> callback, boolean flashChatEnabled) {
        // While roomListLocked is set, no request is sent and the callback is never called.
        if (!roomListLocked) {
            Map<String, Object> params = new HashMap();
            params.put("channel", channel);
            params.put("country_code", countryCode);
            params.put("age", age);
            params.put("gender", gender);
            params.put("looking_for", lookingFor);
            params.put("language", language);
            // flash_chat_enabled is sent as a boolean, whereas the other filters are sent as
            // given.
            params.put("flash_chat_enabled", flashChatEnabled);

            retrofitHelper.getChatRoomApi().getRoomList(params).enqueue(callback);
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    @Override
    public void onSubscriptionSucceeded(String channelName) {
    }

    @Override
    public void onEvent(String channelName, String eventName, String data) {

        Log.d(LOG_TAG, "Pusher name: " + eventName + "\nPusher data: " + data + "\nPusher Channel: " + channelName);

        if (data != null) {

            if ("room_post_created".equals(eventName)) {

                Gson gson = new Gson();
                // The payload must be a JSON object; the post is read from a nested "post" object
                // when present, otherwise the whole payload is read as the post.
                JsonObject json = new JsonParser().parse(data).getAsJsonObject();
                ChatPost chatPost = null;

                if (json.has("post")) {
                    chatPost = gson.fromJson(json.get("post").getAsJsonObject().toString(), ChatPost.class);
                } else {
                    chatPost = gson.fromJson(json.getAsJsonObject().toString(), ChatPost.class);
                }

                // Posts whose author id equals getUserId are dropped, so the listener only hears
                // about other users' posts.
                if (chatPost != null && chatPost.getUserId() != getUserId() && listener != null) { // only notify if post is coming from another user
                    listener.onPostCreated(chatPost);
                }

            } else if ("room_new_content".equals(eventName)) {
                if (listener != null) {
                    listener.onNewContent();
                }

            } else if ("room_user_muted".equalsIgnoreCase(eventName)) { // mute

                // Each field missing from the payload stays -1 in both the broadcast and the
                // listener call.
                int mutedByUserId = -1, mutedUserId = -1, roomId = -1;
                JsonObject eventJson = new JsonParser().parse(data).getAsJsonObject();

                if (eventJson.has("muted_by_user_id")) {
                    mutedByUserId = eventJson.get("muted_by_user_id").getAsInt();
                }

                if (eventJson.has("muted_user_id")) {
                    mutedUserId = eventJson.get("muted_user_id").getAsInt();
                }

                if (eventJson.has("room_id")) {
                    roomId = eventJson.get("room_id").getAsInt();
                }

                // notify user muted event
                Intent intent = new Intent("notify_room_user_muted");
                Bundle bundle = new Bundle();
                bundle.putInt("muted_by_user_id", mutedByUserId);
                bundle.putInt("muted_user_id", mutedUserId);
                bundle.putInt("room_id", roomId);
                intent.putExtras(bundle);
                // The broadcast is sent before the listener is notified, and it goes out even when
                // no listener is set.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                if (listener!=null) {
                    listener.onUserMuted(mutedByUserId, mutedUserId, roomId);
                }

            } else if ("single_room_user_kicked".equalsIgnoreCase(eventName)) {

                int eventRoomId = -1;
                long kickInterval = 0;
                String kickMessage = "", kickedAt = null;

                JsonObject eventJson = new JsonParser().parse(data).getAsJsonObject();
                // Without a room_id nothing is broadcast and the listener is not called; when it
                // is present, a missing interval stays 0 and a missing message stays empty.
                if (eventJson.has("room_id")) {
                    eventRoomId = eventJson.get("room_id").getAsInt();
                    if (eventJson.has("kick_interval")) {
                        kickInterval = eventJson.get("kick_interval").getAsLong();
                    }
                    if (eventJson.has("kick_message")) {
                        kickMessage = eventJson.get("kick_message").getAsString();
                    }
                    // A kicked_at that is missing or JSON null leaves kickedAt null in both the
                    // broadcast extra and the listener call.
                    if (eventJson.has("kicked_at") && !eventJson.get("kicked_at").isJsonNull()) {
                        kickedAt = eventJson.get("kicked_at").getAsString();
                    }

                    // notify user kicked event
                    Intent intent = new Intent("NOTIFY_USER_KICKED_OUT_SINGLE_ROOM");
                    intent.putExtra("room_id", eventRoomId);
                    intent.putExtra("kick_message", kickMessage);
                    intent.putExtra("kick_interval", kickInterval);
                    intent.putExtra("kicked_at", kickedAt);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    if (listener!=null) {
                        listener.onUserKicked(eventRoomId, kickMessage, kickInterval, kickedAt);
                    }
                }
            }
        }
    }

    public boolean isRateLimited() {
        int size = messageTimestamps.size();
        if (size >= 5) {
            // Limited when the fifth newest send is at most 8000 ms old; with sends at 0, 1000,
            // 2000, 3000 and 4000 ms, a check at 7000 gives 7000 and is limited, while one at 9000
            // gives 9000 and is not.
            return YearProvider.getCurrentDate().getTime() - messageTimestamps.get(size - 5) <= 8000;
        }

        // Fewer than five recorded sends never count as limited.
        return false;
    }

    public void recordMessageTime() {
        // Each send is appended as the newest entry, keeping the list in time order for
        // isRateLimited.
        messageTimestamps.add(YearProvider.getCurrentDate().getTime());

        // Dropping the oldest entry beyond six keeps the list short while still holding the five
        // entries isRateLimited needs.
        if (messageTimestamps.size() > 6) {
            messageTimestamps.remove(0);
        }
    }

    /**
     * Checks the user's flags against the allowed filters
     */
    public boolean matchesFilters(JsonObject userObj, boolean location,
                                  boolean confirmed, boolean primary_photo, boolean primary_video,
                                  boolean primary_media) {

        // A user fails when any flag it has set is one the caller disallows; for {"location":true}
        // with location false the first term is false, so the result is false, while flags the
        // user lacks never exclude it.
        return !(hasLocation(userObj) && !location) &&
                !(isConfirmed(userObj) && !confirmed) &&
                !(hasPrimaryPhoto(userObj) && !primary_photo) &&
                !(hasPrimaryVideo(userObj) && !primary_video) &&
                !(hasPrimaryMedia(userObj) && !primary_media);
    }

    public static boolean hasLocation(JsonObject userObj) {
        // A missing key counts as false; a present key must hold a value Gson can read as a
        // boolean.
        return userObj.has("location") && userObj.get("location").getAsBoolean();
    }

    public static boolean isConfirmed(JsonObject userObj) {
        return userObj.has("confirmed") && userObj.get("confirmed").getAsBoolean();
    }

    public static boolean hasPrimaryPhoto(JsonObject userObj) {
        return userObj.has("primary_photo") && userObj.get("primary_photo").getAsBoolean();
    }

    public static boolean hasPrimaryVideo(JsonObject userObj) {
        return userObj.has("primary_video") && userObj.get("primary_video").getAsBoolean();
    }

    public static boolean hasPrimaryMedia(JsonObject userObj) {
        return userObj.has("primary_media") && userObj.get("primary_media").getAsBoolean();
    }

    private void cancelPoll() {
        if (pollFuture != null) {
            pollFuture.cancel(true);
        }
    }

    private void cancelRetry() {
        if (retryFuture != null) {
            retryFuture.cancel(true);
        }
    }

    public void cancelTasks() {
        // Each future is cancelled with interruption, and futures that were never set are skipped.
        cancelPoll();
        cancelRetry();
    }

    public ArrayList<Room> getRooms() {
        return rooms;
    }

    public void setRooms(ArrayList<Room> rooms) {
        this.rooms = rooms;
    }

    /**
     * Open a new realm to store chat room lists
     */
    public void openRealm() {
        // Builds only the configuration for a Realm named "chat_room" at schema version 1; when
        // the stored schema needs migrating, the stored data is deleted rather than migrated.
        realm = new RealmConfiguration.Builder(context)
                .name("chat_room")
                .schemaVersion(1L)
                .deleteRealmIfMigrationNeeded()
                .build();
    }
}
