/*
 * Completes an unblock request started by InboxConversationsFragment.unblockUser, and each outcome
 * hides loading first. Success updates the blocked ids, confirms with a dialog and refreshes the
 * list. An error response shows the parsed message or the already-unblocked text. A transport
 * failure shows the unblock-failed text.
 */
package com.mingle.twine.fragments;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.ArrayUtils;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UnblockUserCallback implements Callback<Void> {
    final InboxConversationsFragment fragment;
    /**
     * The id sent in the unblock request, which is also the value removed from the blocked ids on
     * success.
     */
    final int conversationId;

    UnblockUserCallback(InboxConversationsFragment fragment, int conversationId) {
        this.fragment = fragment;
        this.conversationId = conversationId;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        ((BaseActivity) fragment.getActivity()).hideLoading();
        if (response.isSuccessful()) {
            // removeValue mirrors the append in BlockUserCallback. After success, isUserBlocked can
            // offer blocking again.
            fragment.currentUser.setBlockedUserIds(
                    ArrayUtils.removeValue(fragment.currentUser.getBlockedUserIds(), conversationId)
            );

            DialogUtils.showDialog(fragment.getActivity(), "",
                    fragment.getString(R.string.tw_unblock_successful), null);

            fragment.updateVisibility();
        } else {
            fragment.showUnblockError(response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        ((BaseActivity) fragment.getActivity()).hideLoading();
        DialogUtils.showDialog(fragment.getActivity(), "",
                fragment.getString(R.string.tw_unblock_failed), null);
    }
}
