package com.mingle.twine.storage;

import android.os.AsyncTask;

import io.realm.bi;
import io.realm.bp;
import io.realm.bw;

/**
 * Stores one object of any type by serialising it with Gson and writing that JSON as objectClass.
 */
public class SaveObjectTask<E extends bw, T> extends AsyncTask<T, Void, Void> {

    private bi realm;
    private bp realmConfiguration;
    private Class<E> objectClass;

    @Override
    protected void onPostExecute(Void aVoid) {
        afterSave(aVoid);
    }

    @Override
    protected Void doInBackground(T... params) {
        return saveObject(params);
    }

    public SaveObjectTask(bp realmConfiguration, Class<E> object) {
        this.realmConfiguration = realmConfiguration;
        this.objectClass = object;
    }

    /**
     * Only the first argument is saved, and its JSON fields must fit objectClass.
     */
    protected Void saveObject(T... params) {
        T object = params[0];
        realm = bi.b(realmConfiguration);
        realm.c();
        // the object is stored through its JSON form
        String json = new com.google.gson.f().b(object);
        realm.a(objectClass, json);
        realm.d();
        realm.close();
        return null;
    }

    protected void afterSave(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
