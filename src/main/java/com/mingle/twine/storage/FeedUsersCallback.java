/*
 * Receives the feed users LoadFeedUsersTask reads, filtered by type unless ALL_TYPE.
 */
package com.mingle.twine.storage;

import com.mingle.twine.models.FeedUser;

import java.util.ArrayList;

public interface FeedUsersCallback {
    public void onFeedUsersLoaded(ArrayList<FeedUser> feedUsers);
}
