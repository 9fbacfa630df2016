/*
 * Binds a list of muted users to rows that show each user's name and profile image, and reports
 * row taps with the row's position and user. Images load through Universal Image Loader, with one
 * placeholder for loading, empty and failed states. resolveImageUrl turns relative image paths
 * into full urls before loading.
 */
package com.mingle.twine.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.models.MutedUser;

import java.util.List;

/**
 * Adapter that lists muted users with their name and profile image.
 */
public class MutedUserAdapter extends RecyclerView.Adapter<MutedUserViewHolder> {

    /**
     * Held as given; changes to it need the usual adapter notifications.
     */
    final List<MutedUser> mutedUsers;
    DisplayImageOptions imageOptions;
    MutedUserClickListener listener;

    public MutedUserAdapter(List<MutedUser> mutedUsers, MutedUserClickListener listener) {
        this.mutedUsers = mutedUsers;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tw_image_holder)
                .showImageForEmptyUri(R.mipmap.tw_image_holder)
                .showImageOnFail(R.mipmap.tw_image_holder)
                .build();
        this.listener = listener;
    }

    @Override
    public MutedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_muteduser, parent, false);
        return new MutedUserViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(MutedUserViewHolder holder, final int position) {
        // The holder keeps the bound user so it refers to the row's current user after recycling.
        holder.mutedUser = mutedUsers.get(position);
        holder.userNameText.setText(mutedUsers.get(position).getUserName());

        //Set imageView of profile
        String profileUrl = mutedUsers.get(position).getUserProfileMediaPath();
        // A user with no path keeps a null url, which shows the empty-uri placeholder.
        profileUrl = resolveImageUrl(profileUrl);
        ImageLoader.getInstance().displayImage(profileUrl, holder.profileImage, imageOptions);

        // A new listener is set on every bind and keeps the position the row had when it was
        // bound.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (listener != null) {
                    listener.onMutedUserClicked(position, mutedUsers.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mutedUsers.size();
    }

    public String resolveImageUrl(String url) {
        // Any url that does not start with "http" gets the base prefixed; "https" urls and null are
        // left unchanged.
        if (url != null && !url.startsWith("http")) {
            // The base comes from a system property, with a built in default when it is unset;
            // "/p/1.jpg" becomes that base followed by "/p/1.jpg".
            String baseUrl = System.getProperty("url.images.example", "http://images.example");
            url = baseUrl + url;
        }
        return url;
    }


}
