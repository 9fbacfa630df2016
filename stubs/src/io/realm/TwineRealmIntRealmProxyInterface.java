// Stand-in for the interface Realm's annotation processor generates for com.mingle.twine.models.realm.helpers.TwineRealmInt.
package io.realm;

public interface TwineRealmIntRealmProxyInterface {
    int realmGet$val();
    void realmSet$val(int val);
}
