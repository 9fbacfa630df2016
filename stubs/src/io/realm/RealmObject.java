// Stand-in for Realm Java's io.realm.RealmObject (0.88-1.x): base class of the stored model classes.
package io.realm;

public abstract class RealmObject {
}
