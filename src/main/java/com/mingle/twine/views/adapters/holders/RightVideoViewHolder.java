package com.mingle.twine.views.adapters.holders;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.RoomData;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.TintUtils;
import com.mingle.twine.views.holders.ProfileHolder;

/**
 * Own video post in a chat room; the thumbnail opens the video.
 */
public class RightVideoViewHolder extends ProfileHolder {

    public final ImageView thumbnailView;

    public RightVideoViewHolder(View itemView, RoomData room) {
        super(itemView);
        thumbnailView = (ImageView) itemView.findViewById(R.id.imgContent);
        bindRoom(room);
    }

    /**
     * A room style (an array of four colours) tints the bubble with colour 1 and the name
     * and time with colour 2; without one the default chat room colours apply.
     */
    @Override
    public void bindRoom(RoomData room) {
        int[] colorRes = room != null && room.hasStyleName()
                ? AppUtils.getResourceIds(itemView.getContext(), room.getStyleName(), 4) : null;
        int bubble = colorRes != null ? colorRes[1] : R.color.tw_default_chat_room_secondary_color;
        int text = colorRes != null ? colorRes[2] : R.color.tw_default_chat_room_text_color;
        TintUtils.tintBackground(itemView.findViewById(R.id.contentBg), R.drawable.tw_message_right_balloon, bubble);
        nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), text));
        timeText.setTextColor(ContextCompat.getColor(itemView.getContext(), text));
    }
}
