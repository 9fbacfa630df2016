/*
 * Holds a flash message row in a chat room, drawn in the left balloon and colored by the room's
 * style, together with a per-holder countdown. bindRoom also runs from the constructor. It tints
 * the balloon and the text from the style's resource ids, and falls back to default colors when
 * the room is null, has no style, yields no ids or throws. startCountdown replaces any running
 * timer and counts down in countDownText. At zero it reports the adapter position through the
 * inherited listener's onPositionClick.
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

public class LeftFlashViewHolder extends ProfileHolder {

    public final View messageLayout;
    public final TextView textView;
    public final ImageView flashIcon;
    public final View lockedIcon;
    public final View countDownLayout;
    public final TextView countDownText;
    private CountDownTimer countDownTimer;

    public LeftFlashViewHolder(View itemView, RoomData room, PositionClickListener listener) {
        super(itemView, listener);

        messageLayout = itemView.findViewById(R.id.layoutMessage);
        textView = (TextView) itemView.findViewById(R.id.tvText);
        flashIcon = (ImageView) itemView.findViewById(R.id.imgFlash);
        lockedIcon = itemView.findViewById(R.id.imgLocked);
        countDownLayout = itemView.findViewById(R.id.layoutCountDown);
        countDownText = (TextView) itemView.findViewById(R.id.tvCountDown);
        // Must come after the lookups above, since bindRoom reads flashIcon and textView.
        bindRoom(room);

    }

    @Override
    public void bindRoom(RoomData room) {
        // Becomes true only after every styled color is applied, so a failure partway leaves the
        // defaults below to overwrite it.
        boolean isStyled = false;

        if (room != null) {
            try {
                if (room.hasStyleName()) {
                    // Asks for four resource ids; this holder uses index 0 for the balloon and
                    // index 2 for message, name and time text.
                    int[] colorRes = AppUtils.getResourceIds(flashIcon.getContext(), room.getStyleName(), 4);
                    if (colorRes != null) {
                        TintUtils.tintBackground(itemView.findViewById(R.id.contentBg), R.drawable.tw_message_left_balloon, colorRes[0]);
                        textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes[2]));
                        nameText.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes[2]));
                        timeText.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes[2]));
                        isStyled = true;
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a missing color resource, is printed and leads to the
                // default colors.
                e.printStackTrace();
            }
        }
        if (!isStyled) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.tw_default_chat_room_text_color));
            nameText.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.tw_default_chat_room_text_color));
            timeText.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.tw_default_chat_room_text_color));
            TintUtils.tintBackground(itemView.findViewById(R.id.contentBg), R.drawable.tw_message_left_balloon, R.color.tw_default_chat_room_primary_color);
        }

    }

    /** Stops the countdown when the holder leaves its row, so it cannot report another row. */
    public void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void startCountdown(int duration) {

        // Cancelling first keeps one timer per holder, so a restart cannot report expiry twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownText.setText(String.valueOf(duration));
        // duration seconds with one tick per second; e.g. 30 gives 30000 ms, showing 30 at once,
        // then truncated whole seconds, then 0.
        countDownTimer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countDownText.setText(String.valueOf(0));
                if (listener != null) {
                    // Expiry is reported as a position click with the position at expiry; an
                    // unbound holder yields RecyclerView.NO_POSITION.
                    listener.onPositionClick(getAdapterPosition());
                }
            }
        }.start();
    }


}
