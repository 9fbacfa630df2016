/*
 * Scans the feed users stored in Realm and queues a download of each primary video whose finished
 * file is not yet on disk. The scan runs on a shared single-thread executor and turns each row
 * into a FeedUser. It filters those users and passes every pending one to downloadVideo, which
 * queues the request and tags the user with the id the manager returns. Progress and completion go
 * out as local broadcasts keyed by that id.
 */
package com.mingle.twine.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.realm.RFeedUser;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.ThinDownloadManager;
import com.thin.downloadmanager.DownloadStatusListenerV1;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedVideoDownloader {
    private ThinDownloadManager downloadManager;
    static final String tag = FeedVideoDownloader.class.getSimpleName();
    /**
     * Static, so every instance shares one worker thread and scans never overlap.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Users queued for download; the list is only emptied by stop().
     */
    ArrayList<FeedUser> pendingUsers = new ArrayList<>();

    Context context;

    public FeedVideoDownloader(Context context){
        // A pool size of 1 means the manager runs one download at a time.
        this.downloadManager = new ThinDownloadManager(1);
        this.context = context;
    }

    public void start(){
        scheduleScan();
    }

    final void scheduleScan(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opened on the executor thread, because a Realm instance may only be used on
                    // the thread that obtained it.
                    Realm realm = Realm.getInstance(TwineApplication.getInstance().getRealmConfiguration());

                    RealmResults<RFeedUser> results = realm.where(RFeedUser.class).findAll();

                    ArrayList<FeedUser> list = new ArrayList<>();

                    for (int i = 0; i < results.size(); i++) {
                        FeedUser user = results.get(i).toFeedUser();
                        list.add(user);
                    }

                    // Closed only after every row has been converted, because RealmResults cannot
                    // be read once the instance is closed.
                    realm.close();

                    if (!list.isEmpty()) {
                        // Reverses the stored order, so rows A, B, C are queued as C, B, A.
                        Collections.reverse(list);
                        for (FeedUser user : list) {
                            // Skips users of other UI types, users already marked as downloading,
                            // and users with no primary video.
                            if (user.getUiType() == FeedUser.TYPE_NORMAL
                                    && !user.isDownloading()
                                    && user.getPrimaryVideo() != null) {
                                File f = new File(UserVideo.getFinishedFilePath(context,user.getPrimaryVideo()));
                                Log.d(tag, "downloadListVideo path " + f.getAbsolutePath());
                                if (!f.exists()) {
                                    pendingUsers.add(user);
                                }
                            }
                        }

                        // Iterates the whole pendingUsers list, not only the users added by this
                        // scan.
                        for (FeedUser user : pendingUsers) {
                            downloadVideo(user);
                        }


                        Log.d(tag, "add completed");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }



    private  void downloadVideo(FeedUser user){
        user.setLastProgress(0);
        user.setProgress(0);

        DownloadRequest request = createDownloadRequest(user.getPrimaryVideo(),
                UserVideo.getVideoUrl(user.getPrimaryVideo()), new ManagerDownloadListener(this, user));

        // The id returned by add is stored on the user, and the broadcasts carry it so receivers
        // can match a download to its user.
        int id = downloadManager.add(request);
        user.setDownloadId(id);
        Log.d(tag, "startToDownloadVideo id = " + id);

        user.setDownloading(true);
    }

    /**
     * Writes to the path from getDownloadFilePath, while the scan's existence check uses
     * getFinishedFilePath.
     */
    private DownloadRequest createDownloadRequest(UserVideo video, String url, DownloadStatusListenerV1 listener) {
        Uri downloadUri = Uri.parse(url);
        DownloadRequest request = new DownloadRequest(downloadUri)
                .setDestinationURI(Uri.parse(UserVideo.getDownloadFilePath(context, video)))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setStatusListener(listener);

        Log.d(tag, "createDownloadRequest from "+request.getUri().toString() +"download to " + request.getDestinationURI().toString());
        return request;
    }

    /**
     * Package-private, so it is reachable from ManagerDownloadListener in this package; only
     * receivers registered in this process get the broadcast.
     */
    void notifyVideoDownloaded(int downloadId){
        Intent intent = new Intent();
        intent.setAction("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADED_VIDEO");
        intent.putExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_ID", downloadId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Synchronized on this downloader, so progress broadcasts from concurrent callers go out one
     * at a time.
     */
    synchronized final  void notifyDownloadProgress(int downloadId, int progress){
        Intent intent = new Intent();
        intent.setAction("com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADING_VIDEO");
        intent.putExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_ID", downloadId);
        intent.putExtra("com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_PROGRESS", progress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * cancelAll drops queued and running requests, and emptying pendingUsers means the next scan
     * iterates only what it adds itself.
     */
    public void stop() {
        if (downloadManager != null) {
            downloadManager.cancelAll();
        }
        pendingUsers.clear();

    }
}
