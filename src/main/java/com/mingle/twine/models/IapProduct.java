/*
 * Holds an in-app product's credits, duration, id and price with plain accessors, and toRealm
 * builds a new RIapProduct carrying those same four values.
 */
package com.mingle.twine.models;

import com.mingle.twine.models.realm.RIapProduct;
import com.mingle.twine.models.realm.helpers.TwineRealmHelperObject;

public class IapProduct extends TwineRealmHelperObject{
    private int credits;
    private int duration;
    private String id;
    private String price;


    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

    /**
     * Each call returns a new object; the id and price strings are shared by reference, not
     * copied.
     */
    public RIapProduct toRealm() {
        RIapProduct product = new RIapProduct();
        product.setId(id);
        product.setDuration(duration);
        product.setPrice(price);
        product.setCredits(credits);
        return product;
    }
}
