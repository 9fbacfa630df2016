// Stand-in for the interface Realm's annotation processor generates for com.mingle.inbox.model.realm.RInboxBasicUser.
package io.realm;

public interface RInboxBasicUserRealmProxyInterface {
    void realmSet$inbox_user_id(int inbox_user_id);
    void realmSet$name(String name);
    void realmSet$id(int id);
    void realmSet$user_identity(String user_identity);
    int realmGet$inbox_user_id();
    void realmSet$room_user_id(int room_user_id);
    void realmSet$profile_photo_url(String profile_photo_url);
    int realmGet$id();
    int realmGet$room_user_id();
    String realmGet$name();
    String realmGet$user_identity();
    String realmGet$profile_photo_url();
}
