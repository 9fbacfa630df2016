/*
 * Supplies one MediaFragment per entry of the media list, set up as a video or a photo page
 * according to the entry's runtime type.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mingle.twine.fragments.MediaFragment;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;

import java.util.ArrayList;

public class MediaPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private ArrayList<UserMedia> media;

    public MediaPagerAdapter(FragmentManager fm, Context context, ArrayList<UserMedia> media) {
        super(fm);
        this.context = context;
        this.media = media;
    }

    @Override
    public int getCount() {
        // The list is stored as passed in, so the count follows any later changes to that list
        // once notifyDataSetChanged is called.
        return media.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment;
        UserMedia userMedia = media.get(index);
        // Video is checked first, and the other media field is set to null so the fragment gets
        // exactly one source.
        if (userMedia instanceof UserVideo) {
            fragment = new MediaFragment();
            ((MediaFragment) fragment).setVideo((UserVideo) userMedia);
            ((MediaFragment) fragment).setPhoto((UserPhoto) null);
        } else if (userMedia instanceof UserPhoto) {
            fragment = new MediaFragment();
            ((MediaFragment) fragment).setPhoto((UserPhoto) userMedia);
            ((MediaFragment) fragment).setVideo((UserVideo) null);
        } else {
            // Any other UserMedia type gets a fragment with neither field set.
            fragment = new MediaFragment();
        }

        return fragment;
    }


}
