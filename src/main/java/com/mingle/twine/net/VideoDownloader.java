package com.mingle.twine.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.b.q;
import android.util.Log;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserVideo;
import com.thin.downloadmanager.c_2;
import com.thin.downloadmanager.h;
import com.thin.downloadmanager.j;

import java.io.File;
import java.util.ArrayList;

public class VideoDownloader {
    static final String tag = VideoDownloader.class.getSimpleName();
    Context context;
    private j downloadManager;
    Handler handler = new Handler(Looper.getMainLooper());

    private FeedVideoDownloader manager;
    ArrayList<FeedUser> pendingUsers = new ArrayList<>();

    public VideoDownloader(Context context, j downloadManager) {
        this.context = context;
        this.downloadManager = downloadManager;
        manager = new FeedVideoDownloader(context);
    }

    private void startDownload(FeedUser user) {
        user.setLastProgress(0);
        user.setProgress(0);
        user.setDownloading(true);
        c_2 request = createDownloadRequest(user.getPrimaryVideo(), UserVideo.getVideoUrl(user.getPrimaryVideo()), new VideoDownloadListener(this, user));
        int id = downloadManager.a(request);
        user.setDownloadId(id);
        Log.d(tag, "startToDownloadVideo id = " + id);
    }

    private c_2 createDownloadRequest(UserVideo userVideo, String urlStr, h listener) {
        Uri downloadUri = Uri.parse(urlStr);
        c_2 request = new c_2(downloadUri)
                .a(Uri.parse(UserVideo.getDownloadFilePath(context, userVideo)))
                .a(com.thin.downloadmanager.d.HIGH)
                .a(listener);

        Log.d(tag, "createDownloadRequest from " + request.f().toString() + "download to " + request.g().toString());
        return request;
    }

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
                startDownload(user);
            }
        }
    }

    void broadcastDownloaded(int id) {
        Intent intent = new Intent();
        intent.setAction("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADED_VIDEO");
        intent.putExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_ID", id);
        q.a(context).a(intent);
    }

    final synchronized void broadcastProgress(int id, int progress) {
        Intent intent = new Intent();
        intent.setAction("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADING_VIDEO");
        intent.putExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_ID", id);
        intent.putExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_PROGRESS", progress);
        q.a(context).a(intent);
    }

    public void cancelAll() {
        if (downloadManager != null) {
            downloadManager.a();
        }
        pendingUsers.clear();
        manager.stop();
    }

    public void resumeAll() {
        manager.start();
    }
}
