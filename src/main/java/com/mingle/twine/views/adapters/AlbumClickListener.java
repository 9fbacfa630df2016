/*
 * Callback for a tap on an album row, given the row's adapter position.
 */
package com.mingle.twine.views.adapters;

import android.view.View;

public interface AlbumClickListener {
    void onAlbumClick(View v, int position);
}
