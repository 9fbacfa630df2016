/*
 * Binds the text view of an incoming text post and colours the bubble and text from the room
 * style, falling back to a default text colour when the room gives none.
 */
package com.mingle.twine.views.adapters.holders;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jalneria.EmojiTextView;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.RoomData;
import com.mingle.twine.views.holders.ProfileHolder;

/**
 * Incoming text post in a chat room.
 */
public class LeftTextViewHolder extends ProfileHolder {

    public final EmojiTextView messageText;

    public LeftTextViewHolder(View itemView, RoomData room) {
        super(itemView);
        messageText = (EmojiTextView) itemView.findViewById(R.id.tvText);
        // messageText is assigned before bindRoom runs because bindRoom writes its colour.
        bindRoom(room);
    }

    /** The room style colours the post (ProfileHolder.tintChatBubble). */
    @Override
    public void bindRoom(RoomData room) {
        int[] colorRes = tintChatBubble(room, false);
        // Incoming posts take index 2 of the colour resource array, while RightTextViewHolder
        // takes index 3; a null array means the default colour.
        messageText.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes != null
                ? colorRes[2] : R.color.tw_default_chat_room_text_color));
    }
}
