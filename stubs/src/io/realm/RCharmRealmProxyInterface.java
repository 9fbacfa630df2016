// Stand-in for the interface Realm's annotation processor generates for com.mingle.twine.models.realm.RCharm.
package io.realm;

public interface RCharmRealmProxyInterface {
    int realmGet$id();
    int realmGet$user_id();
    int realmGet$receiver_id();
    void realmSet$id(int id);
    void realmSet$created_at(String created_at);
    String realmGet$created_at();
    void realmSet$user_id(int user_id);
    void realmSet$updated_at(String updated_at);
    String realmGet$updated_at();
    void realmSet$receiver_id(int receiver_id);
    void realmSet$viewed_at(String viewed_at);
    String realmGet$viewed_at();
}
