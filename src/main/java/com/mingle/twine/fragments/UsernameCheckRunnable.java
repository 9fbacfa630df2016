/*
 * Delayed check of the name field, posted by GlobalUsernameTextWatcher. For a prefixed entry it
 * strips whitespace, writes the cleaned text back without re-triggering the watcher, and stores
 * the name and global username in the edit user. If the user is verified and the name is 2 to 17
 * characters, it then asks the server about availability. For a plain name it only shows length
 * hints.
 */
package com.mingle.twine.fragments;

import android.text.TextUtils;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;

class UsernameCheckRunnable implements Runnable {
    final EditProfileFragment fragment;

    UsernameCheckRunnable(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skipped when the fragment is gone, since the 300 ms delay can outlast the screen.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()) {
            String username = fragment.nameEdit.getText().toString().trim();
            if (username.startsWith(fragment.getString(R.string.tw_setting_global_username_prefix))) {
                //remove spaces
                username = username.replaceAll("\\s", "");
                // The watcher is detached around setText so that writing the cleaned text does not
                // cancel this check and post another one.
                fragment.nameEdit.removeTextChangedListener(fragment.nameWatcher);
                fragment.nameEdit.setText(username);
                // setText resets the cursor, so it is moved back to the end of the text.
                fragment.nameEdit.setSelection(fragment.nameEdit.getText().toString().length());
                fragment.nameEdit.addTextChangedListener(fragment.nameWatcher);

                User user = ((TwineApplication) fragment.getActivity().getApplication()).getEditUser();
                username = username.substring(username.indexOf(fragment.getString(R.string.tw_setting_global_username_prefix)) + 1);
                if (!TextUtils.isEmpty(username)) {
                    ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setName(fragment.getString(R.string.tw_setting_global_username_prefix) + username);
                    ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setGlobalUsername(username);
                    fragment.setRefreshPending(true);

                    if (TextUtils.isEmpty(username)) {
                        fragment.usernameNotifyText.setText("");
                    } else if (username.length() < 2) {
                        fragment.usernameNotifyText.setText(R.string.tw_setting_username_too_short);
                    } else if (username.length() > 17) {
                        fragment.usernameNotifyText.setText(R.string.tw_setting_username_too_long);
                    } else if (!TextUtils.isEmpty(user.getPhoneNumber())
                            || !TextUtils.isEmpty(user.getFbuserId())) {
                        fragment.verifyUsername(username);
                    }
                }
            } else {
                // Plain names use the same 2 to 17 limit, but only as a hint; nothing is sent to
                // the server.
                if (TextUtils.isEmpty(username)) {
                    fragment.usernameNotifyText.setText("");
                } else if (username.length() < 2) {
                    fragment.usernameNotifyText.setText(R.string.tw_setting_username_too_short);
                } else if (username.length() > 17) {
                    fragment.usernameNotifyText.setText(R.string.tw_setting_username_too_long);
                }
            }
        }
    }
}
