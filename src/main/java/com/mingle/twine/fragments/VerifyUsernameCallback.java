/*
 * Handles the availability reply for a username sent by verifyUsername. It records the answer in
 * usernameAvailable and shows or hides the claim button. Replies that arrive after the screen is
 * gone are dropped.
 */
package com.mingle.twine.fragments;

import android.text.TextUtils;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.response.verify.VerifyGlobalUsername;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VerifyUsernameCallback implements Callback<VerifyGlobalUsername> {
    final EditProfileFragment fragment;

    VerifyUsernameCallback(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<VerifyGlobalUsername> call, Response<VerifyGlobalUsername> response) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()) {
            VerifyGlobalUsername body = response.body();
            // An error status leaves the body null, so it counts as unavailable.
            if (body != null && body.isAvailable()) {
                fragment.usernameAvailable = true;
                fragment.usernameNotifyText.setText("");

                String globalUsername = ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().getGlobalUsername();
                String saveGlobalUsername = ((TwineApplication) fragment.getActivity().getApplication()).getCurrentUser().getGlobalUsername();

                // With no saved global username, the button shows whenever canClaimUsername
                // passes. After usernameAvailable was set just above, that holds for any name of 2
                // to 17 characters.
                if (TextUtils.isEmpty(saveGlobalUsername)) {
                    if (fragment.canClaimUsername()) {
                        fragment.claimUsernameButton.setVisibility(View.VISIBLE);
                    }
                } else {

                    // With a saved username, typing the same name, ignoring case, keeps the button
                    // hidden because there is nothing new to claim.
                    if (fragment.canClaimUsername() && !globalUsername.equalsIgnoreCase(saveGlobalUsername)) {
                        fragment.claimUsernameButton.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                fragment.usernameAvailable = false;
                fragment.usernameNotifyText.setText(R.string.tw_setting_global_username_unavailable);
                fragment.claimUsernameButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(Call<VerifyGlobalUsername> call, Throwable t) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()) {
            // Any failed request, including one the watcher cancels, marks the name unavailable
            // and hides the button. The status text is left as it was.
            fragment.usernameAvailable = false;
            fragment.claimUsernameButton.setVisibility(View.GONE);
        }
    }
}
