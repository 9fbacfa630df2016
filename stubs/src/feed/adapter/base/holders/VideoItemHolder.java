// Stand-in for the video-list library's video holder (shrunk a.a.a.a.o, not served here): plays its
// video view when PlaybackRegistry picks it.
package feed.adapter.base.holders;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;

import feed.adapter.base.widget.ListVideoView;

public abstract class VideoItemHolder extends FeedItemHolder
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    protected final ListVideoView videoView;
    private boolean prepared;
    private boolean playRequested;

    public VideoItemHolder(View itemView) {
        super(itemView);
        videoView = findVideoView(itemView);
        if (videoView != null) {
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
        }
    }

    protected abstract ListVideoView findVideoView(View container);

    public abstract String getMediaId();

    public boolean isLoopAble() {
        return false;
    }

    public boolean wantsToPlay() {
        return visibleAreaOffset() >= 0.75f;
    }

    /** Share of the video view's height that is on screen, 0..1. */
    public float visibleAreaOffset() {
        if (videoView == null || videoView.getHeight() == 0) {
            return 0f;
        }
        Rect rect = new Rect();
        return videoView.getLocalVisibleRect(rect) ? rect.height() / (float) videoView.getHeight() : 0f;
    }

    @Override
    public void onViewHolderBound() {
        prepared = false;
        playRequested = false;
    }

    public void onPlaybackStarted() {
    }

    public void onPlaybackPaused() {
    }

    public void onPlaybackCompleted() {
    }

    public void onVideoPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(isLoopAble());
        prepared = true;
        if (playRequested) {
            startPlayback();
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        onVideoPrepared(mediaPlayer);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onPlaybackCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        return true;
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public void startPlayback() {
        playRequested = true;
        if (videoView != null && prepared && !videoView.isPlaying()) {
            videoView.start();
            onPlaybackStarted();
        }
    }

    public void pausePlayback() {
        playRequested = false;
        if (isPlaying()) {
            videoView.pause();
            onPlaybackPaused();
        }
    }
}
