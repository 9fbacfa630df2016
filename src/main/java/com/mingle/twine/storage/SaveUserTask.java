package com.mingle.twine.storage;

import android.os.AsyncTask;

import com.mingle.twine.models.User;

import io.realm.bi;
import io.realm.bp;

/**
 * Saves a User by converting it with toRealmUser before writing.
 */
public class SaveUserTask extends AsyncTask<User, Void, Void> {

    private bi realm;
    private bp realmConfiguration;

    @Override
    protected void onPostExecute(Void aVoid) {
        afterSave(aVoid);
    }

    @Override
    protected Void doInBackground(User... params) {
        return saveUser(params);
    }

    public SaveUserTask(bp realmConfiguration) {
        this.realmConfiguration = realmConfiguration;
    }

    /**
     * Only the first user is saved; a null user throws before anything is written.
     */
    protected Void saveUser(User... params) {
        User user = params[0];
        realm = bi.b(realmConfiguration);
        realm.c();
        realm.b(user.toRealmUser());
        realm.d();
        realm.close();
        return null;
    }

    protected void afterSave(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
