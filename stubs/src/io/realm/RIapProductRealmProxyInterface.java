// Stand-in for the interface Realm's annotation processor generates for com.mingle.twine.models.realm.RIapProduct.
package io.realm;

public interface RIapProductRealmProxyInterface {
    void realmSet$duration(int duration);
    void realmSet$id(String id);
    void realmSet$credits(int credits);
    void realmSet$price(String price);
    String realmGet$id();
    int realmGet$duration();
    String realmGet$price();
    int realmGet$credits();
}
