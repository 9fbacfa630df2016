/*
 * Full-screen video player: it builds a VideoPlayerView in code, puts it in the surface container
 * and plays the URL given in the video_url extra with a MediaController. Playback starts only once
 * the player reports it is prepared, and that same callback hides the loading bar. Leaving the
 * screen pauses playback, and the close button finishes the activity.
 */
package com.mingle.twine.activities;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.views.customviews.VideoPlayerView;

public class VideoPlayerActivity extends BaseActivity {

    private VideoPlayerView videoView;
    private String videoUrl = "";
    private FrameLayout surfaceContainer;
    private Button closeButton;

    ProgressBar loadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        this.closeButton = (Button) findViewById(R.id.btn_close);
        surfaceContainer = (FrameLayout) findViewById(R.id.surface_container);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        // getStringExtra returns null when the extra is absent, replacing the empty-string
        // default.
        videoUrl = getIntent().getStringExtra("video_url");

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupPlayer();
    }

    private void setupPlayer() {
        videoView = new VideoPlayerView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(layoutParams);
        // Clearing the container first keeps only one player in it if setupPlayer runs again.
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(videoView);

        videoView.setVideoPath(videoUrl);

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback is not started once the activity is finishing, so a video prepared
                // after the user closes the screen stays silent.
                if (VideoPlayerActivity.this != null && !VideoPlayerActivity.this.isFinishing()) {
                    startPlayback();
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });

        getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    public void startPlayback() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void pausePlayback() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; nothing in this class resumes playback when the activity returns.
        pausePlayback();
    }
}
