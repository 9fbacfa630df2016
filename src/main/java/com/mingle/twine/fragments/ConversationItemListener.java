/*
 * Turns the conversation list's row actions into fragment calls. A tap opens the conversation and
 * an avatar tap opens the profile. The block and delete buttons open confirm dialogs, and the
 * positive handler of each dialog carries the row's user or position. Rows are resolved by
 * indexing the fragment's conversations list, so adapter positions must line up with that list.
 */
package com.mingle.twine.fragments;

import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.views.adapters.ItemActionListener;

class ConversationItemListener implements ItemActionListener {

    final InboxConversationsFragment fragment;

    ConversationItemListener(InboxConversationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps at positions beyond the adapter's last position are dropped before the list is
        // indexed.
        if (position > fragment.adapter.getLastPosition()) {
            return;
        }

        InboxConversation conversation = fragment.conversations.get(position);
        fragment.openConversation(conversation.getId());
    }

    @Override
    public void onAvatarClick(View view, int position) {
        InboxConversation conversation = fragment.conversations.get(position);
        fragment.openProfile(conversation, view);
    }

    @Override
    public void onBlockClick(View view, int position) {
        // The other participant of the conversation is looked up through the inbox service. When
        // none is found, no dialog is shown.
        InboxBasicUser other = fragment.application.getInboxService()
                .getBasicUser(fragment.conversations.get(position));
        if (other == null) {
            return;
        }

        // isUserBlocked decides which dialog is shown. If it is false, a block confirm is offered.
        // Otherwise the user is treated as already blocked and an unblock confirm is offered.
        if (!fragment.application.isUserBlocked(other.getId())) {
            View.OnClickListener positive = new BlockConfirmClickListener(this, other);

            DialogUtils.showConfirmDialog(
                    fragment.getActivity(),
                    null,
                    fragment.getString(R.string.inbox_message_conversation_block_confirm),
                    positive,
                    null
            );
        } else {
            // UnblockConfirmClickListener mirrors the block flow: it rejoins an existing
            // conversation first, or else calls unblockUser directly.
            View.OnClickListener positive = new UnblockConfirmClickListener(this, other);
            DialogUtils.showConfirmDialog(
                    fragment.getActivity(),
                    null,
                    fragment.getString(R.string.tw_confirm_unblock_user),
                    positive,
                    null
            );
        }
    }

    @Override
    public void onDeleteClick(View view, int position) {
        // Only the position is captured, so it is resolved against conversations when the user
        // confirms, not when the dialog opens.
        View.OnClickListener positive = new DeleteConfirmClickListener(this, position);

        DialogUtils.showConfirmDialog(
                fragment.getActivity(),
                null,
                fragment.getString(R.string.inbox_message_conversation_delete_confirm),
                positive,
                null
        );
    }
}
