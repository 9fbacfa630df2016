/*
 * Runs when the block confirm dialog's positive button is pressed. If the inbox service has a
 * conversation with the chosen user, it shows loading and leaves that conversation. Otherwise it
 * calls the fragment's blockUser at once.
 */
package com.mingle.twine.fragments;

import android.view.View;

import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;

class BlockConfirmClickListener implements View.OnClickListener {

    final ConversationItemListener listener;

    final InboxBasicUser user;

    BlockConfirmClickListener(ConversationItemListener listener, InboxBasicUser user) {
        this.listener = listener;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        InboxService service = ((TwineApplication)
                listener.fragment.getActivity().getApplication()).getInboxService();
        // A null user does nothing.
        if (user != null && service.findConversationWithUser(user.getInboxUserId()) != null) {
            ((BaseActivity) listener.fragment.getActivity()).showLoading();
            // The API block call is not made here: the fragment's leave event handler hides
            // loading and, on success with a positive user id, calls blockUser.
            service.leaveConversation(user.getId(), user.getInboxUserId());
        } else if (user != null) {
            listener.fragment.blockUser(user.getId());
        }
    }
}
