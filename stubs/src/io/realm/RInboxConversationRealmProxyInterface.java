// Stand-in for the interface Realm's annotation processor generates for com.mingle.inbox.model.realm.RInboxConversation.
package io.realm;

public interface RInboxConversationRealmProxyInterface {
    void realmSet$id(int id);
    void realmSet$users(RealmList users);
    void realmSet$messages(RealmList messages);
    void realmSet$name(String name);
    void realmSet$type(String type);
    void realmSet$status(String status);
    int realmGet$id();
    void realmSet$last_message_created_at(String last_message_created_at);
    String realmGet$name();
    String realmGet$type();
    String realmGet$status();
    String realmGet$last_message_created_at();
    RealmList realmGet$users();
    RealmList realmGet$messages();
}
