package com.mingle.twine.views.adapters.holders;

import android.view.View;
import android.widget.ImageView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.RoomData;
import com.mingle.twine.views.holders.ProfileHolder;

/**
 * Own video post in a chat room; the thumbnail opens the video.
 */
public class RightVideoViewHolder extends ProfileHolder {

    public final ImageView thumbnailView;

    public RightVideoViewHolder(View itemView, RoomData room) {
        super(itemView);
        thumbnailView = (ImageView) itemView.findViewById(R.id.imgContent);
        // Binds from the constructor, so the bubble is tinted before the first data bind.
        bindRoom(room);
    }

    /** The room style colours the post (ProfileHolder.tintChatBubble). */
    @Override
    public void bindRoom(RoomData room) {
        // true selects the own (right) bubble; the left-hand holders pass false.
        tintChatBubble(room, true);
    }
}
