/*
 * Pages through feed users, one FeedPageFragment per user, built on demand from the adapter's own
 * list. getItemPosition always answers POSITION_NONE, so on each notifyDataSetChanged the pager
 * drops and recreates every page. destroyItem also removes each destroyed fragment from its
 * manager straight away, instead of only detaching it as FragmentPagerAdapter does.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.mingle.twine.fragments.FeedPageFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.views.customviews.VerticalAndEnableTouchViewPager;

import java.util.ArrayList;

public class FeedUserPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private ArrayList<FeedUser> feedUsers;
    private VerticalAndEnableTouchViewPager pager;

    public FeedUserPagerAdapter(FragmentManager fm, Context context, ArrayList<FeedUser> users,
                                VerticalAndEnableTouchViewPager pager) {
        super(fm);
        this.context = context;
        // The adapter fills its own list, so later changes to the caller's list do not show here
        // unless they are passed through addUsers.
        this.feedUsers = new ArrayList<>();
        addUsers(0, users);
        this.pager = pager;
    }

    /**
     * Appends each given user to the end of the list, in order. The pager sees the new pages only
     * after notifyDataSetChanged.
     */
    public void addUsers(int index, ArrayList<FeedUser> users) {
        for (int i = 0; i < users.size(); i++) {
            FeedUser user = users.get(i);
            feedUsers.add(user);
        }
    }

    public FeedUser getUser(int index) { return feedUsers.get(index); }

    @Override
    public int getCount() {
        return feedUsers.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no old page is still valid, so every page is rebuilt through
        // getItem after a data change.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Always true for a valid position, so each destroyed page is also removed from its
        // fragment manager, at once: a later removal would take away the page the pager has
        // just attached again for that position.
        if (position <= getCount()) {
            FragmentTransaction trans = ((Fragment)object).getFragmentManager().beginTransaction();
            trans.remove((Fragment) object);
            trans.commitNowAllowingStateLoss();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets its user and its index. Since destroyed fragments are removed, no tagged
        // fragment is left for the manager to reuse, and this runs every time a page is created.
        FeedUser user  = feedUsers.get(position);
        FeedPageFragment fn = new FeedPageFragment();
        fn.setFeedUser(user);
        fn.setPosition(position);
        return fn;
    }
}
