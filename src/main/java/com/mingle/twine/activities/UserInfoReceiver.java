/*
 * On a "NOTIFY_NEW_USER_INFO_READY" broadcast, matched without regard to case, tells
 * MyProfileActivity's profile fragment to reset its media.
 */
package com.mingle.twine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UserInfoReceiver extends BroadcastReceiver {
    final MyProfileActivity activity;

    UserInfoReceiver(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("NOTIFY_NEW_USER_INFO_READY")) {
            // resetMedia runs only when the fragment exists, is attached and is not being removed.
            if (activity.profileFragment != null
                    && activity.profileFragment.isAdded()
                    && !activity.profileFragment.isRemoving()) {
                activity.profileFragment.resetMedia();
            }
        }
    }
}
