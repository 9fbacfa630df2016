/*
 * Loads stored feed users of one feed type, or all of them, on a background thread and passes the
 * list to the FeedUsersCallback on the main thread. The type is fixed at construction, and the
 * Realm is opened and closed inside the background call.
 */
package com.mingle.twine.storage;

import android.os.AsyncTask;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.realm.RFeedUser;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class LoadFeedUsersTask extends AsyncTask<Void, Void, ArrayList<FeedUser>> {

    private Realm realm;
    private RealmConfiguration realmConfiguration;
    private FeedUsersCallback callback;
    private int feedType;

    @Override
    protected void onPostExecute(ArrayList<FeedUser> result) {
        deliverFeedUsers(result);
    }

    @Override
    protected ArrayList<FeedUser> doInBackground(Void... params) {
        return loadFeedUsers(params);
    }

    public LoadFeedUsersTask(int type, RealmConfiguration realmConfiguration, FeedUsersCallback callback) {
        this.realmConfiguration = realmConfiguration;
        this.callback = callback;
        this.feedType = type;
    }

    protected ArrayList<FeedUser> loadFeedUsers(Void... params) {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RFeedUser> rFeedUsers;
        // FeedUser.ALL_TYPE acts as a wildcard: a task built with it skips the feedType filter and
        // returns every row. Any other value returns only rows whose feedType equals it, possibly
        // none.
        if (feedType != FeedUser.ALL_TYPE) {
            rFeedUsers = realm.where(RFeedUser.class)
                    .equalTo("feedType", Integer.valueOf(feedType))
                    .findAll();
        } else {
            rFeedUsers = realm.where(RFeedUser.class).findAll();
        }
        ArrayList<FeedUser> result = new ArrayList<>();
        // Rows become plain FeedUser objects before realm.close(), since managed results can't be
        // read afterwards; an empty result gives an empty list.
        for (int i = 0; i < rFeedUsers.size(); i++) {
            result.add(rFeedUsers.get(i).toFeedUser());
        }
        realm.close();
        return result;
    }

    protected void deliverFeedUsers(ArrayList<FeedUser> feedUsers) {
        super.onPostExecute(feedUsers);
        if (callback != null) {
            callback.onFeedUsersLoaded(feedUsers);
        }
    }
}
