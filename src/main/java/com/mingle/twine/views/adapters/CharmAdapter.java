/*
 * Shows a list of charms in a RecyclerView, one row per Charm. onCreateViewHolder inflates a row
 * and wraps it in a CharmViewHolder. onBindViewHolder styles the row by whether the charm was
 * viewed, then asks the server for the sender's profile and fills in avatar, name and time when
 * the reply arrives. The charm list is held by reference, so its owner must call notifyDataChanged
 * after changing it, and the holders read the listener field when a row is tapped.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CharmAdapter extends RecyclerView.Adapter {

    /**
     * Used for colours, for building the request parameters and for formatting the time text.
     */
    Context context;
    /**
     * Kept as given, not copied, so changes made by the owner show up after the next notify.
     */
    private ArrayList<Charm> charms;
    /**
     * Package-visible so CharmViewHolder can read it at click time; may be null.
     */
    CharmClickListener listener;
    /**
     * Built once in the constructor and shared by every avatar load.
     */
    DisplayImageOptions imageOptions;
    private RetrofitHelper api;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createCharmHolder.
        bindCharm((CharmViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout.
        return createCharmHolder(parent, viewType);
    }

    public CharmAdapter(Context context, RetrofitHelper apiHelper, ArrayList<Charm> charms, CharmClickListener listener) {
        this.context = context;
        this.api = apiHelper;
        this.charms = charms;
        this.listener = listener;
        // One placeholder covers three cases: while loading, for an empty URI, and on failure.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.tw_image_holder)
            .showImageForEmptyUri(R.mipmap.tw_image_holder).showImageOnFail(R.mipmap.tw_image_holder).build();
    }

    public CharmViewHolder createCharmHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_charm_item, parent, false);
        CharmViewHolder holder = new CharmViewHolder(this, v);
        return holder;
    }

    public void bindCharm(CharmViewHolder holder, int position) {
        Charm charm = charms.get(position);
        // A null or empty viewedAt marks an unseen charm: bold texts and an orange border;
        // otherwise normal texts and a white border. Both branches set all three properties so a
        // recycled row never keeps the previous row's look.
        if (TextUtils.isEmpty(charm.getViewedAt())) {
            holder.nameText.setTypeface(null, Typeface.BOLD);
            holder.messageText.setTypeface(null, Typeface.BOLD);
            holder.avatar.setBorderColor(ContextCompat.getColor(context, R.color.tw_orange_color));
        } else {
            holder.nameText.setTypeface(null, Typeface.NORMAL);
            holder.messageText.setTypeface(null, Typeface.NORMAL);
            holder.avatar.setBorderColor(ContextCompat.getColor(context, R.color.tw_white_color));
        }
        // Name, time and avatar are only set when the reply arrives, so until then the row shows
        // whatever the previous bind left in it.
        loadSenderProfile(charm, holder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return charms == null ? 0 : charms.size();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Each bind sends a new request and never cancels the old one; a late reply for a holder that
     * has since been rebound to another row is ignored.
     */
    private void loadSenderProfile(final Charm charm, final CharmViewHolder holder) {
        // Starts from the common request parameters built from the context and adds a single id,
        // the charm's sender.
        Base base = new Base(context);
        Map<String, String> params = base.toStringParams();
        params.put("ids", String.valueOf(charm.getUserId()));
        api.getTwineApi().getUserProfileByUserInboxId(params).enqueue(new Callback<ArrayList<FeedUser>>() {
            @Override
            public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || pos >= charms.size() || charms.get(pos) != charm) {
                    return;
                }
                // A null response or an empty body changes nothing in the row.
                if (response != null && response.body() != null && response.body().size() > 0) {
                    FeedUser tempUser = response.body().get(0);
                    // The primary photo wins; the video thumbnail is the fallback. With neither,
                    // the avatar is left untouched.
                    if (tempUser.getPrimaryPhoto() != null && !TextUtils.isEmpty(UserPhoto.getUrl(tempUser.getPrimaryPhoto()))) {
                        ImageLoader.getInstance().displayImage(UserPhoto.getUrl(tempUser.getPrimaryPhoto()), holder.avatar, imageOptions);
                    } else if (tempUser.getPrimaryVideo() != null && !TextUtils.isEmpty(UserVideo.getThumbnailUrl(tempUser.getPrimaryVideo()))) {
                        ImageLoader.getInstance().displayImage(UserVideo.getThumbnailUrl(tempUser.getPrimaryVideo()), holder.avatar, imageOptions);
                    }
                    holder.nameText.setText(tempUser.getName());
                    // The time comes from the charm's creation time, not from the fetched profile.
                    holder.timeText.setText(TimeUtils.timeAgo(context, charm.getCreatedAt()));
                }
            }

            // Failures are ignored; the row keeps its current content.
            @Override
            public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {

            }
        });

    }


}
