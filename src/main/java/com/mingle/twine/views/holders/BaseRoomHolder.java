/*
 * Base holder for room rows; bindRoom does nothing unless a subclass overrides it.
 */
package com.mingle.twine.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mingle.chatroom.models.RoomData;

public abstract class BaseRoomHolder extends RecyclerView.ViewHolder {
    public BaseRoomHolder(View itemView) {
        super(itemView);
    }
    public void bindRoom(RoomData room){}
}
