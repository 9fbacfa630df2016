// Stand-in for com.facebook.login.LoginManager (Facebook SDK; the sign-in service is not reachable here):
// a login signs in the phone's Facebook account, a user id kept on the device (SharedPreferences "facebook_stand_in",
// made at the first login), with a new local random token, and hands it to the registered callback. logOut drops
// the app's token; the phone stays signed in to its account, so the next login is the same user.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.Utility;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class LoginManager {
    private static LoginManager instance;
    private static final SecureRandom RANDOM = new SecureRandom();
    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * callbackManager is ignored here, unlike the SDK, which delivers the login result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences phone = activity.getApplicationContext().getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
        StringBuilder userId = new StringBuilder(phone.getString("user_id", String.valueOf(1 + RANDOM.nextInt(9))));
        while (userId.length() < 15) {
            userId.append(RANDOM.nextInt(10));
        }
        phone.edit().putString("user_id", userId.toString()).apply();
        StringBuilder token = new StringBuilder();
        while (token.length() < 40) {
            token.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        // Every requested permission is granted and none denied, unlike Facebook, where the user
        // may decline some.
        HashSet<String> granted = new HashSet<>(permissions == null ? Collections.<String>emptySet() : permissions);
        AccessToken accessToken = new AccessToken(token.toString(),
                Utility.getMetadataApplicationId(activity),
                userId.toString(), granted);
        AccessToken.setCurrentAccessToken(accessToken);
        final LoginResult result = new LoginResult(accessToken, granted, new HashSet<String>());
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onSuccess(result);
                }
            });
        }
    }
}
