/*
 * Feed row with no content of its own; bind ignores the item and leaves the inflated layout as it
 * is.
 */
package com.mingle.twine.views.holders;

import android.view.View;

import feed.adapter.base.holders.FeedItemHolder;

public class PlaceholderHolder extends FeedItemHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object item) {
    }
}
