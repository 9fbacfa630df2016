/*
 * Positive action of the unblock confirm dialog. If the inbox service has a conversation with the
 * user, it shows loading and rejoins it, and the fragment's join event handler then calls
 * unblockUser. Otherwise it calls unblockUser at once.
 */
package com.mingle.twine.fragments;

import android.view.View;

import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;

class UnblockConfirmClickListener implements View.OnClickListener {

    final ConversationItemListener listener;

    final InboxBasicUser user;

    UnblockConfirmClickListener(ConversationItemListener listener, InboxBasicUser user) {
        this.listener = listener;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        InboxService service = ((TwineApplication)
                listener.fragment.getActivity().getApplication()).getInboxService();
        // user comes from onBlockClick, which returns before creating this listener when no user
        // is found.
        if (listener.fragment.application.getInboxService().findConversationWithUser(user.getInboxUserId()) != null) {
            ((BaseActivity) listener.fragment.getActivity()).showLoading();
            service.joinConversation(user.getId(), user.getInboxUserId());
        } else {
            listener.fragment.unblockUser(user.getId());
        }
    }
}
