/*
 * Receives the clicked item's adapter position and view from ClickForwarder.
 */
package com.mingle.twine.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemClickListener {
    void onItemClick(RecyclerView parent, int position, View view);
}
