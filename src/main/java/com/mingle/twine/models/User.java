/*
 * Holds one user's profile as plain fields with getters and setters, and derives a few answers
 * from them: whether media exists or is still usable, which media path is primary, whether a kick
 * is in force and how long it has left, and whether ads should show. The kick helpers share one
 * timestamp pattern and treat kick_interval as seconds added to kicked_at. toRealmObject copies
 * the profile into a new RUser, turning arrays and lists into RealmLists element by element and
 * handing photos, videos, channel settings and user settings to their own converters. Both credit
 * accessors clamp credits to zero or above.
 */
package com.mingle.twine.models;

import android.content.Context;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.models.realm.RUser;
import com.mingle.twine.models.realm.RUserPhoto;
import com.mingle.twine.models.realm.RUserVideo;
import com.mingle.twine.models.realm.helpers.TwineRealmHelperObject;
import com.mingle.twine.models.realm.helpers.TwineRealmInt;
import com.mingle.twine.models.realm.helpers.TwineRealmString;
import com.mingle.twine.utils.TimeUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;

public class User extends TwineRealmHelperObject {
    /**
     * Status strings; isNotNewUser compares user_status against USER_NEW_USER_STATUS ignoring
     * case.
     */
    public static final String USER_NEW_USER_STATUS = "new_user";
    public static final String USER_CONFIRMED_STATUS = "confirmed";
    public static final String USER_BANNED_STATUS = "banned";

    private int id;
    private String fbuser_id;
    private String global_username;
    private boolean revoke_global_username;
    private String name;
    private float score;
    private String gender;
    private String about_you;
    private String looking_for;
    private String branchio_url;
    private double longitude;
    private double latitude;
    private String phone_number;
    private int primary_video_id;
    private int primary_photo_id;
    private String created_at;
    private String updated_at;
    private String level;
    private String confirmation_code;
    private String device_id;
    private String auth_token;
    private int year_of_birth;
    private int inbox_user_id;
    private int[] liked_user_ids;
    private int[] blocked_user_ids;
    private String user_status;
    private int room_user_id;
    private String kick_message;
    /**
     * Kick timestamp; the ban helpers parse it with the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ, so it
     * must carry milliseconds and a numeric zone offset.
     */
    private String kicked_at;
    /**
     * Length of a kick in seconds, added to kicked_at by the ban helpers; zero makes them report
     * no timed ban.
     */
    private long kick_interval;
    private String android_push_token;
    private ChannelSettings channel_setting;
    private UserSetting user_setting;
    private int friends_count;
    private int fans_count;
    private boolean fans_feature_enabled;
    private boolean unlocked_fans;
    private String unlocked_fans_at;
    private String unlocked_fans_until;
    private boolean unlocked_fans_with_recurring;
    private boolean unlocked_fans_by_video;
    private boolean unlocked_fans_by_review;
    private boolean is_paid_user;
    private boolean needUpdateUser = false;
    private boolean review_bonus_claimed;
    private boolean upload_video_bonus_claimed;
    private boolean invite_friend_bonus_claimed;
    /**
     * May be null; hasMedia and hasAvailableMedia treat a null list as empty, and toRealmObject
     * stores null for it.
     */
    private ArrayList<UserPhoto> photos;
    private ArrayList<UserVideo> videos;
    private ArrayList<String> looking_for_religions;
    private String religion;
    private int viewed_by_users_count;
    /**
     * Kept at zero or above: setCredits clamps on write and getCredits clamps any negative value
     * it finds on read.
     */
    private int credits;
    /**
     * Parsed by TimeUtils.parseDate in shouldShowAds; a null or unparsable value means ads show.
     */
    private String power_account_active_until;

    public static String MALE = "male";
    public static String FEMALE = "female";
    public static String BOTH = "both";

    public static int MEDIA_PREVIEW_ALLOWANCE_NORMAL = -1;
    public static int MIN_AGE = 13;
    public static int MAX_AGE = 99;

    private int unread_charms_count;
    private int unread_viewed_me_count;
    private int unread_fans_count;

    private String main_device_id;

    public String getMainDeviceId() {
        return main_device_id;
    }

    public void setMainDeviceId(String mainDeviceId) {
        main_device_id = mainDeviceId;
    }

    public int getUnreadFansCount() {
        return unread_fans_count;
    }

    public void setUnreadFansCount(int newValue) {
        unread_fans_count = newValue;
    }

    public int getUnreadViewedMeCount() {
        return unread_viewed_me_count;
    }

    public void setUnreadViewedMeCount(int newValue) {
        unread_viewed_me_count = newValue;
    }

    public int getUnreadCharmsCount() {
        return unread_charms_count;
    }

    public void setUnreadCharmsCount(int newValue) {
        unread_charms_count = newValue;
    }

    public boolean isReviewBonusClaimed() {
        return review_bonus_claimed;
    }

    public void setReviewBonusClaimed(boolean v) {
        review_bonus_claimed = v;
    }

    public boolean isUploadVideoBonusClaimed() {
        return upload_video_bonus_claimed;
    }

    public void setUploadVideoBonusClaimed(boolean v) {
        upload_video_bonus_claimed = v;
    }

    public boolean isInviteFriendBonusClaimed() {
        return invite_friend_bonus_claimed;
    }

    public void setInviteFriendBonusClaimed(boolean v) {
        invite_friend_bonus_claimed = v;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String v) {
        religion = v;
    }

    public ArrayList<String> getLookingForReligions() {
        return looking_for_religions;
    }

    public void setLookingForReligions(ArrayList<String> v) {
        looking_for_religions = v;
    }

    public void setUnlockedFansWithRecurring(boolean v) {
        unlocked_fans_with_recurring = v;
    }

    public void setFansFeatureEnabled(boolean v) {
        fans_feature_enabled = v;
    }

    public int getFansCount() {
        return fans_count;
    }

    public void setFansCount(int v) {
        fans_count = v;
    }

    public void setFriendsCount(int v) {
        friends_count = v;
    }

    public ChannelSettings getChannelSetting() {
        return channel_setting;
    }

    public void setChannelSetting(ChannelSettings v) {
        channel_setting = v;
    }

    public UserSetting getUserSetting() {
        return user_setting;
    }

    public void setUserSetting(UserSetting v) {
        user_setting = v;
    }

    public String getKickMessage() {
        return kick_message;
    }

    public void setKickMessage(String v) {
        kick_message = v;
    }

    public String getKickedAt() {
        return kicked_at;
    }

    public void setKickedAt(String v) {
        kicked_at = v;
    }

    public long getKickInterval() {
        return kick_interval;
    }

    public void setKickInterval(long v) {
        kick_interval = v;
    }

    public String getAndroidPushToken() {
        return android_push_token;
    }

    public void setAndroidPushToken(String v) {
        android_push_token = v;
    }

    public int getRoomUserId() {
        return room_user_id;
    }

    public void setRoomUserId(int v) {
        room_user_id = v;
    }

    public String getUserStatus() {
        return user_status;
    }

    public void setUserStatus(String v) {
        user_status = v;
    }

    public int getPrimaryVideoId() {
        return primary_video_id;
    }

    public void setPrimaryVideoId(int v) {
        primary_video_id = v;
    }

    public int getPrimaryPhotoId() {
        return primary_photo_id;
    }

    public void setPrimaryPhotoId(int v) {
        primary_photo_id = v;
    }

    public ArrayList<UserPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<UserPhoto> v) {
        photos = v;
    }

    public ArrayList<UserVideo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<UserVideo> v) {
        videos = v;
    }

    public int[] getLikedUserIds() {
        return liked_user_ids;
    }

    public void setLikedUserIds(int[] v) {
        liked_user_ids = v;
    }

    public int[] getBlockedUserIds() {
        return blocked_user_ids;
    }

    public void setBlockedUserIds(int[] v) {
        blocked_user_ids = v;
    }

    public int getInboxUserId() {
        return inbox_user_id;
    }

    public void setInboxUserId(int v) {
        inbox_user_id = v;
    }

    public int getId() {
        return id;
    }

    public void setId(int v) {
        id = v;
    }

    public String getFbuserId() {
        return fbuser_id;
    }

    public void setFbuserId(String v) {
        fbuser_id = v;
    }

    public String getGlobalUsername() {
        return global_username;
    }

    public void setGlobalUsername(String v) {
        global_username = v;
    }

    public void setRevokeGlobalUsername(boolean b) {
        revoke_global_username = b;
    }

    public String getName() {
        return name;
    }

    public void setName(String v) {
        name = v;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Localized label for gender through getLocalizedGender; a value that is not one of the three
     * gender codes falls back to the first array entry.
     */
    public String getGenderText(Context v) {
        return getLocalizedGender(v, gender);
    }

    public void setGender(String v) {
        gender = v;
    }

    public String getAboutYou() {
        return about_you;
    }

    public void setAboutYou(String v) {
        about_you = v;
    }

    public String getLookingFor() {
        return looking_for;
    }

    /**
     * Same lookup as getGenderText applied to looking_for, so BOTH gives the third entry of the
     * gender array.
     */
    public String getLookingForText(Context v) {
        return getLocalizedGender(v, looking_for);
    }

    public void setLookingFor(String v) {
        looking_for = v;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double v) {
        longitude = v;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double v) {
        latitude = v;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public void setPhoneNumber(String v) {
        phone_number = v;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String v) {
        created_at = v;
    }

    public void setUpdatedAt(String v) {
        updated_at = v;
    }

    public void setLevel(String v) {
        level = v;
    }

    public void setConfirmationCode(String v) {
        confirmation_code = v;
    }

    public void setDeviceId(String v) {
        device_id = v;
    }

    public String getAuthToken() {
        return auth_token;
    }

    public void setAuthToken(String v) {
        auth_token = v;
    }

    public int getYearOfBirth() {
        return year_of_birth;
    }

    public void setYearOfBirth(int v) {
        year_of_birth = v;
    }

    /**
     * True for any status other than new_user compared ignoring case, so NEW_USER also counts as
     * new; user_status is dereferenced and must be non-null.
     */
    public boolean isNotNewUser() {
        return !getUserStatus().equalsIgnoreCase(USER_NEW_USER_STATUS);
    }

    /**
     * Counts every video and photo whatever its status, with a null list adding nothing; for
     * example no videos and two banned photos still return true, unlike hasAvailableMedia.
     */
    public boolean hasMedia() {
        int totalMedia = 0;
        if (getVideos() != null)
            totalMedia = getVideos().size();
        if (getPhotos() != null)
            totalMedia += getPhotos().size();
        return (totalMedia > 0);
    }

    // True when at least one photo or video is neither banned nor deleted.
    public boolean hasAvailableMedia() {
        int totalUploadMedia = 0;

        if (getVideos() != null) {
            for (UserVideo v : getVideos()) {
                // Status is compared ignoring case; any status other than banned or deleted,
                // including unapproved and unavailable, counts as available.
                if (!v.getVideoStatus().equalsIgnoreCase(UserMedia.BANNED) &&
                        !v.getVideoStatus().equalsIgnoreCase(UserMedia.DELETED)) {
                    totalUploadMedia += 1;
                }
            }
        }
        if (getPhotos() != null) {
            for (UserPhoto p : getPhotos()) {
                // Same rule as for videos; for example one deleted video and one approved photo
                // give a count of 1 and so true.
                if (!p.getPhotoStatus().equalsIgnoreCase(UserMedia.BANNED) &&
                        !p.getPhotoStatus().equalsIgnoreCase(UserMedia.DELETED)) {
                    totalUploadMedia += 1;
                }
            }
        }
        return (totalUploadMedia > 0);
    }

    // Path of the primary video, else of the primary photo, else empty.
    public String getPrimaryMediaPath() {
        String url = "";
        // The video wins: the photo lookup runs only when no video in the list has
        // primary_video_id, even if primary_photo_id matches a photo.
        UserVideo v = UserVideo.findVideoById(getVideos(), getPrimaryVideoId());
        if (v != null) {
            url = UserVideo.getVideoPath(v);
        } else {
            UserPhoto p = UserPhoto.findById(getPhotos(), getPrimaryPhotoId());
            if (p != null) {
                url = UserPhoto.getPath(p);
            }
        }
        return url;
    }

    /**
     * Returns an empty string unless kicked_at, a non-zero kick_interval and kick_message are all
     * present. kick_interval is added as seconds. For example, kicked at 10:00 with an
     * interval of 3600 gives a ban end of 11:00, which is then formatted relative to
     * currentDate.
     */
    public String getTemporaryBanText(String currentDate) {
        String temporaryBan = "";
        if (getKickedAt() != null && getKickInterval() != 0 && getKickMessage() != null) {
            // Both timestamps must follow this pattern before addSeconds shifts the kick time
            // forward by kick_interval seconds.
            Date banDate = YearProvider.parseDate(getKickedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            banDate = YearProvider.addSeconds(banDate, getKickInterval());
            Date currentDateObj = YearProvider.parseDate(currentDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            // The relative text is measured from the supplied currentDate, not from the device
            // clock.
            temporaryBan = YearProvider.formatRelativeTime(currentDateObj, banDate);
        }
        return temporaryBan;
    }

    /**
     * Static form of getTemporaryBanText that takes the kick values as arguments: bandDate stands
     * for kicked_at and banInterval for kick_interval in seconds, while banMessage is only checked
     * for non-null and does not appear in the result. Returns an empty string when any of them is
     * missing or the interval is zero.
     */
    public static String formatTemporaryBan(String currentDate, long banInterval, String banMessage, String bandDate) {
        String temporaryBan = "";
        if (bandDate != null && banInterval != 0 && banMessage != null) {
            Date banDate = YearProvider.parseDate(bandDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            banDate = YearProvider.addSeconds(banDate, banInterval);
            Date currentDateObj = YearProvider.parseDate(currentDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            temporaryBan = YearProvider.formatRelativeTime(currentDateObj, banDate);
        }

        return temporaryBan;
    }

    /**
     * True only when currentDate falls strictly between the kick time and kick time plus
     * banInterval (seconds). For example, kicked at 10:00 with 3600 gives true at 10:30 but false at
     * exactly 10:00 or 11:00. It is false whenever any input is missing or the interval is zero.
     */
    public static boolean isTemporarilyBanned(String currentDate, long banInterval, String banMessage, String bandDate) {
        boolean temporaryBan = false;
        if (bandDate != null && banInterval != 0 && banMessage != null) {
            Date banDate = YearProvider.parseDate(bandDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            // banDate stays as the kick start, so the window check below can test against both
            // ends.
            Date bannedDate = YearProvider.addSeconds(banDate, banInterval);
            Date currenDateObj = YearProvider.parseDate(currentDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            if (currenDateObj.after(banDate) && currenDateObj.before(bannedDate))
                temporaryBan = true;
        }

        return temporaryBan;
    }

    public void setUnlockedFans(boolean v) {
        unlocked_fans = v;
    }

    public void setUnlockedFansAt(String v) {
        unlocked_fans_at = v;
    }

    public void setUnlockedFansByReview(boolean v) {
        unlocked_fans_by_review = v;
    }

    public void setUnlockedFansByVideo(boolean v) {
        unlocked_fans_by_video = v;
    }

    public void setUnlockedFansUntil(String v) {
        unlocked_fans_until = v;
    }

    public boolean isPaidUser() {
        return is_paid_user;
    }

    public void setPaidUser(boolean v) {
        is_paid_user = v;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float v) {
        score = v;
    }

    public String getBranchioUrl() {
        return branchio_url;
    }

    public void setBranchioUrl(String v) {
        branchio_url = v;
    }

    public int getViewedByUsersCount() {
        return viewed_by_users_count;
    }

    public void setViewedByUsersCount(int v) {
        viewed_by_users_count = v;
    }

    /**
     * Writes the clamp back into the field, so a negative stored value reads as 0 now and in later
     * reads, including the copy made by toRealmObject.
     */
    public int getCredits() {
        if (credits < 0)
            credits = 0;
        return credits;
    }

    /**
     * Negative input stores 0; for example setCredits(-5) followed by getCredits() returns 0.
     */
    public void setCredits(int v) {
        if (v < 0)
            credits = 0;
        else
            credits = v;
    }

    /**
     * Builds a new RUser from this object's values. Fields without getters, such as
     * revoke_global_username, updated_at, level, confirmation_code and device_id, are read
     * directly.
     */
    public RUser toRealmObject() {
        RUser ru = new RUser();
        ru.setId(getId());
        ru.setFbuserId(getFbuserId());
        ru.setName(getName());
        ru.setGlobalUsername(getGlobalUsername());
        ru.setRevokeGlobalUsername(revoke_global_username);
        ru.setGender(getGender());
        ru.setAboutYou(getAboutYou());
        ru.setLookingFor(getLookingFor());
        ru.setLongitude(getLongitude());
        ru.setLatitude(getLatitude());
        ru.setPhoneNumber(getPhoneNumber());
        ru.setPrimaryVideoId(getPrimaryVideoId());
        ru.setPrimaryPhotoId(getPrimaryPhotoId());
        ru.setCreatedAt(getCreatedAt());
        ru.setUpdatedAt(updated_at);
        ru.setLevel(level);
        ru.setConfirmationCode(confirmation_code);
        ru.setDeviceId(device_id);
        ru.setAuthToken(getAuthToken());
        ru.setYearOfBirth(getYearOfBirth());
        ru.setInboxUserId(getInboxUserId());

        // Arrays and lists are copied element by element into fresh RealmLists that wrap each
        // value, and a null source is stored as null.
        if (getLikedUserIds() != null) {
            RealmList<TwineRealmInt> mRlmLikedUserIds = new RealmList<>();
            for (int i = 0; i < getLikedUserIds().length; i++) {
                mRlmLikedUserIds.add(new TwineRealmInt(getLikedUserIds()[i]));
            }
            ru.setLikedUserIds(mRlmLikedUserIds);
        } else {
            ru.setLikedUserIds(null);
        }

        ru.setUserStatus(getUserStatus());
        ru.setRoomUserId(getRoomUserId());
        ru.setKickMessage(getKickMessage());
        ru.setKickedAt(getKickedAt());
        ru.setKickInterval(getKickInterval());
        ru.setAndroidPushToken(getAndroidPushToken());

        // Nested settings go through their own converters; a null object is stored as null.
        if (getChannelSetting() != null) {
            ru.setChannelSetting(getChannelSetting().toRealmSettings());
        } else {
            ru.setChannelSetting(null);
        }

        if (getUserSetting() != null) {
            ru.setUserSetting(getUserSetting().toRealmObject());
        } else {
            ru.setUserSetting(null);
        }
        ru.setUnlockedFansWithRecurring(unlocked_fans_with_recurring);
        ru.setFriendsCount(friends_count);
        ru.setFansCount(fans_count);
        ru.setViewedByUsersCount(viewed_by_users_count);
        ru.setFansFeatureEnabled(fans_feature_enabled);
        ru.setUnlockedFans(unlocked_fans);
        ru.setUnlockedFansAt(unlocked_fans_at);
        ru.setUnlockedFansUntil(unlocked_fans_until);
        ru.setUnlockedFansByVideo(unlocked_fans_by_video);
        ru.setUnlockedFansByReview(unlocked_fans_by_review);
        // Goes through getCredits, so a negative stored value is clamped to 0 before it is copied.
        ru.setCredits(getCredits());

        if (getPhotos() != null) {
            RealmList<RUserPhoto> mRlmPhoto = new RealmList<>();
            for (int i = 0; i < getPhotos().size(); i++) {
                mRlmPhoto.add(getPhotos().get(i).toRealmObject());
            }
            ru.setPhotos(mRlmPhoto);
        } else {
            ru.setPhotos(null);
        }
        if (getVideos() != null) {
            RealmList<RUserVideo> mRlmVideo = new RealmList<>();
            for (int i = 0; i < getVideos().size(); i++) {
                mRlmVideo.add(getVideos().get(i).toRealmObject());
            }
            ru.setVideos(mRlmVideo);
        } else {
            ru.setVideos(null);
        }
        ru.setPaidUser(isPaidUser());
        ru.setScore(getScore());
        ru.setBranchioUrl(getBranchioUrl());
        ru.setReligion(getReligion());

        // Unlike the other lists, a null looking_for_religions makes no setter call at all, so
        // RUser keeps its own value for that field.
        if (getLookingForReligions() != null) {
            RealmList<TwineRealmString> mRlmReligion = new RealmList<>();
            for (int i = 0; i < getLookingForReligions().size(); i++) {
                mRlmReligion.add(new TwineRealmString(getLookingForReligions().get(i)));
            }
            ru.setLookingForReligions(mRlmReligion);
        }
        ru.setPowerAccountActiveUntil(getPowerAccountActiveUntil());
        ru.setUnreadViewedMeCount(unread_viewed_me_count);
        ru.setUnreadFansCount(unread_fans_count);
        ru.setUnreadCharmsCount(unread_charms_count);
        ru.setUploadVideoBonusClaimed(upload_video_bonus_claimed);
        ru.setInviteFriendBonusClaimed(invite_friend_bonus_claimed);
        ru.setReviewBonusClaimed(review_bonus_claimed);
        ru.setMainDeviceId(getMainDeviceId());
        return ru;
    }

    public String getPowerAccountActiveUntil() {
        return power_account_active_until;
    }

    public void setPowerAccountActiveUntil(String v) {
        power_account_active_until = v;
    }

    // Ads are hidden while the power account is still active.
    public boolean shouldShowAds() {
        // Ads show by default and are hidden only when the expiry parses and is at or after now.
        // For example, an expiry one hour ahead hides ads, while one a second ago, a null value or
        // an unparsable string shows them.
        boolean shouldShowAds = true;
        if (power_account_active_until != null) {
            Date dateUntil = TimeUtils.parseDate(power_account_active_until);
            if (dateUntil != null) {
                Date now = new Date();
                if (dateUntil.after(now) || dateUntil.equals(now)) {
                    shouldShowAds = false;
                }
            }
        }
        return shouldShowAds;
    }

    /**
     * Maps MALE, FEMALE and BOTH to indexes 0, 1 and 2 of tw_gender_array, and any other value,
     * null included, to index 0. The array must list its entries in that order and hold at least
     * three.
     */
    public String getLocalizedGender(Context ctx, String s) {
        int value = 0;
        if (MALE.equals(s))
            value = 0;
        else if (FEMALE.equals(s))
            value = 1;
        else if (BOTH.equals(s))
            value = 2;
        return ctx.getResources().getStringArray(R.array.tw_gender_array)[value];
    }
}
