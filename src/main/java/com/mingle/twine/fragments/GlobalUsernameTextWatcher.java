/*
 * Runs on every edit of the name field. It cancels any running availability check and any pending
 * delayed check, then clears the username status. Text that starts with the global username prefix
 * is treated as a global username and anything else as a plain display name, and the result is
 * written into the edit user. Non-empty text schedules UsernameCheckRunnable to run 300 ms later.
 */
package com.mingle.twine.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.DialogUtils;

class GlobalUsernameTextWatcher implements TextWatcher {
    final EditProfileFragment fragment;

    GlobalUsernameTextWatcher(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancelling the earlier call stops a slow reply for old text from setting
        // usernameAvailable for the current text.
        if (null != fragment.verifyUsernameCall) {
            fragment.verifyUsernameCall.cancel();
        }

        // Removing the queued check before it is posted again below keeps only one pending, so a
        // burst of keystrokes ends in a single check.
        fragment.handler.removeCallbacks(fragment.checkUsernameRunnable);
        fragment.clearUsernameStatus();

        String username = fragment.nameEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(username)) {
            if (username.startsWith(fragment.getString(R.string.tw_setting_global_username_prefix))) {
                User user = ((TwineApplication) fragment.getActivity().getApplication()).getEditUser();
                // A prefixed name is accepted only for an edit user with a phone number or
                // Facebook id. Availability is reset until the new check answers.
                if (!TextUtils.isEmpty(user.getPhoneNumber())
                        || !TextUtils.isEmpty(user.getFbuserId())) {
                    fragment.usernameAvailable = false;
                    fragment.claimUsernameButton.setVisibility(View.GONE);
                    ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setRevokeGlobalUsername(false);
                    fragment.setRefreshPending(true);
                } else {
                    // Without either, a dialog explains the requirement and its button opens
                    // account verification.
                    UsernameRequirementClickListener listener = new UsernameRequirementClickListener(this);
                    DialogUtils.showDialog(fragment.getActivity(), "", fragment.getString(R.string.tw_setting_global_username_requirement), listener);
                }
            } else {
                // A plain name becomes the display name, clears the global username and asks for
                // it to be revoked.
                fragment.globalUsernameInfoButton.setVisibility(View.VISIBLE);
                ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setName(username);
                ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setGlobalUsername(null);
                ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setRevokeGlobalUsername(true);
                fragment.setRefreshPending(true);
            }

            // Scheduled for both prefixed and plain names, so length hints also show for plain
            // names.
            fragment.handler.postDelayed(fragment.checkUsernameRunnable, 300);
        } else {
            // A cleared field empties both the name and the global username, sets the revoke flag,
            // and schedules no check.
            fragment.globalUsernameInfoButton.setVisibility(View.VISIBLE);
            ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setName(null);
            ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setGlobalUsername(null);
            ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setRevokeGlobalUsername(true);
            fragment.setRefreshPending(true);
        }
    }
}
