package com.mingle.twine.views.adapters.holders;

import android.view.View;
import android.widget.ImageView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.RoomData;
import com.mingle.twine.views.holders.ProfileHolder;

/**
 * Incoming photo post in a chat room.
 */
public class LeftImageViewHolder extends ProfileHolder {

    public final ImageView imageView;

    public LeftImageViewHolder(View itemView, RoomData room) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imgContent);
        // Binds from the constructor, so the bubble is tinted before the first data bind.
        bindRoom(room);
    }

    /** The room style colours the post (ProfileHolder.tintChatBubble). */
    @Override
    public void bindRoom(RoomData room) {
        // false selects the incoming (left) bubble; the right-hand holders pass true.
        tintChatBubble(room, false);
    }
}
