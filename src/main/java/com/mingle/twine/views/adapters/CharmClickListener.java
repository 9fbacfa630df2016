/*
 * Callback for a tap on a charm row, given the row view and its position.
 */
package com.mingle.twine.views.adapters;

import android.view.View;

public interface CharmClickListener {
    void onItemClick(View itemView, int position);
}
