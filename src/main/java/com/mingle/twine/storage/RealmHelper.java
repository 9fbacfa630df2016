package com.mingle.twine.storage;

import io.realm.Realm;
import io.realm.RealmObject;

public class RealmHelper {

    // Writes the object inside a transaction and always closes the realm
    public static void saveInTransaction(Realm realm, RealmObject object){
        // A null object still closes the realm, so the caller never has to close it, whichever
        // branch runs.
        if(object == null){
            realm.close();
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(object);
            realm.commitTransaction();
            realm.close();
        }
    }

}
