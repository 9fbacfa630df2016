/*
 * Caches the image and text views of one room cell and the Room last bound to it, so RoomsAdapter
 * can fill the cell and report the room when it is tapped.
 */
package com.mingle.twine.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.Room;

public class RoomViewHolder extends RecyclerView.ViewHolder {

    final RoomsAdapter adapter;
    public final View view;

    public ImageView roomImage;
    public TextView roomNameText;
    public TextView onlineCountText;
    /**
     * Replaced by RoomsAdapter on each bind, so a recycled cell reports its newest room.
     */
    public Room room;

    public RoomViewHolder(RoomsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.view = view;

        roomImage = (ImageView) view.findViewById(R.id.imgRoom);
        roomNameText = (TextView) view.findViewById(R.id.tvRoomName);
        onlineCountText = (TextView) view.findViewById(R.id.tvNumOnline);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + roomNameText.getText() + "'";
    }
}
