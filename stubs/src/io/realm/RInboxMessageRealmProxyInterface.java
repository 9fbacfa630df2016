// Stand-in for the interface Realm's annotation processor generates for com.mingle.inbox.model.realm.RInboxMessage.
package io.realm;

import com.mingle.inbox.model.realm.RInboxBasicUser;
import com.mingle.inbox.model.realm.RInboxMediaInfo;

public interface RInboxMessageRealmProxyInterface {
    void realmSet$viewed_at(long viewed_at);
    void realmSet$user(RInboxBasicUser user);
    void realmSet$attached_photos(RealmList attached_photos);
    void realmSet$attached_audio(RInboxMediaInfo attached_audio);
    void realmSet$isVideoProcess(boolean isVideoProcess);
    void realmSet$id(int id);
    void realmSet$attached_video(RInboxMediaInfo attached_video);
    void realmSet$content(String content);
    void realmSet$isLocal(boolean isLocal);
    void realmSet$conversation_id(int conversation_id);
    void realmSet$created_at(String created_at);
    void realmSet$flash_duration(int flash_duration);
    void realmSet$status(String status);
    int realmGet$id();
    String realmGet$content();
    int realmGet$conversation_id();
    String realmGet$created_at();
    RealmList realmGet$attached_photos();
    RInboxMediaInfo realmGet$attached_audio();
    RInboxMediaInfo realmGet$attached_video();
    String realmGet$status();
    RInboxBasicUser realmGet$user();
    boolean realmGet$isVideoProcess();
    boolean realmGet$isLocal();
    int realmGet$flash_duration();
    long realmGet$viewed_at();
}
