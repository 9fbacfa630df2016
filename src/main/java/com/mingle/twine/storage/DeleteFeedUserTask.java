/*
 * Deletes stored feed users by id on a background thread, opening its own Realm from the given
 * configuration and closing it when done; the id is passed to execute.
 */
package com.mingle.twine.storage;

import android.os.AsyncTask;

import com.mingle.twine.models.realm.RFeedUser;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DeleteFeedUserTask extends AsyncTask<Integer, Void, Void> {

    private Realm realm;
    private RealmConfiguration realmConfiguration;

    @Override
    protected void onPostExecute(Void aVoid) {
        afterDelete(aVoid);
    }

    @Override
    protected Void doInBackground(Integer... params) {
        return deleteFeedUser(params);
    }

    public DeleteFeedUserTask(RealmConfiguration realmConfiguration) {
        this.realmConfiguration = realmConfiguration;
    }

    protected Void deleteFeedUser(Integer... params) {
        // Only the first argument is used; calling execute with no id fails when the array is
        // indexed.
        int id = params[0];
        realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();
        // removes every stored feed user with this id
        realm.where(RFeedUser.class)
                .equalTo("id", Integer.valueOf(id))
                .findAll()
                .deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        return null;
    }

    /**
     * Runs on the main thread after the delete and calls only the base hook; it is protected, so a
     * subclass can override it to react to completion.
     */
    protected void afterDelete(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
