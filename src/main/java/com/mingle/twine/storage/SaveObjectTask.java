/*
 * Saves one plain object of type T as a Realm row of class E on a background thread. It takes the
 * same JSON route as SaveListTask, but for the single item passed as the first execute argument.
 */
package com.mingle.twine.storage;

import android.os.AsyncTask;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

public class SaveObjectTask<E extends RealmObject, T> extends AsyncTask<T, Void, Void> {

    private Realm realm;
    private RealmConfiguration realmConfiguration;
    private Class<E> objectClass;

    @Override
    protected void onPostExecute(Void aVoid) {
        afterSave(aVoid);
    }

    @Override
    protected Void doInBackground(T... params) {
        return saveObject(params);
    }

    public SaveObjectTask(RealmConfiguration realmConfiguration, Class<E> object) {
        this.realmConfiguration = realmConfiguration;
        this.objectClass = object;
    }

    protected Void saveObject(T... params) {
        T object = params[0];
        realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();
        // the object is stored through its JSON form
        String json = new com.google.gson.Gson().toJson(object);
        // Inserts a new row, or updates the row sharing E's primary key, within the one
        // transaction opened above.
        realm.createOrUpdateObjectFromJson(objectClass, json);
        realm.commitTransaction();
        realm.close();
        return null;
    }

    protected void afterSave(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
