/*
 * Holds the image and check views of one photo cell. Unlike the other holders here, it sets no
 * click handler of its own.
 */
package com.mingle.twine.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mingle.OlympicsSocialClub.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    final PhotoAdapter adapter;
    public final View root;
    public final ImageView photoView;
    public final RelativeLayout checkView;

    public PhotoViewHolder(final PhotoAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.root = itemView;
        photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
        checkView = (RelativeLayout) itemView.findViewById(R.id.btn_check);
    }


}
