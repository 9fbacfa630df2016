/*
 * Handles an item long press; returning true marks it consumed.
 */
package com.mingle.twine.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(RecyclerView parent, int position, View view);
}
