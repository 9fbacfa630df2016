/*
 * Holds nine setting fields in a Realm model whose public setters and static toUserSetting all go
 * through the realmGet$ and realmSet$ methods rather than the fields. Realm's generated proxy
 * overrides those methods for managed objects, so the same code reads and writes the database when
 * the object is managed and the plain fields when it is not. toUserSetting copies every field into
 * a new UserSetting.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.UserSetting;

import io.realm.RUserSettingRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Persisted form of a user's settings; toUserSetting copies it into a plain UserSetting.
 */
public class RUserSetting extends RealmObject implements RUserSettingRealmProxyInterface {
    /**
     * Field names serve as Realm column names, so renaming one changes the stored schema.
     */
    private int user_id;
    /**
     * Both timestamps are kept as strings and never parsed here.
     */
    private String created_at;
    private String updated_at;
    private boolean public_my_profile;
    private boolean public_profile_show_age;
    private boolean push_notification_enable;
    private boolean enter_to_send;
    private boolean passcode_enable;
    private String passcode_text;

    /**
     * Setters call realmSet$ instead of assigning, so on a managed object the proxy's write
     * reaches the database; there it must run inside a write transaction.
     */
    public void setUserId(int userId) {
        realmSet$user_id(userId);
    }

    public void setCreatedAt(String createdAt) {
        realmSet$created_at(createdAt);
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updated_at(updatedAt);
    }

    public void setPublicMyProfile(boolean publicMyProfile) {
        realmSet$public_my_profile(publicMyProfile);
    }

    public void setPublicProfileShowAge(boolean publicProfileShowAge) {
        realmSet$public_profile_show_age(publicProfileShowAge);
    }

    public void setPushNotificationEnable(boolean pushNotificationEnable) {
        realmSet$push_notification_enable(pushNotificationEnable);
    }

    public void setEnterToSend(boolean enterToSend) {
        realmSet$enter_to_send(enterToSend);
    }

    public void setPasscodeEnable(boolean passcodeEnable) {
        realmSet$passcode_enable(passcodeEnable);
    }

    public void setPasscodeText(String passcodeText) {
        realmSet$passcode_text(passcodeText);
    }

    /**
     * Reads only through realmGet$, so it works for managed and unmanaged objects alike; r must
     * not be null, and a managed r must be read on the thread that owns its Realm.
     */
    public static UserSetting toUserSetting(RUserSetting r) {
        UserSetting setting = new UserSetting();
        setting.setUserId(r.realmGet$user_id());
        setting.setCreatedAt(r.realmGet$created_at());
        setting.setUpdatedAt(r.realmGet$updated_at());
        setting.setPublicMyProfile(r.realmGet$public_my_profile());
        setting.setPublicProfileShowAge(r.realmGet$public_profile_show_age());
        setting.setPushNotificationEnable(r.realmGet$push_notification_enable());
        setting.setEnterToSend(r.realmGet$enter_to_send());
        setting.setPasscodeEnable(r.realmGet$passcode_enable());
        setting.setPasscodeText(r.realmGet$passcode_text());
        return setting;
    }

    /**
     * These interface methods are what Realm's proxy overrides; on an unmanaged object they just
     * read and write the field.
     */
    @Override
    public int realmGet$user_id() {
        return user_id;
    }

    @Override
    public void realmSet$user_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String realmGet$created_at() {
        return created_at;
    }

    @Override
    public void realmSet$created_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public String realmGet$updated_at() {
        return updated_at;
    }

    @Override
    public void realmSet$updated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public boolean realmGet$public_my_profile() {
        return public_my_profile;
    }

    @Override
    public void realmSet$public_my_profile(boolean public_my_profile) {
        this.public_my_profile = public_my_profile;
    }

    @Override
    public boolean realmGet$public_profile_show_age() {
        return public_profile_show_age;
    }

    @Override
    public void realmSet$public_profile_show_age(boolean public_profile_show_age) {
        this.public_profile_show_age = public_profile_show_age;
    }

    @Override
    public boolean realmGet$push_notification_enable() {
        return push_notification_enable;
    }

    @Override
    public void realmSet$push_notification_enable(boolean push_notification_enable) {
        this.push_notification_enable = push_notification_enable;
    }

    @Override
    public boolean realmGet$enter_to_send() {
        return enter_to_send;
    }

    @Override
    public void realmSet$enter_to_send(boolean enter_to_send) {
        this.enter_to_send = enter_to_send;
    }

    @Override
    public boolean realmGet$passcode_enable() {
        return passcode_enable;
    }

    @Override
    public void realmSet$passcode_enable(boolean passcode_enable) {
        this.passcode_enable = passcode_enable;
    }

    @Override
    public String realmGet$passcode_text() {
        return passcode_text;
    }

    @Override
    public void realmSet$passcode_text(String passcode_text) {
        this.passcode_text = passcode_text;
    }
}
