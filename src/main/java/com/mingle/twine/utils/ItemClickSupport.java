/*
 * Adds item-level click callbacks to a RecyclerView through one child-attach listener. That
 * listener gives every attached child the shared forwarders. One instance is stored in the view's
 * tag under R.id.item_click_support, so repeated lookups return the same object. The forwarders
 * read the listener fields on each event.
 */
package com.mingle.twine.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;

public class ItemClickSupport {
    final RecyclerView recyclerView;
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;
    /**
     * One forwarder of each kind is shared by all children and reads this instance's fields.
     */
    View.OnClickListener clickListener = new ClickForwarder(this);
    View.OnLongClickListener longClickListener = new LongClickForwarder(this);

    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new ChildAttachForwarder(this);

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    /**
     * Returns the instance cached in the tag; on first call it creates one, which stores itself in
     * the tag and registers the attach listener.
     */
    public static ItemClickSupport getItemClickSupport(RecyclerView view) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (itemClickSupport == null) {
            itemClickSupport = new ItemClickSupport(view);
        }
        return itemClickSupport;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        // Returns this so calls can be chained.
        return this;
    }
}
