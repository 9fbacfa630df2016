// Stand-in for com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter (AsymmetricGridView 2.x): the app's
// adapter, which also tells the spans of each position.
package com.felipecsl.asymmetricgridview;

import android.support.v7.widget.RecyclerView;

public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract AsymmetricItem getItem(int position);
}
