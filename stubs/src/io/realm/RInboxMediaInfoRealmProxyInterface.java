// Stand-in for the interface Realm's annotation processor generates for com.mingle.inbox.model.realm.RInboxMediaInfo.
package io.realm;

public interface RInboxMediaInfoRealmProxyInterface {
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$duration();
    void realmSet$duration(String duration);
}
