/*
 * Empty abstract base type; it declares no fields or behavior.
 */
package com.mingle.inbox.model.realm.helpers;

public abstract class InboxRealmHelperObject {
}
