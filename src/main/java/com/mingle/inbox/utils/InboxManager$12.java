package com.mingle.inbox.utils;

import android.util.Log;

import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

/**
 * Connection listener that tries to reconnect whenever the socket drops or reports an error.
 */
class InboxManager$12 implements ConnectionEventListener {
    final InboxManager owner;

    InboxManager$12(InboxManager inboxManager) {
        this.owner = inboxManager;
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
        Log.d(PusherHolder.pusherTag, "State changed to " + connectionStateChange.b() + " from " + connectionStateChange.a());
        // Only DISCONNECTED triggers a reconnect; other states such as CONNECTING are only logged.
        if (connectionStateChange.b() == ConnectionState.DISCONNECTED) {
            this.owner.reconnectIfDisconnected();
        }
    }

    @Override
    public void onError(String message, String code, Exception e) {
        Log.d(PusherHolder.pusherTag, "There was a problem connecting!");
        // Every error leads to a reconnect attempt, whatever the code or message says.
        this.owner.reconnectIfDisconnected();
    }
}
