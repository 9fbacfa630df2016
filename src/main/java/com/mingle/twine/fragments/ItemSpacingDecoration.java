/*
 * Adds a fixed pixel gap on the left, right and bottom of every list item, and on top of every
 * item except the first two adapter positions.
 */
package com.mingle.twine.fragments;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    final RoomsListFragment fragment;

    public ItemSpacingDecoration(RoomsListFragment fragment, int spacing) {
        this.fragment = fragment;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        // Positions 0 and 1 form the top row of a two-column grid, which is the rooms fragment's
        // default.
        if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }
    }
}
