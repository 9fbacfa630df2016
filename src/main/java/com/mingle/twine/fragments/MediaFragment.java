/*
 * Shows one user photo or one user video on a page, depending on which of setPhoto or setVideo was
 * called before the view is created (video wins if both were set). onCreateView loads a thumbnail
 * through ImageLoader and shows the review note for media that is not approved. For a video,
 * onResume builds a VideoPlayerView from the local path or from an earlier download. Failing both,
 * it downloads the file through the application's ThinDownloadManager, and the listener builds the
 * player when the download completes. Visibility hints, the player's prepared callback and onPause
 * all drive play and pause, which update the button, spinner and thumbnail through setState.
 */
package com.mingle.twine.fragments;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.views.customviews.VideoPlayerView;

import java.io.File;

public class MediaFragment extends Fragment {

    private com.mingle.twine.views.customviews.VideoPlayerView videoView;
    private FrameLayout videoContainer;
    ImageView thumbnailView;
    private Button playButton;
    private ProgressBar downloadProgress;
    private TextView commentView;
    private UserPhoto photo = null;
    private UserVideo video = null;
    /**
     * The three values setState understands; any other int only stores the field and leaves every
     * view as it is.
     */
    public static int STATE_LOADING = 0;
    public static int STATE_PLAYING = 1;
    public static int STATE_PAUSED = 2;
    private int state;
    /**
     * Set once in onCreateView; every video path (play, pause, onResume, onDestroy) is skipped
     * while it is false, so photo pages never touch the player.
     */
    private boolean hasVideo = false;
    private com.thin.downloadmanager.ThinDownloadManager downloadManager;
    ProgressDialog progressDialog;
    /**
     * Last hint received, kept so the prepared listener can decide later whether a player that
     * finishes preparing should start or stay paused.
     */
    boolean userVisible = false;

    public void setPhoto(UserPhoto photo) {
        this.photo = photo;
    }

    public void setVideo(UserVideo video) {
        this.video = video;
    }

    /**
     * Acts only after the view is visible and only for videos. With no local path, it also
     * requires the downloaded file to exist, so a page still downloading ignores the hint and
     * relies on userVisible when the player prepares.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && hasVideo) {
            if (video.getLocalUrl() == null || TextUtils.isEmpty(video.getLocalUrl())) {
                File finished = new File(UserVideo.getFinishedFilePath(getContext(), video));
                if (finished.exists()) {
                    if (isVisibleToUser) {
                        if (videoView != null) {
                            play();
                        }
                    } else {
                        if (videoView != null) {
                            pause();
                        }
                    }
                }
            } else {
                if (isVisibleToUser) {
                    if (videoView != null) {
                        play();
                    }
                } else {
                    if (videoView != null) {
                        pause();
                    }
                }
            }
        }
    }

    /**
     * LOADING clears the play icon and shows the spinner, PLAYING clears both, and PAUSED shows
     * the play icon again; each call overwrites what the previous state set.
     */
    public void setState(int state) {
        this.state = state;
        if (state == STATE_LOADING) {
            playButton.setBackgroundResource(android.R.color.transparent);
            downloadProgress.setVisibility(View.VISIBLE);
        } else if (state == STATE_PLAYING) {
            playButton.setBackgroundResource(android.R.color.transparent);
            downloadProgress.setVisibility(View.INVISIBLE);
            // The thumbnail sits over the video and is hidden 500 ms after playback is requested
            // rather than at once; new Handler() binds to the calling thread's Looper, so this
            // must run on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    thumbnailView.setVisibility(View.GONE);
                }
            }, 500);

        } else if (state == STATE_PAUSED) {
            playButton.setBackgroundResource(R.mipmap.hi_play);
            downloadProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_my_media, viewGroup, false);
        // Video is checked first, so a fragment given both a video and a photo is treated as a
        // video.
        if (video != null) {
            hasVideo = true;
        } else if (photo != null) {
            hasVideo = false;
        }
        // The download manager is only fetched from a TwineApplication; startDownload uses it
        // without a null check.
        if (getActivity().getApplication() instanceof TwineApplication) {
            downloadManager = ((TwineApplication) getActivity().getApplication()).getDownloadManager();
        }
        videoContainer = (FrameLayout) rootView.findViewById(R.id.surfaceContainer);
        thumbnailView = (ImageView) rootView.findViewById(R.id.video_thumbnail);
        playButton = (Button) rootView.findViewById(R.id.btnPlay);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.progressBarDownloading);
        commentView = (TextView) rootView.findViewById(R.id.tvComment);
        downloadProgress.setVisibility(View.INVISIBLE);
        if (hasVideo) {
            ImageLoader.getInstance().displayImage(UserVideo.getThumbnailUrl(video), thumbnailView);
        } else {
            // A non-empty local path is preferred; if that file no longer exists, nothing is
            // loaded and the remote URL is not tried.
            if (photo.getLocalUrl() != null && !TextUtils.isEmpty(photo.getLocalUrl())) {
                File localUrl = new File(photo.getLocalUrl());
                if (localUrl.exists()) {
                    String uri = Uri.fromFile(localUrl).toString();
                    uri = Uri.decode(uri);
                    ImageLoader.getInstance().displayImage(uri, thumbnailView);
                }
            } else {
                ImageLoader.getInstance().displayImage(UserPhoto.getUrl(photo), thumbnailView);
            }
        }

        if (video != null) {
            // The note is shown only when it is non-empty and the status differs from APPROVED,
            // compared ignoring case; for example, a rejected photo with a note shows it.
            if (!TextUtils.isEmpty(video.getResponseNote()) && !UserMedia.APPROVED.equalsIgnoreCase(video.getVideoStatus())) {
                commentView.setVisibility(View.VISIBLE);
                commentView.setText(video.getResponseNote());
            } else {
                commentView.setVisibility(View.GONE);
            }
        } else if (photo != null) {
            if (!TextUtils.isEmpty(photo.getResponseNote()) && !UserMedia.APPROVED.equalsIgnoreCase(photo.getPhotoStatus())) {
                commentView.setVisibility(View.VISIBLE);
                commentView.setText(photo.getResponseNote());
            } else {
                commentView.setVisibility(View.GONE);
            }
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait");
        return rootView;
    }


    /**
     * Each call creates a new player and removes whatever the container held, so every onResume
     * and each completed download rebuilds it. The source is the local path first, else the
     * downloaded file; if neither exists, no path is set.
     */
    final void initVideoView() {
        videoView = new VideoPlayerView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(params);
        videoContainer.removeAllViews();
        videoContainer.addView(videoView);
        if (video.getLocalUrl() != null && !TextUtils.isEmpty(video.getLocalUrl())) {
            videoView.setVideoPath(video.getLocalUrl());
        } else {
            if (new File(UserVideo.getFinishedFilePath(getContext(), video)).exists()) {
                videoView.setVideoPath(UserVideo.getFinishedFilePath(getContext(), video));
            }
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only if the page is both visible and the current user-visible page;
                // otherwise the player waits in the paused state until a later visibility hint.
                if (userVisible && isVisible()) {
                    play();
                } else {
                    setState(STATE_PAUSED);
                }
            }
        });
        // Resets the host window's pixel format after the video surface has been added to the
        // layout.
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void releaseVideo() {
        if (videoView != null) {
            videoView.releasePlayer();
            // With videoView null, play and pause still update the controls through setState but
            // skip the player.
            videoView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only here; onPause merely pauses it, so the instance lives until
        // the fragment is destroyed or rebuilt by initVideoView.
        if (hasVideo) {
            releaseVideo();
        }
    }

    private void startDownload() {
        // An existing finished file means no download; otherwise the spinner shows until the
        // listener builds the player.
        if (!new File(UserVideo.getFinishedFilePath(getContext(), video)).exists()) {
            setState(STATE_LOADING);
            com.thin.downloadmanager.DownloadRequest downloadRequest = buildDownloadRequest(UserVideo.getVideoUrl(video),
                    downloadListener);
            downloadManager.add(downloadRequest);
        }
    }

    private com.thin.downloadmanager.DownloadRequest buildDownloadRequest(String url, com.thin.downloadmanager.DownloadStatusListenerV1 listener) {
        Uri uri = Uri.parse(url);
        return new com.thin.downloadmanager.DownloadRequest(uri)
                .setDestinationURI(UserVideo.getFinishedFileUri(getContext(), video))
                .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH)
                .setStatusListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: local path, then an earlier download, and only then a new download.
        if (hasVideo) {
            if (video.getLocalUrl() != null && !TextUtils.isEmpty(video.getLocalUrl())) {
                initVideoView();
            } else {
                if (new File(UserVideo.getFinishedFilePath(getContext(), video)).exists()) {
                    initVideoView();
                } else {
                    startDownload();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // For photos this does nothing, since pause checks hasVideo.
        pause();
    }

    public void play() {
        if (hasVideo) {
            if (videoView != null) {
                videoView.start();
            }
            // The state becomes PLAYING even when no player exists yet.
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (hasVideo) {
            if (videoView != null) {
                videoView.pause();
            }
            setState(STATE_PAUSED);
        }
    }

    com.thin.downloadmanager.DownloadStatusListenerV1 downloadListener = new com.thin.downloadmanager.DownloadStatusListenerV1() {
        @Override
        public void onDownloadComplete(com.thin.downloadmanager.DownloadRequest downloadRequest) {
            // A completion that arrives after the page was hidden or removed is dropped. The file
            // is already on disk, so the next onResume builds the player from it.
            if (getActivity() == null || !isVisible() || getActivity().isFinishing()
                    || isRemoving() || isDetached()) {
                return;
            }
            Log.e("onDownloadComplete", "id = " + downloadRequest.getDownloadId());
            initVideoView();
        }

        @Override
        public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            // Only logs; the spinner shown by startDownload stays visible.
            Log.e("onDownloadFailed", "id = " + downloadRequest.getDownloadId() + " errorCode = " + errorCode + " errorMessage" + errorMessage);
        }

        @Override
        public void onProgress(com.thin.downloadmanager.DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
        }
    };
}
