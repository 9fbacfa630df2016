package com.mingle.twine.storage;

import android.os.AsyncTask;

import io.realm.bi;
import io.realm.bp;
import io.realm.bw;

import java.util.ArrayList;

/**
 * Writes a whole list as objectClass rows inside one open and close of the realm.
 */
public class SaveListTask<E extends bw, T> extends AsyncTask<ArrayList<T>, Void, Void> {

    private bi realm;
    private bp realmConfiguration;
    private Class<E> objectClass;

    @Override
    protected void onPostExecute(Void aVoid) {
        afterSave(aVoid);
    }

    @Override
    protected Void doInBackground(ArrayList<T>... params) {
        return saveList(params);
    }

    public SaveListTask(bp realmConfiguration, Class<E> objectClass) {
        this.realmConfiguration = realmConfiguration;
        this.objectClass = objectClass;
    }

    /**
     * Only the first list argument is used. An empty list still opens and closes the realm,
     * writing nothing.
     */
    protected Void saveList(ArrayList<T>... params) {
        ArrayList<T> list = params[0];
        realm = bi.b(realmConfiguration);
        realm.c();
        // One Gson instance is reused for every element of the list.
        com.google.gson.f jsonConverter = new com.google.gson.f();
        for (int i = 0; i < list.size(); i++) {
            String json = jsonConverter.b(list.get(i));
            realm.a(objectClass, json);
        }
        realm.d();
        realm.close();
        return null;
    }

    protected void afterSave(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
