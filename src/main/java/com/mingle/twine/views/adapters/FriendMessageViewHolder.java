/*
 * Holds the views of one friend conversation row, a swipeable layout with the message content in
 * front and block and delete buttons behind it. Taps on the row, the avatar, the block button and
 * the delete button are sent to the listener field of the owning ConversationAdapter. The listener
 * is read at click time, so it can be set or replaced after the holder is created, and taps are
 * ignored while it is null. Each callback gets the holder's current adapter position, not the one
 * it had when bound.
 */
package com.mingle.twine.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneria.EmojiTextView;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.widgets.swipelayout.listener.SimpleSwipeListener;
import com.mingle.global.widgets.swipelayout.view.SwipeState;
import com.mingle.global.widgets.swipelayout.view.SwipeHorizontalLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendMessageViewHolder extends RecyclerView.ViewHolder {
    final ConversationAdapter adapter;

    public final View rootView;
    public final SwipeHorizontalLayout swipeLayout;
    public final RelativeLayout contentLayout;
    public final CircleImageView avatarView;
    public final TextView nameView;
    public final ImageView messageTypeIcon;
    public final EmojiTextView messageView;
    public final TextView timeView;
    public final TextView blockButton;
    public final TextView deleteButton;

    public FriendMessageViewHolder(ConversationAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;
        rootView = view;
        swipeLayout = (SwipeHorizontalLayout) view.findViewById(R.id.swipe_layout);
        contentLayout = (RelativeLayout) view.findViewById(R.id.swipeLayoutContent);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_friend_user_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_friend_user_name);
        messageTypeIcon = (ImageView) view.findViewById(R.id.iv_flash_message_type);
        messageView = (EmojiTextView) view.findViewById(R.id.tv_message);
        timeView = (TextView) view.findViewById(R.id.tv_time_description);
        blockButton = (TextView) view.findViewById(R.id.tv_block_unblock);
        deleteButton = (TextView) view.findViewById(R.id.tv_delete);

        // Clears the pressed state of the content whenever a swipe opens or closes, so the row
        // does not stay visibly pressed after the drag ends.
        swipeLayout.setSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onClosed(SwipeState swipeState) {
                super.onClosed(swipeState);
                contentLayout.setPressed(false);
            }

            @Override
            public void onOpened(SwipeState swipeState) {
                super.onOpened(swipeState);
                contentLayout.setPressed(false);
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.listener != null) {
                    // getAdapterPosition is read at tap time, so it reflects inserts and removals
                    // since binding; it is RecyclerView.NO_POSITION (-1) while the row has no
                    // current position.
                    adapter.listener.onItemClick(v, getAdapterPosition());
                }

            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.listener != null) {
                    adapter.listener.onAvatarClick(avatarView, getAdapterPosition());
                }

            }
        });

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.listener != null) {
                    // The avatar view, not the block button, is passed as the view argument.
                    adapter.listener.onBlockClick(avatarView, getAdapterPosition());
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.listener != null) {
                    // As with block, the view passed is the avatar rather than the delete button.
                    adapter.listener.onDeleteClick(avatarView, getAdapterPosition());
                }
            }
        });
    }
}
