/*
 * Item decoration that gives every grid cell spacing on its left, right and bottom, and on its top
 * except at adapter positions 0 and 1.
 */
package com.mingle.twine.fragments;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  final BaseGridFragment fragment;
  private int spacing;

  public GridSpacingDecoration(BaseGridFragment fragment, int spacing) {
    this.fragment = fragment;
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Neighbouring cells each add spacing on their facing sides, so with spacing 8 the gap between
    // two columns is 16 while each outer edge gets 8.
    outRect.left = spacing;
    outRect.right = spacing;
    outRect.bottom = spacing;

    // The first two items form the top row and get no top spacing
    if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1)
      outRect.top = 0;
    else outRect.top = spacing;
  }
}
