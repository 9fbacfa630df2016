/*
 * Holds one in-app purchase product's id, price text, credit count and duration as a Realm object
 * and converts it to a plain IapProduct. Each public getter and setter goes through the matching
 * realmGet$ or realmSet$ accessor, which reads or writes the field directly.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.IapProduct;

import io.realm.RIapProductRealmProxyInterface;
import io.realm.RealmObject;

public class RIapProduct extends RealmObject implements RIapProductRealmProxyInterface {

    private int duration;
    private String price;
    private int credits;
    private String id;

    /**
     * Public no-argument constructor; duration and credits start at 0 and id and price at null
     * until the setters run.
     */
    public RIapProduct() {
    }

    public int getCredits() {
        return realmGet$credits();
    }

    public void setCredits(int credits) {
        realmSet$credits(credits);
    }

    public int getDuration() {
        return realmGet$duration();
    }

    public void setDuration(int duration) {
        realmSet$duration(duration);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getPrice() {
        return realmGet$price();
    }

    public void setPrice(String price) {
        realmSet$price(price);
    }

    /**
     * Static, so it takes the source as a parameter; copies all four values into a new IapProduct
     * through its setters, and a null argument throws NullPointerException at getId.
     */
    public static IapProduct toIapProduct(RIapProduct rIapProduct) {
        IapProduct iapProduct = new IapProduct();
        iapProduct.setId(rIapProduct.getId());
        iapProduct.setDuration(rIapProduct.getDuration());
        iapProduct.setCredits(rIapProduct.getCredits());
        iapProduct.setPrice(rIapProduct.getPrice());
        return iapProduct;
    }

    @Override
    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$credits(int credits) {
        this.credits = credits;
    }

    @Override
    public void realmSet$price(String price) {
        this.price = price;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$price() {
        return price;
    }

    @Override
    public int realmGet$credits() {
        return credits;
    }

}
