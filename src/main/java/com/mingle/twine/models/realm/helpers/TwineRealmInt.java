package com.mingle.twine.models.realm.helpers;

import io.realm.RealmObject;
import io.realm.TwineRealmIntRealmProxyInterface;

/**
 * Wraps a single int in a RealmObject so plain integers can be kept in Realm lists.
 */
public class TwineRealmInt extends RealmObject implements TwineRealmIntRealmProxyInterface {

    private int val;

    /**
     * Realm needs a public no-argument constructor to build instances; val then starts at 0.
     */
    public TwineRealmInt() {
    }

    public TwineRealmInt(int val) {
        realmSet$val(val);
    }

    public int getValue() {
        return realmGet$val();
    }

    @Override
    public int realmGet$val() {
        return val;
    }

    @Override
    public void realmSet$val(int val) {
        this.val = val;
    }
}
