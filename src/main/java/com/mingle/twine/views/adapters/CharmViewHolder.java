/*
 * Holds the views of one charm row and passes taps on the whole row to the adapter's listener. The
 * listener is read when the tap happens, so a null listener just makes taps do nothing. The
 * position passed is the holder's adapter position at that moment.
 */
package com.mingle.twine.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CharmViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameText;
    public final TextView messageText;
    public final TextView timeText;
    public final CircleImageView avatar;
    public final View rootView;
    /**
     * Kept so the click handler can reach the adapter's current listener.
     */
    final CharmAdapter adapter;

    public CharmViewHolder(CharmAdapter adapter,View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.adapter=adapter;
        avatar = (CircleImageView) rootView.findViewById(R.id.iv_friend_user_avatar);
        nameText = (TextView) rootView.findViewById(R.id.tv_friend_user_name);
        messageText = (TextView) rootView.findViewById(R.id.tv_message);
        timeText = (TextView) rootView.findViewById(R.id.tv_time_description);
        // Set once per holder, not per bind, because it looks up the position when tapped.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (adapter.listener != null) {
                    adapter.listener.onItemClick(view,getAdapterPosition());
                }
            }
        });
    }

}
