package com.mingle.twine.views.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

/**
 * Room-list holder for a profile row; it does not override bindRoom, so binding is left to the
 * adapter.
 */
public class ProfileHolder extends BaseRoomHolder {
    public final TextView nameText;
    public final TextView timeText;
    public final ImageView avatar;
    public final View rootView;
    public final PositionClickListener listener;

    /**
     * This holder stores the listener but never attaches it to a view; the owner must do that.
     */
    public ProfileHolder(View rootView,PositionClickListener listener) {
        super(rootView);
        this.rootView = rootView;
        avatar = (ImageView) rootView.findViewById(R.id.imgProfile);
        nameText = (TextView) rootView.findViewById(R.id.tvName);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        this.listener=listener;
    }
    /**
     * Builds the holder with no click listener; listener stays null.
     */
    public ProfileHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        avatar = (ImageView) rootView.findViewById(R.id.imgProfile);
        nameText = (TextView) rootView.findViewById(R.id.tvName);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        this.listener=null;
    }


}
