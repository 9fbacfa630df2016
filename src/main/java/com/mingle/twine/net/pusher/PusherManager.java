package com.mingle.twine.net.pusher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.q;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.h;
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
import com.pusher.client.a_2;
import com.pusher.client.a.b_2;
import com.pusher.client.b.c_2;
import com.pusher.client.b.d;

import org.greenrobot.eventbus.EventBus;

public class PusherManager implements b_2 {
    public final String tag = this.getClass().getName();
    private a_2 client;
    Context context;
    private Application application;
    private com.pusher.client.b.b_2 connectionListener = new com.pusher.client.b.b_2() {
        @Override
        public void a(d change) {
            Log.e(tag, "Connection state is changed to " + change.b() + " from " + change.a());
            if (change.b() != c_2.CONNECTED && change.b() != c_2.CONNECTING) { //disconnected or cannot reconnnect yet
                connectIfOnline(context);
            }
        }

        @Override
        public void a(String s, String s1, Exception e) {
            connectIfOnline(context);
        }
    };

    public PusherManager(Application application) {
        context = application.getApplicationContext();
        this.application = application;
    }

    public synchronized a_2 getClient() {
        if (client == null) {
            client = new a_2("YOUR_PUSHER_APP_KEY");
        }
        return client;
    }

    public void listenConnectionState() {
        try {
            getClient().a(connectionListener, c_2.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectIfOnline(Context context) {
        try {
            if (NetworkUtils.isNetworkAvailable(context) && ForegroundChecker.isInForeground(context)) {
                a_2 pusher = getClient();
                if (pusher.a().b() != c_2.CONNECTED && pusher.a().b() != c_2.CONNECTING) {
                    getClient().a(connectionListener);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void subscribeUserChannel() {
        User user = ((TwineApplication) application).getUser();
        if (user == null) {
            AppUtils.restartApp(context);
        }

        unsubscribeUserChannel();


        String userChannel = "user_" + user.getId();
        com.pusher.client.a.a_2 channel = getClient().a(userChannel);
        channel.a("room_user_kicked", this);
        channel.a("system_user_notification", this);
        channel.a("power_account_updated", this);
        channel.a("charm_received", this);
        channel.a("banned_account", this);
    }


    public void subscribeGlobalChannel() {
        unsubscribeGlobalChannel();
        String globalChannelName = "olympicssocialclub_" + context.getString(R.string.tw_device_type);
        com.pusher.client.a.a_2 channel = getClient().a(globalChannelName);
        channel.a("refresh_room_list", this);
        channel.a("refresh_channel_info", this);
    }

    public void unsubscribeUserChannel() {
        User user = ((TwineApplication) application).getUser();
        if (user == null) {
            AppUtils.restartApp(context);
        }
        getClient().b("user_" + user.getId());
    }

    public void unsubscribeGlobalChannel() {
        String globalChannelName = "olympicssocialclub_" + context.getString(R.string.tw_device_type);
        getClient().b(globalChannelName);
    }

    public void disconnect() {
        getClient().b();
    }


    @Override
    public void a(String channelName) {

    }

    @Override
    public void a(String channelName, String eventName, String data) {
        User user = ((TwineApplication) application).getUser();
        if (user == null) {
            AppUtils.restartApp(context);
        }

        Log.e(tag, "Pusher name: " + eventName + "\nPusher data: " + data + "\nPusher Channel: " + channelName);
        if (data == null) {
            return;
        }

        if ("room_user_kicked".equals(eventName)) {
            JsonObject jsonObject = new JsonParser().a(data).k();
            if (jsonObject.a("kick_interval")) {
                user.setKickInterval(jsonObject.b("kick_interval").d());
            }
            if (jsonObject.a("kick_message")) {
                user.setKickMessage(jsonObject.b("kick_message").b());
            }
            if (jsonObject.a("kicked_at")) {
                user.setKickedAt(jsonObject.b("kicked_at").b());
            }
            q.a(context).a(new Intent("NOTIFY_USER_KICKED_OUT_ROOM"));

        } else if ("system_user_notification".equalsIgnoreCase(eventName)) {
            JsonObject jsonObject = new JsonParser().a(data).k();
            if (jsonObject.a("message")) {
                String message = jsonObject.b("message").b();

                JsonObject extraInfo = null;
                if (jsonObject.a("extra_info")) {
                    extraInfo = jsonObject.b("extra_info").k();
                }

                boolean shouldReloadInfo = false;
                if (jsonObject.a("reload_user_info")) {
                    String value = jsonObject.b("reload_user_info").b();
                    shouldReloadInfo = value.equalsIgnoreCase("true");
                }

                boolean isSilentNotification = false;
                if (jsonObject.a("silent_notification")) {
                    String value = jsonObject.b("silent_notification").b();
                    isSilentNotification = value.equalsIgnoreCase("true");
                }

                if (shouldReloadInfo) {
                    q.a(context).a(new Intent("NOTIFY_SHOULD_UPDATE_USER_INFO"));
                }

                if (extraInfo != null && extraInfo.a("matched") && extraInfo.b("matched").b().equalsIgnoreCase("true")) {
                    int fromUserId = 0;
                    if (extraInfo.a("from_user_id")) {
                        fromUserId = extraInfo.b("from_user_id").e();
                    }
                    int toUserId = 0;
                    if (extraInfo.a("to_user_id")) {
                        toUserId = extraInfo.b("to_user_id").e();
                    }

                    int fromInboxId = 0;
                    if (extraInfo.a("from_inbox_user_id")) {
                        fromInboxId = extraInfo.b("from_inbox_user_id").e();
                    }

                    int toInboxId = 0;
                    if (extraInfo.a("to_inbox_user_id")) {
                        toInboxId = extraInfo.b("to_inbox_user_id").e();
                    }
                    sendMatchBroadcast(context, message, fromUserId, toUserId, fromInboxId, toInboxId);

                } else {
                    if (!isSilentNotification) {
                        sendSystemMessageBroadcast(context, message);
                    }
                }
            }

        } else if ("refresh_room_list".equalsIgnoreCase(eventName)) {
            EventBus.a().d(new RefreshRoomListEvent());

        } else if ("refresh_channel_info".equalsIgnoreCase(eventName)) {
            user.setChannelSetting(new h().b().a(data, ChannelSettings.class));
            if (context != null) {
                q.a(context).a(new Intent("NOTIFY_REFRESH_CHANNEL"));
            }

        } else if ("power_account_updated".equalsIgnoreCase(eventName)) {
            if (context != null) {
                PowerAccountEvent event = new PowerAccountEvent();
                JsonObject jsonObject = new JsonParser().a(data).k();
                if (jsonObject.a("credits")) {
                    event.setCredits(jsonObject.b("credits").e());
                }
                if (jsonObject.a("power_account_active_until")) {
                    event.setPowerAccountActiveUntil(jsonObject.b("power_account_active_until").b());
                }

                if (jsonObject.a("upload_video_bonus_claimed") && jsonObject.b("upload_video_bonus_claimed") != null) {
                    try {
                        event.setUploadVideoBonusClaimed(jsonObject.b("upload_video_bonus_claimed").f());
                    } catch (UnsupportedOperationException ex) {
                        ex.printStackTrace();
                    }
                    if (event.isUploadVideoBonusClaimed()) {
                        new AmplitudeUserProperties().setProperty("days_on_app", TimeUtils.daysSince(user.getCreatedAt()));
                    }
                } else {
                    event.setUploadVideoBonusClaimed(false);
                }
                if (jsonObject.a("invite_friend_bonus_claimed") && jsonObject.b("invite_friend_bonus_claimed") != null) {
                    try {
                        event.setInviteFriendBonusClaimed(jsonObject.b("invite_friend_bonus_claimed").f());
                    } catch (UnsupportedOperationException ex) {
                        ex.printStackTrace();
                    }
                    if (event.isInviteFriendBonusClaimed()) {
                        new AmplitudeUserProperties().setProperty("days_on_app", TimeUtils.daysSince(user.getCreatedAt()));
                    }
                } else {
                    event.setInviteFriendBonusClaimed(false);
                }
                if (jsonObject.a("review_bonus_claimed") && jsonObject.b("review_bonus_claimed") != null) {
                    try {
                        event.setReviewBonusClaimed(jsonObject.b("review_bonus_claimed").f());
                    } catch (UnsupportedOperationException ex) {
                        ex.printStackTrace();
                    }
                    if (event.isReviewBonusClaimed()) {
                        new AmplitudeUserProperties().setProperty("days_on_app", TimeUtils.daysSince(user.getCreatedAt()));
                    }
                } else {
                    event.setReviewBonusClaimed(false);
                }
                EventBus.a().d(event);
            }

        } else if ("charm_received".equalsIgnoreCase(eventName)) {
            if (context != null && user != null) {
                user.setUnreadCharmsCount(user.getUnreadCharmsCount() + 1);
                EventBus.a().d(new UnreadCharmsCountChangedEvent());
            }
        } else if ("banned_account".equalsIgnoreCase(eventName)) {
            if (context != null) {
                BannedEvent event = new BannedEvent();
                EventBus.a().d(event);
            }
        }
    }

    public void sendSystemMessageBroadcast(Context context, String message) {
        Intent intent = new Intent("NOTIFY_NEW_SYSTEM_MESSAGE");
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        intent.putExtras(bundle);
        q.a(context).a(intent);
    }

    public void sendMatchBroadcast(Context context, String message, int fromUserId, int toUserId, int fromInboxId, int toInboxId) {
        Intent intent = new Intent("NOTIFY_NEW_MATCH");
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("from_user_id", fromUserId);
        bundle.putInt("to_user_id", toUserId);
        bundle.putInt("from_inbox_user_id", fromInboxId);
        bundle.putInt("to_inbox_user_id", toInboxId);
        intent.putExtras(bundle);
        q.a(context).a(intent);
    }
}
