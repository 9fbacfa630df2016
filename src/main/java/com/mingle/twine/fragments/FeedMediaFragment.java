/*
 * Shows one photo or video of a feed user as a page of a pager, loading its thumbnail with
 * Universal Image Loader and, for a video, playing a local file once it exists. A video reaches
 * disk in one of two ways: a non-primary page downloads it itself with ThinDownloadManager, and a
 * primary page listens for local broadcasts about a download run elsewhere. Both ways end in
 * onDownloadFinished, which builds a VideoPlayerView whose prepared listener plays or pauses
 * depending on whether this page is selected. isVideo is set only by loadThumbnail, which
 * onCreateView calls, so the video or photo must be set before the view is created.
 */
package com.mingle.twine.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.FeedFullScreenActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.views.customviews.VideoPlayerView;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class FeedMediaFragment extends Fragment {

    /**
     * Plain int codes, 0 to 2, compared by setState and togglePlayback; the state field starts at
     * 0, which equals STATE_DOWNLOADING until setState runs.
     */
    public static int STATE_DOWNLOADING = 0;
    public static int STATE_PLAYING = 1;
    public static int STATE_PAUSED = 2;
    /**
     * A value of -1 means the page is not tied to a full-screen position, and
     * isFeedPositionCurrent then returns true.
     */
    int feedPosition;
    /**
     * Index of this page in the pager; isSelectedPosition compares it with the pager's current
     * position.
     */
    int position;
    ProgressDialog progressDialog;
    /**
     * Chooses in onResume between listening for download broadcasts (true) and downloading the
     * video itself (false).
     */
    boolean isPrimaryFeed;
    private FeedPageFragment pager;
    private UserPhoto photo = null;
    private UserVideo video = null;
    /**
     * Each video method checks this first, so a photo page ignores playback and download calls.
     */
    private boolean isVideo = false;
    FeedUser feedUser;
    private int state;
    private FrameLayout surfaceContainer;
    private VideoPlayerView videoView;
    ImageView thumbnailView;
    private Button playButton;
    private View downloadingLayout;
    TextView downloadingProgress;
    /**
     * Set to true only when onResume registers downloadReceiver; onPause reads it to decide
     * whether to unregister.
     */
    boolean isDownloading = false;
    private ThinDownloadManager downloadManager;

    /**
     * Both actions carry a download id that is matched against feedUser.getId(), not against the
     * video id; a missing extra reads as UserVideo.INVALID_DOWNLOAD_ID.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADED_VIDEO".equals(intent.getAction())) {
                int downloadId = intent.getIntExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_ID", UserVideo.INVALID_DOWNLOAD_ID);
                // Completion is acted on only while the fragment is visible and attached, because
                // onDownloadFinished builds a view from getActivity(); progress broadcasts below
                // have no such guard.
                if (downloadId == feedUser.getId() && getActivity() != null && isVisible()
                        && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                    // The completion branch reads no progress extra, so the label is set to 100%
                    // directly.
                    downloadingProgress.setText("100%");
                    onDownloadFinished(downloadId);
                }
            } else if ("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADING_VIDEO".equals(intent.getAction())) {
                int downloadId = intent.getIntExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_ID", UserVideo.INVALID_DOWNLOAD_ID);
                if (downloadId == feedUser.getId()) {
                    int progress = intent.getIntExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_PROGRESS", 0);
                    downloadingProgress.setText(progress + "%");
                }

            }
        }
    };
    /**
     * Kept for updateStatusBar, which does nothing while this is still null.
     */
    Bitmap thumbnailBitmap = null;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPager(FeedPageFragment pager) {
        this.pager = pager;
    }

    public void setFeedUser(FeedUser feedUser) {
        this.feedUser = feedUser;
    }

    public void setFeedPosition(int feedPosition) {
        this.feedPosition = feedPosition;
    }

    public void setPhoto(UserPhoto photo) {
        this.photo = photo;
    }

    public UserVideo getVideo() {
        return video;
    }

    public void setVideo(UserVideo video) {
        this.video = video;
    }

    public void setPrimaryFeed(boolean isPrimary) {
        isPrimaryFeed = isPrimary;
    }

    /**
     * Example: feedPosition -1 gives true; feedPosition 3 in a FeedFullScreenActivity at position
     * 3 gives true, and at position 2 gives false; any other activity with a feedPosition other
     * than -1 gives false.
     */
    public boolean isFeedPositionCurrent() {
        return feedPosition != -1 ? (getActivity() instanceof FeedFullScreenActivity ?
                (feedPosition == ((FeedFullScreenActivity) getActivity()).getPosition()) : false)
                : true;
    }

    /**
     * Needs pager to be set; a null pager throws here and in every caller.
     */
    public boolean isSelectedPosition() {
        return position == pager.getCurrentPosition();
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // The hint argument itself is not read; selection is decided only by comparing position
        // with the pager.
        if (isSelectedPosition()) {
            // A video plays here only once its finished file is on disk; an existing player is
            // reused, and otherwise a new one is built, which plays when prepared.
            if (isVideo && new File(UserVideo.getFinishedFilePath(getContext(), video)).exists()) {
                if (videoView != null) {
                    playVideo();
                } else {
                    createVideoView();
                }
            }
            updateStatusBar();
        } else {
            // A page that is no longer selected is paused, not released, so it can resume without
            // rebuilding.
            if (isVideo && videoView != null) {
                pauseVideo();
            }
        }
    }

    public void setState(int state) {
        this.state = state;
        if (state == STATE_DOWNLOADING) {
            playButton.setBackgroundResource(android.R.color.transparent);
            downloadingLayout.setVisibility(View.VISIBLE);
        } else if (state == STATE_PLAYING) {
            playButton.setBackgroundResource(android.R.color.transparent);
            downloadingLayout.setVisibility(View.INVISIBLE);
            // The thumbnail stays over the video surface for 500 ms after playback starts, then is
            // removed; a paused state does not show it again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    thumbnailView.setVisibility(View.GONE);
                }
            }, 500);
        } else if (state == STATE_PAUSED) {
            playButton.setBackgroundResource(R.mipmap.hi_play);
            downloadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void loadThumbnail() {
        // A video wins when both are set; with neither set, isVideo keeps its previous value.
        if (video != null) isVideo = true;
        else if (photo != null) isVideo = false;

        if (isVideo) {
            ImageLoader.getInstance().displayImage(UserVideo.getThumbnailUrl(video), thumbnailView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    thumbnailBitmap = loadedImage;
                    // Only the selected page may recolour the status bar, so a neighbouring page
                    // that finishes loading later does not overwrite it.
                    if (isSelectedPosition()) updateStatusBar();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else if (photo != null) {
            ImageLoader.getInstance().displayImage(UserPhoto.getUrl(photo), thumbnailView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    thumbnailBitmap = loadedImage;
                    if (isSelectedPosition()) updateStatusBar();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_media, container, false);

        // The shared download manager is taken only from TwineApplication; with another
        // Application class, downloadManager stays null.
        if (getActivity().getApplication() instanceof TwineApplication)
            downloadManager = ((TwineApplication) getActivity().getApplication()).getDownloadManager();

        surfaceContainer = (FrameLayout) view.findViewById(R.id.surfaceContainer);
        thumbnailView = (ImageView) view.findViewById(R.id.video_thumbnail);
        playButton = (Button) view.findViewById(R.id.btnPlay);
        downloadingLayout = view.findViewById(R.id.layoutDownloading);
        downloadingProgress = (TextView) view.findViewById(R.id.tvDownloadingProgress);
        // The overlay stays hidden until setState switches to STATE_DOWNLOADING.
        downloadingLayout.setVisibility(View.INVISIBLE);

        // Seeds the label from the progress stored on feedUser, so a recreated page shows how far
        // a download has come.
        if (feedUser != null)
            downloadingProgress.setText(feedUser.getProgress() + "%");
        loadThumbnail();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.tw_feed_media_please_wait));

        return view;
    }

    /**
     * Shows the video for playing when the finished download belongs to this feed item.
     */
    public void onDownloadFinished(int downloadId) {
        // Example: with id 42, the view is built if feedUser.getId() is 42 and a primary video
        // exists, or if video.getId() is 42; the id from the download manager is not one of these.
        if ((feedUser.getPrimaryVideo() != null && downloadId == feedUser.getId())
                || (video != null && video.getId() == downloadId)) {
            createVideoView();
        }
    }

    /**
     * Construct and add the video VideoView.
     */
    private void createVideoView() {
        videoView = new VideoPlayerView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(layoutParams);
        // Clears any earlier player so the container holds one view at most.
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(videoView);
        // Without a finished file, an empty player is added with no path and no prepared listener,
        // so nothing plays until createVideoView runs again.
        if (new File(UserVideo.getFinishedFilePath(getContext(), video)).exists()) {
            videoView.setVideoPath(UserVideo.getFinishedFilePath(getContext(), video));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation finishes asynchronously, so the selection is checked at that
                    // moment rather than when the view was built.
                    if (isSelectedPosition()) {
                        playVideo();
                    } else {
                        setState(STATE_PAUSED);
                    }
                }
            });
        }
        // Resets the window's pixel format after the player view is added.
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void releaseVideoView() {
        if (videoView != null) {
            videoView.release();
            // Setting the field to null makes playVideo and setUserVisibleHint build a new view
            // instead of using the released one.
            videoView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isVideo) {
            releaseVideoView();
        }
    }

    /**
     * start download video
     */
    private void startDownloadingVideo() {
        // The file is written to the download path and renamed to the finished path on completion,
        // so a file at the finished path means the video is complete.
        if (!new File(UserVideo.getFinishedFilePath(getContext(), video)).exists()) {
            setState(STATE_DOWNLOADING);
            DownloadRequest request = buildDownloadRequest(UserVideo.getVideoUrl(video), downloadListener);
            int id = downloadManager.add(request);
            // Storing the manager's id stops onResume from starting the same download again,
            // because it only downloads while the id equals INVALID_DOWNLOAD_ID.
            video.setDownloadId(id);
            Log.w(getClass().getName(), "startToDownloadVideo - Downloading in FeedVideoOrPhoto: " + id);
        }
    }

    public void togglePlayback() {
        if (isVideo) {
            // In STATE_DOWNLOADING neither branch matches, so a tap does nothing.
            if (state == STATE_PAUSED) {
                playVideo();
            } else if (state == STATE_PLAYING) {
                pauseVideo();
            }
        }
    }

    public int getDownloadId() {
        // Returns the model id of the video or photo, not the download manager's id, and -1 when
        // neither is set.
        if (video != null) return video.getId();
        else if (photo != null) return photo.getId();
        else return -1;
    }

    private DownloadRequest buildDownloadRequest(String url, DownloadStatusListenerV1 downloadListener) {
        Uri downloadUri = Uri.parse(url);
        // The destination comes from the current video field, not from the URL, so video must be
        // set before this is called.
        DownloadRequest request = new DownloadRequest(downloadUri)
                .setDestinationURI(Uri.parse(UserVideo.getDownloadFilePath(getContext(), video)))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setStatusListener(downloadListener);

        return request;
    }

    DownloadStatusListenerV1 downloadListener = new DownloadStatusListenerV1() {
        @Override
        public void onDownloadComplete(final DownloadRequest downloadRequest) {
            // The completion callback can arrive after the fragment has left the screen. It is
            // ignored then, because onDownloadFinished needs a live activity.
            // Played from the finished path, as the feed downloaders leave it.
            if (getContext() != null)
                AppUtils.renameFile(UserVideo.getDownloadFilePath(getContext(), video), UserVideo.getFinishedFilePath(getContext(), video));
            if (getActivity() != null && isVisible() && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                Log.e("onDownloadComplete", "id = " + downloadRequest.getDownloadId());
                // The video's model id is passed because onDownloadFinished matches against
                // video.getId().
                onDownloadFinished(video.getId());
            }
        }

        @Override
        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            Log.e("onDownloadFailed", "id = " + downloadRequest.getDownloadId() + " errorCode = " + errorCode + " errorMessage" + errorMessage);
            // Resetting the id lets the next onResume start the download again; the paused state
            // shows the play button.
            video.setDownloadId(UserVideo.INVALID_DOWNLOAD_ID);
            setState(STATE_PAUSED);
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
            // Passes the download manager's id, which updateProgress compares with
            // video.getDownloadId().
            updateProgress(downloadRequest.getDownloadId(), progress);
        }
    };

    public void updateProgress(int downloadId, int progress) {
        // Only the selected page in a live activity updates its label.
        if (getActivity() != null && !getActivity().isFinishing() && isSelectedPosition()) {
            if (isVideo) {
                // Example: a request with id 7 updates the label when the primary video's download
                // id or this video's download id is 7.
                if ((feedUser.getPrimaryVideo() != null && downloadId == feedUser.getPrimaryVideo().getDownloadId())
                        || (downloadId == video.getDownloadId())) {
                    downloadingProgress.setText(progress + "%");
                }
            }
        }
    }

    public void playVideo() {
        if (isVideo) {
            if (isFeedPositionCurrent()) {
                if (videoView != null) {
                    // The existing player is started only when getmCurrentState() returns 2 or 4;
                    // any other value tears it down and builds a new one, whose prepared listener
                    // then plays it.
                    if (videoView.getmCurrentState() != 4 && videoView.getmCurrentState() != 2) {
                        releaseVideoView();
                        createVideoView();
                    } else {
                        videoView.start();
                        setState(STATE_PLAYING);
                    }
                } else {
                    createVideoView();
                }
            } else {
                // A page outside the current full-screen position is held paused.
                setState(STATE_PAUSED);
            }
        }
    }

    public void updateStatusBar() {
        // The status bar is refreshed only on API 23 or later, in a BaseActivity, and once a
        // thumbnail bitmap has loaded.
        if (isFeedPositionCurrent() && thumbnailBitmap != null
                && getActivity() instanceof BaseActivity
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((BaseActivity) getActivity()).refreshStatusBar(thumbnailView, thumbnailBitmap);
        }
    }

    public void pauseVideo() {
        if (isVideo) {
            if (videoView != null) videoView.pause();
            // The paused state is set even when there is no player view yet, so the play button
            // appears.
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVideo) {
            if (isPrimaryFeed) {
                Log.d(getClass().getName(), "onResume - isPrimaryFeed : " + isPrimaryFeed);
                File videoFile = new File(UserVideo.getFinishedFilePath(getContext(), video));
                // The receiver is registered only while neither feedUser's downloaded flag nor the
                // finished file shows the video as complete; otherwise the video is shown at once.
                if (!feedUser.isDownloaded() && !videoFile.exists()) {
                    Log.d(getClass().getName(), "onResume - isPrimaryFeed - isDownloading: true");
                    setState(STATE_DOWNLOADING);
                    isDownloading = true;
                    IntentFilter downloadedVideoFilter = new IntentFilter();
                    downloadedVideoFilter.addAction("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADED_VIDEO");
                    downloadedVideoFilter.addAction("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADING_VIDEO");
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, downloadedVideoFilter);
                } else {
                    Log.d(getClass().getName(), "onResume - isPrimaryFeed - isDownloaded: true");
                    onDownloadFinished(video.getId());
                    isDownloading = false;
                }
            } else {
                Log.d(getClass().getName(), "onResume - isPrimaryFeed : " + isPrimaryFeed);
                // A non-primary page shows a cached file directly and starts its own download only
                // if none is already recorded on the video.
                if (new File(UserVideo.getFinishedFilePath(getContext(), video)).exists()) {
                    Log.d(getClass().getName(), "onResume - in cache : true");
                    onDownloadFinished(video.getId());
                } else {
                    Log.d(getClass().getName(), "onResume - start download video ");
                    if (video.getDownloadId() == UserVideo.INVALID_DOWNLOAD_ID)
                        startDownloadingVideo();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVideo) {
            // Pausing here keeps a page from playing in the background.
            pauseVideo();

            // The receiver is unregistered only if onResume registered it; any exception from
            // unregistering is caught and printed so onPause still completes.
            if (downloadReceiver != null && isDownloading) {
                try {
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
