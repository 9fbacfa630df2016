/*
 * Receives the one feed user LoadFeedUserTask finds, or null when none matches.
 */
package com.mingle.twine.storage;

import com.mingle.twine.models.FeedUser;

public interface FeedUserCallback {
    void onFeedUserLoaded(FeedUser feedUser);
}
