// Stand-in for the interface Realm's annotation processor generates for com.mingle.twine.models.realm.RAdminMessage.
package io.realm;

public interface RAdminMessageRealmProxyInterface {
    void realmSet$room_id(int roomId);
    void realmSet$admin_message(String adminMessage);
    String realmGet$admin_message();
    int realmGet$room_id();
}
