/*
 * Finds the status-bar and navigation-bar background views in the window's decor view and pairs
 * each with its own transition name. The caller's pairs are then appended after the bar pairs in
 * the returned array.
 */
package com.mingle.twine.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds shared element pairs for activity transitions, including the system bar backgrounds.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransitionHelper {

    public static Pair<View, String>[] getSharedElementPairs(
            Activity activity,
            boolean includeStatusBar,
            Pair<View, String>... sharedElements) {
        View decorView = activity.getWindow().getDecorView();
        // The status bar is included only on request; the navigation bar is always looked up;
        // either lookup may return null.
        View statusBar = includeStatusBar ? decorView.findViewById(android.R.id.statusBarBackground) : null;
        View navBar = decorView.findViewById(android.R.id.navigationBarBackground);
        List<Pair> pairs = new ArrayList<>(3);
        addSystemBarPair(statusBar, pairs);
        addSystemBarPair(navBar, pairs);
        // Calling the varargs method with a single null argument produces a one-element array
        // holding null, which is treated like passing no elements.
        if (sharedElements != null
                && !(sharedElements.length == 1 && sharedElements[0] == null)) {
            pairs.addAll(Arrays.asList(sharedElements));
        }
        // Example: with both bars found and two caller pairs, the array has four entries, bars
        // first.
        return pairs.toArray(new Pair[pairs.size()]);
    }

    /**
     * A bar that is missing from the window is skipped.
     */
    private static void addSystemBarPair(View bar, List<Pair> pairs) {
        if (bar != null) {
            pairs.add(new Pair<>(bar, bar.getTransitionName()));
        }
    }

}
