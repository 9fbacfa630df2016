/*
 * Feeds a RecyclerView with one cell per room plus a footer at the end. Room cells (type 1) show
 * the name, online count and an image loaded by ImageLoader; the footer (type 2) binds nothing.
 * Tapping a room cell passes its Room to the listener if one is set.
 */
package com.mingle.twine.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.Room;

import java.util.List;

public class RoomsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as given, so item count and footer position follow this list's size.
     */
    private final List<Room> rooms;
    final OnRoomClickListener listener;
    DisplayImageOptions imageOptions;

    public RoomsAdapter(List<Room> items, OnRoomClickListener listener) {
        rooms = items;
        this.listener = listener;
        // Images are cached in memory and on disk, fade in over 100 ms, and fall back to the
        // tw_earth icon when the URL is empty or loading fails.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100))
                .showImageForEmptyUri(R.mipmap.tw_earth)
                .showImageOnFail(R.mipmap.tw_earth)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 2 is what getItemViewType returns for position rooms.size().
        if(viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_rooms_soon, parent, false);
            viewHolder = new MoreRoomsSoonViewHolder(this, view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_room, parent, false);
            viewHolder = new RoomViewHolder(this, view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        if(genericHolder instanceof RoomViewHolder) {
            final RoomViewHolder holder = (RoomViewHolder) genericHolder;
            holder.room = rooms.get(position);
            holder.roomNameText.setText(rooms.get(position).getName());
            holder.onlineCountText.setText(String.valueOf(rooms.get(position).getOnlineUsersCount()));

            ImageLoader.getInstance().displayImage(holder.room.getImageUrl(), holder.roomImage, imageOptions);

            // The handler reads holder.room when tapped, not at bind time, so it reports the room
            // currently shown.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onRoomClick(holder.room);
                    }
                }
            });
        } else if(genericHolder instanceof MoreRoomsSoonViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer: 3 rooms give 4 items, and an empty list still shows the
        // footer alone.
        return rooms.size() + 1;
    }

    // The last position holds the "more rooms soon" footer.
    @Override
    public int getItemViewType(int position) {
        // With 3 rooms, positions 0 to 2 get type 1 and position 3 gets type 2.
        return position == rooms.size() ? 2 : 1;
    }
}
