/*
 * Loads the viewed-me users one page at a time into a list held by TwineApplication, and the
 * FeedAdapter is built on that list, so changing it and notifying the adapter is how new data
 * appears. The current page number also lives in TwineApplication: loadPage records it before the
 * request and steps it back on failure, and the endless scroll listener asks for the page after
 * it. Page 1 is requested when the view is created and clears the shared list when its answer
 * arrives. The host activity, when it implements the feed callback interface, receives user-view
 * and action taps, and without it no page loads. EventBus messages redraw the grid or scroll it to
 * a position sent from elsewhere.
 */
package com.mingle.twine.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.FeedFullScreenActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.ReloadFeed;
import com.mingle.twine.models.eventbus.UpdateViewedMePosition;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.views.adapters.EndlessScrollListener;
import com.mingle.twine.views.adapters.FeedAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Map;

import feed.adapter.base.holders.FeedItemHolder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Grid of the users who viewed the current user's profile (GET viewed_by_users, page by page). The
 * list lives in TwineApplication; a tap opens the full-screen feed over it (feed type 1), votes
 * and hi go to the host.
 */
public class ViewedMeFragment extends BaseGridFragment implements FeedUserActionListener {
    private FeedAdapter feedAdapter;
    private EndlessScrollListener scrollListener;
    /**
     * Host activity's callbacks, set in onAttach only if it implements the interface and cleared
     * in onDetach; while null, loadPage does nothing and taps are dropped.
     */
    private com.mingle.twine.feedcallbacks.FeedUserActionListener callbacks;
    private View progressView;
    private View emptyView;

    public static ViewedMeFragment newInstance(String param1, String param2) {
        ViewedMeFragment fragment = new ViewedMeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof com.mingle.twine.feedcallbacks.FeedUserActionListener) {
            callbacks = (com.mingle.twine.feedcallbacks.FeedUserActionListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viewed_me, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        progressView = rootView.findViewById(R.id.progressLoading);
        emptyView = rootView.findViewById(R.id.layoutEmpty);
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing)));
        // spanCount and layoutManager are fields inherited from BaseGridFragment.
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Video, separator and footer items take 2 spans and other items 1; if spanCount
                // is 2, a video fills the row while two ordinary users share one.
                return feedAdapter.isVideoItem(position) || feedAdapter.isSeparatorItem(position)
                        || feedAdapter.isFooterItem(position) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        TwineApplication app = TwineApplication.getInstance();
        // The adapter is given the application's viewed-me list; loadPage changes that list and
        // then notifies the adapter.
        feedAdapter = new FeedAdapter(app.getViewedMeUsers(), this, false);
        recyclerView.setAdapter(feedAdapter);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Asks for the page after the one last recorded in TwineApplication, for example 3
                // after pages 1 and 2 were loaded.
                loadPage(TwineApplication.getInstance().getViewedMePage() + 1);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView.setVisibility(View.VISIBLE);
        // Each new view starts again from page 1, whose answer clears the shared list.
        loadPage(1);
    }

    /** Page 1 replaces the list, later pages are appended. */
    private void loadPage(final int page) {
        final TwineApplication app = TwineApplication.getInstance();
        User user = app.getCurrentUser();
        // Returns before recording the page, so a blocked load leaves the stored page and the
        // visible list as they were.
        if (callbacks == null || user == null) {
            return;
        }
        // Recorded before the request so the next scroll load counts from it; onFailure steps it
        // back.
        app.setViewedMePage(page);
        Map<String, String> params = new Base(getContext()).toStringParams();
        params.put("page", String.valueOf(page));
        app.getRetrofitHelper().getTwineApi().getViewedMe(user.getId(), params).enqueue(new Callback<ArrayList<FeedUser>>() {
            @Override
            public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                // The fragment may be gone by the time the answer arrives; then neither the views
                // nor the shared list are touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                progressView.setVisibility(View.GONE);
                ArrayList<FeedUser> users = response.body();
                // A null body, as from an error response, counts like an empty page.
                boolean added = users != null && !users.isEmpty();
                // Page 1 empties the shared list even when its answer is empty, so the empty view
                // shows only then; later empty pages leave both the list and the empty view alone.
                if (page == 1) {
                    app.getViewedMeUsers().clear();
                    emptyView.setVisibility(added ? View.GONE : View.VISIBLE);
                }
                if (added) {
                    for (FeedUser feedUser : users) {
                        // Tags each user as a viewed-me entry before they are added to the list
                        // and saved.
                        feedUser.setFeedType(FeedUser.VIEWED_ME_TYPE);
                    }
                    app.addToViewedMe(users);
                    app.saveFeedUsers(users);
                }
                // An empty later page changes nothing, so the adapter is not notified.
                if (added || page == 1) {
                    feedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
                // Undoes the page recorded in loadPage, so a failed page 3 sets it back to 2 and
                // the next scroll asks for 3 again; done before the activity check because the
                // value lives in the application.
                app.setViewedMePage(page - 1);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                progressView.setVisibility(View.GONE);
                // Clears the scroll listener's loading flag so a later scroll can trigger another
                // load.
                scrollListener.setLoading(false);
            }
        });
    }

    @Override
    public void onItemClicked(FeedItemHolder holder, int position) {
        Intent intent = new Intent(getContext(), FeedFullScreenActivity.class);
        // The full-screen feed starts at the tapped adapter position.
        intent.putExtra("com.mingle.OlympicsSocialClub.KEY_START_INDEX", position);
        intent.putExtra("com.mingle.OlympicsSocialClub.FULLSCREEN_FEED_TYPE", 1);
        startActivity(intent);
    }

    @Override
    public void onUserViewClicked(FeedUser user, View view) {
        if (callbacks != null) {
            callbacks.onUserViewClicked(user, view);
        }
    }

    @Override
    public void onUserActionSelected(FeedUser user, FeedItemHolder holder) {
        if (callbacks != null) {
            callbacks.onUserActionSelected(user, holder);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // While stopped, plain events are missed; sticky ones are delivered on the next register
        // in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void reloadData(ReloadFeed reloadFeed) {
        // Only redraws from the shared list; no request is made.
        feedAdapter.notifyDataSetChanged();
    }

    @Subscribe(sticky = true)
    public void updateFeedPosition(UpdateViewedMePosition event) {
        // Only positions from 1 up to the last item scroll the grid; 0 and out-of-range values are
        // ignored.
        if (event.getPosition() > 0 && event.getPosition() < feedAdapter.getItemCount()) {
            layoutManager.scrollToPositionWithOffset(event.getPosition(), 0);
        }
        // Removed once handled so a later register does not deliver the same position again.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
