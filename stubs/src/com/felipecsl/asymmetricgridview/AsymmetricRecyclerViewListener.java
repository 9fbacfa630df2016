// Stand-in for the AsymmetricGridView 2.x item listener (shrunk "g" in the app: a = click, b = long click).
package com.felipecsl.asymmetricgridview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface AsymmetricRecyclerViewListener {
    void onItemClick(RecyclerView parent, View view, int position, long id);

    void onItemLongClick(RecyclerView parent, View view, int position, long id);
}
