/*
 * Backs a RecyclerView of feed users with four kinds of row: photo, video, separator and footer.
 * getItemViewType tests in order whether the item is a video, a separator or a footer, and
 * otherwise picks photo. onCreateViewHolder maps each type to its layout and holder class, giving
 * media holders the shared image options, the action listener and the compact flag. Binding tags
 * media rows with their position, then leaves the rest to the ItemBindingAdapter base, which
 * fetches items through getItem.
 */
package com.mingle.twine.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.fragments.FeedUserActionListener;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.utils.CompactImageDisplayer;
import com.mingle.twine.views.holders.ExpandHolder;
import com.mingle.twine.views.holders.FeedUserHolder;
import com.mingle.twine.views.holders.FeedViewHolder;
import com.mingle.twine.views.holders.PlaceholderHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import feed.adapter.base.holders.FeedItemHolder;
import lib.adapter.binding.base.ItemBindingAdapter;

public class FeedAdapter extends ItemBindingAdapter {
    /**
     * The values returned by getItemViewType and matched in onCreateViewHolder. They must stay
     * distinct.
     */
    private  final int TYPE_PHOTO = 0;
    private  final int TYPE_VIDEO = 1;
    private  final int TYPE_SEPARATOR = 2;
    private  final int TYPE_FOOTER = 3;
    private final List<FeedUser> feedUsers;
    private final  FeedUserActionListener fragment;
    private boolean compact;
    DisplayImageOptions imageOptions;

    public FeedAdapter(List<FeedUser> feedUsers, FeedUserActionListener fragment) {
        this(feedUsers, fragment, false);
    }

    public FeedAdapter(List<FeedUser> feedUsers, FeedUserActionListener fragment, boolean compact) {
        this.feedUsers = feedUsers;
        this.fragment = fragment;
        this.compact = compact;
        // Images are cached in memory and on disk and decoded with IN_SAMPLE_INT scaling. One
        // placeholder is shown while loading, for empty URLs and on failure. Compact mode uses
        // CompactImageDisplayer with arguments 250 and 100; otherwise images fade in over 250 ms.
        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.tw_image_holder)
                .showImageForEmptyUri(R.mipmap.tw_image_holder)
                .showImageOnFail(R.mipmap.tw_image_holder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(compact ? new CompactImageDisplayer(250, 100) : new FadeInBitmapDisplayer(250)).build();
    }

    public boolean isCompact() {
        return compact;
    }

    @Override
    public FeedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only the four values tested below, so each call builds a holder.
        FeedItemHolder holder = null;

        if (viewType == TYPE_PHOTO) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_feed_photo, parent, false);
            holder = new FeedUserHolder(view, imageOptions, fragment, isCompact());
        }
        else if (viewType == TYPE_VIDEO) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_feed_video, parent, false);
            holder = new FeedViewHolder(view, imageOptions, fragment, isCompact());
        }
        else if (viewType == TYPE_SEPARATOR) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_separator, parent, false);
            holder = new PlaceholderHolder(view);
        }
        else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feed_footer, parent, false);
            holder = new ExpandHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(FeedItemHolder holder, int position) {
        // The root views of media rows carry their current adapter position as a tag. The tag is
        // rewritten on every bind, so it follows the row when a view is reused.
        if (holder instanceof FeedUserHolder) {
            ((FeedUserHolder) holder).rootView.setTag(position);
        }
        else if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).rootView.setTag(position);
        }
        super.onBindViewHolder(holder, position);
    }

    public boolean isVideoItem(int position) {
        FeedUser feedUser = feedUsers.get(position);
        // A user with a primary video is a video row even if it also has a primary photo. Every
        // other case returns false, leaving photo users and users with neither to the later
        // checks.
        if (feedUser.getVideos() != null && feedUser.getPrimaryVideo() != null) {
            return true;
        }
        else if (feedUser.getPhotos() != null && feedUser.getPrimaryPhoto() != null) {
            return false;
        }
        return false;
    }

    public boolean isSeparatorItem(int position) {
        FeedUser feedUser = feedUsers.get(position);
        return feedUser.isSeparator() ;
    }

    public boolean isFooterItem(int position) {
        FeedUser feedUser = feedUsers.get(position);
        return feedUser.isFooter() ;
    }

    @Override
    public int getItemCount() {
        return feedUsers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Video is tested first, so a separator or footer entry with a primary video still becomes
        // a video row. Example: a plain user with only a primary photo fails all three tests and
        // gets TYPE_PHOTO.
        return isVideoItem(position) ? TYPE_VIDEO : (isSeparatorItem(position) ? TYPE_SEPARATOR : (isFooterItem(position) ? TYPE_FOOTER: TYPE_PHOTO));
    }

    protected FeedUser getFeedUser(int position) {
        return feedUsers.get(position);
    }

    @Override
    protected Object getItem(int position) { return getFeedUser(position); }
}
