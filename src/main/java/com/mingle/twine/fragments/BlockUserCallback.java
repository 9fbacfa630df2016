/*
 * Completes a block request started by InboxConversationsFragment.blockUser. Each outcome first
 * hides the loading indicator that blockUser showed. A success response updates local state,
 * confirms with a dialog and refreshes the list. An error response shows the parsed server
 * message. A transport failure shows the generic block-failed text.
 */
package com.mingle.twine.fragments;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.ArrayUtils;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the API block result. On success, the id is appended to the current user's blocked ids
 * so that isUserBlocked sees the change.
 */
class BlockUserCallback implements Callback<Void> {
    final InboxConversationsFragment fragment;
    /**
     * The id passed to blockUser, which is also the value added to the blocked ids on success.
     */
    final int conversationId;

    BlockUserCallback(InboxConversationsFragment fragment, int conversationId) {
        this.fragment = fragment;
        this.conversationId = conversationId;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        ((BaseActivity) fragment.getActivity()).hideLoading();
        if (response.isSuccessful()) {
            fragment.currentUser.setBlockedUserIds(
                    ArrayUtils.append(fragment.currentUser.getBlockedUserIds(), conversationId)
            );

            DialogUtils.showDialog(fragment.getActivity(), "",
                    fragment.getString(R.string.tw_block_successful), null);

            // Refreshes the adapter data and the choice between the list and the empty view after
            // the blocked ids change.
            fragment.updateVisibility();
        } else {
            // When no error message can be parsed from the body, showBlockError falls back to the
            // already-blocked text.
            fragment.showBlockError(response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        ((BaseActivity) fragment.getActivity()).hideLoading();
        DialogUtils.showDialog(fragment.getActivity(), "",
                fragment.getString(R.string.tw_block_failed), null);
    }
}
