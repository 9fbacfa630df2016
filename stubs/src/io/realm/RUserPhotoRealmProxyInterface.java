// Stand-in for the interface Realm's annotation processor generates for com.mingle.twine.models.realm.RUserPhoto.
package io.realm;

public interface RUserPhotoRealmProxyInterface {
    int realmGet$id();
    String realmGet$response_note();
    boolean realmGet$is_primary();
    String realmGet$photo_status();
    String realmGet$name();
    String realmGet$location();
    int realmGet$user_id();
    int realmGet$flag_count();
    String realmGet$created_at();
    String realmGet$updated_at();
    int realmGet$like_count();
    int realmGet$numRetry();
    void realmSet$id(int id);
    void realmSet$response_note(String response_note);
    void realmSet$is_primary(boolean is_primary);
    void realmSet$photo_status(String photo_status);
    void realmSet$numRetry(int numRetry);
    void realmSet$name(String name);
    void realmSet$location(String location);
    void realmSet$user_id(int user_id);
    void realmSet$flag_count(int flag_count);
    void realmSet$created_at(String created_at);
    void realmSet$updated_at(String updated_at);
    void realmSet$like_count(int like_count);
}
