/*
 * Realm model wrapping a single String; getVal and setVal go through realmGet$val and
 * realmSet$val, so a Realm proxy overriding those accessors sees every read and write.
 */
package com.mingle.inbox.model.realm.helpers;

import io.realm.InboxRealmStringRealmProxyInterface;
import io.realm.RealmObject;

public class InboxRealmString extends RealmObject implements InboxRealmStringRealmProxyInterface {

    private String val;

    public String getVal() {
        return realmGet$val();
    }

    public void setVal(String val) {
        realmSet$val(val);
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
