// Stands in for the chat room server (the API of ChatRoomRetrofitHelper, served under /chatroom/): rooms, room
// accounts, joins, presence, posts, mutes, kicks and the server time; posts, mutes and kicks go out as the rooms'
// Pusher events (room_<id>, room_<id>_user_<room user id>).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Store.b;
import static backend.Store.i;
import static backend.Store.s;
import static backend.Store.set;

final class ChatRooms {
    private static final Pattern ROOM = Pattern.compile("/rooms/(\\d+)/(join|enter|leave|posts|mute|kick)");

    private final Store store;
    private final Map<Integer, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> posts = new HashMap<>();
    private final Map<Integer, Set<Integer>> members = new HashMap<>();      // room -> room users who joined
    private final Map<Integer, Set<Integer>> online = new HashMap<>();       // room -> room users inside
    private final Map<String, Set<Integer>> mutes = new HashMap<>();         // "room:muter" -> muted room users
    private final Map<String, JsonObject> kicks = new HashMap<>();           // "room:user" -> last kick

    ChatRooms(Store store) {
        this.store = store;
        JsonObject lobby = new JsonObject();
        lobby.addProperty("name", "Lobby");
        createRoom(lobby);
    }

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getPath().substring("/chatroom".length());
            JsonObject p = params(ex);
            synchronized (store) {
                out = dispatch(ex.getRequestMethod(), path, p);
            }
        } catch (Fail f) {
            status = f.status;
            JsonObject e = new JsonObject();
            e.addProperty("message", f.getMessage());
            out = e;
        } catch (Exception e) {
            status = 500;
            out = null;
        }
        byte[] body = out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** The JSON body's fields and the query's, in one object. */
    private static JsonObject params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        JsonObject p = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private Object dispatch(String method, String path, JsonObject p) {
        if ("GET".equals(method) && "/server_time".equals(path)) {
            JsonObject o = new JsonObject();
            o.addProperty("server_time", time(System.currentTimeMillis()));
            return o;
        }
        if ("POST".equals(method) && "/users".equals(path)) return register(p);
        if ("GET".equals(method) && "/rooms".equals(path)) return roomList(p);
        if ("POST".equals(method) && "/rooms".equals(path)) return createRoom(p);
        if ("POST".equals(method) && "/kick".equals(path)) return kick(0, p);
        Matcher m = ROOM.matcher(path);
        if (!m.matches()) throw new Fail(404, "No route for " + method + " " + path);
        JsonObject room = rooms.get(Integer.parseInt(m.group(1)));
        if (room == null) throw new Fail(404, "Room not found");
        int roomId = i(room, "id");
        String action = m.group(2);
        if ("GET".equals(method) && "posts".equals(action)) {
            JsonArray a = new JsonArray();
            List<JsonObject> list = roomPosts(roomId);
            for (JsonObject post : list.subList(Math.max(0, list.size() - 50), list.size())) a.add(post);
            return a;
        }
        if (!"POST".equals(method)) throw new Fail(404, "No route for " + method + " " + path);
        if ("mute".equals(action)) return mute(roomId, p);
        if ("kick".equals(action)) return kick(roomId, p);
        JsonObject account = accounts.get(i(p, "user_id"));
        if (account == null) throw new Fail(404, "Room user not found");
        int user = i(account, "id");
        switch (action) {
            case "join":
                if (b(room, "adult_only") && !b(account, "is_adult")) throw new Fail(403, "This room is for adults only");
                set(members, roomId).add(user);
                JsonObject joined = kicks.containsKey(roomId + ":" + user) ? kicks.get(roomId + ":" + user).deepCopy() : new JsonObject();
                joined.addProperty("room_id", roomId);
                return joined;
            case "enter":
                if (kicked(roomId, user)) throw new Fail(403, "You are kicked from this room");
                set(online, roomId).add(user);
                return null;
            case "leave":
                set(online, roomId).remove(user);
                return null;
            default:
                return post(room, account, p);
        }
    }

    /** One room account per uuid (the device id); the app user on that device gets its room_user_id. */
    private JsonObject register(JsonObject p) {
        JsonObject u = p.has("user") && p.get("user").isJsonObject() ? p.getAsJsonObject("user") : new JsonObject();
        String uuid = s(u, "uuid");
        if (uuid == null || uuid.isEmpty()) throw new Fail(422, "uuid is required");
        JsonObject account = null;
        for (JsonObject a : accounts.values()) if (uuid.equals(s(a, "uuid"))) account = a;
        if (account == null) {
            account = new JsonObject();
            account.addProperty("id", store.next("room_user"));
            account.addProperty("uuid", uuid);
            accounts.put(i(account, "id"), account);
        }
        account.addProperty("is_adult", b(p, "is_adult"));
        for (String k : new String[]{"latitude", "longitude"}) if (s(u, k) != null) account.addProperty(k, s(u, k));
        JsonObject owner = store.userBy("device_id", uuid);
        if (owner != null) owner.addProperty("room_user_id", i(account, "id"));
        return account;
    }

    /** The rooms of the channel the asker's age allows, with the number of users inside. */
    private JsonArray roomList(JsonObject p) {
        JsonArray a = new JsonArray();
        for (JsonObject room : rooms.values()) {
            if (s(p, "channel") != null && !s(p, "channel").equals(s(room, "channel"))) continue;
            if (i(p, "age") < i(room, "min_age")) continue;
            JsonObject o = room.deepCopy();
            o.addProperty("online_users_count", set(online, i(room, "id")).size());
            a.add(o);
        }
        return a;
    }

    /** The moderators' action: a room with its flags (is_joined, is_single_room, adult_only, min_age, requirements, background, theme). */
    private JsonObject createRoom(JsonObject p) {
        JsonObject room = p.deepCopy();
        room.addProperty("id", store.next("room"));
        if (!room.has("channel")) room.addProperty("channel", "olympicssocialclub");
        if (!room.has("requirements")) room.add("requirements", new JsonObject());
        rooms.put(i(room, "id"), room);
        return room;
    }

    private JsonObject post(JsonObject room, JsonObject account, JsonObject p) {
        int roomId = i(room, "id"), user = i(account, "id");
        if (kicked(roomId, user)) throw new Fail(403, "You are kicked from this room");
        JsonObject sent = p.has("post") && p.get("post").isJsonObject() ? p.getAsJsonObject("post") : new JsonObject();
        boolean media = sent.has("attached_photos") && sent.get("attached_photos").isJsonArray() && sent.getAsJsonArray("attached_photos").size() > 0
                || sent.has("attached_video") && sent.get("attached_video").isJsonObject();
        if (!media && (s(sent, "content") == null || s(sent, "content").trim().isEmpty())) throw new Fail(422, "The post is empty");
        JsonObject post = new JsonObject();
        post.addProperty("id", store.next("room_post"));
        post.addProperty("room_id", roomId);
        post.addProperty("user_id", user);
        for (String k : new String[]{"content", "attached_photos", "attached_video", "flash_duration"}) {
            if (sent.has(k) && !sent.get(k).isJsonNull()) post.add(k, sent.get(k));
        }
        post.addProperty("user_name", s(sent, "user_name") == null ? "" : s(sent, "user_name"));
        post.addProperty("user_profile_media_path", s(sent, "user_profile_media_path") == null ? "" : s(sent, "user_profile_media_path"));
        post.addProperty("created_at", Store.now());
        roomPosts(roomId).add(post);
        JsonObject event = new JsonObject();
        event.add("post", post);
        if (b(room, "is_single_room")) {
            for (int member : set(members, roomId)) store.pusher.trigger("room_" + roomId + "_user_" + member, "room_post_created", event.toString());
        } else {
            store.pusher.trigger("room_" + roomId, "room_post_created", event.toString());
        }
        JsonObject out = new JsonObject();
        out.add("post", post);
        return out;
    }

    private JsonObject mute(int roomId, JsonObject p) {
        int muted = i(p, "muted_user_id"), by = i(p, "muted_by_user_id");
        if (!accounts.containsKey(muted) || !accounts.containsKey(by)) throw new Fail(404, "Room user not found");
        set(mutes, roomId + ":" + by).add(muted);
        JsonObject event = new JsonObject();
        event.addProperty("muted_by_user_id", by);
        event.addProperty("muted_user_id", muted);
        event.addProperty("room_id", roomId);
        store.pusher.trigger("room_" + roomId + "_user_" + by, "room_user_muted", event.toString());
        return null;
    }

    /**
     * The moderators' action: the room user is put out of the room (roomId 0: of every room, which the app user
     * also keeps as its kick) for kick_interval seconds.
     */
    private JsonObject kick(int roomId, JsonObject p) {
        int user = i(p, "user_id");
        if (!accounts.containsKey(user)) throw new Fail(404, "Room user not found");
        JsonObject kick = new JsonObject();
        if (roomId > 0) kick.addProperty("room_id", roomId);
        kick.addProperty("kicked_at", time(System.currentTimeMillis()));
        kick.addProperty("kick_interval", p.has("kick_interval") ? p.get("kick_interval").getAsLong() : 3600);
        kick.addProperty("kick_message", s(p, "kick_message") == null ? "You have been kicked from this room" : s(p, "kick_message"));
        kicks.put(roomId + ":" + user, kick);
        if (roomId > 0) {
            set(online, roomId).remove(user);
            store.pusher.trigger("room_" + roomId + "_user_" + user, "single_room_user_kicked", kick.toString());
            return kick;
        }
        for (Set<Integer> inside : online.values()) inside.remove(user);
        for (JsonObject u : store.users.values()) {
            if (i(u, "room_user_id") != user) continue;
            for (String k : new String[]{"kicked_at", "kick_interval", "kick_message"}) u.add(k, kick.get(k));
            store.pusher.trigger("user_" + i(u, "id"), "room_user_kicked", kick.toString());
        }
        return kick;
    }

    private boolean kicked(int roomId, int user) {
        return roomId > 0 && kicked(0, user) || active(kicks.get(roomId + ":" + user));
    }

    private static boolean active(JsonObject kick) {
        if (kick == null) return false;
        try {
            long at = format().parse(s(kick, "kicked_at")).getTime();
            return System.currentTimeMillis() < at + kick.get("kick_interval").getAsLong() * 1000;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    private List<JsonObject> roomPosts(int roomId) {
        List<JsonObject> list = posts.get(roomId);
        if (list == null) {
            list = new ArrayList<>();
            posts.put(roomId, list);
        }
        return list;
    }

    /** The room server's time form, which the app's kick checks parse: 2024-05-01T10:00:00.000+0000. */
    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String time(long millis) {
        return format().format(new Date(millis));
    }
}
