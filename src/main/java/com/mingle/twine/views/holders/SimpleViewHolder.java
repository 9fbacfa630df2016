/*
 * Plain RecyclerView holder that adds nothing but a public reference to its root item view.
 */
package com.mingle.twine.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;

    public SimpleViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }
}
