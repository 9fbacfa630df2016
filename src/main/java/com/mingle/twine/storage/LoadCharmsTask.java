/*
 * Reads every stored charm from Realm on a background thread and hands the list to the
 * CharmsCallback on the main thread. doInBackground opens a Realm from the configuration, converts
 * each row with toCharm, closes the Realm and returns the list, which onPostExecute passes to
 * deliverCharms.
 */
package com.mingle.twine.storage;

import android.os.AsyncTask;

import com.mingle.twine.models.Charm;
import com.mingle.twine.models.realm.RCharm;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class LoadCharmsTask extends AsyncTask<Void, Void, ArrayList<Charm>> {

    private Realm realm;
    private RealmConfiguration realmConfiguration;
    private CharmsCallback callback;


    @Override
    protected void onPostExecute(ArrayList<Charm> result) {
        deliverCharms(result);
    }

    @Override
    protected ArrayList<Charm> doInBackground(Void... params) {
        return loadCharms(params);
    }

    public LoadCharmsTask(RealmConfiguration realmConfiguration, CharmsCallback callback) {
        this.realmConfiguration = realmConfiguration;
        this.callback = callback;
    }

    protected ArrayList<Charm> loadCharms(Void... params) {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RCharm> rCharms = realm.where(RCharm.class).findAll();
        ArrayList<Charm> result = new ArrayList<>();
        // Each row is converted before realm.close(), because managed Realm objects can't be read
        // once their Realm is closed; with no charms stored, the callback gets an empty list.
        for (int i = 0; i < rCharms.size(); i++) {
            result.add(rCharms.get(i).toCharm());
        }
        realm.close();
        return result;
    }

    protected void deliverCharms(ArrayList<Charm> charms) {
        super.onPostExecute(charms);
        if (callback != null) {
            callback.onCharmsLoaded(charms);
        }
    }
}
