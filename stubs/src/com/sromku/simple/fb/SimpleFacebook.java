// Stand-in for com.sromku.simple.fb.SimpleFacebook (Simple Facebook; the Graph service is not reachable here):
// login goes through the Facebook stand-in; albums and photos are asked, as single pages, of the Graph replacement
// (setting url.graph.facebook.com), which keeps them per Facebook account: GET /<account id>/albums, /<album id>/photos.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnActionListener;
import com.sromku.simple.fb.listeners.OnAlbumsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPhotosListener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFacebook {
    private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().build();
    private static SimpleFacebook instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private Activity activity;

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        instance.activity = activity;
        return instance;
    }

    public boolean isLogin() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void login(final OnLoginListener listener) {
        final List<String> names = new ArrayList<>();
        for (Permission p : configuration.getPermissions()) {
            names.add(p.getValue());
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (listener != null) {
                    // All configured permissions are reported as accepted and none as declined,
                    // whatever the user granted, whereas Simple Facebook reports the token's
                    // actual grants.
                    listener.onLogin(result.getAccessToken().getToken(), configuration.getPermissions(),
                            new ArrayList<Permission>());
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, names);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void getAlbums(OnAlbumsListener listener) {
        fetch(listener, null, "albums", Album[].class);
    }

    public void getPhotos(String entityId, OnPhotosListener listener) {
        fetch(listener, entityId, "photos", Photo[].class);
    }

    /** One page of the entity's edge (the signed-in account's when entityId is null): {"data": [...]}. */
    private <T> void fetch(final OnActionListener<List<T>> listener, String entityId, String edge, final Class<T[]> type) {
        if (listener == null) {
            return;
        }
        if (!isLogin()) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onThinking();
        AccessToken token = AccessToken.getCurrentAccessToken();
        final String url = System.getProperty("url.graph.facebook.com", "https://graph.facebook.com") + "/"
                + (entityId == null ? token.getUserId() : entityId) + "/" + edge + "?access_token=" + token.getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    JsonObject page = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), JsonObject.class);
                    // The listener's cursor is never set, so hasNext() stays false after this
                    // single page, whereas Simple Facebook sets a cursor for further pages; fields
                    // of the response other than data are ignored.
                    final List<T> items = new ArrayList<>(Arrays.asList(new Gson().fromJson(page.get("data"), type)));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(items);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(e);
                        }
                    });
                }
            }
        }).start();
    }
}
