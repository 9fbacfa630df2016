/*
 * Handles status callbacks for one feed user's video download started by a VideoDownloader. On
 * success it clears the downloading flag, drops the user from the owner's pendingUsers and renames
 * the file to its finished path. It then sends a local broadcast. On failure the user stays
 * pending, and up to three retries are run by posting downloadPending to the owner's main-thread
 * handler after five seconds. Progress is forwarded as throttled broadcasts.
 */
package com.mingle.twine.net;

import android.util.Log;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.utils.AppUtils;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;

class VideoDownloadListener implements DownloadStatusListenerV1 {

    final VideoDownloader owner;

    private FeedUser user;

    public VideoDownloadListener(VideoDownloader owner, FeedUser user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void onDownloadComplete(DownloadRequest request) {
        Log.i(VideoDownloader.tag, "onDownloadComplete id = " + request.getDownloadId());

        user.setDownloaded(true);
        user.setDownloading(false);

        // Only completed users leave pendingUsers; failed ones stay so that downloadPending can
        // pick them up again.
        owner.pendingUsers.remove(user);

        String downloadedFilePath = UserVideo.getDownloadFilePath(owner.context, user.getPrimaryVideo());
        String finishedFilePath = UserVideo.getFinishedFilePath(owner.context, user.getPrimaryVideo());

        AppUtils.renameFile(downloadedFilePath, finishedFilePath);

        owner.broadcastDownloaded(user.getId());
    }

    @Override
    public void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage) {
        Log.e(VideoDownloader.tag, "onDownloadFailed id = " + request.getDownloadId() + " errorCode = " + errorCode + " errorMessage" + errorMessage);
        // A failure after the downloading flag was already cleared is ignored.
        if (user.isDownloading()) {
            int retry = user.getNumRetry();
            // Retries only while the count is below 3; at 3 the flag is cleared and the user stays
            // pending but gets no delayed retry from here.
            if (retry < 3) {
                user.setNumRetry(++retry);
                user.setDownloading(false);
                // Clearing the flag first matters, because downloadPending skips users still
                // marked as downloading.
                owner.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        owner.downloadPending();
                    }
                }, 5 * 1000);
            } else {
                user.setDownloading(false);
            }
        }
    }

    @Override
    public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
        // Same throttle as the feed listener: the first report, then only steps of at least 5
        // points, e.g. 10 then 15 are sent, 12 is not.
        if (user.getLastProgress() == 0 || (progress - user.getLastProgress() >= 5)) {
            user.setLastProgress(progress);
            user.setProgress(user.getLastProgress());
            owner.broadcastProgress(user.getId(), progress);
        }
    }
}
