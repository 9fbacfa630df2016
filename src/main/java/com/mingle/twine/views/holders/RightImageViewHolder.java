/*
 * Holds an image message row drawn in the right balloon, tinting the balloon and the name and time
 * text from the room's style, with default colors as a fallback; it has no countdown and passes no
 * listener to its superclass.
 */
package com.mingle.twine.views.holders;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.RoomData;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.TintUtils;

public class RightImageViewHolder extends ProfileHolder {

    public final ImageView imageView;

    public RightImageViewHolder(View itemView, RoomData room) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.imgContent);
        // Runs after imageView is set because bindRoom takes its context from it.
        bindRoom(room);

    }

    @Override
    public void bindRoom(RoomData room) {

        boolean isStyled = false;
        if(room != null){
            try {
                if(room.hasStyleName()){
                    // Of the four ids only index 1 (balloon) and index 2 (name and time) are used
                    // here.
                    int[] colorRes = AppUtils.getResourceIds(imageView.getContext(), room.getStyleName(), 4);
                    if (colorRes != null) {
                        TintUtils.tintBackground(itemView.findViewById(R.id.contentBg), R.drawable.tw_message_right_balloon, colorRes[1]);
                        nameText.setTextColor(ContextCompat.getColor(timeText.getContext(), colorRes[2]));
                        timeText.setTextColor(ContextCompat.getColor(timeText.getContext(), colorRes[2]));
                        isStyled = true;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Reached when the room is null, has no style, yields no ids or any styled call threw.
        if(!isStyled){
            nameText.setTextColor(ContextCompat.getColor(timeText.getContext(), com.mingle.OlympicsSocialClub.R.color.tw_default_chat_room_text_color));
            timeText.setTextColor(ContextCompat.getColor(timeText.getContext(), com.mingle.OlympicsSocialClub.R.color.tw_default_chat_room_text_color));
            TintUtils.tintBackground(itemView.findViewById(R.id.contentBg), R.drawable.tw_message_right_balloon, R.color.tw_default_chat_room_secondary_color);

        }
    }

}
