/*
 * Lists blocked users with an avatar and a name. Binding takes the avatar from the user's primary
 * photo, or failing that from the primary video thumbnail. If neither has a URL, it asks the
 * server for that user's profile and fills the avatar from the reply. Because the reply arrives
 * later, the callback first checks that the holder still shows the same user. Taps go through
 * BlockedUserViewHolder to the listener.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUserViewHolder> {
    private ArrayList<FeedUser> users;
    BlockedUserListener listener;
    private RetrofitHelper retrofitHelper;
    private Context context;
    /**
     * The same placeholder is shown while loading, for an empty URL and on failure, so a reused
     * row does not keep the previous user's picture while a new one loads.
     */
    DisplayImageOptions imageOptions;

    public BlockedUsersAdapter(Context context, RetrofitHelper retrofitHelper, ArrayList<FeedUser> users, BlockedUserListener listener) {
        this.context = context;
        this.retrofitHelper = retrofitHelper;
        this.users = users;
        this.listener = listener;
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tw_image_holder)
                .showImageForEmptyUri(R.mipmap.tw_image_holder)
                .showImageOnFail(R.mipmap.tw_image_holder)
                .build();
    }

    @Override
    public BlockedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_blocked_user_item, parent, false);
        return new BlockedUserViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(BlockedUserViewHolder holder, int position) {
        FeedUser user = users.get(position);
        loadUserAvatar(user, holder);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return users == null ? 0 : users.size();
    }

    private void loadUserAvatar(final FeedUser user, final BlockedUserViewHolder holder) {
        // The photo must exist and also have a non-empty URL. A photo object without a URL falls
        // through to the video thumbnail, and then to the network lookup.
        if (user.getPrimaryPhoto() != null && !TextUtils.isEmpty(UserPhoto.getUrl(user.getPrimaryPhoto()))) {
            ImageLoader.getInstance().displayImage(UserPhoto.getUrl(user.getPrimaryPhoto()), holder.avatarView, imageOptions);
        }
        else if (user.getPrimaryVideo() != null && !TextUtils.isEmpty(UserVideo.getThumbnailUrl(user.getPrimaryVideo()))) {
            ImageLoader.getInstance().displayImage(UserVideo.getThumbnailUrl(user.getPrimaryVideo()), holder.avatarView, imageOptions);
        }
        else {
            // Request parameters start from the common Base fields, with the user id added under
            // "ids". The reply is a list, and only its first entry is used.
            Map<String, String> params = new Base(context).toStringParams();
            params.put("ids", String.valueOf(user.getId()));

            retrofitHelper.getTwineApi().getUserProfileByUserInboxId(params).enqueue(new Callback<java.util.ArrayList<FeedUser>>() {
                @Override
                public void onResponse(Call<java.util.ArrayList<FeedUser>> call, Response<java.util.ArrayList<FeedUser>> response) {
                    if (response != null && response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                        FeedUser u = response.body().get(0);
                        // By the time the reply arrives, the holder may have been recycled for
                        // another row. The reply is dropped if the holder is detached
                        // (NO_POSITION), if its position is past the end of the list, or if the
                        // item there is not the same object (an identity check). Example: user A
                        // is requested at position 3, then the holder is rebound to user B at
                        // position 7; users.get(7) != A, so nothing is drawn.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION || pos >= users.size() || users.get(pos) != user) {
                            return;
                        }
                        if (u.getPrimaryPhoto() != null && !TextUtils.isEmpty(UserPhoto.getUrl(u.getPrimaryPhoto()))) {
                            ImageLoader.getInstance().displayImage(UserPhoto.getUrl(u.getPrimaryPhoto()), holder.avatarView, imageOptions);
                        }
                        else if (u.getPrimaryVideo() != null && !TextUtils.isEmpty(UserVideo.getThumbnailUrl(u.getPrimaryVideo()))) {
                            ImageLoader.getInstance().displayImage(UserVideo.getThumbnailUrl(u.getPrimaryVideo()), holder.avatarView, imageOptions);
                        }
                    }
                }

                // A failed request leaves the avatar as it is.
                @Override
                public void onFailure(Call<java.util.ArrayList<FeedUser>> call, Throwable t) {
                }
            });
        }
        // The name is set at once, before any network reply.
        holder.nameText.setText(user.getName());
    }
}
