/*
 * Callbacks for the four actions on a conversation row, each given the tapped view and the row's
 * adapter position.
 */
package com.mingle.twine.views.adapters;

import android.view.View;

public interface ItemActionListener {
    void onDeleteClick(View view, int position);

    void onBlockClick(View view, int position);

    void onItemClick(View view, int position);

    void onAvatarClick(View view, int position);
}
