/*
 * Turns a raw click on a child view into an item click by looking up the child's ViewHolder and
 * passing its adapter position to the registered listener.
 */
package com.mingle.twine.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ClickForwarder implements View.OnClickListener {
    final ItemClickSupport support;

    ClickForwarder(ItemClickSupport support) {
        this.support = support;
    }

    @Override
    public void onClick(View view) {
        if (support.itemClickListener != null) {
            RecyclerView.ViewHolder holder = support.recyclerView.getChildViewHolder(view);
            // The adapter position can be NO_POSITION (-1) while adapter changes are pending.
            support.itemClickListener.onItemClick(support.recyclerView, holder.getAdapterPosition(), view);
        }
    }
}
