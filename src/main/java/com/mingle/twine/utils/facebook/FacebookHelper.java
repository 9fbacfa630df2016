/*
 * Sets up Facebook login through the SimpleFacebook library, with an app id read from the manifest
 * metadata and a fixed list of four permissions. The constructor installs a global configuration,
 * onResume fetches the library instance for the activity, and login then starts the flow and
 * reports to the stored listener. onResume must run before login, because mSimpleFacebook stays
 * null until it does.
 */
package com.mingle.twine.utils.facebook;

import android.app.Activity;

import com.facebook.internal.Utility;
import com.mingle.OlympicsSocialClub.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.listeners.OnLoginListener;

public final class FacebookHelper {
    public SimpleFacebook mSimpleFacebook;

    private Activity activity;
    private OnLoginListener loginListener;

    private Permission[] permissions = new Permission[]{
            Permission.USER_PHOTOS,
            Permission.EMAIL,
            Permission.PUBLISH_ACTION,
            Permission.USER_BIRTHDAY
    };

    public FacebookHelper(Activity activity, OnLoginListener loginListener) {
        this.activity = activity;
        this.loginListener = loginListener;

        SimpleFacebookConfiguration simpleFbConfig = new SimpleFacebookConfiguration.Builder()
                .setAppId(Utility.getMetadataApplicationId(activity))
                .setNamespace(activity.getString(R.string.app_name))
                .setPermissions(permissions)
                .build();
        // The configuration is static, so a newer helper replaces the settings used by every
        // SimpleFacebook instance obtained after this point.
        SimpleFacebook.setConfiguration(simpleFbConfig);
    }

    /**
     * You need to place this in your activity in order to work properly
     */
    public void onResume() {
        // Get SimpleFacebook instance
        mSimpleFacebook = SimpleFacebook.getInstance(activity);
    }

    public void login() {
        // Login
        mSimpleFacebook.login(loginListener);
    }
}
