/*
 * Shows Facebook photos in an asymmetric grid with a single-selection check mark. Rows are bound
 * from the photos list, while getItem gives the grid library the layout item from asymmetricItems,
 * so both lists are read at the same position. The selected index is kept here: callers set it and
 * refresh, and binding shows the check on that row only.
 */
package com.mingle.twine.views.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter;
import com.felipecsl.asymmetricgridview.AsymmetricItem;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.models.FacebookPhotoAsymmetric;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.entities.Photo;

import java.util.List;

public final class PhotoAdapter extends AGVRecyclerViewAdapter<PhotoViewHolder> {
    private List<Photo> photos;
    private Activity activity;
    private List<FacebookPhotoAsymmetric> asymmetricItems;
    private int selectedPosition;
    private LayoutInflater inflater;

    public PhotoAdapter(Activity activity, List<Photo> photos, List<FacebookPhotoAsymmetric> asymmetricItems) {
        this.activity = activity;
        this.photos = photos;
        this.asymmetricItems = asymmetricItems;
        this.inflater = LayoutInflater.from(activity);
        // -1 means nothing is selected, since no row has that position.
        this.selectedPosition = -1;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_facebook_photo_item, parent, false);
        return new PhotoViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        Photo photo = photos.get(position);
        if (photo != null) {
            // The same Graph picture URL pattern as the album covers, with type=normal, so binding
            // needs a logged-in session.
            String photoUrl = System.getProperty("url.graph.facebook.com", "https://graph.facebook.com") + "/" + photo.getId() + "/picture?type=normal&access_token=" + AccessToken.getCurrentAccessToken().getToken();

            ImageLoader.getInstance().displayImage(photoUrl, holder.photoView);
            // Only the row equal to selectedPosition shows the check. The others hide it with
            // GONE, so it takes no space.
            if (position == selectedPosition) {
                holder.checkView.setVisibility(View.VISIBLE);
            }
            else {
                holder.checkView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero cells.
        return photos != null && photos.size() > 0 ? photos.size() : 0;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; the adapter must be notified before the check marks are redrawn.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Replaces the layout list without refreshing the grid.
     */
    public void setAsymmetricItems(List<FacebookPhotoAsymmetric> facebookPhotoAsymmetrics) {
        this.asymmetricItems = facebookPhotoAsymmetrics;
    }

    @Override
    public AsymmetricItem getItem(int position) {
        // Returns null when the layout list is null or empty. Otherwise it indexes the list
        // directly, so the list must be at least as long as photos.
        return asymmetricItems != null && asymmetricItems.size() > 0 ? asymmetricItems.get(position) : null;
    }
}
