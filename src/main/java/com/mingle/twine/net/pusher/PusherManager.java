/*
 * Keeps one lazily created Pusher client for the app and reconnects it whenever it drops while the
 * device is online and the app is in the foreground. It subscribes to a per-user channel and a
 * global channel named after the device type, binding named events to itself. onEvent then
 * dispatches each event: it updates fields on the current User and tells the rest of the app
 * through local broadcasts or EventBus posts. Every path that needs the current user restarts the
 * app when none is signed in.
 */
package com.mingle.twine.net.pusher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.GsonBuilder;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.ForegroundChecker;
import com.mingle.global.util.NetworkUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.AmplitudeUserProperties;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.eventbus.PowerAccountEvent;
import com.mingle.twine.models.eventbus.RefreshRoomListEvent;
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.TimeUtils;
import com.pusher.client.Pusher;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.greenrobot.eventbus.EventBus;

public class PusherManager implements ChannelEventListener {
    public final String tag = this.getClass().getName();
    private Pusher client;
    Context context;
    private Application application;
    /**
     * Any state other than CONNECTED or CONNECTING, and any error, leads to a reconnect attempt
     * through connectIfOnline, which is gated on network and foreground, using the application
     * context held in the field.
     */
    private com.pusher.client.connection.ConnectionEventListener connectionListener = new com.pusher.client.connection.ConnectionEventListener() {
        @Override
        public void onConnectionStateChange(ConnectionStateChange change) {
            Log.e(tag, "Connection state is changed to " + change.getCurrentState() + " from " + change.getPreviousState());
            if (change.getCurrentState() != ConnectionState.CONNECTED && change.getCurrentState() != ConnectionState.CONNECTING) { //disconnected or cannot reconnnect yet
                connectIfOnline(context);
            }
        }

        @Override
        public void onError(String message, String code, Exception e) {
            connectIfOnline(context);
        }
    };

    public PusherManager(Application application) {
        context = application.getApplicationContext();
        this.application = application;
    }

    /**
     * Synchronized lazy creation, so callers on different threads share one client.
     */
    public synchronized Pusher getClient() {
        if (client == null) {
            client = new Pusher("YOUR_PUSHER_APP_KEY", com.mingle.inbox.utils.PusherHolder.options());
        }
        return client;
    }

    /**
     * Registering for ConnectionState.ALL makes the listener see every transition, which is what
     * drives the reconnect loop; exceptions are printed and swallowed.
     */
    public void listenConnectionState() {
        try {
            getClient().connect(connectionListener, ConnectionState.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects only when the network is up and the app is in the foreground, and skips the call if
     * the client is already connected or connecting, so repeated listener triggers do not stack
     * connects.
     */
    public void connectIfOnline(Context context) {
        try {
            if (NetworkUtils.isNetworkAvailable(context) && ForegroundChecker.isAppInForeground(context)) {
                Pusher pusher = getClient();
                if (pusher.getConnection().getState() != ConnectionState.CONNECTED && pusher.getConnection().getState() != ConnectionState.CONNECTING) {
                    getClient().connect(connectionListener);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a signed-in user the app is restarted and nothing is subscribed.
     */
    public void subscribeUserChannel() {
        User user = ((TwineApplication) application).getCurrentUser();
        if (user == null) {
            AppUtils.restartApp(context);
            return;
        }

        // Dropping any earlier subscription first means repeated calls end with exactly one
        // subscription to this user's channel.
        unsubscribeUserChannel();


        // For example, user id 42 gives the channel "user_42"; unsubscribeUserChannel builds the
        // same name, and the two must stay in step.
        String userChannel = "user_" + user.getId();
        com.pusher.client.channel.Channel channel = getClient().subscribe(userChannel);
        channel.bind("room_user_kicked", this);
        channel.bind("system_user_notification", this);
        channel.bind("power_account_updated", this);
        channel.bind("charm_received", this);
        channel.bind("banned_account", this);
    }


    /**
     * Re-subscribes the global channel; its name adds the device type string resource to a fixed
     * prefix and must match unsubscribeGlobalChannel.
     */
    public void subscribeGlobalChannel() {
        unsubscribeGlobalChannel();
        String globalChannelName = "olympicssocialclub_" + context.getString(R.string.tw_device_type);
        com.pusher.client.channel.Channel channel = getClient().subscribe(globalChannelName);
        channel.bind("refresh_room_list", this);
        channel.bind("refresh_channel_info", this);
    }

    public void unsubscribeUserChannel() {
        User user = ((TwineApplication) application).getCurrentUser();
        if (user == null) {
            AppUtils.restartApp(context);
            return;
        }
        getClient().unsubscribe("user_" + user.getId());
    }

    public void unsubscribeGlobalChannel() {
        String globalChannelName = "olympicssocialclub_" + context.getString(R.string.tw_device_type);
        getClient().unsubscribe(globalChannelName);
    }

    public void disconnect() {
        getClient().disconnect();
    }


    @Override
    public void onSubscriptionSucceeded(String channelName) {

    }

    @Override
    public void onEvent(String channelName, String eventName, String data) {
        // The user check comes before the event name is read, so even global-channel events
        // restart the app when no user is signed in.
        User user = ((TwineApplication) application).getCurrentUser();
        if (user == null) {
            AppUtils.restartApp(context);
            return;
        }

        Log.e(tag, "Pusher name: " + eventName + "\nPusher data: " + data + "\nPusher Channel: " + channelName);
        // Null data is logged and then ignored for every event type.
        if (data == null) {
            return;
        }

        if ("room_user_kicked".equals(eventName)) {
            // Each kick field is copied only when present, so absent fields keep their old values;
            // the broadcast is sent either way.
            JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
            if (jsonObject.has("kick_interval")) {
                user.setKickInterval(jsonObject.get("kick_interval").getAsLong());
            }
            if (jsonObject.has("kick_message")) {
                user.setKickMessage(jsonObject.get("kick_message").getAsString());
            }
            if (jsonObject.has("kicked_at")) {
                user.setKickedAt(jsonObject.get("kicked_at").getAsString());
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("NOTIFY_USER_KICKED_OUT_ROOM"));

        } else if ("system_user_notification".equalsIgnoreCase(eventName)) {
            // A system notification without a message field does nothing at all.
            JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
            if (jsonObject.has("message")) {
                String message = jsonObject.get("message").getAsString();

                JsonObject extraInfo = null;
                if (jsonObject.has("extra_info")) {
                    extraInfo = jsonObject.get("extra_info").getAsJsonObject();
                }

                // Both flags arrive as strings and are true only for "true" in any case; any other
                // value counts as false.
                boolean shouldReloadInfo = false;
                if (jsonObject.has("reload_user_info")) {
                    String value = jsonObject.get("reload_user_info").getAsString();
                    shouldReloadInfo = value.equalsIgnoreCase("true");
                }

                boolean isSilentNotification = false;
                if (jsonObject.has("silent_notification")) {
                    String value = jsonObject.get("silent_notification").getAsString();
                    isSilentNotification = value.equalsIgnoreCase("true");
                }

                if (shouldReloadInfo) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("NOTIFY_SHOULD_UPDATE_USER_INFO"));
                }

                // A match is signalled when extra_info.matched is "true"; any missing id defaults
                // to 0, and the match broadcast is sent even for silent notifications.
                if (extraInfo != null && extraInfo.has("matched") && extraInfo.get("matched").getAsString().equalsIgnoreCase("true")) {
                    int fromUserId = 0;
                    if (extraInfo.has("from_user_id")) {
                        fromUserId = extraInfo.get("from_user_id").getAsInt();
                    }
                    int toUserId = 0;
                    if (extraInfo.has("to_user_id")) {
                        toUserId = extraInfo.get("to_user_id").getAsInt();
                    }

                    int fromInboxId = 0;
                    if (extraInfo.has("from_inbox_user_id")) {
                        fromInboxId = extraInfo.get("from_inbox_user_id").getAsInt();
                    }

                    int toInboxId = 0;
                    if (extraInfo.has("to_inbox_user_id")) {
                        toInboxId = extraInfo.get("to_inbox_user_id").getAsInt();
                    }
                    sendMatchBroadcast(context, message, fromUserId, toUserId, fromInboxId, toInboxId);

                } else {
                    // The silent flag only suppresses plain system messages, not matches or the
                    // reload broadcast.
                    if (!isSilentNotification) {
                        sendSystemMessageBroadcast(context, message);
                    }
                }
            }

        } else if ("refresh_room_list".equalsIgnoreCase(eventName)) {
            EventBus.getDefault().post(new RefreshRoomListEvent());

        } else if ("refresh_channel_info".equalsIgnoreCase(eventName)) {
            // The whole payload is read as ChannelSettings and replaces the user's current
            // setting.
            user.setChannelSetting(new GsonBuilder().create().fromJson(data, ChannelSettings.class));
            if (context != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("NOTIFY_REFRESH_CHANNEL"));
            }

        } else if ("power_account_updated".equalsIgnoreCase(eventName)) {
            if (context != null) {
                PowerAccountEvent event = new PowerAccountEvent();
                JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                // A missing credits field leaves the event's default, which is then copied onto
                // the user below.
                if (jsonObject.has("credits")) {
                    event.setCredits(jsonObject.get("credits").getAsInt());
                }
                if (jsonObject.has("power_account_active_until")) {
                    event.setPowerAccountActiveUntil(jsonObject.get("power_account_active_until").getAsString());
                }

                // get only returns null for an absent key; an explicit JSON null yields JsonNull,
                // whose getAsBoolean throws UnsupportedOperationException, and the catch leaves
                // the event flag at its default.
                if (jsonObject.has("upload_video_bonus_claimed") && jsonObject.get("upload_video_bonus_claimed") != null) {
                    try {
                        event.setUploadVideoBonusClaimed(jsonObject.get("upload_video_bonus_claimed").getAsBoolean());
                    } catch (UnsupportedOperationException ex) {
                        ex.printStackTrace();
                    }
                    // Each claimed bonus sets the days_on_app analytics property, so one event can
                    // set it up to three times with the same value.
                    if (event.isUploadVideoBonusClaimed()) {
                        new AmplitudeUserProperties().setProperty("days_on_app", TimeUtils.daysSince(user.getCreatedAt()));
                    }
                } else {
                    event.setUploadVideoBonusClaimed(false);
                }
                if (jsonObject.has("invite_friend_bonus_claimed") && jsonObject.get("invite_friend_bonus_claimed") != null) {
                    try {
                        event.setInviteFriendBonusClaimed(jsonObject.get("invite_friend_bonus_claimed").getAsBoolean());
                    } catch (UnsupportedOperationException ex) {
                        ex.printStackTrace();
                    }
                    if (event.isInviteFriendBonusClaimed()) {
                        new AmplitudeUserProperties().setProperty("days_on_app", TimeUtils.daysSince(user.getCreatedAt()));
                    }
                } else {
                    event.setInviteFriendBonusClaimed(false);
                }
                if (jsonObject.has("review_bonus_claimed") && jsonObject.get("review_bonus_claimed") != null) {
                    try {
                        event.setReviewBonusClaimed(jsonObject.get("review_bonus_claimed").getAsBoolean());
                    } catch (UnsupportedOperationException ex) {
                        ex.printStackTrace();
                    }
                    if (event.isReviewBonusClaimed()) {
                        new AmplitudeUserProperties().setProperty("days_on_app", TimeUtils.daysSince(user.getCreatedAt()));
                    }
                } else {
                    event.setReviewBonusClaimed(false);
                }
                // The signed-in user takes the server's credits, Plus expiry and bonuses before the screens are told.
                user.setCredits(event.getCredits());
                user.setPowerAccountActiveUntil(event.getPowerAccountActiveUntil());
                user.setUploadVideoBonusClaimed(event.isUploadVideoBonusClaimed());
                user.setInviteFriendBonusClaimed(event.isInviteFriendBonusClaimed());
                user.setReviewBonusClaimed(event.isReviewBonusClaimed());
                // Posted only after the user has been updated, so subscribers read the new values.
                EventBus.getDefault().post(event);
            }

        } else if ("charm_received".equalsIgnoreCase(eventName)) {
            if (context != null && user != null) {
                // Each charm event adds exactly one to the unread count whatever the payload
                // holds.
                user.setUnreadCharmsCount(user.getUnreadCharmsCount() + 1);
                EventBus.getDefault().post(new UnreadCharmsCountChangedEvent());
            }
        } else if ("banned_account".equalsIgnoreCase(eventName)) {
            if (context != null) {
                // The banned event carries no data; subscribers decide how to react.
                BannedEvent event = new BannedEvent();
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Receivers read the text from the "message" extra.
     */
    public void sendSystemMessageBroadcast(Context context, String message) {
        Intent intent = new Intent("NOTIFY_NEW_SYSTEM_MESSAGE");
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The match extras use the same key names as the server's extra_info fields.
     */
    public void sendMatchBroadcast(Context context, String message, int fromUserId, int toUserId, int fromInboxId, int toInboxId) {
        Intent intent = new Intent("NOTIFY_NEW_MATCH");
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("from_user_id", fromUserId);
        bundle.putInt("to_user_id", toUserId);
        bundle.putInt("from_inbox_user_id", fromInboxId);
        bundle.putInt("to_inbox_user_id", toInboxId);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
