/*
 * Shows Facebook albums in a RecyclerView, one row per album with its cover image and name.
 * onCreateViewHolder inflates the row and passes it to AlbumViewHolder along with this adapter,
 * and that holder's click handler reads the listener field. onBindViewHolder loads each cover
 * through the shared ImageLoader from a Graph picture URL.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.mingle.OlympicsSocialClub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.entities.Album;

import java.util.List;

public final class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {
    private List<Album> albums;
    private Context context;
    /**
     * Package-private so AlbumViewHolder can read it on every click. It may be null, and then taps
     * do nothing.
     */
    AlbumClickListener listener;

    public AlbumAdapter(Context context, List<Album> albums, AlbumClickListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_facebook_album_item, parent, false);
        return new AlbumViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Album album = albums.get(position);
        if (album != null) {
            // The URL is the Graph base (the url.graph.facebook.com system property, or the
            // default host), then the album id, then the current access token. Binding therefore
            // needs a logged-in session.
            String coverPhotoUrl =  System.getProperty("url.graph.facebook.com", "https://graph.facebook.com") + "/" + album.getId() + "/picture?type=album&access_token=" + AccessToken.getCurrentAccessToken().getToken();

            ImageLoader.getInstance().displayImage(coverPhotoUrl, holder.coverImage);
            holder.nameText.setText(album.getName());
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows.
        return albums != null && albums.size() > 0 ? albums.size() : 0;
    }
}
