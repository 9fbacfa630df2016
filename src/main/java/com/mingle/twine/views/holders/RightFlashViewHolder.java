/*
 * Holds a flash message row in a chat room, drawn in the right balloon, with colors from the
 * room's style and one countdown per holder. bindRoom runs from the constructor. It tints the
 * balloon, message, name and time from the style's four resource ids. If the room is null, has no
 * style, returns no ids or throws, it uses the default colors instead. startCountdown cancels any
 * earlier timer, shows the seconds left and, at zero, passes the adapter position to the inherited
 * listener's onPositionClick.
 */
package com.mingle.twine.views.holders;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.RoomData;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.TintUtils;

public class RightFlashViewHolder extends ProfileHolder {

    public final View messageLayout;
    public final TextView textView;
    public final ImageView flashIcon;
    public final View lockedIcon;
    public final View countDownLayout;
    public final TextView countDownText;
    private CountDownTimer countDownTimer;
    public RightFlashViewHolder(View itemView, RoomData room, PositionClickListener listener) {
        super(itemView, listener);

        messageLayout = itemView.findViewById(R.id.layoutMessage);
        textView = (TextView) itemView.findViewById(R.id.tvText);
        flashIcon = (ImageView) itemView.findViewById(R.id.imgFlash);
        lockedIcon = itemView.findViewById(R.id.imgLocked);
        countDownLayout = itemView.findViewById(R.id.layoutCountDown);
        countDownText = (TextView) itemView.findViewById(R.id.tvCountDown);
        // Placed after the lookups because bindRoom uses flashIcon and textView.
        bindRoom(room);

    }

    @Override
    public void bindRoom(RoomData room) {
        // Set only once all four styled calls succeed; otherwise the defaults below are applied.
        boolean isStyled = false;
        if(room != null){
            try {
                if(room.hasStyleName()){
                    // Index 1 tints the right balloon, index 3 colors the message text and index 2
                    // the name and time; the left holder uses 0 and 2 instead.
                    int[] colorRes = AppUtils.getResourceIds(flashIcon.getContext(), room.getStyleName(), 4);
                    if (colorRes != null) {
                        TintUtils.tintBackground(itemView.findViewById(R.id.contentBg), R.drawable.tw_message_right_balloon, colorRes[1]);

                        textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes[3]));
                        nameText.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes[2]));
                        timeText.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes[2]));

                        isStyled = true;
                    }
                }
            } catch (Exception e){
                // Any failure here is printed and the default colors below take over.
                e.printStackTrace();
            }
        }
        // Unlike the left holder, the message text and the balloon use the secondary default
        // colors, while name and time keep the main text color.
        if(!isStyled){
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), com.mingle.OlympicsSocialClub.R.color.tw_default_chat_room_secondary_text_color));
            nameText.setTextColor(ContextCompat.getColor(textView.getContext(), com.mingle.OlympicsSocialClub.R.color.tw_default_chat_room_text_color));
            timeText.setTextColor(ContextCompat.getColor(textView.getContext(), com.mingle.OlympicsSocialClub.R.color.tw_default_chat_room_text_color));
            TintUtils.tintBackground(itemView.findViewById(R.id.contentBg), R.drawable.tw_message_right_balloon, R.color.tw_default_chat_room_secondary_color);
        }

    }

    /** Stops the countdown when the holder leaves its row, so it cannot report another row. */
    public void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void startCountdown(int duration) {

        // A restarted countdown first stops the old one, so only one timer writes the text and
        // reports expiry.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownText.setText(String.valueOf(duration));
        // Total is duration times 1000 ms, ticking every 1000 ms; 5 shows 5, then truncated
        // seconds such as 4, then 0 in onFinish.
        countDownTimer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countDownText.setText(String.valueOf(0));
                if (listener != null) {
                    // Reports the position at expiry; if the holder is unbound by then, this is
                    // RecyclerView.NO_POSITION.
                    listener.onPositionClick(getAdapterPosition());
                }
            }
        }.start();
    }
}
