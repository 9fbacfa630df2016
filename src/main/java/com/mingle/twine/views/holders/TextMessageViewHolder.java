/*
 * Holds a text-only chat message row: its container, message text and time text, each found once
 * by id in the constructor, plus the root view; it has no timer or listener.
 */
package com.mingle.twine.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

public class TextMessageViewHolder extends RecyclerView.ViewHolder {
    public final View layoutMessage;
    public final TextView messageText;
    public final View rootView;
    public final TextView messageTimeText;

    public TextMessageViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;

        layoutMessage = itemView.findViewById(R.id.layout_message);
        messageText = (TextView) itemView.findViewById(R.id.tv_message);
        messageTimeText = (TextView) itemView.findViewById(R.id.tv_message_time);

    }

}
