/*
 * Click listener for the video-upload earn card. A click calls manageUserPhotosAndVideos on the
 * PlusActivity reached through the held adapter.
 */
package com.mingle.twine.activities;

import android.view.View;

class PlusUploadClickListener implements View.OnClickListener {

    final PlusPagerAdapter activity;

    PlusUploadClickListener(PlusPagerAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.activity.manageUserPhotosAndVideos();
    }
}
