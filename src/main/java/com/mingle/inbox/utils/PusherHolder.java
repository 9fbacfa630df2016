package com.mingle.inbox.utils;

public class PusherHolder {
    private static com.pusher.client.Pusher client = null;
    public static String pusherTag = "Inbox::Pusher";
    /**
     * Synchronized so concurrent first calls create only one client.
     */
    public static synchronized com.pusher.client.Pusher getInstance() {
        if (client == null) {
            client = new com.pusher.client.Pusher("YOUR_PUSHER_APP_KEY");

        }

        return client;
    }
}
