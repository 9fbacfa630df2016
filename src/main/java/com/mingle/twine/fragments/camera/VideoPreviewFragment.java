/*
 * Previews a video in a VideoPlayerView that is created at run time inside surfaceContainer, with
 * play/pause, close and send buttons. The source is a local path from the arguments, a content Uri
 * or path given to loadVideo, or a URL given to loadVideoOnline. Each route sets fullLocalPath,
 * and the local routes also set videoName. Button listeners are attached only once a player
 * reports it is prepared, so until then the buttons do nothing. The player starts when prepared,
 * pauses in onPause, is rebuilt in onResume when arguments are present, and is released in
 * onDestroy.
 */
package com.mingle.twine.fragments.camera;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.FileUtils;
import com.mingle.twine.activities.CameraActivity;
import com.mingle.twine.activities.ChatRoomActivity;
import com.mingle.twine.views.customviews.VideoPlayerView;

import java.io.File;

public class VideoPreviewFragment extends Fragment {

    public static final String ARG_VIDEO_NAME = "VideoPreviewFragment.ARG_VIDEO_NAME";
    public static final String ARG_VIDEO_PATH = "VideoPreviewFragment.ARG_VIDEO_PATH";

    /**
     * Passed to sendVideo as they stand; for an online video fullLocalPath holds the URL and
     * videoName keeps its earlier value.
     */
    String videoName;
    String fullLocalPath;

    /**
     * Replaced by each prepare call and set to null by destroyMediaPlayer; the pause path and the
     * play button check it for null.
     */
    VideoPlayerView mVideoView;
    Button btnPlay;
    private View btnClose;
    private View btnSend;

    private FrameLayout surfaceContainer;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_camera_video_preview,
                container, false);

        // Only holds the player view, which the prepare methods swap in rather than inflate from
        // the layout.
        surfaceContainer = (FrameLayout) rootView.findViewById(R.id.surfaceContainer);

        btnPlay = (Button) rootView.findViewById(R.id.btnPlay);
        btnClose = rootView.findViewById(R.id.btnClose);
        btnSend = rootView.findViewById(R.id.btnSend);

        btnPlay.setEnabled(true);

        // Only reads the arguments; the player for them is built later in onResume, which runs
        // after onCreateView.
        refreshVideo();

        if (getActivity() instanceof ChatRoomActivity) {
            btnSend.setVisibility(View.GONE);
        }

        return rootView;
    }

    public void loadVideo(Uri uri) {

        // As in the path variant, a missing file leaves videoName and the current player
        // untouched, though fullLocalPath has already been replaced.
        fullLocalPath = FileUtils.getPath(getContext(), uri);
        File videoFile = new File(fullLocalPath);
        if (videoFile.exists()) {
            videoName = videoFile.getName();
            prepareToPlayVideo();
        }
    }

    public void loadVideo(String fullLocalPath) {

        this.fullLocalPath = fullLocalPath;
        File videoFile = new File(this.fullLocalPath);
        if (videoFile.exists()) {
            videoName = videoFile.getName();
            prepareToPlayVideo();
        }
    }

    /**
     * The URL is kept in fullLocalPath, so a later send passes the URL as the path. The player is
     * built one second later on the main thread, if the fragment is still shown.
     */
    public void loadVideoOnline(String videoUrl) {
        this.fullLocalPath = videoUrl;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    prepareToPlayVideoOnline();
                }
            }
        }, 1000);


    }

    private void refreshVideo() {
        if (getArguments() != null) {
            videoName = getArguments().getString(ARG_VIDEO_NAME);
            fullLocalPath = getArguments().getString(ARG_VIDEO_PATH);
        }
    }


    /**
     * Called from each onPrepared callback, so the listeners are set again whenever a new player
     * prepares. The play button pauses and shows the play icon while playing, and otherwise starts
     * playback and clears its background.
     */
    final void setEventListeners() {
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView != null) {
                    if (mVideoView.isPlaying()) {
                        pauseVideoPlayback();
                        btnPlay.setBackgroundResource(R.mipmap.tw_btn_play);
                    } else {
                        startVideoPlayback();
                        btnPlay.setBackgroundResource(android.R.color.transparent);
                    }
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof CameraActivity) {
                    ((CameraActivity) getActivity()).retakeVideo();
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof CameraActivity) {
                    ((CameraActivity) getActivity()).sendVideo(videoName, fullLocalPath);
                }
            }
        });
    }

    /**
     * Configures the Android Video Player
     */
    private void prepareToPlayVideo() {
        mVideoView = new VideoPlayerView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(params);

        // Removes any earlier player view so the container shows only the new one.
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(mVideoView);

        // The view is attached even when the file is missing, but it then gets no path and no
        // prepared listener, so it never starts and the buttons get no listeners.
        File file = new File(fullLocalPath);
        if (file.exists()) {
            mVideoView.setVideoPath(fullLocalPath);
            mVideoView
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Playback starts on its own as soon as the file is ready.
                            startVideoPlayback();

                            setEventListeners();

                        }
                    });
        }

        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);

    }

    /**
     * Configures the video player to play the video from its URI
     */
    final void prepareToPlayVideoOnline() {

        mVideoView = new VideoPlayerView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        mVideoView.setLayoutParams(params);
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(mVideoView);
        // Here fullLocalPath holds the URL, which is parsed straight into a Uri with no existence
        // check.
        mVideoView.setVideoURI(Uri.parse(fullLocalPath));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Called when the MediaPlayer is ready to play video content.
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                startVideoPlayback();
                setEventListeners();

            }
        });

        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Setting the field to null turns later pause calls and play-button clicks into no-ops.
     */
    public void destroyMediaPlayer() {
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyMediaPlayer();
    }

    /**
     * Has no null check, unlike pause; it is reached only from onPrepared or from the play button
     * handler, which checks mVideoView first.
     */
    final void startVideoPlayback() {
        mVideoView.start();
    }

    final void pauseVideoPlayback() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume with arguments builds a new player for the argument path, so returning to
        // the fragment prepares and starts a new player.
        if (getArguments() != null) {
            File file = new File(fullLocalPath);
            if (file.exists()) {
                prepareToPlayVideo();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses but keeps the player; onResume then builds a new one when arguments exist.
        pauseVideoPlayback();


    }


}
