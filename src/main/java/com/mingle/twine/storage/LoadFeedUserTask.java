/*
 * Looks up one stored feed user on a background thread and delivers it to the FeedUserCallback on
 * the main thread. The id comes only from the constructor, and the execute arguments are ignored.
 */
package com.mingle.twine.storage;

import android.os.AsyncTask;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.realm.RFeedUser;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class LoadFeedUserTask extends AsyncTask<Void, Void, FeedUser> {

    private Realm realm;
    private RealmConfiguration realmConfiguration;
    private FeedUserCallback callback;
    private int userId;

    @Override
    protected void onPostExecute(FeedUser result) {
        deliverFeedUser(result);
    }

    @Override
    protected FeedUser doInBackground(Void... params) {
        return loadFeedUser(params);
    }

    public LoadFeedUserTask(int userId, RealmConfiguration realmConfiguration, FeedUserCallback callback) {
        this.realmConfiguration = realmConfiguration;
        this.callback = callback;
        this.userId = userId;
    }

    protected FeedUser loadFeedUser(Void... params) {
        realm = Realm.getInstance(realmConfiguration);
        RFeedUser rFeedUser = realm.where(RFeedUser.class)
                .equalTo("id", Integer.valueOf(userId))
                .findFirst();
        FeedUser result = null;
        // findFirst yields null when no row has this id, and the callback then receives null; both
        // branches close the Realm before returning.
        if (rFeedUser == null) {
            realm.close();
            return null;
        } else {
            // Converted before close because the managed row becomes unreadable once its Realm is
            // closed.
            result = rFeedUser.toFeedUser();
            realm.close();
            return result;
        }
    }

    protected void deliverFeedUser(FeedUser feedUser) {
        super.onPostExecute(feedUser);
        if (callback != null) {
            callback.onFeedUserLoaded(feedUser);
        }
    }
}
