/*
 * Confirm-button listener for account deletion. On click it builds the common request parameters
 * from the fragment's context and enqueues a delete for the user's id. It passes itself to
 * DeleteAccountCallback so the callback can reach the fragment.
 */
package com.mingle.twine.fragments;

import android.view.View;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;

class DeleteAccountClickListener implements View.OnClickListener {
    final EditProfileFragment fragment;
    /**
     * Captured when confirmDeleteAccount builds the dialog, so the id sent is the one current at
     * that moment.
     */
    final User user;

    DeleteAccountClickListener(EditProfileFragment fragment, User user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        RetrofitHelper retrofitHelper = ((TwineApplication) fragment.getActivity().getApplication()).getRetrofitHelper();
        Base base = new Base(fragment.getContext());
        retrofitHelper.getTwineApi().deleteAccount(user.getId(), base.toStringParams()).enqueue(new DeleteAccountCallback(this));
    }
}
