/*
 * Handles status callbacks for one feed user's video download on behalf of a FeedVideoDownloader.
 * It updates the user's download flags and the owner's shared pendingUsers list. On success it
 * moves the file from its download path to its finished path and notifies the owner, then asks for
 * a new scan once nothing is pending. A failure also drops the user from pending and, while fewer
 * than three retries are used, asks for a scan the same way.
 */
package com.mingle.twine.net;

import android.util.Log;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.utils.AppUtils;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;

class ManagerDownloadListener implements DownloadStatusListenerV1 {

    final FeedVideoDownloader owner;

    private FeedUser user;

    public ManagerDownloadListener(FeedVideoDownloader owner, FeedUser user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void onDownloadComplete(DownloadRequest request) {
        Log.i(FeedVideoDownloader.tag, "onDownloadComplete id = " + request.getDownloadId());

        user.setDownloaded(true);
        user.setDownloading(false);

        // The user is removed before the emptiness check below, so the last download to finish is
        // the one that triggers the next scan.
        owner.pendingUsers.remove(user);

        String downloadedFilePath = UserVideo.getDownloadFilePath(owner.context, user.getPrimaryVideo());
        String finishedFilePath = UserVideo.getFinishedFilePath(owner.context, user.getPrimaryVideo());

        // Only after this rename does the video sit at the finished path; partial data stays at
        // the download path.
        AppUtils.renameFile(downloadedFilePath, finishedFilePath);

        owner.notifyVideoDownloaded(user.getId());

        if (owner.pendingUsers.isEmpty()) {
            owner.scheduleScan();
        }
    }

    @Override
    public void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage) {
        Log.e(FeedVideoDownloader.tag, "onDownloadFailed id = " + request.getDownloadId() + " errorCode = " + errorCode + " errorMessage" + errorMessage);

        // Only acts while the user is still flagged as downloading, so a failure reported after
        // the flag was cleared changes nothing.
        if (user.isDownloading()) {
            owner.pendingUsers.remove(user);
            int retry = user.getNumRetry();
            // Counts up from 0 to 3; once getNumRetry returns 3 the flag is cleared and no scan is
            // requested.
            if (retry < 3) {
                user.setNumRetry(++retry);
                user.setDownloading(false);
                if (owner.pendingUsers.isEmpty()) {
                    owner.scheduleScan();
                }
            } else {
                user.setDownloading(false);
            }
        }
    }

    @Override
    public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
        // Throttles updates: a report passes while lastProgress is 0, then only after a rise of at
        // least 5 points, e.g. with last 40, a report of 43 is dropped and 45 is sent.
        if (user.getLastProgress() == 0 || (progress - user.getLastProgress() >= 5)) {
            user.setLastProgress(progress);
            user.setProgress(user.getLastProgress());

            owner.notifyDownloadProgress(user.getId(), progress);
        }
    }
}
