/*
 * Holds one lazily created Pusher client for the app, built with host, port and encryption taken
 * from system properties.
 */
package com.mingle.inbox.utils;

public class PusherHolder {
    private static com.pusher.client.Pusher client = null;
    public static String pusherTag = "Inbox::Pusher";
    public static synchronized com.pusher.client.Pusher getInstance() {
        // Synchronization makes concurrent first calls create a single client; later calls return
        // the same one.
        if (client == null) {
            client = new com.pusher.client.Pusher("YOUR_PUSHER_APP_KEY", options());

        }

        return client;
    }

    /** The Pusher host: the service's own unless the settings pusher.host / pusher.port point elsewhere. */
    public static com.pusher.client.PusherOptions options() {
        return new com.pusher.client.PusherOptions()
                .setHost(System.getProperty("pusher.host", "ws.pusherapp.com"))
                .setWsPort(Integer.getInteger("pusher.port", 80))
                .setEncrypted(System.getProperty("pusher.port") == null);
    }
}
