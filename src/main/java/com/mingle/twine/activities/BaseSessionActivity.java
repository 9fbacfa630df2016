package com.mingle.twine.activities;

import android.content.Intent;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.storage.FeedUsersCallback;
import com.mingle.twine.storage.LoadFeedUsersTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the screens that start a signed-in session: they load the Meet feed and open the main
 * screen once it is there (onFeedUsersLoaded).
 */
public abstract class BaseSessionActivity extends BaseActivity implements FeedUsersCallback {

    /** The liked and blocked ids come with the user itself; nothing more is fetched. */
    protected void loadFriendIds() {
    }

    /** Keeps the user's blocked ids on the current user, which canBlockUser reads. */
    protected void saveBlockedUserIds(User user) {
        User current = ((TwineApplication) getApplication()).getCurrentUser();
        if (current != null && current != user) {
            current.setBlockedUserIds(user.getBlockedUserIds());
        }
    }

    /** Users the feed leaves out are the blocked ones; they stay on the user. */
    protected void saveExcludedUserIds(User user) {
        saveBlockedUserIds(user);
    }

    /** No analytics service runs here. */
    protected void trackUser() {
    }

    /**
     * Loads the Meet feed: from the local store when fromCache is set, else from the server (GET
     * /v2/feeds), which is then stored. The result goes to onFeedUsersLoaded.
     */
    protected void loadFeedUsers(boolean fromCache) {
        final TwineApplication application = (TwineApplication) getApplication();
        if (fromCache) {
            new LoadFeedUsersTask(FeedUser.MEET_TYPE, application.getRealmConfiguration(), this).execute();
            return;
        }
        Call<ArrayList<FeedUser>> call = application.getRetrofitHelper().getTwineApi().getFeeds(new Base(getApplicationContext()).toStringParams());
        addRequest(call);
        call.enqueue(new Callback<ArrayList<FeedUser>>() {
            @Override
            public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                removeRequest(call);
                if (response.body() == null) {
                    loadFeedUsers(true);
                    return;
                }
                ArrayList<FeedUser> feedUsers = response.body();
                application.saveFeedUsers(feedUsers);
                onFeedUsersLoaded(feedUsers);
            }

            @Override
            public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
                removeRequest(call);
                loadFeedUsers(true);
            }
        });
    }

    protected void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
