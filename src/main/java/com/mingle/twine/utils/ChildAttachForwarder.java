/*
 * Gives each RecyclerView child the ItemClickSupport's shared click and long-click forwarders as
 * the child enters the window. A forwarder is set only for a listener kind that is registered at
 * that moment.
 */
package com.mingle.twine.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ChildAttachForwarder implements RecyclerView.OnChildAttachStateChangeListener {
    final ItemClickSupport support;

    ChildAttachForwarder(ItemClickSupport support) {
        this.support = support;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Listeners are read at attach time, so a listener set later reaches only children
        // attached after it.
        if (support.itemClickListener != null) {
            view.setOnClickListener(support.clickListener);
        }
        if (support.itemLongClickListener != null) {
            view.setOnLongClickListener(support.longClickListener);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }
}
