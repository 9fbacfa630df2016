// Stand-in for com.facebook.login.LoginManager (Facebook SDK; the sign-in service is not reachable here):
// a login makes a local token (random token and user id) and hands it to the registered callback.
package com.facebook.login;

import android.app.Activity;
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

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        StringBuilder userId = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (userId.length() < 15) {
            userId.append(RANDOM.nextInt(10));
        }
        StringBuilder token = new StringBuilder();
        while (token.length() < 40) {
            token.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        HashSet<String> granted = new HashSet<>(permissions == null ? Collections.<String>emptySet() : permissions);
        AccessToken accessToken = new AccessToken(token.toString(),
                activity == null ? null : Utility.getMetadataApplicationId(activity),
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
