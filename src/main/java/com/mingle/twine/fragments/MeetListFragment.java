/*
 * Shows the application's feed users in a grid, restores the last viewed position, pages in more
 * users as the grid scrolls, and blurs the grid when the current user's profile is not public.
 * onCreateView takes the user list from TwineApplication and builds a FeedAdapter over it;
 * loadFeeds later appends to the application's list and tells the adapter which range changed. A
 * preference holds the last viewed position: the scroll listener moves it forward, and the "last
 * seen" views scroll back to it. EventBus events, received only between onStart and onStop,
 * refresh the adapter, jump to a position or switch the blurring.
 */
package com.mingle.twine.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.LocationUtils;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.widgets.spotlight.DismissListener;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserSetting;
import com.mingle.twine.models.eventbus.PublicProfileChanged;
import com.mingle.twine.models.eventbus.ReloadFeed;
import com.mingle.twine.models.eventbus.UpdateMeetPosition;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.TutorialHints;
import com.mingle.twine.views.adapters.EndlessScrollListener;
import com.mingle.twine.views.adapters.FeedAdapter;
import com.mingle.twine.views.customviews.QuickReturnFooterBehavior;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.ListIterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Grid of feed users.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class MeetListFragment extends BaseGridFragment {
    /**
     * Set in onAttach and cleared in onDetach; every FeedAdapter built here is given its current
     * value.
     */
    private FeedUserActionListener listener;
    /**
     * Read from the application in onCreateView and handed to every FeedAdapter built in this
     * fragment.
     */
    ArrayList<FeedUser> feedUsers;
    /**
     * Pages in more users through loadFeeds; its loading flag is cleared again in the failure
     * callback.
     */
    EndlessScrollListener scrollListener;
    /**
     * Replaced on each setBlurred call, so code must read this field when it runs rather than keep
     * an earlier adapter.
     */
    FeedAdapter adapter;

    /**
     * Footer that jumps back to the last viewed position; setFooterEnabled attaches or removes its
     * CoordinatorLayout behavior.
     */
    View lastSeenLayout;
    private View blurryLayout;
    /**
     * Created on the first setFooterEnabled call and reused afterwards.
     */
    private QuickReturnFooterBehavior footerBehavior;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MeetListFragment() {
    }

    /**
     * The count is stored under "column-count" and read back into spanCount in onCreate, so
     * newInstance(2) gives a two column grid.
     */
    public static MeetListFragment newInstance(int columnCount) {
        MeetListFragment fragment = new MeetListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without arguments spanCount keeps the value BaseGridFragment gives it.
        if (getArguments() != null) {
            spanCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_meet_list, container, false);

        // Find the views
        recyclerView = ((RecyclerView) view.findViewById(R.id.list));
        lastSeenLayout = view.findViewById(R.id.layout_last_seen);
        blurryLayout = view.findViewById(R.id.layoutBlurry);

        Context context = view.getContext();
        int spaceItem = getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing);
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, spaceItem));

        layoutManager = new GridLayoutManager(context, spanCount);
        // Videos, separators and the footer take 2 spans and users take 1, so with spanCount 2 a
        // video fills a whole row while two users share one. The adapter field is read at layout
        // time, so the lookup always uses whichever adapter setBlurred installed last.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.isVideoItem(position) || adapter.isSeparatorItem(position) || adapter.isFooterItem(position)) ? 2 : 1;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getApplication() instanceof TwineApplication) {
            feedUsers = ((TwineApplication) getActivity().getApplication()).getFeedUsers();
            // A null or empty list shows the empty layout and hides both the grid and the last
            // seen footer instead.
            if (feedUsers != null && feedUsers.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.layoutEmpty).setVisibility(View.GONE);
                adapter = new FeedAdapter(feedUsers, listener);
                recyclerView.setAdapter(adapter);
                // Read once here, so the posted scroll uses the position stored when the view was
                // created.
                final int lastPosition = PreferenceUtils.getInt(getActivity(), "PREFERENCE_LAST_VIEWED_MEET_POSITION", 0);

                // Posted so the scroll and the tutorial's lookup of child views run after the grid
                // has been attached and laid out.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (layoutManager != null) {
                            layoutManager.scrollToPositionWithOffset(lastPosition, 0);
                        }

                        // Check if we need to show the tutorial for the first time
                        if (getActivity() != null && PreferenceUtils.getBoolean(getActivity(), "PREFERENCE_NEED_TO_SHOW_LIKE_AND_HI_TUTORIAL", true)) {
                            scheduleTutorial();
                        }
                    }
                });
                // A public profile gives setBlurred(true), which hides the overlay; with no user
                // or no settings the grid is shown unblurred too. Either way the adapter built
                // just above is replaced.
                User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                if (user != null && user.getUserSetting() != null) {
                    setBlurred(user.getUserSetting().isPublicMyProfile());
                } else {
                    setBlurred(true);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                lastSeenLayout.setVisibility(View.GONE);
                view.findViewById(R.id.layoutEmpty).setVisibility(View.VISIBLE);
            }
        }
        // The page number and item count are not used; each load simply asks the server for more
        // feeds.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadFeeds();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                // The position is saved only when scrolling stops, not on each scroll event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = PreferenceUtils.getInt(getActivity(), "PREFERENCE_LAST_VIEWED_MEET_POSITION", 0);
                    // The stored position only moves forward, only once it is above 0, and never
                    // onto the last item. For example, with 10 stored and 30 items, stopping with
                    // item 15 last visible stores 15, while stopping with item 29 last visible
                    // keeps 10. A stored 0 is never advanced here.
                    if (lastPosition > 0 && getLastVisibleItem() > lastPosition && getLastVisibleItem() < adapter.getItemCount() - 1) {
                        PreferenceUtils.putInt(getActivity(), "PREFERENCE_LAST_VIEWED_MEET_POSITION", getLastVisibleItem());
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Shared by the footer and its button: scrolls to the item after the stored one, so 15
        // stored scrolls to 16, then hides the footer.
        View.OnClickListener goToLastListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int lastPosition = PreferenceUtils.getInt(getActivity(), "PREFERENCE_LAST_VIEWED_MEET_POSITION", 0);
                // Get the last seen meet
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(lastPosition + 1, 0);
                }
                lastSeenLayout.setVisibility(View.GONE);
            }
        };

        lastSeenLayout.setOnClickListener(goToLastListener);
        view.findViewById(R.id.btn_last_seen).setOnClickListener(goToLastListener);
        view.findViewById(R.id.btnTurnOnProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOnProfile();
            }
        });
        return view;
    }

    /**
     * After 300 ms, finds the first laid out child that has both the like and hi icons, shows the
     * like hint on it, and when that hint is dismissed shows the hi hint and clears the
     * preference. Nothing is shown when the adapter is compact. Until the like hint is dismissed
     * the preference stays true, so the tutorial is scheduled again next time.
     */
    final void scheduleTutorial() {

        // Schedule for showing the tutorial
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < feedUsers.size(); i++) {
                    // Indexes past the grid's child count give null and are skipped.
                    View child = recyclerView.getChildAt(i);
                    if (child != null && !adapter.isCompact()) {
                        final ImageView likeView = (ImageView) child.findViewById(R.id.imgLike);
                        final ImageView sayHiView = (ImageView) child.findViewById(R.id.imgSayHi);
                        if (likeView != null && sayHiView != null) {
                            TutorialHints.showLikeIntro(getActivity(), likeView, new DismissListener() {
                                @Override
                                public void onDismiss() {
                                    TutorialHints.showHiIntro(getActivity(), sayHiView, null);
                                    PreferenceUtils.putBoolean(getActivity(), "PREFERENCE_NEED_TO_SHOW_LIKE_AND_HI_TUTORIAL", false);
                                }
                            });
                            // Only the first matching child gets the hints.
                            break;
                        }
                    }
                }
            }
        }, 300);
    }

    /**
     * Runs only inside MainActivity, which tracks the call from enqueue until a response or
     * failure arrives.
     */
    final void loadFeeds() {
        if (getActivity() instanceof MainActivity) {
            RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
            Base base = new Base(getActivity());
            final Call<ArrayList<FeedUser>> loadFeedsCall = retrofitHelper.getTwineApi().getFeeds(base.toStringParams());

            ((MainActivity) getActivity()).addRequest(loadFeedsCall);
            loadFeedsCall.enqueue(new Callback<ArrayList<FeedUser>>() {

                @Override
                public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                    // If the activity is gone or finishing, the response is dropped without
                    // updating the list or the request tracking.
                    if (getActivity() == null || !(getActivity() instanceof MainActivity) || getActivity().isFinishing()) {
                        return;
                    }

                    ArrayList<FeedUser> feedUsers = response.body();
                    // With no new users, the last footer found from the end of the list is removed
                    // and a fresh one is appended, so the list still ends with a footer.
                    if (feedUsers == null || feedUsers.isEmpty()) {
                        // Remove the last footer from the list
                        ArrayList<FeedUser> list = ((TwineApplication) getActivity().getApplication()).getFeedUsers();
                        // The iterator starts past the end so previous() walks backwards and finds
                        // the last footer first.
                        ListIterator<FeedUser> findFooterLoop = list.listIterator(list.size());
                        while (findFooterLoop.hasPrevious()) {
                            FeedUser feedUser = findFooterLoop.previous();
                            if (feedUser.isFooter()) {
                                findFooterLoop.remove();
                                break;
                            }
                        }

                        FeedUser footer = new FeedUser();
                        footer.setFooter(true);
                        ((TwineApplication) getActivity().getApplication()).getFeedUsers().add(footer);
                    } else {
                        // The adapter shares this list, so the old item count is read before adding.
                        int startIndex = adapter.getItemCount();
                        ((TwineApplication) getActivity().getApplication()).addFeedUsers(feedUsers);
                        ((TwineApplication) getActivity().getApplication()).saveFeedUsers(feedUsers);
                        // New users occupy the range starting at the old count; 20 existing items
                        // and 10 new ones report positions 20 to 29.
                        adapter.notifyItemRangeInserted(startIndex, feedUsers.size());

                        // Remove the last footer from the list
                        ArrayList<FeedUser> list = ((TwineApplication) getActivity().getApplication()).getFeedUsers();
                        // The footer found here is the one that came before the new users. After
                        // remove(), nextIndex() is its old index, so a footer at 19 reports
                        // notifyItemRemoved(19).
                        ListIterator<FeedUser> findFooterLoop = list.listIterator(list.size());
                        while (findFooterLoop.hasPrevious()) {
                            FeedUser feedUser = findFooterLoop.previous();
                            if (feedUser.isFooter()) {
                                findFooterLoop.remove();
                                adapter.notifyItemRemoved(findFooterLoop.nextIndex());
                                break;
                            }
                        }
                    }

                    ((MainActivity) getActivity()).removeRequest(loadFeedsCall);

                    // Checked after every response that reaches this point, with or without new
                    // users.
                    if (!LocationUtils.isLocationEnabled(getActivity())) {
                        ConnectionErrorDialog errorAlert = new ConnectionErrorDialog();
                        errorAlert.show(getActivity().getSupportFragmentManager(), ConnectionErrorDialog.class.getName());
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
                    // Clearing the loading flag lets the next scroll to the end try loading again.
                    if (getActivity() == null || !(getActivity() instanceof MainActivity) || getActivity().isFinishing()) {
                        return;
                    }

                    // Remove loading flag
                    ((MainActivity) getActivity()).removeRequest(loadFeedsCall);
                    scrollListener.setLoading(false);
                }
            });
        }
    }

    /**
     * True attaches the quick return behavior to the last seen footer; false removes it and hides
     * the footer.
     */
    private void setFooterEnabled(boolean blurredVisibility) {
        if (footerBehavior == null) {
            footerBehavior = new QuickReturnFooterBehavior();
        }
        if (blurredVisibility) {
            ((CoordinatorLayout.LayoutParams) lastSeenLayout.getLayoutParams()).setBehavior(footerBehavior);
        } else {
            ((CoordinatorLayout.LayoutParams) lastSeenLayout.getLayoutParams()).setBehavior(null);
            lastSeenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True means the profile is public: the overlay is hidden and the adapter is built with false
     * as its last argument. False shows the overlay and passes true. A new adapter is built in
     * both cases.
     */
    private void setBlurred(boolean blurredVisibility) {
        if (blurredVisibility) {
            blurryLayout.setVisibility(View.GONE);
            adapter = new FeedAdapter(feedUsers, listener, false);
            recyclerView.setAdapter(adapter);
            setFooterEnabled(true);
        } else {
            blurryLayout.setVisibility(View.VISIBLE);
            adapter = new FeedAdapter(feedUsers, listener, true);
            recyclerView.setAdapter(adapter);
            setFooterEnabled(false);
        }
    }

    /**
     * Marks the edit user's profile public and asks MainActivity to save the settings;
     * ensureUserSettings first creates the edit user when there is none.
     */
    final void turnOnProfile() {
        if (getActivity() instanceof MainActivity && !getActivity().isFinishing()) {
            if (TwineApplication.getInstance().getEditUser() == null) {
                ensureUserSettings();
            }
            TwineApplication.getInstance().getEditUser().getUserSetting().setPublicMyProfile(true);
            ((MainActivity) getActivity()).saveUserSettings();
        }
    }

    /**
     * Copies the current user through a Gson round trip so edits to the copy leave the current
     * user unchanged, adds default settings when the copy has none, and stores the copy as the
     * application's edit user.
     */
    public void ensureUserSettings() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();

            // Create a copy of the user
            Gson gson = new Gson();
            String userJson = gson.toJson(user);
            User copyUser = gson.fromJson(userJson, User.class);

            // Ensure that the user has data for the settings, since it may not always be available
            if (copyUser.getUserSetting() == null) {
                // The default settings turn every flag set here on, the public profile included.
                UserSetting setting = new UserSetting();
                setting.setUserId(copyUser.getId());
                setting.setPublicMyProfile(true);
                setting.setPublicProfileShowAge(true);
                setting.setPushNotificationEnable(true);
                setting.setPushNotificationEnable(true);
                setting.setPasscodeEnable(true);
                setting.setEnterToSend(true);
                copyUser.setUserSetting(setting);
            }

            // Store the copy on the application
            ((TwineApplication) getActivity().getApplication()).setEditUser(copyUser);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FeedUserActionListener fails at attach with a
        // RuntimeException.
        if (context instanceof FeedUserActionListener) {
            listener = (FeedUserActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the activity.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // EventBus throws when an object registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no event is handled once the fragment has stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * A plain subscriber, but any sticky copy of the event is removed so later registrations do
     * not get it again.
     */
    @Subscribe
    public void reloadData(ReloadFeed event) {
        refreshAdapter();
        EventBus.getDefault().removeStickyEvent(event);// Remove sticky
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Being sticky, an event posted while the fragment was stopped arrives on the next
     * registration. With 30 items, position 29 scrolls and 30 is ignored; the event is removed in
     * every case.
     */
    @Subscribe(sticky = true)
    public void updateFeedPosition(UpdateMeetPosition event) {
        // Position 0 and out of range positions are ignored, as is any position without an adapter.
        if (adapter != null && event.getPosition() > 0 && event.getPosition() < adapter.getItemCount() && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(event.getPosition(), 0);
        }
        EventBus.getDefault().removeStickyEvent(event);// Remove sticky
    }

    /**
     * Sticky like the position event; true unblurs the grid and false blurs it, and the event is
     * removed so it is not replayed.
     */
    @Subscribe(sticky = true)
    public void updateFeedVisibility(PublicProfileChanged event) {
        setBlurred(event.isPublicProfile());
        EventBus.getDefault().removeStickyEvent(event);
    }
}
