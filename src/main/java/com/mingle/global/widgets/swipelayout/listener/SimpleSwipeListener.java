package com.mingle.global.widgets.swipelayout.listener;

import com.mingle.global.widgets.swipelayout.view.SwipeState;

/**
 * Told when a SwipeHorizontalLayout's menu opens or closes; override what is needed.
 */
public class SimpleSwipeListener {
    /**
     * Called only when the state actually changes, as the settle animation starts, not when it
     * ends.
     */
    public void onOpened(SwipeState swipeState) {
    }

    public void onClosed(SwipeState swipeState) {
    }
}
