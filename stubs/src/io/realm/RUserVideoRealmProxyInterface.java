// Stand-in for the interface Realm's annotation processor generates for com.mingle.twine.models.realm.RUserVideo.
package io.realm;

public interface RUserVideoRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int id);
    boolean realmGet$is_primary();
    void realmSet$is_primary(boolean is_primary);
    String realmGet$response_note();
    void realmSet$response_note(String response_note);
    String realmGet$video_status();
    void realmSet$video_status(String video_status);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$location();
    void realmSet$location(String location);
    int realmGet$user_id();
    void realmSet$user_id(int user_id);
    int realmGet$flag_count();
    void realmSet$flag_count(int flag_count);
    String realmGet$created_at();
    void realmSet$created_at(String created_at);
    String realmGet$updated_at();
    void realmSet$updated_at(String updated_at);
    int realmGet$play_count();
    void realmSet$play_count(int play_count);
    int realmGet$like_count();
    void realmSet$like_count(int like_count);
    int realmGet$download_id();
    void realmSet$download_id(int download_id);
    boolean realmGet$isDownloaded();
    void realmSet$isDownloaded(boolean isDownloaded);
    int realmGet$numRetry();
    void realmSet$numRetry(int numRetry);
    int realmGet$progress();
    void realmSet$progress(int progress);
}
