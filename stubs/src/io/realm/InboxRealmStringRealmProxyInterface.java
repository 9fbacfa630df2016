// Stand-in for the interface Realm's annotation processor generates for com.mingle.inbox.model.realm.helpers.InboxRealmString.
package io.realm;

public interface InboxRealmStringRealmProxyInterface {
    String realmGet$val();
    void realmSet$val(String val);
}
