/*
 * Holds one muted user row's views, found once when the holder is built, together with the user
 * that MutedUserAdapter last bound to the row.
 */
package com.mingle.twine.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.models.MutedUser;

/**
 * View holder for a single muted user row.
 */
public class MutedUserViewHolder extends RecyclerView.ViewHolder {

    /**
     * Reassigned on every bind, so it always names the row's current user.
     */
    public MutedUser mutedUser;
    final MutedUserAdapter adapter;
    public final View rootView;
    public final TextView userNameText;
    public final ImageView profileImage;

    public MutedUserViewHolder(MutedUserAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        rootView = view;
        userNameText = (TextView) view.findViewById(R.id.tvUserName);
        profileImage = (ImageView) view.findViewById(R.id.imgProfile);
    }

    @Override
    public String toString() {
        // Appends the displayed name to the default description.
        return super.toString() + " '" + userNameText.getText() + "'";
    }
}
