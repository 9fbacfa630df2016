/*
 * Writes a list of plain objects of type T into Realm as rows of class E, on a background thread.
 * Each item is turned into JSON with Gson, then inserted or updated by Realm from that JSON, all
 * inside one transaction.
 */
package com.mingle.twine.storage;

import android.os.AsyncTask;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import java.util.ArrayList;

public class SaveListTask<E extends RealmObject, T> extends AsyncTask<ArrayList<T>, Void, Void> {

    private Realm realm;
    private RealmConfiguration realmConfiguration;
    private Class<E> objectClass;

    @Override
    protected void onPostExecute(Void aVoid) {
        afterSave(aVoid);
    }

    @Override
    protected Void doInBackground(ArrayList<T>... params) {
        return saveList(params);
    }

    public SaveListTask(RealmConfiguration realmConfiguration, Class<E> objectClass) {
        this.realmConfiguration = realmConfiguration;
        this.objectClass = objectClass;
    }

    protected Void saveList(ArrayList<T>... params) {
        ArrayList<T> list = params[0];
        realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();
        com.google.gson.Gson jsonConverter = new com.google.gson.Gson();
        // Gson field names of T must match E's fields for values to land. createOrUpdate matches
        // existing rows by E's primary key, and an empty list commits an empty transaction.
        for (int i = 0; i < list.size(); i++) {
            String json = jsonConverter.toJson(list.get(i));
            realm.createOrUpdateObjectFromJson(objectClass, json);
        }
        realm.commitTransaction();
        realm.close();
        return null;
    }

    protected void afterSave(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
