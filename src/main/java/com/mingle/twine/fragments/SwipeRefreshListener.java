/*
 * Handles pull-to-refresh by asking the inbox service for older conversations, and the fragment's
 * load-older event handler stops the spinner.
 */
package com.mingle.twine.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final InboxConversationsFragment fragment;

    SwipeRefreshListener(InboxConversationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        int size = fragment.conversations == null
                ? 0
                : fragment.conversations.size();
        // Example: a null or empty list gives size 0, so no load starts and the spinner is stopped
        // on the UI thread.
        if (size > 0) {
            fragment.swipeRefreshLayout.setRefreshing(true);

            fragment.application.getInboxService().loadOlderConversations();
        } else {
            fragment.getActivity().runOnUiThread(new StopRefreshRunnable(this));
        }
    }
}
