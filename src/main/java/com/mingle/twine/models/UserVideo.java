/*
 * Holds one user video's server metadata plus local download state (download id, progress, retry
 * count, downloaded flag), and builds the video's paths from its user id and name. The relative
 * path "/user_<id>/<name>.mp4" is the single key behind the CDN video URL, the thumbnail path and
 * both cache file names, so changing it changes all of them. toRealmObject copies only the server
 * metadata and leaves the download state behind.
 */
package com.mingle.twine.models;

import android.content.Context;
import android.net.Uri;

import com.mingle.twine.models.realm.RUserVideo;
import com.mingle.twine.utils.AppUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class UserVideo extends UserMedia implements Serializable {

    public static int MAX_DOWNLOAD_RETRY = 3;
    public static int INVALID_DOWNLOAD_ID = -1;

    private String created_at;

    /**
     * Starts at INVALID_DOWNLOAD_ID (-1), but the constructor replaces it with whatever downloadId
     * the caller passes.
     */
    private int download_id = INVALID_DOWNLOAD_ID;
    // video file name
    private String name;

    private String location;

    private int user_id;

    private String video_status;
    private int flag_count;
    private String updated_at;

    private int play_count;

    private int like_count;

    private int progress = 0;

    private boolean isDownloaded = false;

    private int numRetry = 0;

    public UserVideo(int id,
                     boolean isPrimary,
                     String responseNote,
                     String createdAt,
                     int downloadId,
                     int flagCount,
                     boolean isDownloaded,
                     int likeCount,
                     String location,
                     String name,
                     int numRetry,
                     int playCount,
                     int progress,
                     String updatedAt,
                     int userId,
                     String videoStatus) {
        // id, isPrimary and responseNote are stored by UserMedia; the rest are assigned here one
        // to one.
        super(id, isPrimary, responseNote);
        this.created_at = createdAt;
        this.download_id = downloadId;
        this.flag_count = flagCount;
        this.isDownloaded = isDownloaded;
        this.like_count = likeCount;
        this.location = location;
        this.name = name;
        this.numRetry = numRetry;
        this.play_count = playCount;
        this.progress = progress;
        this.updated_at = updatedAt;
        this.user_id = userId;
        this.video_status = videoStatus;
    }

    public String getVideoStatus() {
        return video_status;
    }

    public void setVideoStatus(String videoStatus) {
        this.video_status = videoStatus;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public int getUserId() {
        return user_id;
    }

    public static String getVideoUrl(UserVideo video) {
        // The CDN base comes from the "url.cdn-v2.example" system property, with the literal as
        // fallback. A null video gives an empty path, so only the base is returned.
        return System.getProperty("url.cdn-v2.example", "http://cdn-v2.example") + getVideoPath(video);
    }

    public static String getVideoPath(UserVideo video) {
        if (video == null) {
            return "";
        }
        // Example: user 42 and name "clip" give "/user_42/clip".
        String name = "/user_" + video.getUserId() + "/" + video.getName();
        // contains tests anywhere in the string, not just the end, so "clip.mp4.part" is left
        // unchanged. "clip" becomes "clip.mp4".
        if (!name.contains(".mp4")) {
            name += ".mp4";
        }
        return name;
    }

    public static String getThumbnailPath(UserVideo video) {
        if (video == null) {
            return "";
        }
        String thumbnailName;
        // replace swaps every ".mp4" occurrence, so "clip.mp4" becomes "clip.jpg", and a name
        // without ".mp4" just gets ".jpg" added. Unlike getVideoPath, this reads the name
        // directly, so a null name fails here.
        if (video.getName().contains(".mp4")) {
            thumbnailName = video.getName().replace(".mp4", ".jpg");
        } else {
            thumbnailName = video.getName() + ".jpg";
        }
        String name = "/user_" + video.getUserId() + "/" + thumbnailName;
        return name;
    }

    public static String getThumbnailUrl(UserVideo video) {
        return System.getProperty("url.cdn-v2.example", "http://cdn-v2.example") + getThumbnailPath(video);
    }

    public static String getFinishedFilePath(Context context, UserVideo video) {
        if (video == null) {
            return "";
        }
        String urlPath = getVideoPath(video);
        // The cache name is the md5 of the relative video path, so the same user id and name
        // always map to the same cache file.
        String savedFileName = AppUtils.md5(urlPath);
        // The "_finished" suffix keeps the completed file apart from the partial one that
        // getDownloadFilePath names with the same md5.
        String finishedFileName = savedFileName + "_finished";
        String filePath = AppUtils.getCacheDirPath(context) + finishedFileName;
        return filePath;
    }

    public static String getDownloadFilePath(Context context, UserVideo video) {
        if (video == null) {
            return "";
        }
        String urlPath = getVideoPath(video);
        String filePath = AppUtils.getCacheDirPath(context) + AppUtils.md5(urlPath);
        return filePath;
    }

    public static Uri getFinishedFileUri(Context context, UserVideo video) {
        String filePath = getFinishedFilePath(context, video);
        // Parses a bare file path with no scheme added.
        return Uri.parse(filePath);
    }

    public static UserVideo findVideoById(List<UserVideo> videoList, int id) {
        // Linear scan that returns the first video with a matching id, so a duplicate id later in
        // the list is never reached. Returns null when nothing matches.
        Iterator<UserVideo> iterator = videoList.iterator();
        while (iterator.hasNext()) {
            UserVideo video = iterator.next();
            if (video.getId() == id) {
                return video;
            }
        }
        return null;
    }

    public int getDownloadId() {
        return download_id;
    }

    public void setDownloadId(int downloadId) {
        this.download_id = downloadId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getNumRetry() {
        return numRetry;
    }

    public void setNumRetry(int numRetry) {
        this.numRetry = numRetry;
    }

    public RUserVideo toRealmObject() {
        // download_id, progress, numRetry and isDownloaded are not set here, so they do not
        // survive a Realm round trip.
        RUserVideo realmUserVideo = new RUserVideo();
        realmUserVideo.setId(id);
        realmUserVideo.setPrimary(is_primary);
        realmUserVideo.setResponseNote(response_note);
        realmUserVideo.setVideoStatus(video_status);
        realmUserVideo.setName(name);
        realmUserVideo.setLocation(location);
        realmUserVideo.setUserId(user_id);
        realmUserVideo.setFlagCount(flag_count);
        realmUserVideo.setCreatedAt(created_at);
        realmUserVideo.setUpdatedAt(updated_at);
        realmUserVideo.setPlayCount(play_count);
        realmUserVideo.setLikeCount(like_count);
        return realmUserVideo;
    }
}
