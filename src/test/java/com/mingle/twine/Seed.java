package com.mingle.twine;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.twine.storage.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;

/** Starts the backend replacement once, points the app's settings at it, and creates users through its HTTP API. */
public final class Seed {
    /**
     * Started at most once per JVM and shared by every test class in the run; only touched inside
     * the synchronized backend().
     */
    private static Backend backend;
    /**
     * Not guarded by the lock, since user() is not synchronized.
     */
    private static int devices;

    private Seed() {
    }

    /**
     * The properties must be set before the app reads its endpoints. When the application is
     * created first, the Retrofit helper has to be re-initialised (see SignUpTest.host).
     */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start();
            String url = backend.url();
            System.setProperty("twine.api.url", url);
            System.setProperty("inbox.api.url", url);
            System.setProperty("twine.s3.endpoint", url);
            // Unlike the other endpoints, the chatroom one carries a path with a trailing slash.
            System.setProperty("chatroom.api.url", url + "/chatroom/");
            System.setProperty("pusher.host", "127.0.0.1");
            System.setProperty("pusher.port", String.valueOf(backend.pusherPort()));
            // One "url.<host>" property per host, all pointing at the same backend address.
            for (String host : new String[]{"cdn-v2.example", "cdn-v2.photos.example", "media-production.example",
                    "media-staging.example", "media-storage.example", "media.example", "inbox-media.example", "images.example", "graph.facebook.com"}) {
                System.setProperty("url." + host, url);
            }
        }
        return backend;
    }

    /** Registers a user (POST /v2/users) and returns it, with its auth_token and device_id. */
    public static JsonObject user(String name, String gender, String lookingFor) throws Exception {
        // The counter keeps ids distinct within a run even if two calls read the same nanoTime. It
        // restarts in every JVM, so nanoTime is what varies the id between runs.
        String device = "seed-device-" + (++devices) + "-" + System.nanoTime();
        JsonObject body = new JsonObject();
        body.addProperty("device_id", device);
        body.addProperty("app_name", "olympicssocialclub");
        body.addProperty("name", name);
        body.addProperty("gender", gender);
        body.addProperty("looking_for", lookingFor);
        body.addProperty("year_of_birth", 1995);
        JsonObject user = call("POST", "/v2/users", body, null).getAsJsonObject();
        // Added to the returned object so that photo() and signIn() can read it later.
        user.addProperty("device_id", device);
        return user;
    }

    /** Gives the user an approved photo: created through POST /photos, its file put to S3. */
    public static void photo(JsonObject user, String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("device_id", user.get("device_id").getAsString());
        body.addProperty("auth_token", user.get("auth_token").getAsString());
        body.addProperty("name", name);
        call("POST", "/photos", body, null);
        // The key must use the name sent to POST /photos. The body only needs to begin with the
        // JPEG start marker 0xFF 0xD8.
        call("PUT", "/jsh-production/user_" + user.get("id").getAsInt() + "/" + name, null, new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
    }

    /**
     * The user's Facebook: the phone is signed in to a Facebook account (its own, or a new one kept where the sign-in
     * stand-in keeps it) that gets an album of the photos through the replacement's Graph API; returns the account id.
     */
    public static String facebookAlbum(Context context, String name, byte[]... photos) throws Exception {
        SharedPreferences phone = context.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
        // The random id is used only when none is stored. It has 15 digits, in [1e14, 1e15): with
        // random 0.5 it is 100000000000000 + 450000000000000 = 550000000000000.
        String account = phone.getString("user_id", String.valueOf(100000000000000L + (long) (Math.random() * 9e14)));
        // commit() writes synchronously, so the account id is stored before this method returns.
        phone.edit().putString("user_id", account).commit();
        JsonObject album = new JsonObject();
        album.addProperty("name", name);
        // The album id from the response becomes the upload path for each photo.
        String id = call("POST", "/" + account + "/albums", album, null).getAsJsonObject().get("id").getAsString();
        for (byte[] photo : photos) {
            call("POST", "/" + id + "/photos", null, photo);
        }
        return account;
    }

    /** Stores the user's session as the app keeps it after a login. */
    public static void signIn(Context context, JsonObject user) {
        AppPreferences.setDeviceId(context, user.get("device_id").getAsString());
        AppPreferences.setAuthToken(context, user.get("auth_token").getAsString());
        AppPreferences.setLoggedIn(context, true);
    }

    /**
     * When both are given, body wins over raw. Returns null for an empty response and throws
     * IllegalStateException with status and body on any status >= 400.
     */
    public static com.google.gson.JsonElement call(String method, String path, JsonObject body, byte[] raw) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend().url() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null || raw != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body != null ? "application/json" : "image/jpeg");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body != null ? body.toString().getBytes("UTF-8") : raw);
            }
        }
        // getInputStream throws on error statuses, so the error stream is read instead. It can be
        // null, which the loop allows.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; in != null && (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        if (c.getResponseCode() >= 400) {
            throw new IllegalStateException(c.getResponseCode() + " " + buf);
        }
        // The response is decoded as UTF-8 only on success; the exception text above uses the
        // platform charset.
        String text = buf.toString("UTF-8");
        return text.isEmpty() ? null : new JsonParser().parse(text);
    }
}
