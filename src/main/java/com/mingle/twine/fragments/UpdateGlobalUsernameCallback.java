/*
 * Handles the reply to the claim request sent by claimGlobalUsername. It acts only while the
 * fragment is attached, first hiding the loading indicator. On success it gives the current user
 * the claimed username and the prefixed name, then saves that user to Realm.
 */
package com.mingle.twine.fragments;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.storage.RealmHelper;
import com.mingle.twine.models.User;
import com.mingle.twine.models.realm.RUser;
import com.mingle.twine.utils.DialogUtils;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateGlobalUsernameCallback implements Callback<User> {
    final EditProfileFragment fragment;

    UpdateGlobalUsernameCallback(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        // When the screen is gone, nothing here runs, hideLoading included.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()) {
            ((BaseActivity) fragment.getActivity()).hideLoading();
            if (!response.isSuccessful()) {
                DialogUtils.showDialog(fragment.getActivity(), fragment.getString(R.string.tw_error), ((TwineApplication) fragment.getActivity().getApplication()).getRetrofitHelper().getErrorMessage(response.errorBody()), null);
                return;
            }

            // Clearing the status hides the claim button once the claim has gone through.
            fragment.clearUsernameStatus();
            User user = ((TwineApplication) fragment.getActivity().getApplication()).getCurrentUser();
            // The values are read from the edit user, which still holds the claimed name. After
            // this, canClaimUsername finds the edit and current names equal.
            user.setName(fragment.getString(R.string.tw_setting_global_username_prefix) + ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().getGlobalUsername());
            user.setGlobalUsername(((TwineApplication) fragment.getActivity().getApplication()).getEditUser().getGlobalUsername());
            RUser ruser = user.toRealmObject();
            // Persists the updated current user to Realm in a transaction. The edit user is not
            // reset, so other pending edits remain.
            RealmHelper.saveInTransaction(Realm.getInstance(((TwineApplication) fragment.getActivity().getApplication()).getRealmConfiguration()), ruser);
        }
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()) {
            ((BaseActivity) fragment.getActivity()).hideLoading();
            // A failed request shows the throwable's message and leaves the current user
            // unchanged.
            DialogUtils.showDialog(fragment.getActivity(), fragment.getString(R.string.tw_error), t.getMessage(), null);
        }
    }
}
