// Stands in for the app's backend (API server, inbox server, chat room server, S3, Pusher): the in-memory data
// (users, media, votes, charms, inbox users, conversations, messages, stored files) and the JSON it answers with.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {
    static final int FEED_PAGE = 10, PAGE = 20;

    final Map<String, Integer> seq = new HashMap<>();
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> photos = new LinkedHashMap<>();
    final Map<Integer, JsonObject> videos = new LinkedHashMap<>();
    final Map<String, Set<Integer>> likes = new HashMap<>();          // "photo:<id>" / "video:<id>" -> voter ids
    final Map<Integer, Set<Integer>> blocks = new HashMap<>();        // blocker -> blocked
    final Map<Integer, Set<Integer>> flags = new HashMap<>();         // flagger -> flagged
    final Map<Integer, Set<Integer>> views = new HashMap<>();         // viewed -> viewers, oldest first
    final List<JsonObject> charms = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final Map<Integer, Integer> feedCursor = new HashMap<>();         // viewer -> last user id served
    final Map<String, String[]> sms = new HashMap<>();                // phone -> {code, confirm key}
    final Set<String> verifiedPhones = new HashSet<>();
    final Map<String, int[]> purchases = new HashMap<>();             // product token -> {credits, active days}
    final Set<String> usedPurchases = new HashSet<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, String> objectTypes = new HashMap<>();
    final Map<Integer, JsonObject> inboxUsers = new LinkedHashMap<>();
    final Map<Integer, Conv> convs = new LinkedHashMap<>();
    final Map<Integer, JsonObject> messages = new LinkedHashMap<>();
    final JsonObject channel = new JsonObject();
    final Pusher pusher;
    String base;

    static final class Conv {
        int id;
        final List<Integer> users = new ArrayList<>();
        final Map<Integer, String> status = new HashMap<>();
        final Set<Integer> left = new HashSet<>();
        final Map<Integer, Integer> clearedUpTo = new HashMap<>();
        final List<Integer> messageIds = new ArrayList<>();
        String lastAt;
    }

    Store(Pusher pusher) {
        this.pusher = pusher;
        channel.addProperty("id", 1);
        channel.addProperty("name", "olympicssocialclub");
        channel.addProperty("age_range", "13,99");
        channel.addProperty("is_community", false);
        channel.addProperty("media_preview_allowance", -1);
        channel.add("available_gender", strings("male", "female"));
        channel.add("available_looking_for", strings("male", "female", "both"));
        channel.add("video_upload_bonus", bonusProduct("video_upload_bonus"));
        channel.add("review_bonus", bonusProduct("review_bonus"));
        channel.add("invite_friend_bonus", bonusProduct("invite_friend_bonus"));
        channel.add("recurring_iap_1", product("plus_6_months", 0, 180, "$59.99"));
        channel.add("recurring_iap_2", product("plus_1_month", 0, 30, "$12.99"));
        channel.add("standard_iap_1", product("credits_10", 10, 0, "$1.99"));
        channel.add("standard_iap_2", product("credits_50", 50, 0, "$6.99"));
        channel.addProperty("admob_enabled", true);
        channel.addProperty("admob_page_views_before_display", 3);
    }

    private static JsonObject bonusProduct(String id) {
        return product(id, 5, 3, null);
    }

    private static JsonObject product(String id, int credits, int duration, String price) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("credits", credits);
        p.addProperty("duration", duration);
        if (price != null) p.addProperty("price", price);
        return p;
    }

    int next(String kind) {
        int n = seq.getOrDefault(kind, 0) + 1;
        seq.put(kind, n);
        return n;
    }

    // ---- small helpers ----
    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String plusDays(String from, int days) {
        long start = Math.max(System.currentTimeMillis(), millis(from));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(start + days * 86400000L));
    }

    static long millis(String date) {
        if (date == null) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static JsonArray ints(Iterable<Integer> values) {
        JsonArray a = new JsonArray();
        for (Integer v : values) a.add(v);
        return a;
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static <K> Set<Integer> set(Map<K, Set<Integer>> m, K k) {
        return m.computeIfAbsent(k, x -> new LinkedHashSet<>());
    }

    // ---- users ----
    JsonObject userBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject u : users.values()) if (value.equals(s(u, field))) return u;
        return null;
    }

    JsonObject userByInboxId(int inboxId) {
        for (JsonObject u : users.values()) if (inboxId > 0 && i(u, "inbox_user_id") == inboxId) return u;
        return null;
    }

    boolean blockedEither(int a, int b) {
        return set(blocks, a).contains(b) || set(blocks, b).contains(a);
    }

    /** Users who liked any media of the given user, in the order of their first like. */
    Set<Integer> fansOf(int uid) {
        Set<Integer> fans = new LinkedHashSet<>();
        for (JsonObject m : media(uid, false, false)) fans.addAll(set(likes, "photo:" + i(m, "id")));
        for (JsonObject m : media(uid, true, false)) fans.addAll(set(likes, "video:" + i(m, "id")));
        return fans;
    }

    /** Owners of the media the given user liked. */
    Set<Integer> likedBy(int uid) {
        Set<Integer> liked = new LinkedHashSet<>();
        for (Map.Entry<String, Set<Integer>> e : likes.entrySet()) {
            if (!e.getValue().contains(uid)) continue;
            String[] k = e.getKey().split(":");
            JsonObject m = ("photo".equals(k[0]) ? photos : videos).get(Integer.parseInt(k[1]));
            if (m != null) liked.add(i(m, "user_id"));
        }
        return liked;
    }

    List<JsonObject> media(int uid, boolean video, boolean approvedOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : (video ? videos : photos).values()) {
            String status = s(m, video ? "video_status" : "photo_status");
            if (i(m, "user_id") == uid && (!approvedOnly || "approved".equals(status))) out.add(m);
        }
        return out;
    }

    JsonArray mediaJson(int uid, boolean video, boolean approvedOnly, int primaryId) {
        JsonArray a = new JsonArray();
        for (JsonObject m : media(uid, video, approvedOnly)) {
            JsonObject c = m.deepCopy();
            c.addProperty("is_primary", i(m, "id") == primaryId);
            c.addProperty("like_count", set(likes, (video ? "video:" : "photo:") + i(m, "id")).size());
            a.add(c);
        }
        return a;
    }

    /** The object key a media file is uploaded under: user_<uid>/<name>, videos with ".mp4". */
    static String mediaKey(JsonObject m, boolean video) {
        String name = s(m, "name");
        return "user_" + i(m, "user_id") + "/" + (video && !name.contains(".mp4") ? name + ".mp4" : name);
    }

    /** Media count as approved once their file has been stored; the first approved video earns the bonus. */
    void approveUploaded() {
        for (JsonObject p : photos.values())
            if (!"approved".equals(s(p, "photo_status")) && object(mediaKey(p, false)) != null) p.addProperty("photo_status", "approved");
        for (JsonObject v : videos.values()) {
            if ("approved".equals(s(v, "video_status")) || object(mediaKey(v, true)) == null) continue;
            v.addProperty("video_status", "approved");
            JsonObject owner = users.get(i(v, "user_id"));
            if (owner != null) bonus(owner, "upload_video_bonus_claimed", "video_upload_bonus");
        }
    }

    void bonus(JsonObject u, String flag, String product) {
        if (b(u, flag)) return;
        u.addProperty(flag, true);
        u.addProperty("credits", i(u, "credits") + i(channel.getAsJsonObject(product), "credits"));
        int days = i(channel.getAsJsonObject(product), "duration");
        if (days > 0) u.addProperty("power_account_active_until", plusDays(s(u, "power_account_active_until"), days));
        powerUpdated(u);
    }

    void powerUpdated(JsonObject u) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"credits", "power_account_active_until", "upload_video_bonus_claimed",
                "invite_friend_bonus_claimed", "review_bonus_claimed"}) {
            if (u.has(k)) d.add(k, u.get(k));
        }
        pusher.trigger("user_" + i(u, "id"), "power_account_updated", d.toString());
    }

    int primary(JsonObject u, boolean video) {
        int id = i(u, video ? "primary_video_id" : "primary_photo_id");
        if ((video ? videos : photos).containsKey(id)) return id;
        // one primary at a time: none of this kind while the other kind has one
        if ((video ? photos : videos).containsKey(i(u, video ? "primary_photo_id" : "primary_video_id"))) return 0;
        List<JsonObject> all = media(i(u, "id"), video, false);
        return all.isEmpty() ? 0 : i(all.get(0), "id");
    }

    /** The User the app reads about its own account. */
    JsonObject userJson(JsonObject u) {
        int id = i(u, "id");
        JsonObject o = u.deepCopy();
        o.addProperty("primary_photo_id", primary(u, false));
        o.addProperty("primary_video_id", primary(u, true));
        o.add("photos", mediaJson(id, false, false, primary(u, false)));
        o.add("videos", mediaJson(id, true, false, primary(u, true)));
        o.add("liked_user_ids", ints(likedBy(id)));
        o.add("blocked_user_ids", ints(set(blocks, id)));
        o.addProperty("fans_count", fansOf(id).size());
        o.addProperty("viewed_by_users_count", set(views, id).size());
        int unread = 0;
        for (JsonObject c : charms) if (i(c, "receiver_id") == id && !c.has("viewed_at")) unread++;
        o.addProperty("unread_charms_count", unread);
        o.add("channel_setting", channel.deepCopy());
        return o;
    }

    /** Another user as the viewer sees them (FeedUser): approved media only. */
    JsonObject feedUser(JsonObject u, int viewer) {
        int id = i(u, "id");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "gender", "religion", "longitude", "latitude", "location", "inbox_user_id"}) {
            if (u.has(k)) o.add(k, u.get(k));
        }
        JsonArray ph = mediaJson(id, false, true, primary(u, false));
        JsonArray vi = mediaJson(id, true, true, primary(u, true));
        o.add("photos", ph);
        o.add("videos", vi);
        o.addProperty("primary_photo_id", primaryOf(ph, primary(u, false)));
        o.addProperty("primary_video_id", primaryOf(vi, primary(u, true)));
        int likeCount = 0, playCount = 0;
        for (JsonElement m : ph) likeCount += i(m.getAsJsonObject(), "like_count");
        for (JsonElement m : vi) {
            likeCount += i(m.getAsJsonObject(), "like_count");
            playCount += i(m.getAsJsonObject(), "play_count");
        }
        o.addProperty("total_like_count", likeCount);
        o.addProperty("total_play_count", playCount);
        o.addProperty("is_voted", likedBy(viewer).contains(id));
        boolean saidHi = false;
        for (JsonObject c : charms) saidHi |= i(c, "user_id") == viewer && i(c, "receiver_id") == id;
        o.addProperty("is_said_hi", saidHi);
        return o;
    }

    private static int primaryOf(JsonArray approved, int primaryId) {
        for (JsonElement m : approved) if (i(m.getAsJsonObject(), "id") == primaryId) return primaryId;
        return approved.size() == 0 ? 0 : i(approved.get(0).getAsJsonObject(), "id");
    }

    /** Public URL of the user's primary picture (photo, else video thumbnail), served by this backend. */
    String pictureUrl(JsonObject u) {
        if (u == null) return null;
        JsonObject p = photos.get(primary(u, false));
        if (p != null && "approved".equals(s(p, "photo_status"))) return base + "/" + mediaKey(p, false);
        JsonObject v = videos.get(primary(u, true));
        if (v != null && "approved".equals(s(v, "video_status"))) return base + "/" + mediaKey(v, true).replace(".mp4", ".jpg");
        return null;
    }

    // ---- stored files ----
    /** Finds a stored object by key; a leading path prefix (bucket, host setting prefix) is dropped segment by segment. */
    String object(String path) {
        // Unlike S3, which matches a key exactly within the named bucket, leading segments are
        // dropped one at a time until a stored key matches, so both "bucket/user_1/a.jpg" and
        // "x/y/user_1/a.jpg" find "user_1/a.jpg".
        String key = path.startsWith("/") ? path.substring(1) : path;
        while (!key.isEmpty()) {
            if (objects.containsKey(key)) return key;
            int slash = key.indexOf('/');
            if (slash < 0) return null;
            key = key.substring(slash + 1);
        }
        return null;
    }

    // ---- inbox ----
    JsonObject basicUser(int inboxId) {
        JsonObject iu = inboxUsers.get(inboxId);
        JsonObject o = new JsonObject();
        o.addProperty("id", inboxId);
        o.addProperty("inbox_user_id", inboxId);
        if (iu != null) {
            o.add("name", iu.get("name"));
            o.add("user_identity", iu.get("user_identity"));
        }
        String url = pictureUrl(userByInboxId(inboxId));
        if (url != null) o.addProperty("profile_photo_url", url);
        return o;
    }

    JsonObject messageJson(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.add("user", basicUser(i(m, "user_id")));
        return o;
    }

    /** Messages the viewer still sees (not cleared by them), oldest first, optionally only those below an id. */
    List<JsonObject> visibleMessages(Conv c, int viewer, int belowId) {
        List<JsonObject> out = new ArrayList<>();
        int cleared = c.clearedUpTo.getOrDefault(viewer, 0);
        for (int id : c.messageIds) if (id > cleared && (belowId <= 0 || id < belowId)) out.add(messages.get(id));
        return out.size() > PAGE ? out.subList(out.size() - PAGE, out.size()) : out;
    }

    JsonObject convJson(Conv c, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        StringBuilder name = new StringBuilder();
        JsonArray us = new JsonArray();
        for (int u : c.users) {
            us.add(basicUser(u));
            JsonObject iu = inboxUsers.get(u);
            if (u != viewer && iu != null) name.append(name.length() > 0 ? ", " : "").append(s(iu, "name"));
        }
        o.addProperty("name", name.toString());
        o.addProperty("type", c.users.size() > 2 ? "group" : "private");
        o.addProperty("status", c.status.getOrDefault(viewer, "read"));
        o.addProperty("last_message_created_at", c.lastAt);
        o.add("users", us);
        JsonArray ms = new JsonArray();
        for (JsonObject m : visibleMessages(c, viewer, 0)) ms.add(messageJson(m));
        o.add("messages", ms);
        return o;
    }
}
