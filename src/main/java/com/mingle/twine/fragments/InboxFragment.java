/*
 * Tab setup happens on each view creation and only when the host is MainActivity. It also sets
 * application and pagerAdapter, so badge updates and page callbacks depend on it having run. Badge
 * counts are read from the inbox service and the current user on resume and whenever either
 * unread-count event arrives while registered.
 */
package com.mingle.twine.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.widgets.swipelayout.view.SupportSwipeLayoutViewPager;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent;
import com.mingle.twine.views.adapters.InboxPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tabbed inbox host. It reuses MainActivity's TabLayout for its pager and keeps the tab badges in
 * step with unread message and charm counts. As the page listener it gets page changes.
 */
public class InboxFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private SupportSwipeLayoutViewPager viewPager;

    private InboxPagerAdapter pagerAdapter;

    /**
     * Set only by setupTabs, so it stays null when the host is not MainActivity. updateBadges uses
     * that null as the sign to skip.
     */
    private TwineApplication application;

    public static InboxFragment newInstance() {
        return new InboxFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can repeat after onPause without an onStop, and EventBus rejects a second
        // register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Pulls the current counts on resume, because count events posted while unregistered are
        // not received.
        updateBadges();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        bindViews(view);
        setupTabs();

        return view;
    }

    private void bindViews(View rootView) {
        viewPager = (SupportSwipeLayoutViewPager) rootView.findViewById(R.id.viewpager);
    }

    private void setupTabs() {
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }

        application = (TwineApplication) getActivity().getApplication();
        TabLayout tabLayout = ((MainActivity) getActivity()).getTabLayout();
        // The TabLayout belongs to the activity and may still hold earlier tabs, so it is cleared
        // before being bound to this pager.
        tabLayout.removeAllTabs();

        pagerAdapter = new InboxPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, and the loop below then replaces
        // each tab's view.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(this);

        // tab views come from the adapter
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
    }

    private void updateBadges() {
        if (application != null) {
            // Example: with 3 unread messages and 1 unread charm, the messages badge gets 3 and
            // the hi badge gets 1.
            pagerAdapter.setMessagesUnreadCount(application.getInboxService().getUnreadMessagesCount());
            pagerAdapter.setHiUnreadCount(application.getCurrentUser().getUnreadCharmsCount());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Lets the adapter restyle its tab views for the newly selected position.
        pagerAdapter.updateTabStyle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUnreadMessagesCountChangedEvent event) {
        updateBadges();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnreadCharmsCountChangedEvent event) {
        updateBadges();
    }
}
