package com.mingle.twine.models.realm.helpers;

import io.realm.RealmObject;
import io.realm.TwineRealmStringRealmProxyInterface;

/**
 * Wraps a single String in a RealmObject so plain strings can be kept in Realm lists.
 */
public class TwineRealmString extends RealmObject implements TwineRealmStringRealmProxyInterface {

    private String val;

    /**
     * Realm needs a public no-argument constructor to build instances; val then starts as null.
     */
    public TwineRealmString() {
    }

    public TwineRealmString(String val) {
        realmSet$val(val);
    }

    public String getVal() {
        return realmGet$val();
    }

    @Override
    public String realmGet$val() {
        return val;
    }

    @Override
    public void realmSet$val(String val) {
        this.val = val;
    }
}
