package com.mingle.twine.storage;

import io.realm.bi;
import io.realm.bw;

public class RealmHelper {

    // Writes the object inside a transaction and always closes the realm
    public static void saveInTransaction(bi realm, bw object){
        // A null object still closes the realm, so the caller never has to close it, whichever
        // branch runs.
        if(object == null){
            realm.close();
        } else {
            realm.c();
            realm.b(object);
            realm.d();
            realm.close();
        }
    }

}
