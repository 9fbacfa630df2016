/*
 * Stops the inbox list's pull-to-refresh spinner when SwipeRefreshListener finds nothing to load.
 */
package com.mingle.twine.fragments;

class StopRefreshRunnable implements Runnable {
    final SwipeRefreshListener listener;

    StopRefreshRunnable(SwipeRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
