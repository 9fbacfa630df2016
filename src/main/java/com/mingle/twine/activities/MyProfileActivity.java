/*
 * Shows the current user's profile media in a ProfileMediaFragment and refreshes it when a local
 * "NOTIFY_NEW_USER_INFO_READY" broadcast arrives. The receiver is registered in onResume and
 * removed in onPause, so refreshes reach the fragment only while the activity is in the
 * foreground. UserInfoReceiver reads profileFragment directly from this activity.
 */
package com.mingle.twine.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.fragments.ProfileMediaFragment;

public class MyProfileActivity extends BaseActivity {

    /**
     * Package-private so UserInfoReceiver can reach it; it stays null until onCreate assigns it.
     */
    ProfileMediaFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        profileFragment = new ProfileMediaFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutContent, profileFragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerUserInfoReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterUserInfoReceiver();
    }

    /**
     * A single receiver instance is kept so that unregisterUserInfoReceiver removes the same
     * object registerUserInfoReceiver added.
     */
    private BroadcastReceiver userInfoReceiver = new UserInfoReceiver(this);

    protected void registerUserInfoReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTIFY_NEW_USER_INFO_READY");
        LocalBroadcastManager.getInstance(this.getApplicationContext())
                .registerReceiver(userInfoReceiver, intentFilter);
    }

    protected void unregisterUserInfoReceiver() {
        LocalBroadcastManager.getInstance(this.getApplicationContext())
                .unregisterReceiver(userInfoReceiver);
    }


}
