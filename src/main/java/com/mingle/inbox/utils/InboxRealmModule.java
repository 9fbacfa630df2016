/*
 * Declares a Realm module with no members; the annotation alone marks it.
 */
package com.mingle.inbox.utils;

import io.realm.annotations.RealmModule;

@RealmModule
public class InboxRealmModule {

}
