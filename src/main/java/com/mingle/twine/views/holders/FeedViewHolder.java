/*
 * Binds one feed card for a FeedUser: name and location text, like and say-hi buttons, a thumbnail
 * image and a muted, loopable video in the VideoItemHolder player. bind sets the blur look, button
 * visibility, aspect ratio, thumbnail, video path and click handlers for each user and stores the
 * user in feedUser. The click handlers and later lifecycle callbacks read that field, so bind must
 * run before them. When isBlurred is set, the card text is blurred, its buttons are disabled, its
 * clicks are ignored and wantsToPlay never returns true. The thumbnail shows while the video is
 * paused or finished, and is hidden 400 ms after playback starts.
 */
package com.mingle.twine.views.holders;

import android.graphics.BlurMaskFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import feed.adapter.base.holders.VideoItemHolder;
import feed.adapter.base.widget.ListVideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.fragments.FeedUserActionListener;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.utils.TintUtils;
import com.mingle.twine.views.customviews.ScaleType;
import com.mingle.twine.views.customviews.SquareImageView;
import com.mingle.twine.views.customviews.ToroSquareVideoView;

public class FeedViewHolder extends VideoItemHolder {

    public final View rootView;
    public final TextView nameText;
    public final TextView locationText;
    public final RelativeLayout likeButton;
    public final RelativeLayout sayHiButton;
    public final ImageView thumbnailImage;
    public final ImageView likeIcon;
    public final ImageView sayHiIcon;
    public final ImageView saidHiIcon;
    public final FeedUserActionListener listener;
    public final View saidHiLayout;
    /**
     * Set by bind; getMediaId, onViewHolderBound and the click handlers read it, so they need bind
     * to have run first.
     */
    public FeedUser feedUser;
    /**
     * Display options passed to every thumbnail load.
     */
    DisplayImageOptions imageLoader;
    /**
     * Given at construction; it picks the blurred look in bind, makes each click handler return
     * early and keeps wantsToPlay false.
     */
    boolean isBlurred;

    public FeedViewHolder(View itemView,
                          DisplayImageOptions imageLoader,
                          FeedUserActionListener listener,
                          boolean isBlurred) {
        super(itemView);
        this.rootView = itemView;

        nameText = (TextView) itemView.findViewById(R.id.tvName);
        locationText = (TextView) itemView.findViewById(R.id.tvLocation);
        thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnail);
        likeButton = (RelativeLayout) itemView.findViewById(R.id.btnLike);
        likeIcon = (ImageView) itemView.findViewById(R.id.imgLike);
        sayHiButton = (RelativeLayout) itemView.findViewById(R.id.btnSayHi);
        sayHiIcon = (ImageView) itemView.findViewById(R.id.imgSayHi);
        saidHiLayout = itemView.findViewById(R.id.layoutSaidHi);
        saidHiIcon = (ImageView) itemView.findViewById(R.id.imgSaidHi);

        this.imageLoader = imageLoader;
        this.listener = listener;
        this.isBlurred = isBlurred;

    }

    @Override
    public void bind(Object obj) {
        // Any other type ends in the IllegalStateException at the bottom.
        if (obj instanceof FeedUser) {
            feedUser = (FeedUser) obj;
            // Blur mask filters are only drawn on a software layer
            nameText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            locationText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Both branches set the same properties: like icon, say-hi tint, button enabled state,
            // mask filter and text appearance.
            if (isBlurred) {
                likeIcon.setImageResource(R.mipmap.tw_heart_selected_blur);
                TintUtils.tintImage(sayHiIcon, R.mipmap.tw_say_hi_blur, R.color.tw_primaryColor, false);
                sayHiButton.setEnabled(false);
                likeButton.setEnabled(false);
                // Blur the name and location text
                final BlurMaskFilter blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
                nameText.getPaint().setMaskFilter(blurFilter);
                locationText.getPaint().setMaskFilter(blurFilter);
                // The one-argument setTextAppearance exists only from API 23; older releases need
                // the Context overload.
                if (Build.VERSION.SDK_INT < 23) {
                    locationText.setTextAppearance(locationText.getContext(), R.style.Twine_Text_Feed_Location_Blurry);
                    nameText.setTextAppearance(locationText.getContext(), R.style.Twine_Text_Feed_Name_Blurry);
                } else {
                    locationText.setTextAppearance(R.style.Twine_Text_Feed_Location_Blurry);
                    nameText.setTextAppearance(R.style.Twine_Text_Feed_Name_Blurry);
                }
            } else {
                likeIcon.setImageResource(R.mipmap.tw_heart_selected);
                TintUtils.tintImage(sayHiIcon, R.mipmap.tw_say_hi_selected, R.color.tw_primaryColor, true);
                sayHiButton.setEnabled(true);
                likeButton.setEnabled(true);
                nameText.getPaint().setMaskFilter(null);
                locationText.getPaint().setMaskFilter(null);
                if (Build.VERSION.SDK_INT < 23) {
                    locationText.setTextAppearance(locationText.getContext(), R.style.Twine_Text_Feed_Location);
                    nameText.setTextAppearance(locationText.getContext(), R.style.Twine_Text_Feed_Name);
                } else {
                    locationText.setTextAppearance(R.style.Twine_Text_Feed_Location);
                    nameText.setTextAppearance(R.style.Twine_Text_Feed_Name);
                }
            }

            nameText.setText(feedUser.getName());
            // resolveDisplayLocation receives the localized tw_setting_unknown_location text as
            // its argument.
            locationText.setText(feedUser.resolveDisplayLocation(locationText.getContext().getString(R.string.tw_setting_unknown_location)));

            // Once the user has said hi, both action buttons are hidden and the said-hi badge is
            // shown in their place.
            if (feedUser.isSaidHi()) {
                sayHiButton.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
                saidHiLayout.setVisibility(View.VISIBLE);
                TintUtils.tintImage(saidHiIcon, R.mipmap.tw_say_hi_selected, R.color.tw_primaryColor, true);
            } else {
                sayHiButton.setVisibility(View.VISIBLE);
                sayHiButton.setVisibility(View.VISIBLE);
                saidHiLayout.setVisibility(View.GONE);
            }

            // This runs after the said-hi block, so it sets the like button's final visibility;
            // e.g. isSaidHi true with isVoted false leaves the like button visible.
            if (feedUser.isVoted()) {
                likeButton.setVisibility(View.GONE);
            } else {
                likeButton.setVisibility(View.VISIBLE);
            }

            // The 2:3 ratio is applied only when the player is a ToroSquareVideoView, and the
            // thumbnail gets it only in that case too.
            if (videoView instanceof ToroSquareVideoView) {
                ((ToroSquareVideoView) videoView).setAspectRatio(2, 3);
                if (thumbnailImage instanceof SquareImageView) {
                    ((SquareImageView) thumbnailImage).setAspectRatio(2, 3);
                }
            }

            UserVideo userVideo = feedUser.getPrimaryVideo();
            // With no primary video no load is started, so the image view keeps what it last
            // showed.
            if (userVideo != null) {
                ImageLoader.getInstance().displayImage(
                        UserVideo.getThumbnailUrl(userVideo),
                        thumbnailImage, imageLoader);
            }

            videoView.setVideoPath(UserVideo.getFinishedFilePath(rootView.getContext(),
                    feedUser.getPrimaryVideo()));

            // click listeners for the card and its buttons
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isBlurred) {
                        return;
                    }

                    if (listener != null) {
                        // The adapter must have stored the row position as an Integer tag on the
                        // root view; the cast unboxes it, so a missing tag throws a
                        // NullPointerException.
                        int position = (int) rootView.getTag();
                        listener.onItemClicked(FeedViewHolder.this, position);
                    }
                }
            });

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBlurred) {
                        return;
                    }
                    if (listener != null) {
                        listener.onUserViewClicked(feedUser, likeButton);
                    }
                }
            });

            sayHiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isBlurred) {
                        return;
                    }

                    if (listener != null) {
                        listener.onUserActionSelected(feedUser, FeedViewHolder.this);
                    }
                }
            });



        } else {
            throw new IllegalStateException("Unexpected object: " + obj.toString());
        }
    }

    @Override
    protected ListVideoView findVideoView(View container) {
        // Supplies the player view, looked up by R.id.videoPlayer in the given container.
        return (ListVideoView) container.findViewById(R.id.videoPlayer);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + nameText.getText() + "'" + locationText.getText() + "'";
    }

    @Override
    public String getMediaId() {
        // The primary video's id as text, or null when the user has none; feedUser must already be
        // bound.
        UserVideo userVideo = feedUser.getPrimaryVideo();
        return userVideo != null ? String.valueOf(userVideo.getId()) : null;
    }

    @Override
    public boolean isLoopAble() {
        // Reports every feed video as loopable.
        return true;
    }

    @Override
    public boolean wantsToPlay() {
        // True only when visibleAreaOffset() is at least 0.75 and the card is not blurred, e.g.
        // 0.8 gives true and 0.74 false; a blurred card gives false at any offset.
        return visibleAreaOffset() >= 0.75 && !isBlurred;
    }

    @Override
    public void onViewHolderBound() {
        super.onViewHolderBound();


        // Reloads the thumbnail with the same options bind uses; needs feedUser to be set.
        UserVideo userVideo = feedUser.getPrimaryVideo();
        if (userVideo != null) {
            ImageLoader.getInstance().displayImage(UserVideo.getThumbnailUrl(userVideo), thumbnailImage, imageLoader);
        }
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        super.onPlaybackStarted();
        // new Handler() posts to the calling thread's looper; the thumbnail stays up for 400 ms
        // after playback starts, then is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbnailImage.setVisibility(View.GONE);
            }
        }, 400);
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        super.onPlaybackPaused();
        // Shows the thumbnail again over the paused video.
        thumbnailImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        super.onPlaybackCompleted();
        // As with pause, the thumbnail covers the finished video.
        thumbnailImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoPrepared(MediaPlayer mediaPlayer) {
        // Volume 0 on both channels mutes every feed video.
        mediaPlayer.setVolume(0, 0);


        // Scale type and the real video size are set on the player before super.onVideoPrepared
        // runs.
        if (videoView instanceof ToroSquareVideoView) {
            ((ToroSquareVideoView) videoView).setScaleType(ScaleType.CENTER_CROP);
            ((ToroSquareVideoView) videoView).setContentHeight(mediaPlayer.getVideoHeight());
            ((ToroSquareVideoView) videoView).setContentWidth(mediaPlayer.getVideoWidth());
        }

        super.onVideoPrepared(mediaPlayer);
    }


}
