/*
 * Binds the text view of the user's own text post, tinting the bubble as an own post (true) and
 * taking the text colour from index 3 of the room's colour resources, or a secondary default.
 */
package com.mingle.twine.views.adapters.holders;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jalneria.EmojiTextView;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.RoomData;
import com.mingle.twine.views.holders.ProfileHolder;

/**
 * Own text post in a chat room.
 */
public class RightTextViewHolder extends ProfileHolder {

    public final EmojiTextView messageText;

    public RightTextViewHolder(View itemView, RoomData room) {
        super(itemView);
        messageText = (EmojiTextView) itemView.findViewById(R.id.tvText);
        // messageText must be set before this call because bindRoom colours it.
        bindRoom(room);
    }

    /** The room style colours the post (ProfileHolder.tintChatBubble). */
    @Override
    public void bindRoom(RoomData room) {
        int[] colorRes = tintChatBubble(room, true);
        // A null array from tintChatBubble selects the default secondary text colour; the incoming
        // holder reads index 2 instead.
        messageText.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes != null
                ? colorRes[3] : R.color.tw_default_chat_room_secondary_text_color));
    }
}
