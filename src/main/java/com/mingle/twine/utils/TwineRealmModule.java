/*
 * Empty Realm module; only its annotation carries the module definition.
 */
package com.mingle.twine.utils;

import io.realm.annotations.RealmModule;

@RealmModule
public class TwineRealmModule {
}
