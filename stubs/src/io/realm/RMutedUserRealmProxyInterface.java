// Stand-in for the interface Realm's annotation processor generates for com.mingle.twine.models.realm.RMutedUser.
package io.realm;

public interface RMutedUserRealmProxyInterface {
    void realmSet$user_id(int user_id);
    void realmSet$muted_time(long muted_time);
    void realmSet$is_muted(boolean is_muted);
    void realmSet$user_name(String user_name);
    void realmSet$user_profile_media_path(String user_profile_media_path);
    int realmGet$user_id();
    String realmGet$user_name();
    String realmGet$user_profile_media_path();
    long realmGet$muted_time();
    boolean realmGet$is_muted();
}
