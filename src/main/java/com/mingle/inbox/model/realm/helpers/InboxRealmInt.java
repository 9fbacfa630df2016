/*
 * Realm model that stores a single int, with the realmGet$ and realmSet$ accessors its Realm proxy
 * interface requires.
 */
package com.mingle.inbox.model.realm.helpers;

import io.realm.InboxRealmIntRealmProxyInterface;
import io.realm.RealmObject;

public class InboxRealmInt extends RealmObject implements InboxRealmIntRealmProxyInterface {

    private int val;

    @Override
    public int realmGet$val() {
        return val;
    }

    @Override
    public void realmSet$val(int val) {
        this.val = val;
    }
}
