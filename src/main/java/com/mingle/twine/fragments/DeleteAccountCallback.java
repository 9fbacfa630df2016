/*
 * Receives the result of the delete request that DeleteAccountClickListener enqueues. It reaches
 * the screen through that listener's fragment field.
 */
package com.mingle.twine.fragments;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After a successful delete, local user data is cleared and the app restarts. An HTTP error
 * status shows the error message and keeps the account.
 */
class DeleteAccountCallback implements Callback<Void> {
    final DeleteAccountClickListener owner;

    DeleteAccountCallback(DeleteAccountClickListener deleteAccountClickListener) {
        this.owner = deleteAccountClickListener;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // The reply can arrive after the user has left the screen. When the fragment has no
        // activity, is finishing, is detached or is being removed, the result is dropped, so no
        // dialog or application call runs against a screen that is gone.
        if (owner.fragment.getActivity() == null || owner.fragment.getActivity().isFinishing() || !owner.fragment.isAdded() || owner.fragment.isDetached() || owner.fragment.isRemoving())
            return;
        if (!response.isSuccessful()) {
            // The error text is taken from the error body by the application's Retrofit helper.
            DialogUtils.showDialog(owner.fragment.getActivity(), owner.fragment.getString(R.string.tw_error), ((TwineApplication) owner.fragment.getActivity().getApplication()).getRetrofitHelper().getErrorMessage(response.errorBody()), null);
            return;
        }
        ((TwineApplication) owner.fragment.getActivity().getApplication()).clearUserData();
        AppUtils.restartApp(owner.fragment.getContext());
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        if (owner.fragment.getActivity() == null || owner.fragment.getActivity().isFinishing() || !owner.fragment.isAdded() || owner.fragment.isDetached() || owner.fragment.isRemoving())
            return;
        // A network or conversion failure shows the throwable's message and clears nothing
        // locally.
        DialogUtils.showDialog(owner.fragment.getActivity(), owner.fragment.getString(R.string.tw_error), t.getMessage(), null);
    }
}
