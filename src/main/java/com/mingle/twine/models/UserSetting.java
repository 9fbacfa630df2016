/*
 * Holds one user's preference flags and passcode settings, together with timestamps and the owning
 * user id. toRealmObject copies all nine fields into a new RUserSetting, which User.toRealmObject
 * calls only when the user has settings.
 */
package com.mingle.twine.models;

import com.mingle.twine.models.realm.RUserSetting;
import com.mingle.twine.models.realm.helpers.TwineRealmHelperObject;

public class UserSetting extends TwineRealmHelperObject {
    /**
     * Id of the owning user, copied unchanged; nothing here checks it against User.id.
     */
    private int user_id;
    private String created_at;
    private String updated_at;
    /**
     * Profile visibility flags; public_profile_show_age is a separate switch from
     * public_my_profile, and nothing here makes one depend on the other.
     */
    private boolean public_my_profile;
    private boolean public_profile_show_age;
    private boolean push_notification_enable;
    private boolean enter_to_send;
    /**
     * passcode_text is stored and copied independently of passcode_enable; nothing in this class
     * checks one against the other.
     */
    private boolean passcode_enable;
    private String passcode_text;

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int newValue) {
        user_id = newValue;
    }

    public boolean isPublicProfileShowAge() {
        return public_profile_show_age;
    }

    public void setPublicProfileShowAge(boolean newValue) {
        public_profile_show_age = newValue;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String newValue) {
        created_at = newValue;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String newValue) {
        updated_at = newValue;
    }

    public boolean isPublicMyProfile() {
        return public_my_profile;
    }

    public void setPublicMyProfile(boolean newValue) {
        public_my_profile = newValue;
    }

    public boolean isPushNotificationEnable() {
        return push_notification_enable;
    }

    public void setPushNotificationEnable(boolean newValue) {
        push_notification_enable = newValue;
    }

    public boolean isEnterToSend() {
        return enter_to_send;
    }

    public void setEnterToSend(boolean newValue) {
        enter_to_send = newValue;
    }

    public boolean isPasscodeEnable() {
        return passcode_enable;
    }

    public void setPasscodeEnable(boolean newValue) {
        passcode_enable = newValue;
    }

    public String getPasscodeText() {
        return passcode_text;
    }

    public void setPasscodeText(String newValue) {
        passcode_text = newValue;
    }

    /**
     * Copies the timestamps as raw strings with no parsing or format check, and the booleans as
     * they stand, so a flag that was never set is stored as false.
     */
    public RUserSetting toRealmObject() {
        RUserSetting rUserSetting = new RUserSetting();
        rUserSetting.setUserId(getUserId());
        rUserSetting.setCreatedAt(getCreatedAt());
        rUserSetting.setUpdatedAt(getUpdatedAt());
        rUserSetting.setPublicMyProfile(isPublicMyProfile());
        rUserSetting.setPublicProfileShowAge(isPublicProfileShowAge());
        rUserSetting.setPushNotificationEnable(isPushNotificationEnable());
        rUserSetting.setEnterToSend(isEnterToSend());
        rUserSetting.setPasscodeEnable(isPasscodeEnable());
        rUserSetting.setPasscodeText(getPasscodeText());
        return rUserSetting;
    }
}
