// Stand-in for the interface Realm's annotation processor generates for com.mingle.inbox.model.realm.helpers.InboxRealmInt.
package io.realm;

public interface InboxRealmIntRealmProxyInterface {
    int realmGet$val();
    void realmSet$val(int val);
}
