/*
 * Holds one user's profile, account data, counters, unlock flags and media as a Realm model
 * object, and turns it into the plain User model through the static toUser. Each public getter and
 * setter goes only through a realmGet$/realmSet$ method of RUserRealmProxyInterface. In this class
 * those methods read and write the private fields directly, so a proxy that overrides them
 * redirects the storage of every public accessor at once. Related data is held as single
 * references (RChannelSettings, RUserSetting) or as RealmLists of RUserPhoto, RUserVideo and
 * wrapper types for ints and strings. toUser unwraps the wrapper lists into arrays or ArrayLists
 * and hands photos, videos and settings to their own converters.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.realm.helpers.TwineRealmInt;
import com.mingle.twine.models.realm.helpers.TwineRealmString;

import io.realm.RUserRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;

/**
 * Field names are snake_case and match the suffix of each realmGet$/realmSet$ pair, while the
 * public accessors use camelCase names, so getFbuserId reaches fbuser_id through
 * realmGet$fbuser_id. A new stored field needs its field, both proxy methods and, if User should
 * see it, a line in toUser.
 */
public class RUser extends RealmObject implements RUserRealmProxyInterface{
    public String getMainDeviceId() {
        return realmGet$main_device_id();
    }

    public void setMainDeviceId(String main_device_id) {
        realmSet$main_device_id(main_device_id);
    }

    /**
     * The unread counters are plain ints with no clamping, unlike credits, so whatever value is
     * stored is returned and copied into User unchanged.
     */
    public int getUnreadFansCount() {
        return realmGet$unread_fans_count();
    }

    public void setUnreadFansCount(int unread_fans_count) {
        realmSet$unread_fans_count(unread_fans_count);
    }

    public int getUnreadViewedMeCount() {
        return realmGet$unread_viewed_me_count();
    }

    public void setUnreadViewedMeCount(int unread_viewed_me_count) {
        realmSet$unread_viewed_me_count(unread_viewed_me_count);
    }

    public int getUnreadCharmsCount() {
        return realmGet$unread_charms_count();
    }

    public void setUnreadCharmsCount(int unread_charms_count) {
        realmSet$unread_charms_count(unread_charms_count);
    }

    /**
     * Bonus and unlock flags are primitive booleans, so an instance whose field was never written
     * reads false, and toUser copies each one as it is.
     */
    public boolean isInviteFriendBonusClaimed() {
        return realmGet$invite_friend_bonus_claimed();
    }

    public void setInviteFriendBonusClaimed(boolean invite_friend_bonus_claimed) {
        realmSet$invite_friend_bonus_claimed(invite_friend_bonus_claimed);
    }

    public boolean isReviewBonusClaimed() {
        return realmGet$review_bonus_claimed();
    }

    public void setReviewBonusClaimed(boolean review_bonus_claimed) {
        realmSet$review_bonus_claimed(review_bonus_claimed);
    }

    public boolean isUploadVideoBonusClaimed() {
        return realmGet$upload_video_bonus_claimed();
    }

    public void setUploadVideoBonusClaimed(boolean upload_video_bonus_claimed) {
        realmSet$upload_video_bonus_claimed(upload_video_bonus_claimed);
    }

    public boolean isUnlockedFansWithRecurring() {
        return realmGet$unlocked_fans_with_recurring();
    }

    public void setUnlockedFansWithRecurring(boolean unlocked_fans_with_recurring) {
        realmSet$unlocked_fans_with_recurring(unlocked_fans_with_recurring);
    }

    public String getAndroidPushToken() {
        return realmGet$android_push_token();
    }

    public void setAndroidPushToken(String android_push_token) {
        realmSet$android_push_token(android_push_token);
    }

    public String getAuthToken() {
        return realmGet$auth_token();
    }

    public void setAuthToken(String auth_token) {
        realmSet$auth_token(auth_token);
    }

    /**
     * May be null. toUser then skips the conversion and leaves the User's channel setting at
     * whatever new User() gave it.
     */
    public RChannelSettings getChannelSetting() {
        return realmGet$channel_setting();
    }

    public void setChannelSetting(RChannelSettings channel_setting) {
        realmSet$channel_setting(channel_setting);
    }

    /**
     * May be null, with the same effect in toUser as a null channel setting: the User's value is
     * left untouched.
     */
    public RUserSetting getUserSetting() {
        return realmGet$user_setting();
    }

    public void setUserSetting(RUserSetting user_setting) {
        realmSet$user_setting(user_setting);
    }

    public String getConfirmationCode() {
        return realmGet$confirmation_code();
    }

    public void setConfirmationCode(String confirmation_code) {
        realmSet$confirmation_code(confirmation_code);
    }

    /**
     * Timestamps such as this one are kept as Strings and are never parsed in this class; toUser
     * passes the text through as it is.
     */
    public String getCreatedAt() {
        return realmGet$created_at();
    }

    public void setCreatedAt(String created_at) {
        realmSet$created_at(created_at);
    }

    public String getDeviceId() {
        return realmGet$device_id();
    }

    public void setDeviceId(String device_id) {
        realmSet$device_id(device_id);
    }

    public int getFansCount() {
        return realmGet$fans_count();
    }

    public void setFansCount(int fans_count) {
        realmSet$fans_count(fans_count);
    }

    public boolean isFansFeatureEnabled() {
        return realmGet$fans_feature_enabled();
    }

    public void setFansFeatureEnabled(boolean fans_feature_enabled) {
        realmSet$fans_feature_enabled(fans_feature_enabled);
    }

    public int getFriendsCount() {
        return realmGet$friends_count();
    }

    public void setFriendsCount(int friends_count) {
        realmSet$friends_count(friends_count);
    }

    public String getGender() {
        return realmGet$gender();
    }

    public void setGender(String gender) {
        realmSet$gender(gender);
    }

    /**
     * Primitive int, so an instance whose id field was never written reads 0 rather than null.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getFbuserId() {
        return realmGet$fbuser_id();
    }

    public void setFbuserId(String fbuser_id) {
        realmSet$fbuser_id(fbuser_id);
    }

    public int getInboxUserId() {
        return realmGet$inbox_user_id();
    }

    public void setInboxUserId(int inbox_user_id) {
        realmSet$inbox_user_id(inbox_user_id);
    }

    /**
     * Stored as a long and passed to User without conversion; this class fixes no unit for it.
     */
    public long getKickInterval() {
        return realmGet$kick_interval();
    }

    public void setKickInterval(long kick_interval) {
        realmSet$kick_interval(kick_interval);
    }

    public String getKickMessage() {
        return realmGet$kick_message();
    }

    public void setKickMessage(String kick_message) {
        realmSet$kick_message(kick_message);
    }

    public String getKickedAt() {
        return realmGet$kicked_at();
    }

    public void setKickedAt(String kicked_at) {
        realmSet$kicked_at(kicked_at);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public String getLevel() {
        return realmGet$level();
    }

    public void setLevel(String level) {
        realmSet$level(level);
    }

    public int getCredits() {
        // Reading can write: a negative stored value is first overwritten with 0 and then re-read.
        // Example: stored -5 leads to realmSet$credits(0), so this call and any later
        // realmGet$credits read return 0. Stored 12 returns 12 with no write.
        if (realmGet$credits() < 0) {
            realmSet$credits(0);
        }

        return realmGet$credits();
    }

    public void setCredits(int credits) {
        if (credits < 0) {
            realmSet$credits(0);
        }

        realmSet$credits(credits);
    }

    /**
     * May be null; toUser then leaves the User's liked ids unset. Elements are read by index with
     * get(i) and getValue().
     */
    public RealmList<TwineRealmInt> getLikedUserIds() {
        return realmGet$liked_user_ids();
    }

    public void setLikedUserIds(RealmList<TwineRealmInt> liked_user_ids) {
        realmSet$liked_user_ids(liked_user_ids);
    }

    /**
     * Read in toUser the same way as the liked ids, by index through getValue(). A null list
     * leaves the User's blocked ids unset.
     */
    public RealmList<TwineRealmInt> getBlockedUserIds() {
        return realmGet$blocked_user_ids();
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public String getLookingFor() {
        return realmGet$looking_for();
    }

    public void setLookingFor(String looking_for) {
        realmSet$looking_for(looking_for);
    }

    public String getGlobalUsername() {
        return realmGet$global_username();
    }

    public void setGlobalUsername(String global_username) {
        realmSet$global_username(global_username);
    }

    /**
     * The stored field and accessor pair both carry the revoke_ prefix, and toUser copies the flag
     * into setRevokeGlobalUsername.
     */
    public boolean isRevokeGlobalUsername() {
        return realmGet$revoke_global_username();
    }

    public void setRevokeGlobalUsername(boolean revoke_global_username) {
        realmSet$revoke_global_username(revoke_global_username);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getAboutYou() {
        return realmGet$about_you();
    }

    public void setAboutYou(String about_you) {
        realmSet$about_you(about_you);
    }

    public String getPhoneNumber() {
        return realmGet$phone_number();
    }

    public void setPhoneNumber(String phone_number) {
        realmSet$phone_number(phone_number);
    }

    /**
     * toUser converts each element by index with RUserPhoto.toUserPhoto. A null list becomes a
     * null photo list on the User, while an empty list becomes an empty ArrayList.
     */
    public RealmList<RUserPhoto> getPhotos() {
        return realmGet$photos();
    }

    public void setPhotos(RealmList<RUserPhoto> photos) {
        realmSet$photos(photos);
    }

    public int getPrimaryPhotoId() {
        return realmGet$primary_photo_id();
    }

    public void setPrimaryPhotoId(int primary_photo_id) {
        realmSet$primary_photo_id(primary_photo_id);
    }

    public int getPrimaryVideoId() {
        return realmGet$primary_video_id();
    }

    public void setPrimaryVideoId(int primary_video_id) {
        realmSet$primary_video_id(primary_video_id);
    }

    public int getRoomUserId() {
        return realmGet$room_user_id();
    }

    public void setRoomUserId(int room_user_id) {
        realmSet$room_user_id(room_user_id);
    }

    public boolean isUnlockedFans() {
        return realmGet$unlocked_fans();
    }

    public void setUnlockedFans(boolean unlocked_fans) {
        realmSet$unlocked_fans(unlocked_fans);
    }

    public String getUnlockedFansAt() {
        return realmGet$unlocked_fans_at();
    }

    public void setUnlockedFansAt(String unlocked_fans_at) {
        realmSet$unlocked_fans_at(unlocked_fans_at);
    }

    public boolean isUnlockedFansByReview() {
        return realmGet$unlocked_fans_by_review();
    }

    public void setUnlockedFansByReview(boolean unlocked_fans_by_review) {
        realmSet$unlocked_fans_by_review(unlocked_fans_by_review);
    }

    public boolean isUnlockedFansByVideo() {
        return realmGet$unlocked_fans_by_video();
    }

    public void setUnlockedFansByVideo(boolean unlocked_fans_by_video) {
        realmSet$unlocked_fans_by_video(unlocked_fans_by_video);
    }

    public String getUnlockedFansUntil() {
        return realmGet$unlocked_fans_until();
    }

    public void setUnlockedFansUntil(String unlocked_fans_until) {
        realmSet$unlocked_fans_until(unlocked_fans_until);
    }

    public String getUpdatedAt() {
        return realmGet$updated_at();
    }

    public void setUpdatedAt(String updated_at) {
        realmSet$updated_at(updated_at);
    }

    public String getUserStatus() {
        return realmGet$user_status();
    }

    public void setUserStatus(String user_status) {
        realmSet$user_status(user_status);
    }

    /**
     * Handled like photos in toUser, but each element goes through RUserVideo.toUserVideo. A null
     * list is passed on to the User as null.
     */
    public RealmList<RUserVideo> getVideos() {
        return realmGet$videos();
    }

    public void setVideos(RealmList<RUserVideo> videos) {
        realmSet$videos(videos);
    }

    public int getYearOfBirth() {
        return realmGet$year_of_birth();
    }

    public void setYearOfBirth(int year_of_birth) {
        realmSet$year_of_birth(year_of_birth);
    }

    /**
     * The is_ prefix exists only in the stored field name is_paid_user; the accessors are
     * isPaidUser and setPaidUser, and toUser calls setPaidUser.
     */
    public boolean isPaidUser() {
        return realmGet$is_paid_user();
    }

    public void setPaidUser(boolean is_paid_user) {
        realmSet$is_paid_user(is_paid_user);
    }

    public float getScore() {
        return realmGet$score();
    }

    public void setScore(float score) {
        realmSet$score(score);
    }

    public String getBranchioUrl() {
        return realmGet$branchio_url();
    }

    public void setBranchioUrl(String branchio_url) {
        realmSet$branchio_url(branchio_url);
    }

    public String getReligion() {
        return realmGet$religion();
    }

    public void setReligion(String religion) {
        realmSet$religion(religion);
    }

    /**
     * Each element wraps one String read with getVal().
     */
    public RealmList<TwineRealmString> getLookingForReligions() {
        return realmGet$looking_for_religions();
    }

    /**
     * A null list makes toUser leave the User's religions unset. Otherwise the element order is
     * kept in the resulting ArrayList.
     */
    public void setLookingForReligions(RealmList<TwineRealmString> looking_for_religions) {
        realmSet$looking_for_religions(looking_for_religions);
    }

    public String getPowerAccountActiveUntil() {
        return realmGet$power_account_active_until();
    }

    public void setPowerAccountActiveUntil(String power_account_active_until) {
        realmSet$power_account_active_until(power_account_active_until);
    }

    public int getViewedByUsersCount() {
        return realmGet$viewed_by_users_count();
    }

    public void setViewedByUsersCount(int viewed_by_users_count) {
        realmSet$viewed_by_users_count(viewed_by_users_count);
    }

    /**
     * Backing storage for the proxy methods. Object-typed fields start as null and primitive ones
     * as 0, 0.0 or false until written.
     */
    private String about_you;
    private String android_push_token;
    private String auth_token;
    private boolean invite_friend_bonus_claimed;
    private boolean review_bonus_claimed;
    private boolean upload_video_bonus_claimed;
    private String branchio_url;
    /**
     * Single related object; toUser converts it only when non-null.
     */
    private RChannelSettings channel_setting;
    private long kick_interval;
    private String kick_message;
    private String kicked_at;
    private String confirmation_code;
    private String created_at;
    /**
     * Read for callers through getCredits, which replaces a negative value with 0 before returning
     * it.
     */
    private int credits;
    private String device_id;
    private int fans_count;
    private boolean fans_feature_enabled;
    private int friends_count;
    private boolean is_paid_user;
    private String gender;
    private int id;
    private String fbuser_id;
    private int inbox_user_id;
    private double latitude;
    private String level;
    private double longitude;
    private String looking_for;
    private String global_username;
    private boolean revoke_global_username;
    private String name;
    /**
     * Each element wraps one int read with getValue(). toUser unpacks the list in index order into
     * an int[].
     */
    private RealmList<TwineRealmInt> liked_user_ids;
    private RealmList<TwineRealmInt> blocked_user_ids;
    private String phone_number;
    /**
     * Converted one by one through RUserPhoto.toUserPhoto when a User is built.
     */
    private RealmList<RUserPhoto> photos;
    private int primary_photo_id;
    private int primary_video_id;
    private String user_status;
    private RUserSetting user_setting;
    private RealmList<RUserVideo> videos;
    private int year_of_birth;
    private int room_user_id;
    private boolean unlocked_fans;
    private String unlocked_fans_at;
    private String unlocked_fans_until;
    private boolean unlocked_fans_by_video;
    private boolean unlocked_fans_by_review;
    private boolean unlocked_fans_with_recurring;
    private int unread_fans_count;
    private int unread_viewed_me_count;
    private int unread_charms_count;
    private String updated_at;
    private float score;
    private String religion;
    /**
     * Each element wraps one String read with getVal(). toUser copies the Strings into an
     * ArrayList.
     */
    private RealmList<TwineRealmString> looking_for_religions;
    private String power_account_active_until;
    private String main_device_id;
    private int viewed_by_users_count;

    /**
     * Builds a new User by copying each stored field through the public getters, so r_user must be
     * non-null: the first getId call dereferences it. The method has a side effect. Because
     * credits are read through getCredits, converting a user whose stored credits are negative
     * also writes 0 back into r_user. Lists are copied into new arrays or ArrayLists, so resizing
     * them on the User does not change the RealmLists.
     */
    public static User toUser(RUser r_user) {
        User user = new User();

        user.setId(r_user.getId());
        user.setFbuserId(r_user.getFbuserId());
        user.setGlobalUsername(r_user.getGlobalUsername());
        user.setRevokeGlobalUsername(r_user.isRevokeGlobalUsername());
        user.setName(r_user.getName());
        user.setGender(r_user.getGender());
        user.setAboutYou(r_user.getAboutYou());
        user.setLookingFor(r_user.getLookingFor());
        user.setLongitude(r_user.getLongitude());
        user.setLatitude(r_user.getLatitude());
        user.setPhoneNumber(r_user.getPhoneNumber());
        user.setPrimaryPhotoId(r_user.getPrimaryPhotoId());
        user.setPrimaryVideoId(r_user.getPrimaryVideoId());
        user.setCreatedAt(r_user.getCreatedAt());
        user.setUpdatedAt(r_user.getUpdatedAt());
        user.setLevel(r_user.getLevel());
        user.setConfirmationCode(r_user.getConfirmationCode());
        user.setDeviceId(r_user.getDeviceId());
        user.setAuthToken(r_user.getAuthToken());
        user.setYearOfBirth(r_user.getYearOfBirth());
        user.setInboxUserId(r_user.getInboxUserId());

        //liked_user_ids
        if (r_user.getLikedUserIds() != null) {
            // Example: wrappers with values 7 and 42 give int[]{7, 42}. An empty list gives a
            // zero-length array, not null, so on the User "no list" and "empty list" stay
            // different.
            int[] liked_user_ids = new int[r_user.getLikedUserIds().size()];
            // The getter and size() are called again on every pass, so the loop always reads the
            // list that the getter currently returns.
            for (int i = 0; i < r_user.getLikedUserIds().size(); i++) {
                liked_user_ids[i] = r_user.getLikedUserIds().get(i).getValue();
            }
            user.setLikedUserIds(liked_user_ids);
        }

        //blocked_user_ids
        if (r_user.getBlockedUserIds() != null) {
            // Same unpacking as the liked ids: the array has exactly size() slots, filled in index
            // order.
            int[] blocked_user_ids = new int[r_user.getBlockedUserIds().size()];
            for (int i = 0; i < r_user.getBlockedUserIds().size(); i++) {
                blocked_user_ids[i] = r_user.getBlockedUserIds().get(i).getValue();
            }
            user.setBlockedUserIds(blocked_user_ids);
        }

        user.setUserStatus(r_user.getUserStatus());
        user.setRoomUserId(r_user.getRoomUserId());
        user.setKickMessage(r_user.getKickMessage());
        user.setKickedAt(r_user.getKickedAt());
        user.setKickInterval(r_user.getKickInterval());

        // Each element is handed to toUserPhoto, which calls getId on it at once, so a null
        // element stops the conversion with a NullPointerException.
        if (r_user.getPhotos() != null) {
            ArrayList<UserPhoto> rPhotoArrayList = new ArrayList<>();
            for (int i = 0; i < r_user.getPhotos().size(); i++) {
                RUserPhoto rUserPhoto = r_user.getPhotos().get(i);
                UserPhoto photo = RUserPhoto.toUserPhoto(rUserPhoto);

                rPhotoArrayList.add(photo);
            }

            user.setPhotos(rPhotoArrayList);
        } else {
            // Unlike the id arrays, a missing photo list is written as an explicit null rather
            // than being skipped.
            user.setPhotos((ArrayList<UserPhoto>) null);
        }

        if (r_user.getVideos() != null) {
            ArrayList<UserVideo> rUserVideoArrayList = new ArrayList<>();
            for (int i = 0; i < r_user.getVideos().size(); i++) {
                RUserVideo rUserVideo = r_user.getVideos().get(i);
                // Converted by RUserVideo's own static method; the result is added in the same
                // index order.
                UserVideo video = RUserVideo.toUserVideo(rUserVideo);

                rUserVideoArrayList.add(video);
            }

            user.setVideos(rUserVideoArrayList);
        } else {
            // Mirrors the photo branch: a missing video list is set to null on the User.
            user.setVideos((ArrayList<UserVideo>) null);
        }

        user.setAndroidPushToken(r_user.getAndroidPushToken());

        //channel Setting
        if (r_user.getChannelSetting() != null) {
            // The getter is called twice, once for the null check and once for the conversion;
            // both calls return the same field.
            user.setChannelSetting(RChannelSettings.toChannelSettings(r_user.getChannelSetting()));
        }

        //user setting
        if (r_user.getUserSetting() != null) {
            user.setUserSetting(RUserSetting.toUserSetting(r_user.getUserSetting()));
        }

        user.setUnlockedFansWithRecurring(r_user.isUnlockedFansWithRecurring());
        user.setFriendsCount(r_user.getFriendsCount());
        user.setFansCount(r_user.getFansCount());
        user.setViewedByUsersCount(r_user.getViewedByUsersCount());

        // Goes through getCredits, so a negative stored value reaches the User as 0, and r_user is
        // changed to 0 as well.
        user.setCredits(r_user.getCredits());
        user.setFansFeatureEnabled(r_user.isFansFeatureEnabled());
        user.setUnlockedFans(r_user.isUnlockedFans());
        user.setUnlockedFansAt(r_user.getUnlockedFansAt());
        user.setUnlockedFansUntil(r_user.getUnlockedFansUntil());
        user.setUnlockedFansByVideo(r_user.isUnlockedFansByVideo());
        user.setUnlockedFansByReview(r_user.isUnlockedFansByReview());
        user.setPaidUser(r_user.isPaidUser());
        user.setScore(r_user.getScore());
        user.setBranchioUrl(r_user.getBranchioUrl());
        user.setReligion(r_user.getReligion());

        //looking_for_religions
        if (r_user.getLookingForReligions() != null) {
            // Example: wrappers holding "a" and "b" give an ArrayList of "a" then "b". An empty
            // RealmList gives an empty ArrayList rather than leaving the User's value unset.
            ArrayList<String> religions = new ArrayList<>();
            for (int i = 0; i < r_user.getLookingForReligions().size(); i++) {
                TwineRealmString networkTwineRealmString = r_user.getLookingForReligions().get(i);
                String religion = networkTwineRealmString.getVal();

                religions.add(religion);
            }
            user.setLookingForReligions(religions);
        }

        user.setPowerAccountActiveUntil(r_user.getPowerAccountActiveUntil());

        user.setUnreadFansCount(r_user.getUnreadFansCount());
        user.setUnreadViewedMeCount(r_user.getUnreadViewedMeCount());
        user.setUnreadCharmsCount(r_user.getUnreadCharmsCount());
        user.setUploadVideoBonusClaimed(r_user.isUploadVideoBonusClaimed());
        user.setInviteFriendBonusClaimed(r_user.isInviteFriendBonusClaimed());
        user.setReviewBonusClaimed(r_user.isReviewBonusClaimed());
        user.setMainDeviceId(r_user.getMainDeviceId());
        // Every field has now been copied. The User shares its String values with r_user but no
        // list instances.
        return user;
    }

    /**
     * Each realmSet$/realmGet$ override below is a plain write or read of the matching field. The
     * public accessors call only these methods, so any change to how a field is stored belongs
     * here.
     */
    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$about_you(String about_you) {
        this.about_you = about_you;
    }

    @Override
    public void realmSet$looking_for(String looking_for) {
        this.looking_for = looking_for;
    }

    @Override
    public void realmSet$phone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    @Override
    public void realmSet$created_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public void realmSet$updated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void realmSet$level(String level) {
        this.level = level;
    }

    @Override
    public void realmSet$confirmation_code(String confirmation_code) {
        this.confirmation_code = confirmation_code;
    }

    @Override
    public void realmSet$device_id(String device_id) {
        this.device_id = device_id;
    }

    @Override
    public void realmSet$auth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    @Override
    public void realmSet$user_status(String user_status) {
        this.user_status = user_status;
    }

    @Override
    public void realmSet$kick_message(String kick_message) {
        this.kick_message = kick_message;
    }

    @Override
    public void realmSet$kicked_at(String kicked_at) {
        this.kicked_at = kicked_at;
    }

    @Override
    public void realmSet$android_push_token(String android_push_token) {
        this.android_push_token = android_push_token;
    }

    @Override
    public void realmSet$unlocked_fans_at(String unlocked_fans_at) {
        this.unlocked_fans_at = unlocked_fans_at;
    }

    @Override
    public void realmSet$unlocked_fans_until(String unlocked_fans_until) {
        this.unlocked_fans_until = unlocked_fans_until;
    }

    @Override
    public void realmSet$branchio_url(String branchio_url) {
        this.branchio_url = branchio_url;
    }

    @Override
    public void realmSet$power_account_active_until(String power_account_active_until) {
        this.power_account_active_until = power_account_active_until;
    }

    @Override
    public void realmSet$main_device_id(String main_device_id) {
        this.main_device_id = main_device_id;
    }

    @Override
    public void realmSet$religion(String religion) {
        this.religion = religion;
    }

    /**
     * Returns the raw RealmList type that the interface declares; the typed public getter relies
     * on an unchecked conversion. Stored elements must really be TwineRealmInt, or the getValue()
     * calls in toUser fail with a ClassCastException.
     */
    @Override
    public RealmList realmGet$liked_user_ids() {
        return liked_user_ids;
    }

    @Override
    public RealmList realmGet$blocked_user_ids() {
        return blocked_user_ids;
    }

    @Override
    public String realmGet$user_status() {
        return user_status;
    }

    @Override
    public int realmGet$room_user_id() {
        return room_user_id;
    }

    @Override
    public String realmGet$kick_message() {
        return kick_message;
    }

    @Override
    public String realmGet$kicked_at() {
        return kicked_at;
    }

    @Override
    public long realmGet$kick_interval() {
        return kick_interval;
    }

    @Override
    public String realmGet$android_push_token() {
        return android_push_token;
    }

    @Override
    public RChannelSettings realmGet$channel_setting() {
        return channel_setting;
    }

    @Override
    public RUserSetting realmGet$user_setting() {
        return user_setting;
    }

    @Override
    public int realmGet$friends_count() {
        return friends_count;
    }

    @Override
    public int realmGet$fans_count() {
        return fans_count;
    }

    @Override
    public int realmGet$viewed_by_users_count() {
        return viewed_by_users_count;
    }

    /**
     * Returns the stored value as it is, even when it is negative; only getCredits applies the
     * replacement with 0.
     */
    @Override
    public int realmGet$credits() {
        return credits;
    }

    @Override
    public int realmGet$unread_fans_count() {
        return unread_fans_count;
    }

    @Override
    public int realmGet$unread_viewed_me_count() {
        return unread_viewed_me_count;
    }

    @Override
    public int realmGet$unread_charms_count() {
        return unread_charms_count;
    }

    @Override
    public boolean realmGet$unlocked_fans_with_recurring() {
        return unlocked_fans_with_recurring;
    }

    @Override
    public boolean realmGet$fans_feature_enabled() {
        return fans_feature_enabled;
    }

    @Override
    public boolean realmGet$unlocked_fans() {
        return unlocked_fans;
    }

    @Override
    public String realmGet$unlocked_fans_at() {
        return unlocked_fans_at;
    }

    @Override
    public String realmGet$unlocked_fans_until() {
        return unlocked_fans_until;
    }

    @Override
    public boolean realmGet$unlocked_fans_by_video() {
        return unlocked_fans_by_video;
    }

    @Override
    public boolean realmGet$unlocked_fans_by_review() {
        return unlocked_fans_by_review;
    }

    @Override
    public RealmList realmGet$photos() {
        return photos;
    }

    @Override
    public RealmList realmGet$videos() {
        return videos;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$fbuser_id() {
        return fbuser_id;
    }

    @Override
    public String realmGet$global_username() {
        return global_username;
    }

    @Override
    public boolean realmGet$revoke_global_username() {
        return revoke_global_username;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public String realmGet$about_you() {
        return about_you;
    }

    @Override
    public String realmGet$looking_for() {
        return looking_for;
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
    public String realmGet$phone_number() {
        return phone_number;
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
    public String realmGet$created_at() {
        return created_at;
    }

    @Override
    public String realmGet$updated_at() {
        return updated_at;
    }

    @Override
    public String realmGet$level() {
        return level;
    }

    @Override
    public String realmGet$confirmation_code() {
        return confirmation_code;
    }

    @Override
    public String realmGet$device_id() {
        return device_id;
    }

    @Override
    public String realmGet$auth_token() {
        return auth_token;
    }

    @Override
    public int realmGet$year_of_birth() {
        return year_of_birth;
    }

    @Override
    public int realmGet$inbox_user_id() {
        return inbox_user_id;
    }

    @Override
    public void realmSet$score(float score) {
        this.score = score;
    }

    @Override
    public void realmSet$kick_interval(long kick_interval) {
        this.kick_interval = kick_interval;
    }

    @Override
    public void realmSet$channel_setting(RChannelSettings channel_setting) {
        this.channel_setting = channel_setting;
    }

    @Override
    public void realmSet$user_setting(RUserSetting user_setting) {
        this.user_setting = user_setting;
    }

    @Override
    public boolean realmGet$is_paid_user() {
        return is_paid_user;
    }

    @Override
    public float realmGet$score() {
        return score;
    }

    @Override
    public String realmGet$branchio_url() {
        return branchio_url;
    }

    @Override
    public String realmGet$power_account_active_until() {
        return power_account_active_until;
    }

    @Override
    public boolean realmGet$upload_video_bonus_claimed() {
        return upload_video_bonus_claimed;
    }

    @Override
    public boolean realmGet$invite_friend_bonus_claimed() {
        return invite_friend_bonus_claimed;
    }

    @Override
    public boolean realmGet$review_bonus_claimed() {
        return review_bonus_claimed;
    }

    @Override
    public String realmGet$main_device_id() {
        return main_device_id;
    }

    @Override
    public String realmGet$religion() {
        return religion;
    }

    /**
     * Raw RealmList as well; toUser expects TwineRealmString elements and calls getVal() on each
     * one.
     */
    @Override
    public RealmList realmGet$looking_for_religions() {
        return looking_for_religions;
    }

    /**
     * Accepts a raw RealmList with no element check, so the element type is kept only by callers
     * going through the typed setLikedUserIds.
     */
    @Override
    public void realmSet$liked_user_ids(RealmList liked_user_ids) {
        this.liked_user_ids = liked_user_ids;
    }

    @Override
    public void realmSet$blocked_user_ids(RealmList blocked_user_ids) {
        this.blocked_user_ids = blocked_user_ids;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Raw parameter type as well; elements that are not RUserPhoto would fail only later, when
     * toUser converts them.
     */
    @Override
    public void realmSet$photos(RealmList photos) {
        this.photos = photos;
    }

    @Override
    public void realmSet$videos(RealmList videos) {
        this.videos = videos;
    }

    @Override
    public void realmSet$looking_for_religions(RealmList looking_for_religions) {
        this.looking_for_religions = looking_for_religions;
    }

    @Override
    public void realmSet$revoke_global_username(boolean revoke_global_username) {
        this.revoke_global_username = revoke_global_username;
    }

    @Override
    public void realmSet$unlocked_fans_with_recurring(boolean unlocked_fans_with_recurring) {
        this.unlocked_fans_with_recurring = unlocked_fans_with_recurring;
    }

    @Override
    public void realmSet$fans_feature_enabled(boolean fans_feature_enabled) {
        this.fans_feature_enabled = fans_feature_enabled;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$unlocked_fans(boolean unlocked_fans) {
        this.unlocked_fans = unlocked_fans;
    }

    @Override
    public void realmSet$primary_video_id(int primary_video_id) {
        this.primary_video_id = primary_video_id;
    }

    @Override
    public void realmSet$unlocked_fans_by_video(boolean unlocked_fans_by_video) {
        this.unlocked_fans_by_video = unlocked_fans_by_video;
    }

    @Override
    public void realmSet$primary_photo_id(int primary_photo_id) {
        this.primary_photo_id = primary_photo_id;
    }

    @Override
    public void realmSet$unlocked_fans_by_review(boolean unlocked_fans_by_review) {
        this.unlocked_fans_by_review = unlocked_fans_by_review;
    }

    @Override
    public void realmSet$year_of_birth(int year_of_birth) {
        this.year_of_birth = year_of_birth;
    }

    @Override
    public void realmSet$is_paid_user(boolean is_paid_user) {
        this.is_paid_user = is_paid_user;
    }

    @Override
    public void realmSet$inbox_user_id(int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    @Override
    public void realmSet$upload_video_bonus_claimed(boolean upload_video_bonus_claimed) {
        this.upload_video_bonus_claimed = upload_video_bonus_claimed;
    }

    @Override
    public void realmSet$room_user_id(int room_user_id) {
        this.room_user_id = room_user_id;
    }

    @Override
    public void realmSet$invite_friend_bonus_claimed(boolean invite_friend_bonus_claimed) {
        this.invite_friend_bonus_claimed = invite_friend_bonus_claimed;
    }

    @Override
    public void realmSet$friends_count(int friends_count) {
        this.friends_count = friends_count;
    }

    @Override
    public void realmSet$review_bonus_claimed(boolean review_bonus_claimed) {
        this.review_bonus_claimed = review_bonus_claimed;
    }

    @Override
    public void realmSet$fans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    @Override
    public void realmSet$viewed_by_users_count(int viewed_by_users_count) {
        this.viewed_by_users_count = viewed_by_users_count;
    }

    /**
     * A plain write with no range check; a negative value stays stored until the next getCredits
     * call replaces it.
     */
    @Override
    public void realmSet$credits(int credits) {
        this.credits = credits;
    }

    @Override
    public void realmSet$unread_fans_count(int unread_fans_count) {
        this.unread_fans_count = unread_fans_count;
    }

    @Override
    public void realmSet$fbuser_id(String fbuser_id) {
        this.fbuser_id = fbuser_id;
    }

    @Override
    public void realmSet$unread_viewed_me_count(int unread_viewed_me_count) {
        this.unread_viewed_me_count = unread_viewed_me_count;
    }

    @Override
    public void realmSet$global_username(String global_username) {
        this.global_username = global_username;
    }

    @Override
    public void realmSet$unread_charms_count(int unread_charms_count) {
        this.unread_charms_count = unread_charms_count;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
