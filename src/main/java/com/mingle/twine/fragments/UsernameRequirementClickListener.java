/*
 * Button listener for the global username requirement dialog. A tap opens account verification
 * through the watcher's fragment.
 */
package com.mingle.twine.fragments;

import android.view.View;

class UsernameRequirementClickListener implements View.OnClickListener {
    final GlobalUsernameTextWatcher watcher;

    UsernameRequirementClickListener(GlobalUsernameTextWatcher globalUsernameTextWatcher) {
        this.watcher = globalUsernameTextWatcher;
    }

    @Override
    public void onClick(View v) {
        watcher.fragment.openVerifyAccount();
    }
}
