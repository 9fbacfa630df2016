/*
 * Callback that reports a click by the adapter position alone.
 */
package com.mingle.twine.views.holders;

public interface PositionClickListener {
    void onPositionClick(int position);
}
