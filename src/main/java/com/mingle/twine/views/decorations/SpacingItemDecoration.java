/*
 * Gives every item half the spacing on each side, so neighbours end up spacing apart and the list
 * edges get half.
 */
package com.mingle.twine.views.decorations;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves the same gap, in pixels, around every item. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halves: spacing 9 gives 4 per side and 8 between items.
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
    }
}
