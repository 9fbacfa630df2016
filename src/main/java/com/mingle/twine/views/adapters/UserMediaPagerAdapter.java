/*
 * Pages through one user's videos and photos, building a FeedMediaFragment for each mediaList
 * entry with either the video or the photo set and the other null. Each fragment also gets the
 * user, the feed position, its own index and the parent page fragment. The page whose media id
 * matches the user's primary video or photo id is flagged as the primary feed, unless
 * setStartSelected(true) was called before that page was built.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mingle.twine.fragments.FeedMediaFragment;
import com.mingle.twine.fragments.FeedPageFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;

import java.util.ArrayList;

public class UserMediaPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private FeedUser user;
    private boolean startSelected = false;
    private ArrayList<UserMedia> mediaList;
    private int position;
    private FeedPageFragment parentFragment;

    public UserMediaPagerAdapter(FragmentManager fm, Context context, FeedUser user, ArrayList<UserMedia> mediaList, int position, FeedPageFragment parentFragment) {
        super(fm);
        this.context = context;
        this.user = user;
        this.mediaList = mediaList;
        this.position = position;
        this.parentFragment = parentFragment;
    }

    /**
     * Affects only fragments built after the call.
     */
    public void setStartSelected(boolean startSelected) { this.startSelected = startSelected; }

    @Override
    public int getCount() {
        // The count comes from the user's video and photo lists, not from mediaList, so mediaList
        // must hold at least that many entries. Example: 2 videos and 3 photos give 5 pages,
        // indices 0 to 4, each read from mediaList.
        int itemCount = 0;
        if (user.getVideos() != null)
            itemCount += user.getVideos().size();
        if (user.getPhotos() != null)
            itemCount += user.getPhotos().size();

        return itemCount;
    }

    @Override
    public Fragment getItem(int index) {
        // Any entry that is not a UserVideo is cast to UserPhoto in the else branch.
        UserMedia userMedia = mediaList.get(index);
        Fragment fn = null;

        if (userMedia instanceof UserVideo) {
            fn = new FeedMediaFragment();
            ((FeedMediaFragment) fn).setVideo((UserVideo) userMedia);
            ((FeedMediaFragment) fn).setPhoto(null);
            ((FeedMediaFragment) fn).setFeedUser(user);
            ((FeedMediaFragment) fn).setFeedPosition(position);
            ((FeedMediaFragment) fn).setPosition(index);
            ((FeedMediaFragment) fn).setPager(parentFragment);
            // While startSelected is false, the page for the primary video is flagged primary.
            // Once it is true, no video page built afterwards is flagged, including rebuilt ones.
            if (userMedia.getId() == user.getPrimaryVideoId() && !startSelected) {
                ((FeedMediaFragment) fn).setPrimaryFeed(true);
            }
            else {
                ((FeedMediaFragment) fn).setPrimaryFeed(false);
            }
        }
        else {
            fn = new FeedMediaFragment();
            ((FeedMediaFragment) fn).setPhoto((UserPhoto) userMedia);
            ((FeedMediaFragment) fn).setVideo(null);
            ((FeedMediaFragment) fn).setFeedUser(user);
            ((FeedMediaFragment) fn).setFeedPosition(position);
            ((FeedMediaFragment) fn).setPosition(index);
            ((FeedMediaFragment) fn).setPager(parentFragment);
            // Same rule for photos: the page matching the primary photo id is flagged only while
            // startSelected is false.
            if (userMedia.getId() == user.getPrimaryPhotoId() && !startSelected) {
                ((FeedMediaFragment) fn).setPrimaryFeed(true);
            }
            else {
                ((FeedMediaFragment) fn).setPrimaryFeed(false);
            }
        }
        return fn;
    }
}
