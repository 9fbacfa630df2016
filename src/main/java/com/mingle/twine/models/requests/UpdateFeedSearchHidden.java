/*
 * Adds one flag to the Base fields; it is set in the constructor and never changed afterwards.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

/** Body of update_feed_search_hidden. */
public class UpdateFeedSearchHidden extends Base {
    private boolean feed_search_hidden;

    public UpdateFeedSearchHidden(Context context, boolean hidden) {
        super(context);
        this.feed_search_hidden = hidden;
    }
}
