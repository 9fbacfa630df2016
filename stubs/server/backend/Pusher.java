// Stands in for the app's backend (API server, inbox server, chat room server, S3, Pusher): a Pusher-protocol
// WebSocket server for the app's pusher-java-client (public channels only).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Any channel name is subscribed and confirmed with no auth check, whereas Pusher refuses private-
 * and presence- channels unless the subscribe carries a valid signature.
 */
final class Pusher extends WebSocketServer {
    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger sockets = new AtomicInteger();

    Pusher() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** Starts the server and waits until it is bound; returns its port. */
    int open() throws InterruptedException {
        start();
        for (int i = 0; i < 500 && getPort() == 0; i++) Thread.sleep(10);
        if (getPort() == 0) throw new IllegalStateException("Pusher server did not bind");
        return getPort();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        subscriptions.put(conn, ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", sockets.incrementAndGet() + "." + System.identityHashCode(conn));
        data.addProperty("activity_timeout", 120);
        send(conn, "pusher:connection_established", null, data.toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        String event = frame.has("event") ? frame.get("event").getAsString() : "";
        JsonElement data = frame.get("data");
        if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
        Set<String> channels = subscriptions.get(conn);
        if (channels == null) return;
        if ("pusher:subscribe".equals(event)) {
            String channel = data.getAsJsonObject().get("channel").getAsString();
            channels.add(channel);
            send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
        } else if ("pusher:unsubscribe".equals(event)) {
            channels.remove(data.getAsJsonObject().get("channel").getAsString());
        } else if ("pusher:ping".equals(event)) {
            send(conn, "pusher:pong", null, "{}");
        }
    }

    boolean hasSubscriber(String channel) {
        for (Set<String> channels : subscriptions.values()) if (channels.contains(channel)) return true;
        return false;
    }

    /** Sends an event to every connection subscribed to the channel. */
    void trigger(String channel, String event, String jsonData) {
        for (Map.Entry<WebSocket, Set<String>> e : subscriptions.entrySet()) {
            if (e.getValue().contains(channel)) send(e.getKey(), event, channel, jsonData);
        }
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        if (channel != null) frame.addProperty("channel", channel);
        frame.addProperty("data", data);
        if (conn.isOpen()) conn.send(frame.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) subscriptions.remove(conn);
    }
}
