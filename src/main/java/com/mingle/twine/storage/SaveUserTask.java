/*
 * Stores one User in Realm on a background thread, opening and closing its own Realm from the
 * configuration.
 */
package com.mingle.twine.storage;

import android.os.AsyncTask;

import com.mingle.twine.models.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Saves a User by converting it with toRealmObject before writing.
 */
public class SaveUserTask extends AsyncTask<User, Void, Void> {

    private Realm realm;
    private RealmConfiguration realmConfiguration;

    @Override
    protected void onPostExecute(Void aVoid) {
        afterSave(aVoid);
    }

    @Override
    protected Void doInBackground(User... params) {
        return saveUser(params);
    }

    public SaveUserTask(RealmConfiguration realmConfiguration) {
        this.realmConfiguration = realmConfiguration;
    }

    protected Void saveUser(User... params) {
        // Only the first execute argument is saved; a null User fails at toRealmObject.
        User user = params[0];
        realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();
        // copyToRealmOrUpdate replaces an existing row with the same primary key instead of adding
        // a duplicate.
        realm.copyToRealmOrUpdate(user.toRealmObject());
        realm.commitTransaction();
        realm.close();
        return null;
    }

    protected void afterSave(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
