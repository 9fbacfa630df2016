/*
 * Holds the avatar, name and unblock views of one blocked-user row. It routes two kinds of tap to
 * the adapter's listener: a tap on the whole row and a tap on the unblock text.
 */
package com.mingle.twine.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BlockedUserViewHolder extends RecyclerView.ViewHolder {
    final BlockedUsersAdapter adapter;
    public final View root;
    public final CircleImageView avatarView;
    public final TextView nameText;
    public final TextView unblockButton;

    public BlockedUserViewHolder(final BlockedUsersAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.root = itemView;
        avatarView = (CircleImageView) itemView.findViewById(R.id.iv_friend_user_avatar);
        nameText = (TextView) itemView.findViewById(R.id.tv_friend_user_name);
        unblockButton = (TextView) itemView.findViewById(R.id.tv_unblock);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up on each tap. The position is passed on unchecked and
                // can be NO_POSITION (-1) while the row is being removed.
                if (adapter.listener != null) {
                    adapter.listener.onUserClick(v, getAdapterPosition());
                }
            }
        });

        // The unblock view sits inside the row and has its own click handler, so a tap on it is
        // consumed there and does not also fire the row's onUserClick.
        unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.listener != null) {
                    adapter.listener.onUnblockClick(v, getAdapterPosition());
                }
            }
        });
    }


}
