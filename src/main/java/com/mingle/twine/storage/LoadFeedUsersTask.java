package com.mingle.twine.storage;

import android.os.AsyncTask;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.realm.RFeedUser;

import io.realm.bi;
import io.realm.bp;
import io.realm.ca;

import java.util.ArrayList;

/**
 * Loads feed users, either of one feed type or of all types.
 */
public class LoadFeedUsersTask extends AsyncTask<Void, Void, ArrayList<FeedUser>> {

    private bi realm;
    private bp realmConfiguration;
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

    /**
     * Passing FeedUser.ALL_TYPE as the type skips the feedType filter and returns every stored
     * feed user.
     */
    public LoadFeedUsersTask(int type, bp realmConfiguration, FeedUsersCallback callback) {
        this.realmConfiguration = realmConfiguration;
        this.callback = callback;
        this.feedType = type;
    }

    /**
     * Rows are converted to FeedUser objects before the realm closes. No match gives an empty list
     * rather than null.
     */
    protected ArrayList<FeedUser> loadFeedUsers(Void... params) {
        realm = bi.b(realmConfiguration);
        ca<RFeedUser> rFeedUsers;
        if (feedType != FeedUser.ALL_TYPE) {
            rFeedUsers = realm.b(RFeedUser.class)
                    .a("feedType", Integer.valueOf(feedType))
                    .a();
        } else {
            rFeedUsers = realm.b(RFeedUser.class).a();
        }
        ArrayList<FeedUser> result = new ArrayList<>();
        for (int i = 0; i < rFeedUsers.size(); i++) {
            result.add(rFeedUsers.a(i).toFeedUser());
        }
        realm.close();
        return result;
    }

    /**
     * A null callback silently discards the loaded list.
     */
    protected void deliverFeedUsers(ArrayList<FeedUser> feedUsers) {
        super.onPostExecute(feedUsers);
        if (callback != null) {
            callback.onFeedUsersLoaded(feedUsers);
        }
    }
}
