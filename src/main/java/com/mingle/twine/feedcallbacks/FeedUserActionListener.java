package com.mingle.twine.feedcallbacks;

import feed.adapter.base.holders.FeedItemHolder;

import android.view.View;

import com.mingle.twine.models.FeedUser;

/**
 * Callbacks for actions on a feed user.
 */
public interface FeedUserActionListener {

    /**
     * Passes the view holder type named i, so the listener can reach the row the action came from.
     */
    void onUserActionSelected(FeedUser user, FeedItemHolder holder);

    /**
     * Reports a tap on a user's view along with the view that was tapped.
     */
    void onUserViewClicked(FeedUser user, View view);

}
