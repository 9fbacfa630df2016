/*
 * Holds the inflated footer view that RoomsAdapter shows after the last room; it binds no data.
 */
package com.mingle.twine.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MoreRoomsSoonViewHolder extends RecyclerView.ViewHolder {

    final RoomsAdapter adapter;
    public final View view;

    public MoreRoomsSoonViewHolder(RoomsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.view = view;
    }
}
