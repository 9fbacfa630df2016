/*
 * Tracks a player state code through VideoView's callbacks and the setVideoURI, start, pause and
 * release calls. The constructor registers its own prepared, completion and error listeners.
 * setOnPreparedListener is overridden to only store the caller's listener, which the internal one
 * calls after marking the view prepared, so callers cannot replace the state tracking.
 */
package com.mingle.twine.views.customviews;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells its player state (VideoView's codes: -1 error, 0 idle, 1 preparing,
 * 2 prepared, 3 playing, 4 paused, 5 completed) and can be released by its owner.
 */
public class VideoPlayerView extends VideoView {
    /**
     * Uses the codes listed in the class comment and starts idle.
     */
    private int mCurrentState = 0;
    private MediaPlayer.OnPreparedListener preparedListener;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mCurrentState = 2;
                if (preparedListener != null)
                    preparedListener.onPrepared(mp);
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCurrentState = 5;
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mCurrentState = -1;
                // Returning true tells VideoView the error is handled, so it shows no error dialog
                // and calls no completion listener.
                return true;
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        // A new source moves any state, including error, to preparing.
        mCurrentState = 1;
    }

    @Override
    public void start() {
        super.start();
        // From any state but error, start marks the view playing, even before the prepared
        // callback arrives.
        if (mCurrentState != -1)
            mCurrentState = 3;
    }

    @Override
    public void pause() {
        super.pause();
        // Only a playing view becomes paused; pausing in any other state leaves the code
        // unchanged.
        if (mCurrentState == 3)
            mCurrentState = 4;
    }

    public int getmCurrentState() {
        return mCurrentState;
    }

    public void release() {
        stopPlayback();
        // Back to idle once playback is stopped.
        mCurrentState = 0;
    }

    public void releasePlayer() {
        release();
    }
}
