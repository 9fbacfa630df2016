/*
 * Dismiss listener for the upload media tutorial. It switches the preference to false, so
 * populateProfile stops showing the hint until resetTutorial turns it back on.
 */
package com.mingle.twine.fragments;

import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.widgets.spotlight.DismissListener;

class UploadTutorialDismissListener implements DismissListener {
    final EditProfileFragment fragment;

    UploadTutorialDismissListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        // Clears the guard that stopped populateProfile from showing a second tutorial on top of
        // this one.
        fragment.tutorialShowing = false;
        PreferenceUtils.putBoolean(fragment.getContext(), "PREFERENCE_NEED_TO_SHOW_UPLOAD_MEDIA_TUTORIAL", false);
    }
}
