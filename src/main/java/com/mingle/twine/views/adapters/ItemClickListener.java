/*
 * Callback that receives the tapped view and its adapter position.
 */
package com.mingle.twine.views.adapters;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view,int position);
}
