/*
 * Stores one feed entry's profile, location, counters, status flags and attached photo and video
 * lists as a Realm object, and turns it into a plain FeedUser through toFeedUser. Each public
 * getter reads its value through the matching realmGet$ accessor, and values are written only
 * through the realmSet$ methods. toFeedUser copies every RUserPhoto and RUserVideo into new
 * UserPhoto and UserVideo objects, then passes those lists and all scalar values by position to
 * the FeedUser constructor.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RFeedUserRealmProxyInterface;

import java.util.ArrayList;

public class RFeedUser extends RealmObject implements RFeedUserRealmProxyInterface {

    /**
     * uiType, progress, numRetry and both primary ids start at 0, and the status flags start at
     * false, so a record whose values were never set hands exactly those defaults to FeedUser.
     */
    private int uiType = 0;
    private int id;
    private int inbox_user_id;
    private String name;
    private int primary_video_id = 0;
    private int primary_photo_id = 0;
    private double longitude;
    private double latitude;
    private int total_play_count;
    private int total_like_count;
    private boolean valid_user_age;
    /**
     * Neither list is initialised here; toFeedUser calls size() on both, so each must be non-null
     * before conversion or it throws NullPointerException.
     */
    private RealmList<RUserPhoto> photos;
    private RealmList<RUserVideo> videos;

    private int download_id;
    private int progress = 0;
    private boolean isWatched = false;
    private boolean isVoted = false;
    private boolean isSaidHi = false;
    private boolean isDownloaded = false;
    private boolean isFlagged = false;
    private int numRetry = 0;
    private String location;
    /**
     * Defaults to FeedUser.MEET_TYPE, so a record without a stored type converts as that type; it
     * becomes the first argument of the FeedUser constructor.
     */
    private int feedType = FeedUser.MEET_TYPE;
    private String religion;

    private boolean isNoMorePeopleAround = false;

    /**
     * Like every public getter here, it reads through realmGet$religion rather than the field, so
     * a subclass that overrides the accessor decides the returned value.
     */
    public String getReligion() {
        return realmGet$religion();
    }

    public int getDownloadId() {
        return realmGet$download_id();
    }

    public int getId() {
        return realmGet$id();
    }

    public int getInboxUserId() {
        return realmGet$inbox_user_id();
    }

    public boolean isDownloaded() {
        return realmGet$isDownloaded();
    }

    public boolean isFlagged() {
        return realmGet$isFlagged();
    }

    public boolean isNoMorePeopleAround() {
        return realmGet$isNoMorePeopleAround();
    }

    public boolean isVoted() {
        return realmGet$isVoted();
    }

    public boolean isWatched() {
        return realmGet$isWatched();
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public String getLocation() {
        return realmGet$location();
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public String getName() {
        return realmGet$name();
    }

    public int getNumRetry() {
        return realmGet$numRetry();
    }

    public RealmList<RUserPhoto> getPhotos() {
        return realmGet$photos();
    }

    public int getPrimaryPhotoId() {
        return realmGet$primary_photo_id();
    }

    public int getPrimaryVideoId() {
        return realmGet$primary_video_id();
    }

    public int getProgress() {
        return realmGet$progress();
    }

    public int getTotalLikeCount() {
        return realmGet$total_like_count();
    }

    public int getTotalPlayCount() {
        return realmGet$total_play_count();
    }

    public int getUiType() {
        return realmGet$uiType();
    }

    public boolean isValidUserAge() {
        return realmGet$valid_user_age();
    }

    public RealmList<RUserVideo> getVideos() {
        return realmGet$videos();
    }

    public boolean isSaidHi() {
        return realmGet$isSaidHi();
    }

    /**
     * The result holds new ArrayLists of new UserPhoto and UserVideo objects, so it keeps no
     * reference to this object's RealmLists; empty photo or video lists give empty ArrayLists.
     */
    public FeedUser toFeedUser() {
        ArrayList<UserPhoto> userPhotoList = new ArrayList<>();
        ArrayList<UserVideo> userVideoList = new ArrayList<>();
        // getPhotos() is called again on each pass and i is checked against the current size, so
        // indices 0 to size-1 are visited in list order; three stored photos yield three UserPhoto
        // objects in the same order.
        for (int i = 0; i < getPhotos().size(); i++) {
            RUserPhoto rUserPhoto = getPhotos().get(i);
            // Values reach the UserPhoto constructor purely by position, so this argument order
            // must stay in step with that constructor's parameters.
            userPhotoList.add(new UserPhoto(
                rUserPhoto.getId(),
                rUserPhoto.isPrimary(),
                rUserPhoto.getResponseNote(),
                rUserPhoto.getCreatedAt(),
                rUserPhoto.getFlagCount(),
                rUserPhoto.getLikeCount(),
                rUserPhoto.getLocation(),
                rUserPhoto.getName(),
                rUserPhoto.getNumRetry(),
                rUserPhoto.getPhotoStatus(),
                rUserPhoto.getUpdatedAt(),
                rUserPhoto.getUserId()
            ));
        }
        for (int i = 0; i < getVideos().size(); i++) {
            RUserVideo rUserVideo = getVideos().get(i);
            // Same copy for videos, which also carries download id, downloaded flag, play count,
            // progress and video status; the order must follow the UserVideo constructor.
            userVideoList.add(new UserVideo(
                rUserVideo.getId(),
                rUserVideo.isPrimary(),
                rUserVideo.getResponseNote(),
                rUserVideo.getCreatedAt(),
                rUserVideo.getDownloadId(),
                rUserVideo.getFlagCount(),
                rUserVideo.isDownloaded(),
                rUserVideo.getLikeCount(),
                rUserVideo.getLocation(),
                rUserVideo.getName(),
                rUserVideo.getNumRetry(),
                rUserVideo.getPlayCount(),
                rUserVideo.getProgress(),
                rUserVideo.getUpdatedAt(),
                rUserVideo.getUserId(),
                rUserVideo.getVideoStatus()
            ));
        }
        // The 25 arguments follow the FeedUser constructor's order; five booleans sit side by side
        // from isDownloaded to isWatched and four ints from getProgress to getUiType, so swapping
        // two of them still compiles and silently mixes values.
        return new FeedUser(
            getFeedType(),
            getDownloadId(),
            getId(),
            getInboxUserId(),
            isDownloaded(),
            isFlagged(),
            isNoMorePeopleAround(),
            isVoted(),
            isWatched(),
            getLatitude(),
            getLocation(),
            getLongitude(),
            getName(),
            getNumRetry(),
            userPhotoList,
            getPrimaryPhotoId(),
            getPrimaryVideoId(),
            getProgress(),
            getTotalLikeCount(),
            getTotalPlayCount(),
            getUiType(),
            isValidUserAge(),
            userVideoList,
            isSaidHi(),
            getReligion()
        );
    }

    /**
     * Used as the first FeedUser argument in toFeedUser; returns MEET_TYPE unless
     * realmSet$feedType stored another value.
     */
    public int getFeedType() {
        return realmGet$feedType();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$uiType() {
        return uiType;
    }

    @Override
    public int realmGet$inbox_user_id() {
        return inbox_user_id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$primary_video_id() {
        return primary_video_id;
    }

    @Override
    public int realmGet$primary_photo_id() {
        return primary_photo_id;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public int realmGet$total_play_count() {
        return total_play_count;
    }

    @Override
    public int realmGet$total_like_count() {
        return total_like_count;
    }

    @Override
    public boolean realmGet$valid_user_age() {
        return valid_user_age;
    }

    @Override
    public int realmGet$download_id() {
        return download_id;
    }

    @Override
    public int realmGet$progress() {
        return progress;
    }

    @Override
    public boolean realmGet$isWatched() {
        return isWatched;
    }

    @Override
    public boolean realmGet$isVoted() {
        return isVoted;
    }

    @Override
    public boolean realmGet$isSaidHi() {
        return isSaidHi;
    }

    @Override
    public boolean realmGet$isDownloaded() {
        return isDownloaded;
    }

    @Override
    public boolean realmGet$isFlagged() {
        return isFlagged;
    }

    @Override
    public int realmGet$numRetry() {
        return numRetry;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public int realmGet$feedType() {
        return feedType;
    }

    /**
     * Returns a raw RealmList, which getPhotos hands out as RealmList<RUserPhoto> unchecked; a
     * list holding other elements passed to realmSet$photos fails only when toFeedUser assigns an
     * element to RUserPhoto.
     */
    @Override
    public RealmList realmGet$photos() {
        return photos;
    }

    @Override
    public RealmList realmGet$videos() {
        return videos;
    }

    @Override
    public String realmGet$religion() {
        return religion;
    }

    @Override
    public boolean realmGet$isNoMorePeopleAround() {
        return isNoMorePeopleAround;
    }

    /**
     * The realmSet$ methods only assign, with no range or null checks, so coordinates, counts and
     * strings are stored exactly as given.
     */
    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    /**
     * Keeps the given list reference itself rather than a copy, so later changes to that list show
     * through getPhotos.
     */
    @Override
    public void realmSet$photos(RealmList photos) {
        this.photos = photos;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$valid_user_age(boolean valid_user_age) {
        this.valid_user_age = valid_user_age;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$uiType(int uiType) {
        this.uiType = uiType;
    }

    @Override
    public void realmSet$videos(RealmList videos) {
        this.videos = videos;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$isWatched(boolean isWatched) {
        this.isWatched = isWatched;
    }

    @Override
    public void realmSet$inbox_user_id(int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    @Override
    public void realmSet$religion(String religion) {
        this.religion = religion;
    }

    @Override
    public void realmSet$isVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }

    @Override
    public void realmSet$primary_video_id(int primary_video_id) {
        this.primary_video_id = primary_video_id;
    }

    @Override
    public void realmSet$isSaidHi(boolean isSaidHi) {
        this.isSaidHi = isSaidHi;
    }

    @Override
    public void realmSet$primary_photo_id(int primary_photo_id) {
        this.primary_photo_id = primary_photo_id;
    }

    @Override
    public void realmSet$isDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    @Override
    public void realmSet$total_play_count(int total_play_count) {
        this.total_play_count = total_play_count;
    }

    @Override
    public void realmSet$isFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    @Override
    public void realmSet$total_like_count(int total_like_count) {
        this.total_like_count = total_like_count;
    }

    @Override
    public void realmSet$isNoMorePeopleAround(boolean isNoMorePeopleAround) {
        this.isNoMorePeopleAround = isNoMorePeopleAround;
    }

    @Override
    public void realmSet$download_id(int download_id) {
        this.download_id = download_id;
    }

    @Override
    public void realmSet$progress(int progress) {
        this.progress = progress;
    }

    @Override
    public void realmSet$numRetry(int numRetry) {
        this.numRetry = numRetry;
    }

    /**
     * Replaces the MEET_TYPE default that toFeedUser would otherwise pass to FeedUser.
     */
    @Override
    public void realmSet$feedType(int feedType) {
        this.feedType = feedType;
    }
}
