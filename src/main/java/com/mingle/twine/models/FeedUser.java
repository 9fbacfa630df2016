/*
 * Carries one entry of a user feed: profile fields, the user's photo and video lists with the ids
 * of the primary ones, and per-item state for voting, watching, flagging and downloading.
 * getPrimaryPhoto and getPrimaryVideo find the primary id in its list, and hasMedia and
 * resolveDisplayLocation build on those lookups. The same type can also mark rows that are not
 * plain users, through uiType and the separator and footer flags. Download state (progress,
 * lastProgress, numRetry and the two download flags) lives in separate fields that callers set,
 * and no method here changes one when another changes.
 */
package com.mingle.twine.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedUser implements Serializable {
    // download variables
    public static final int MAX_DOWNLOAD_RETRY = 3;
    /**
     * Action and extra-key strings for download broadcasts, shared by any sender and receiver that
     * refer to these fields.
     */
    public static final String BROADCAST_DOWNLOADING_VIDEO = "com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADING_VIDEO";
    public static final String BROADCAST_DOWNLOADED_VIDEO = "com.mingle.OlympicsSocialClub.BROADCAST_DOWNLOADED_VIDEO";
    public static final String BROADCAST_ARG_DOWNLOAD_PROGRESS = "com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_PROGRESS";
    public static final String BROADCAST_ARG_DOWNLOAD_ID = "com.mingle.OlympicsSocialClub.BROADCAST_ARG_DOWNLOAD_ID";

    /**
     * Feed type values for feedType; ALL_TYPE is Integer.MIN_VALUE, which cannot collide with the
     * small non-negative values below it.
     */
    public static int ALL_TYPE = Integer.MIN_VALUE;
    public static int MEET_TYPE = 0;
    public static int VIEWED_ME_TYPE = 1;
    public static int MY_FANS_TYPE = 2;

    /**
     * UI type values for uiType; they reuse 0 to 4 and overlap with the feed type numbers, so a
     * value only means something together with the field it came from.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_WHY_NOT = 1;
    public static int TYPE_ASK_UPLOAD = 2;
    public static int TYPE_WIZARD_HELP = 3;
    public static int TYPE_NO_MORE_PEOPLE_AROUND = 4;

    private int uiType = TYPE_NORMAL;
    private String name;
    private String gender;
    private int id;
    private String religion;

    /**
     * 0 is the default and means no primary item: resolveDisplayLocation requires these ids to be
     * greater than 0.
     */
    private int primary_video_id = 0;
    private int primary_photo_id = 0;

    private int total_like_count;
    private int total_play_count;

    private double longitude;
    private double latitude;
    private String location;

    private int progress = 0;
    private boolean isVoted = false;
    private boolean isWatched;

    private boolean valid_user_age;

    private ArrayList<UserVideo> videos;
    private ArrayList<UserPhoto> photos;

    int inbox_user_id;
    private int download_id;
    private boolean isDownloaded = false;
    private boolean isFlagged = false;
    private int numRetry = 0;
    private int feedType = MEET_TYPE;
    private boolean isSaidHi = false;

    private boolean isSeparator;

    private boolean isFooter;

    private boolean isNoMorePeopleAround = false;

    private boolean isDownloading = false;

    private int lastProgress = 0;

    /**
     * Assigns each argument to its field and stores the photo and video lists by reference. The
     * many parameters of the same type come in a different order from the fields, so swapped
     * arguments still compile. gender, isSeparator, isFooter, isDownloading and lastProgress are
     * not parameters and keep their defaults.
     */
    public FeedUser(int feedType, int download_id, int id, int inbox_user_id, boolean isDownloaded, boolean isFlagged,
                    boolean isNoMorePeopleAround, boolean isVoted, boolean isWatched, double latitude, String location,
                    double longitude, String name, int numRetry, ArrayList<UserPhoto> photos, int primary_photo_id,
                    int primary_video_id, int progress, int total_like_count, int total_play_count, int uiType,
                    boolean valid_user_age, ArrayList<UserVideo> videos, boolean isSaidHi, String religion) {
        this.download_id = download_id;
        this.id = id;
        this.inbox_user_id = inbox_user_id;
        this.isDownloaded = isDownloaded;
        this.isFlagged = isFlagged;
        this.isNoMorePeopleAround = isNoMorePeopleAround;
        this.isVoted = isVoted;
        this.isWatched = isWatched;
        this.latitude = latitude;
        this.location = location;
        this.longitude = longitude;
        this.name = name;
        this.numRetry = numRetry;
        this.photos = photos;
        this.primary_photo_id = primary_photo_id;
        this.primary_video_id = primary_video_id;
        this.progress = progress;
        this.total_like_count = total_like_count;
        this.total_play_count = total_play_count;
        this.uiType = uiType;
        this.valid_user_age = valid_user_age;
        this.videos = videos;
        this.feedType = feedType;
        this.isSaidHi = isSaidHi;
        this.religion = religion;
    }


    /**
     * Leaves every field at its initializer or Java default; photos and videos stay null, so both
     * primary lookups return null.
     */
    public FeedUser() {
    }

    public String getReligion() {
        return religion;
    }


    public boolean isSaidHi() {
        return isSaidHi;
    }

    public void setSaidHi(boolean isSaidHi) {
        this.isSaidHi = isSaidHi;
    }

    public ArrayList<UserPhoto> getPhotos() {
        return photos;
    }

    public ArrayList<UserVideo> getVideos() {
        return videos;
    }

    public int getInboxUserId() {
        return inbox_user_id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public int getPrimaryVideoId() {
        return primary_video_id;
    }

    public int getPrimaryPhotoId() {
        return primary_photo_id;
    }

    /**
     * Scans photos in order and returns the first whose getId() equals primary_photo_id; for
     * example, ids [5, 7] with primary 7 return the second photo. Returns null when the list is
     * null or nothing matches.
     */
    public UserPhoto getPrimaryPhoto() {
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                if (primary_photo_id == photos.get(i).getId()) {
                    return photos.get(i);
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Same linear search as getPrimaryPhoto, run over videos with primary_video_id.
     */
    public UserVideo getPrimaryVideo() {

        if (videos != null) {
            for (int i = 0; i < videos.size(); i++) {
                if (primary_video_id == videos.get(i).getId()) {
                    return videos.get(i);
                }
            }
        } else {
            return null;
        }
        return null;
    }


    /**
     * Returns true when primary_video_id matches an entry in videos.
     */
    public boolean hasMedia() {
        boolean has = false;
        if (getVideos() != null && getPrimaryVideo() != null) {
            has = true;
        } else if (getPhotos() != null && getPrimaryPhoto() != null) {
        }
        return has;
    }

    public int getNumRetry() {
        return numRetry;
    }

    public void setNumRetry(int numRetry) {
        this.numRetry = numRetry;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }

    public void setDownloadId(int download_id) {
        this.download_id = download_id;
    }

    public int getUiType() {
        return uiType;
    }

    public boolean isVoted() {
        return isVoted;
    }

    public void setVoted(boolean voted) {
        isVoted = voted;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean flagged) {
        isFlagged = flagged;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range check on either progress value; neither setter touches the other value or the
     * download flags.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLocation() {
        return location;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }


    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        this.isDownloading = downloading;
    }


    public int getLastProgress() {
        return lastProgress;
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }


    public boolean isSeparator() {
        return isSeparator;
    }

    public void setSeparator(boolean separator) {
        isSeparator = separator;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    /**
     * Uses the first source in a fixed order: this user's own location, else the primary video's
     * location, else the primary photo's, falling back to backupLocation. The branches exclude
     * each other. When a primary video is found with an id above 0, the photo is not checked even
     * if the video's location is empty, and backupLocation comes back unchanged. TextUtils.isEmpty
     * treats null and "" the same.
     */
    public String resolveDisplayLocation(String backupLocation) {
        if (!TextUtils.isEmpty(getLocation())) {
            backupLocation = getLocation();
        } else if (getPrimaryVideo() != null && getPrimaryVideoId() > 0) {
            if (getPrimaryVideo().getLocation()!=null && !"".equals(getPrimaryVideo().getLocation())) {
                backupLocation = getPrimaryVideo().getLocation();
            }
        } else if (getPrimaryPhoto() != null && getPrimaryPhotoId() > 0) {
            if (getPrimaryPhoto().getLocation() != null && !"".equals(getPrimaryPhoto().getLocation())) {
                backupLocation = getPrimaryPhoto().getLocation();
            }
        }
        return backupLocation;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FeedUser)) {
            return false;
        }
        FeedUser user = (FeedUser) obj;
        // Equality looks only at id, inbox_user_id and name, so two copies of one user with
        // different download or vote state compare equal.
        return id == user.getId() && inbox_user_id == user.getInboxUserId() && name.equals(user.getName());
    }
}
