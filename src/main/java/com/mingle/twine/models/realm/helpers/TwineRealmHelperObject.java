package com.mingle.twine.models.realm.helpers;

/**
 * Base type for the twine models that have a Realm form; it declares no members.
 */
public abstract class TwineRealmHelperObject {
}
