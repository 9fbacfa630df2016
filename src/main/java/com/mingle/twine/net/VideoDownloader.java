/*
 * Downloads primary videos for a list of feed users through a ThinDownloadManager, keeping the
 * users without a finished file in pendingUsers. downloadList filters users into that list and
 * starts each idle one. startDownload attaches a VideoDownloadListener, which renames finished
 * files and sends local broadcasts. On failure that listener reposts downloadPending on the
 * main-thread handler. The class also owns a FeedVideoDownloader, which cancelAll stops and
 * resumeAll starts.
 */
package com.mingle.twine.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserVideo;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;

public class VideoDownloader {
    static final String tag = VideoDownloader.class.getSimpleName();
    Context context;
    private ThinDownloadManager downloadManager;
    /**
     * Bound to the main looper; the listener posts its delayed retries here.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private FeedVideoDownloader manager;
    /**
     * Shared with VideoDownloadListener, which removes users once their download completes.
     */
    ArrayList<FeedUser> pendingUsers = new ArrayList<>();

    public VideoDownloader(Context context, ThinDownloadManager downloadManager) {
        this.context = context;
        this.downloadManager = downloadManager;
        manager = new FeedVideoDownloader(context);
    }

    /**
     * Resetting lastProgress to 0 lets the listener's throttle pass the first progress report of
     * this attempt.
     */
    private void startDownload(FeedUser user) {
        user.setLastProgress(0);
        user.setProgress(0);
        user.setDownloading(true);
        DownloadRequest request = createDownloadRequest(user.getPrimaryVideo(), UserVideo.getVideoUrl(user.getPrimaryVideo()), new VideoDownloadListener(this, user));
        int id = downloadManager.add(request);
        // The id returned by the manager is kept on the user for later lookup.
        user.setDownloadId(id);
        Log.d(tag, "startToDownloadVideo id = " + id);
    }

    private DownloadRequest createDownloadRequest(UserVideo userVideo, String urlStr, DownloadStatusListenerV1 listener) {
        Uri downloadUri = Uri.parse(urlStr);
        // The destination is the download path, not the finished path; the listener renames the
        // file only after completion, so a finished file always means a full download.
        DownloadRequest request = new DownloadRequest(downloadUri)
                .setDestinationURI(Uri.parse(UserVideo.getDownloadFilePath(context, userVideo)))
                .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH)
                .setStatusListener(listener);

        Log.d(tag, "createDownloadRequest from " + request.getUri().toString() + "download to " + request.getDestinationURI().toString());
        return request;
    }

    /**
     * Restarts pending users that are normal, idle and have a primary video but still no finished
     * file; users already downloading are left alone.
     */
    public void downloadPending() {
        if (!pendingUsers.isEmpty()) {
            for (FeedUser user : pendingUsers) {
                if (user.getUiType() == FeedUser.TYPE_NORMAL && !user.isDownloading() && user.getPrimaryVideo() != null) {
                    File file = new File(UserVideo.getFinishedFilePath(context, user.getPrimaryVideo()));
                    Log.d(tag, "downloadListVideo path " + file.getAbsolutePath());
                    if (!file.exists()) {
                        startDownload(user);
                    }
                }
            }
        }
    }


    /**
     * Runs two passes: it first collects normal, idle users with a primary video and no finished
     * file, then starts every pending user not yet downloading, including users left over from
     * earlier calls.
     */
    public void downloadList(ArrayList<FeedUser> users) {
        if (users != null && !users.isEmpty()) {
            for (FeedUser user : users) {
                if (user.getUiType() == FeedUser.TYPE_NORMAL && !user.isDownloading() && user.getPrimaryVideo() != null) {
                    File file =new File( UserVideo.getFinishedFilePath(context, user.getPrimaryVideo()));
                    Log.d(tag, "downloadListVideo path " + file.getAbsolutePath());
                    if(!file.exists()) {
                        pendingUsers.add(user);
                    }
                }
            }

            for (FeedUser user : pendingUsers) {
                if (!user.isDownloading()) startDownload(user);
            }
        }
    }

    void broadcastDownloaded(int id) {
        Intent intent = new Intent();
        intent.setAction("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADED_VIDEO");
        intent.putExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_ID", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Synchronized so that concurrent progress reports send their broadcasts one at a time.
     */
    final synchronized void broadcastProgress(int id, int progress) {
        Intent intent = new Intent();
        intent.setAction("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADING_VIDEO");
        intent.putExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_ID", id);
        intent.putExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_PROGRESS", progress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Cancels all queued downloads and forgets the pending users before stopping the feed
     * downloader; the manager may be null, so it is checked first.
     */
    public void cancelAll() {
        if (downloadManager != null) {
            downloadManager.cancelAll();
        }
        pendingUsers.clear();
        manager.stop();
    }

    /**
     * Only restarts the feed downloader; users cleared by cancelAll are not restored here.
     */
    public void resumeAll() {
        manager.start();
    }
}
