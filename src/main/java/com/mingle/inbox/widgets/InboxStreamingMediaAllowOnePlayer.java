/*
 * A list-item view that streams one audio message through a MediaPlayer, with a play/stop button,
 * a progress bar, and elapsed and total time labels. setAudio must supply the URL, length and list
 * position before the first tap. Taps drive a small state machine: a stopped or failed player
 * starts asynchronous preparation, the prepared callback starts playback, and later taps switch
 * between playing and paused. Two static fields shared by all instances record which view and list
 * position is active, so a tap on one view can stop the one playing elsewhere. Detaching the view
 * releases its player.
 */
package com.mingle.inbox.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mingle.inbox.InboxDrawables;
import com.mingle.inbox.InboxLayouts;
import com.mingle.inbox.InboxViewIds;
import com.mingle.inbox.utils.InboxUtils;

/*
    Audio message player view; starting one player stops the one that was playing before.
 */

public class InboxStreamingMediaAllowOnePlayer extends LinearLayout {

    // Values of playerState
    private static final class PlayerState {
        static final int ERROR = -1;
        static final int STOPPED = 0;
        static final int PREPARING = 1;
        static final int PREPARED = 2;
        static final int PLAYING = 3;
        static final int PAUSED = 4;
        static final int COMPLETE = 5;
    }

    MediaPlayer mediaPlayer;
    long durationMs;
    private String audioUrl;
    /**
     * Shared by every instance. togglePlayback sets it, and stopPlayback clears it only when it
     * still names this view at this position.
     */
    public static InboxStreamingMediaAllowOnePlayer currentPlayer = null;
    public static int currentPlayingPosition = -1;
    private int positionInList;

    ImageView playButton;
    ProgressBar progressBar;
    TextView currentTimeView;
    private TextView lengthView;

    /**
     * Holds a PlayerState value and starts as STOPPED.
     */
    int playerState = 0;
    /**
     * Created on the constructing thread, so progress updates run on that thread's looper.
     */
    private final Handler handler = new Handler();
    private Context context;
    private LayoutInflater inflater;


    public InboxStreamingMediaAllowOnePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(InboxLayouts.inbox_input_bar_audio_message_view, this);

        playButton = (ImageView) findViewById(InboxViewIds.audio_play_button);
        progressBar = (ProgressBar) findViewById(InboxViewIds.audio_progress);
        currentTimeView = (TextView) findViewById(InboxViewIds.audio_time_stream);
        lengthView = (TextView) findViewById(InboxViewIds.audio_time_stream_length);

        currentTimeView.setText(InboxUtils.formatDuration(0));
        lengthView.setText(InboxUtils.formatDuration(0));

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
    }


    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();

        // Releases the player so that a view scrolled away or removed stops its audio.
        stopPlayback();
    }

    public void togglePlayback(){
        // Another view is stopped only when it is a different instance bound to a different list
        // position.
        if(currentPlayer != null && currentPlayer != this && currentPlayingPosition != this.getPositionInList()){
            currentPlayer.stopPlayback();
        }

        currentPlayer = this;
        currentPlayingPosition = positionInList;

        // After an error the listener has reset the player, so startPlayback reuses it; after
        // stopPlayback the player is null and a new one is made. Taps while preparing change
        // nothing but the shared fields.
        if(playerState == PlayerState.STOPPED || playerState == PlayerState.ERROR){
            startPlayback();
        }else if(playerState == PlayerState.PAUSED || playerState == PlayerState.COMPLETE) {
            // After completion, start replays from the beginning.
            mediaPlayer.start();
            playerState = PlayerState.PLAYING;
            playButton.setImageResource(InboxDrawables.inbox_audio_message_stop_icon);
            updateProgress();
        }else if(playerState == PlayerState.PLAYING){
            mediaPlayer.pause();
            playerState = PlayerState.PAUSED;
            playButton.setImageResource(InboxDrawables.inbox_audio_message_play_icon);
        }
    }

    public void setAudio(String audioUrl, long durationSeconds, int positionInList) {
        this.audioUrl = audioUrl;
        // An estimate from the message data, replaced by the player's own duration once prepared
        // if that value is positive.
        this.durationMs = 1000*durationSeconds;
        this.positionInList = positionInList;
        lengthView.setText(InboxUtils.formatDuration(durationSeconds));
    }

    public void startPlayback(){
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            // A newly made player counts as stopped until prepareAsync succeeds.
            playerState = PlayerState.STOPPED;
        }

        try {
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
            playerState = PlayerState.PREPARING;
            playButton.setImageResource(InboxDrawables.inbox_audio_message_stop_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateProgress(){
        // The loop runs only while audio is actually playing and the length is known; pausing or
        // completion ends it at the next tick. Example: 15,000 ms played of 60,000 sets the bar to
        // 25.
        if(mediaPlayer != null && mediaPlayer.isPlaying() && durationMs > 0) {
            float progressPercent = ((float) (mediaPlayer.getCurrentPosition()) / durationMs);
            progressBar.setProgress((int) (progressPercent * 100F));
            currentTimeView.setText(InboxUtils.formatDuration(mediaPlayer.getCurrentPosition() / 1000));
            Runnable notification = new Runnable() {
                public void run() {
                    updateProgress();
                }
            };
            // Re-runs every 100 ms through a fresh Runnable.
            handler.postDelayed(notification,100);
        }
    }

    public void stopPlayback(){
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = PlayerState.STOPPED;
        }
        // The display is reset even when there was no player.
        progressBar.setProgress(0);
        playButton.setImageResource(InboxDrawables.inbox_audio_message_play_icon);
        currentTimeView.setText(InboxUtils.formatDuration(0));

        if(currentPlayer != null && currentPlayer == this && currentPlayingPosition == this.getPositionInList()){
            currentPlayer = null;
            currentPlayingPosition = -1;
        }
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            playerState = PlayerState.PREPARED;
            // Guards against stopPlayback having cleared the field before preparation finished.
            if (mediaPlayer != null) {
                if (mediaPlayer.getDuration() > 0) {
                    durationMs = mediaPlayer.getDuration();
                }
                mediaPlayer.start();
                playerState = PlayerState.PLAYING;
                updateProgress();
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            playerState = PlayerState.ERROR;
            progressBar.setProgress(0);
            playButton.setImageResource(InboxDrawables.inbox_audio_message_play_icon);
            currentTimeView.setText(InboxUtils.formatDuration(0));
            // reset returns the player to its idle state, which lets the next startPlayback set
            // the data source again.
            mp.reset();
            // Returning true keeps MediaPlayer from also calling the completion listener.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player is kept, so the next tap restarts it through the COMPLETE branch without
            // preparing again.
            playerState = PlayerState.COMPLETE;
            playButton.setImageResource(InboxDrawables.inbox_audio_message_play_icon);
            currentTimeView.setText(InboxUtils.formatDuration(0));
            progressBar.setProgress(0);
        }
    };

    public int getPositionInList() {
        return positionInList;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }
}
