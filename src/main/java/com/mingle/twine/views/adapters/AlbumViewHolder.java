/*
 * Holds the cover image and name views of one album row and forwards a tap on the row to the
 * adapter's listener.
 */
package com.mingle.twine.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

public class AlbumViewHolder extends RecyclerView.ViewHolder {
    final AlbumAdapter adapter;
    public final View root;
    public final ImageView coverImage;
    public final TextView nameText;

    public AlbumViewHolder(final AlbumAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.root = itemView;
        coverImage = (ImageView) itemView.findViewById(R.id.iv_album_cover);
        nameText = (TextView) itemView.findViewById(R.id.tv_album_name);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so a listener changed on the adapter
                // later still gets the tap. The position is passed on unchecked and can be
                // NO_POSITION (-1) while the row is being removed.
                if (adapter.listener != null) {
                    adapter.listener.onAlbumClick(v, getAdapterPosition()); }
            }
        });
    }


}
