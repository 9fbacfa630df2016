/*
 * Turns a long press on a RecyclerView child into an item long-click at the child's adapter
 * position and returns the listener's answer.
 */
package com.mingle.twine.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class LongClickForwarder implements View.OnLongClickListener {
    final ItemClickSupport support;

    LongClickForwarder(ItemClickSupport support) {
        this.support = support;
    }

    @Override
    public boolean onLongClick(View view) {
        // Stays false when no listener is set, so the press is reported as not consumed.
        boolean result = false;
        if (support.itemLongClickListener != null) {
            RecyclerView.ViewHolder holder = support.recyclerView.getChildViewHolder(view);
            // A true result consumes the press, which stops the platform from also firing a normal
            // click on release.
            result = support.itemLongClickListener.onItemLongClick(support.recyclerView, holder.getAdapterPosition(), view);
        }
        return result;
    }
}
