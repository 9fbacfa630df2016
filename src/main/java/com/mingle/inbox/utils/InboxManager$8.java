package com.mingle.inbox.utils;

import android.util.Log;

import com.pusher.client.channel.ChannelEventListener;

/**
 * Channel listener that forwards new-message pushes.
 */
class InboxManager$8 implements ChannelEventListener {
    final InboxManager owner;

    InboxManager$8(InboxManager inboxManager) {
        this.owner = inboxManager;
    }

    @Override
    public void onSubscriptionSucceeded(String channelName) {
        Log.e(PusherHolder.pusherTag, "Subscribe Pusher succeeded: " + channelName);
    }

    @Override
    public void onEvent(String channelName, String eventName, String data) {
        Log.e(PusherHolder.pusherTag, "Pusher name: " + eventName + "\nPusher data: " + data + "\nPusher Channel: " + channelName);
        // Only "inbox_message_created" events that carry data are handled; all other events are
        // just logged.
        if (data != null && "inbox_message_created".equals(eventName)) {
            InboxManager.access$2900(this.owner, data);
        }
    }
}
