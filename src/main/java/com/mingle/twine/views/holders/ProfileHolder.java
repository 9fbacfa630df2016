/*
 * Room row holder with an avatar, a name and a time, all looked up by id in the row view. A
 * PositionClickListener may be passed in, but this class sets no click handler itself, so wiring
 * it is left to subclasses or the adapter. tintChatBubble lets subclasses colour the row's bubble,
 * name and time from the room's style.
 */
package com.mingle.twine.views.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

public class ProfileHolder extends BaseRoomHolder {
    public final TextView nameText;
    public final TextView timeText;
    public final ImageView avatar;
    public final View rootView;
    /**
     * Null when the one-argument constructor is used.
     */
    public final PositionClickListener listener;

    public ProfileHolder(View rootView,PositionClickListener listener) {
        super(rootView);
        this.rootView = rootView;
        avatar = (ImageView) rootView.findViewById(R.id.imgProfile);
        nameText = (TextView) rootView.findViewById(R.id.tvName);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        this.listener=listener;
    }
    /**
     * Same view lookups as above, but without a listener.
     */
    public ProfileHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        avatar = (ImageView) rootView.findViewById(R.id.imgProfile);
        nameText = (TextView) rootView.findViewById(R.id.tvName);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        this.listener=null;
    }



    /**
     * For the chat post holders: a room style (an array of four colours) tints the bubble with colour 0 (incoming)
     * or 1 (own) and the name and time with colour 2; without one the default chat room colours apply. Returns the
     * style's colours, or null.
     */
    protected int[] tintChatBubble(com.mingle.chatroom.models.RoomData room, boolean own) {
        // With no room or no style name, colorRes stays null and the default colours apply. Four
        // resource ids are requested, but only indexes 0 to 2 are read here; callers get the full
        // array back.
        int[] colorRes = room != null && room.hasStyleName()
                ? com.mingle.twine.utils.AppUtils.getResourceIds(itemView.getContext(), room.getStyleName(), 4) : null;
        // Example: own is true with a style, so colorRes[1] is used; own is false without a style,
        // so the default primary colour is used. bubble stays a resource id for tintBackground,
        // while the text colour is resolved to a colour value.
        int bubble = colorRes != null ? colorRes[own ? 1 : 0]
                : own ? R.color.tw_default_chat_room_secondary_color : R.color.tw_default_chat_room_primary_color;
        int text = android.support.v4.content.ContextCompat.getColor(itemView.getContext(),
                colorRes != null ? colorRes[2] : R.color.tw_default_chat_room_text_color);
        // The row layout must contain a view with id contentBg; own messages get the right balloon
        // and others the left one.
        com.mingle.twine.utils.TintUtils.tintBackground(itemView.findViewById(R.id.contentBg),
                own ? R.drawable.tw_message_right_balloon : R.drawable.tw_message_left_balloon, bubble);
        nameText.setTextColor(text);
        timeText.setTextColor(text);
        return colorRes;
    }
}
