// Stand-in for the interface Realm's annotation processor generates for com.mingle.twine.models.realm.helpers.TwineRealmString.
package io.realm;

public interface TwineRealmStringRealmProxyInterface {
    String realmGet$val();
    void realmSet$val(String val);
}
