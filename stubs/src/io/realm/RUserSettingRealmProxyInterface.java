// Stand-in for the interface Realm's annotation processor generates for com.mingle.twine.models.realm.RUserSetting.
package io.realm;

public interface RUserSettingRealmProxyInterface {
    int realmGet$user_id();
    void realmSet$user_id(int user_id);
    String realmGet$created_at();
    void realmSet$created_at(String created_at);
    String realmGet$updated_at();
    void realmSet$updated_at(String updated_at);
    boolean realmGet$public_my_profile();
    void realmSet$public_my_profile(boolean public_my_profile);
    boolean realmGet$public_profile_show_age();
    void realmSet$public_profile_show_age(boolean public_profile_show_age);
    boolean realmGet$push_notification_enable();
    void realmSet$push_notification_enable(boolean push_notification_enable);
    boolean realmGet$enter_to_send();
    void realmSet$enter_to_send(boolean enter_to_send);
    boolean realmGet$passcode_enable();
    void realmSet$passcode_enable(boolean passcode_enable);
    String realmGet$passcode_text();
    void realmSet$passcode_text(String passcode_text);
}
