/*
 * Holds the views of one chat message row, looked up once by id in the constructor, so binding
 * code can show text, photos, audio, video or a flash message through the public fields. For flash
 * messages it also owns one countdown timer. startCountdown replaces any running timer and shows
 * the seconds left in countDownText. When time runs out, it reports the holder's current adapter
 * position to the FlashListener given at construction. stopCountdown cancels the timer without
 * reporting anything.
 */
package com.mingle.twine.views.holders;

import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneria.EmojiTextView;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.inbox.widgets.InboxStreamingMediaAllowOnePlayer;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatMessageAltViewHolder extends RecyclerView.ViewHolder {
    public final View layoutMessage;
    public final CircleImageView avatarImage;
    public final EmojiTextView messageText;
    public final TextView messageTimeText;
    public final ViewPager photoPager;
    public final View rootView;
    public final InboxStreamingMediaAllowOnePlayer audioPlayer;
    public final RelativeLayout videoLayout;
    public final ImageView videoThumbnail;
    public final ProgressBar uploadProgress;
    public final LinearLayout flashLayout;
    public final ImageView flashTypeIcon;
    public final ImageView lockedIcon;
    public final TextView countDownText;
    /**
     * May be null; onFinish checks it before reporting expiry.
     */
    final FlashListener listener;
    /**
     * Null until the first startCountdown call; since each start cancels the previous timer, at
     * most one timer is running for this holder.
     */
    private CountDownTimer countDownTimer;

    public ChatMessageAltViewHolder(View itemView, FlashListener listener) {
        super(itemView);
        this.rootView = itemView;

        layoutMessage = itemView.findViewById(R.id.layout_message);
        avatarImage = (CircleImageView) itemView.findViewById(R.id.iv_user_avatar);
        messageText = (EmojiTextView) itemView.findViewById(R.id.tv_message);
        photoPager = (ViewPager) itemView.findViewById(R.id.vp_photos_message);
        audioPlayer = (InboxStreamingMediaAllowOnePlayer) itemView.findViewById(R.id.audio_message);
        videoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_video_message);
        videoThumbnail = (ImageView) itemView.findViewById(R.id.iv_video_thumbnail);
        uploadProgress = (ProgressBar) itemView.findViewById(R.id.pb_video_uploading);
        flashLayout = (LinearLayout) itemView.findViewById(R.id.layout_flash_message);
        flashTypeIcon = (ImageView) itemView.findViewById(R.id.iv_flash_type);
        lockedIcon = (ImageView) itemView.findViewById(R.id.iv_flash_locked);
        countDownText = (TextView) itemView.findViewById(R.id.tv_flash_count_down);
        messageTimeText = (TextView) itemView.findViewById(R.id.tv_message_time);

        this.listener = listener;
    }

    /** Stops the countdown when the holder leaves its row, so it cannot report another row. */
    public void stopCountdown() {
        // Before any startCountdown the field is null, so this does nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void startCountdown(int duration) {

        // Cancelling first stops a restarted holder from running two timers that both write
        // countDownText and both report expiry.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        lockedIcon.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        // Shows the full duration at once, before the first tick replaces it.
        countDownText.setText(String.valueOf(duration));
        // Runs for duration seconds with a tick each second, e.g. 10 gives 10000 ms in total; a
        // duration of zero or less makes CountDownTimer call onFinish as soon as it starts.
        countDownTimer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9400 ms left shows 9.
                countDownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countDownText.setText(String.valueOf(0));
                if (listener != null) {
                    // Uses the position at expiry, not at start; a holder that is no longer bound
                    // gets RecyclerView.NO_POSITION here.
                    listener.onFlashExpired(getAdapterPosition());
                }
            }
        }.start();
    }
}
