/*
 * Shows feed users in a vertical full-screen pager, with name, location and religion overlays and
 * heart and instant-hi buttons for the user on screen. The user list comes from the application
 * and is picked by a type argument: viewed-me, fans or the main feed. The current index is stored
 * on the host FeedFullScreenActivity, not in this fragment: onCreateView seeds it from the
 * arguments, page selection updates it, and every button handler and reload reads it back from
 * there. Votes and hi messages are handed to the host activity. When the selection comes within
 * two pages of the end, a network request for the active list runs, appends its results to the
 * application list and the adapter, and posts a ReloadFeed event.
 */
package com.mingle.twine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.ArrayUtils;
import com.mingle.global.util.LocationUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.FeedFullScreenActivity;
import com.mingle.twine.activities.LocationActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.ReloadFeed;
import com.mingle.twine.models.realm.RFeedUser;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.SaveObjectTask;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.views.adapters.FeedUserPagerAdapter;
import com.mingle.twine.views.customviews.ItemClickListener;
import com.mingle.twine.views.customviews.PageChangeListener;
import com.mingle.twine.views.customviews.VerticalAndEnableTouchViewPager;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives page-change and item-click callbacks from the custom pager; onItemClick and
 * onPageScrolled do nothing.
 */
public class FullScreenFeedFragment extends Fragment implements PageChangeListener, ItemClickListener {

    VerticalAndEnableTouchViewPager viewPager;
    /**
     * Built in setupAdapter, but attached to the pager only when the chosen list has at least one
     * user.
     */
    FeedUserPagerAdapter adapter;

    private TextView nameText;
    private TextView locationText;
    private TextView religionText;

    ImageView heartButton;
    ImageView instantHiButton;

    // 1 = viewed me, 2 = fans, anything else = main feed
    private int feedType;

    /**
     * Each flag is set before its list's request starts and is cleared at the top of both
     * callbacks, so this fragment never has two requests for the same list running at once.
     */
    boolean feedLoading;
    boolean viewedMeLoading;
    boolean fansLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host position is first reset to 0, so a missing argument bundle starts at the first
        // page instead of keeping an older index.
        View view = inflater.inflate(R.layout.fragment_full_screen_feed, container, false);
        if (getActivity() instanceof FeedFullScreenActivity) {
            ((FeedFullScreenActivity) getActivity()).setPosition(0);
        }
        // With arguments, the start index (default 0) overrides that reset and the feed type is
        // read (default 0, meaning the main feed).
        if (getArguments() != null) {
            if (getActivity() instanceof FeedFullScreenActivity) {
                ((FeedFullScreenActivity) getActivity()).setPosition(getArguments().getInt("com.mingle.OlympicsSocialClub.KEY_START_INDEX", 0));
            }
            feedType = getArguments().getInt("com.mingle.OlympicsSocialClub.FULLSCREEN_FEED_TYPE", 0);
        }

        // Views must be bound before the listeners and the adapter setup run, because both use
        // these fields straight away.
        bindViews(view);
        setClickListeners();
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageMargin(0);
        viewPager.setOnItemClickListener(this);
        setupAdapter();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the buttons for the user at the stored position so they match that user's
        // current voted and said-hi flags; this is skipped when the adapter is empty.
        if (adapter != null && adapter.getCount() > 0) {
            if (getActivity() instanceof FeedFullScreenActivity) {
                int position = ((FeedFullScreenActivity) getActivity()).getPosition();
                FeedUser user = adapter.getUser(position);
                updateActionButtons(user);
            }

        }
        // The Handler is created on the main thread in onResume, so reloadCurrentPage runs there
        // 500 ms later, whatever the fragment's state is by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadCurrentPage();
            }
        }, 500);
    }


    /**
     * Looks up the overlay views and the pager. The heart always shows the selected icon, and
     * religion stays hidden until bindUserInfo decides.
     */
    private void bindViews(View view) {
        viewPager = (VerticalAndEnableTouchViewPager) view.findViewById(R.id.lstVideos);
        nameText = (TextView) view.findViewById(R.id.tvName);
        locationText = (TextView) view.findViewById(R.id.tvLocation);
        religionText = (TextView) view.findViewById(R.id.tvReligion);
        heartButton = (ImageView) view.findViewById(R.id.btnHi);
        heartButton.setImageResource(R.mipmap.tw_heart_selected);
        instantHiButton = (ImageView) view.findViewById(R.id.btnInstantHi);

        religionText.setVisibility(View.GONE);
    }

    /**
     * Both buttons pass the same gate. The host must be FeedFullScreenActivity, the stored
     * position must be below the adapter count, and the page fragment must be a FeedPageFragment
     * whose getVideoProgress is not -1. If any check fails, the click does nothing.
     */
    private void setClickListeners() {
        instantHiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getApplication() instanceof TwineApplication) {
                    if (!(getActivity() instanceof FeedFullScreenActivity)) {
                        return;
                    }
                    int position = ((FeedFullScreenActivity) getActivity()).getPosition();
                    if (position < adapter.getCount()) {
                        // Asks the adapter for the page fragment at the stored position so its
                        // video progress can be checked.
                        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
                        if (fragment instanceof FeedPageFragment) {
                            if (((FeedPageFragment) fragment).getVideoProgress() != -1) {
                                FeedUser user = adapter.getUser(position);
                                if (getActivity() instanceof FeedFullScreenActivity) {
                                    User fromUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                                    // A current user without available media gets the upload
                                    // dialog rather than sending anything.
                                    if (!fromUser.hasAvailableMedia()) {
                                        ((FeedFullScreenActivity) getActivity()).showUploadDialog();
                                    } else {
                                        // Sending needs credits above zero. With 0 credits, the
                                        // no-credits dialog opens and neither button changes.
                                        if (fromUser.getCredits() > 0) {
                                            ((FeedFullScreenActivity) getActivity()).sendHiToUser(user);
                                            // After a hi, both buttons are removed from the
                                            // layout; updateActionButtons keeps them GONE for any
                                            // user whose isSaidHi is true.
                                            instantHiButton.setVisibility(View.GONE);
                                            heartButton.setVisibility(View.GONE);
                                        } else {
                                            DialogUtils.showNoCreditsDialog(getActivity());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getApplication() instanceof TwineApplication) {
                    if (!(getActivity() instanceof FeedFullScreenActivity)) {
                        return;
                    }
                    int position = ((FeedFullScreenActivity) getActivity()).getPosition();

                    if (position < adapter.getCount()) {
                        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
                        if (fragment instanceof FeedPageFragment) {
                            if (((FeedPageFragment) fragment).getVideoProgress() != -1) {
                                FeedUser user = adapter.getUser(position);
                                if (getActivity() instanceof FeedFullScreenActivity) {
                                    User fromUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                                    if (!fromUser.hasAvailableMedia()) {
                                        ((FeedFullScreenActivity) getActivity()).showUploadDialog();
                                    } else {
                                        // The heart uses the same media check but no credit check
                                        // before voting.
                                        voteUser(user);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Votes on the primary video when the user has media and on the primary photo otherwise, each
     * time with a fresh Base built from the context. The heart is set GONE, but updateHiButton
     * then sets it INVISIBLE because isVoted is now true. The host's result is then set to
     * RESULT_OK.
     */
    private void voteUser(FeedUser user) {
        RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
        if (user.hasMedia()) {
            ((FeedFullScreenActivity) getActivity()).voteVideo(user,
                    user.getPrimaryVideo().getId(),
                    retrofitHelper,
                    new Base(getContext()));
        } else {
            ((FeedFullScreenActivity) getActivity()).votePhoto(user,
                    user.getPrimaryPhoto().getId(),
                    retrofitHelper,
                    new Base(getContext()));
        }
        user.setVoted(true);
        heartButton.setVisibility(View.GONE);
        updateHiButton(user);
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Asks the page fragment at the stored position to refresh its media. It does nothing unless
     * the host is FeedFullScreenActivity and that page is a FeedPageFragment.
     */
    public void reloadCurrentPage() {
        if (getActivity() instanceof FeedFullScreenActivity) {
            int position = ((FeedFullScreenActivity) getActivity()).getPosition();
            Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                if (fragment instanceof FeedPageFragment) {
                    ((FeedPageFragment) fragment).refreshMediaFragment();
                }
            }
        }
    }

    /**
     * Shows the overlays before binding, because showOverlays makes the heart visible and
     * bindUserInfo may hide it again. The order matters: reversed, a voted user's heart would
     * reappear.
     */
    private void showFeedUser(FeedUser user) {
        showOverlays();
        bindUserInfo(user);
        // Only the first view flips watched to true and saves the user to Realm as an RFeedUser;
        // later views of the same user skip the save.
        if (!user.isWatched()) {
            user.setWatched(true);
            new SaveObjectTask<>(
                    TwineApplication.getInstance().getRealmConfiguration(),
                    RFeedUser.class).execute(new FeedUser[]{user});
        }
    }

    private void bindUserInfo(FeedUser user) {
        nameText.setText(user.getName());
        // The unknown-location string is passed in as the fallback text for
        // resolveDisplayLocation.
        locationText.setText(user.resolveDisplayLocation(getString(R.string.tw_setting_unknown_location)));
        // A null or empty religion hides the row and fills it with the unknown-religion
        // placeholder; any other value is shown as is.
        if (!(user.getReligion() == null || TextUtils.isEmpty(user.getReligion()))) {
            religionText.setVisibility(View.VISIBLE);
            religionText.setText(user.getReligion());
        } else {
            religionText.setVisibility(View.GONE);
            religionText.setText(getString(R.string.tw_setting_unknown_religion));
        }
        updateActionButtons(user);
    }

    /**
     * The heart becomes INVISIBLE, keeping its layout space, when the user was voted here or their
     * id is in the current user's liked ids. Otherwise it is VISIBLE.
     */
    private void updateHiButton(FeedUser user) {
        if (getActivity().getApplication() instanceof TwineApplication) {
            User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            if (user.isVoted() || ArrayUtils.contains(currentUser.getLikedUserIds(), user.getId())) {
                heartButton.setVisibility(View.INVISIBLE);
            } else {
                heartButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A user already greeted has both buttons GONE. Otherwise instant hi is shown and the heart
     * follows updateHiButton.
     */
    private void updateActionButtons(FeedUser user) {
        if (getActivity().getApplication() instanceof TwineApplication) {
            if (user.isSaidHi()) {
                instantHiButton.setVisibility(View.GONE);
                heartButton.setVisibility(View.GONE);
            } else {
                instantHiButton.setVisibility(View.VISIBLE);
                updateHiButton(user);
            }
        }
    }


    /**
     * feedType 1 reads the viewed-me list, 2 the fans list, and any other value the main feed
     * list. The adapter is created even for a null or empty list, but the pager gets no adapter in
     * that case.
     */
    private void setupAdapter() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            ArrayList<FeedUser> feedUserArrayList;
            if (feedType == 1) {
                feedUserArrayList = ((TwineApplication) getActivity().getApplication()).getViewedMeUsers();
            } else if (feedType == 2) {
                feedUserArrayList = ((TwineApplication) getActivity().getApplication()).getMyFansUsers();
            } else {
                feedUserArrayList = ((TwineApplication) getActivity().getApplication()).getFeedUsers();
            }
            adapter = new FeedUserPagerAdapter(getFragmentManager(), getActivity(), feedUserArrayList, viewPager);

            if (feedUserArrayList == null
                    || feedUserArrayList.size() == 0) {
                return;
            }
            // Example: feedType 2 with ten fans and a start index of 3 attaches the adapter, moves
            // to page 3 and binds the fourth fan's details.
            if (getActivity() instanceof FeedFullScreenActivity) {
                int position = ((FeedFullScreenActivity) getActivity()).getPosition();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);
                FeedUser user = adapter.getUser(position);
                showFeedUser(user);
            }
        }
    }


    /**
     * Makes the heart visible unconditionally; callers must run bindUserInfo afterward so voted or
     * liked users hide it again.
     */
    private void showOverlays() {
        heartButton.setVisibility(View.VISIBLE);
        locationText.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);

    }



    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(int position) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Stores the newly selected index on the host, redraws the details, counts the page view for
     * the interstitial ad and, near the end, fetches more users.
     */
    @Override
    public void onPageSelected(int position) {
        // Reads the position stored before this selection. If it is beyond the adapter count, it
        // is reset to 0 on the host and locally.
        if (adapter != null && adapter.getCount() != 0) {
            if (!(getActivity() instanceof FeedFullScreenActivity)) {
                return;
            }
            int currentPosition = ((FeedFullScreenActivity) getActivity()).getPosition();
            if (currentPosition >= adapter.getCount()) {
                if (getActivity() instanceof FeedFullScreenActivity) {
                    ((FeedFullScreenActivity) getActivity()).setPosition(0);
                }
                currentPosition = 0;
            }

            // A null user at the old position stops the update, so the new position is not stored
            // and nothing is redrawn.
            if (adapter.getUser(currentPosition) == null) {
                return;
            }
            if (getActivity() instanceof FeedFullScreenActivity) {
                ((FeedFullScreenActivity) getActivity()).setPosition(position);
            }

            // The page-view counter for interstitial ads grows only when a user exists at the
            // selected page.
            FeedUser user = adapter.getUser(position);
            if (user != null) {
                showFeedUser(user);
                ((FeedFullScreenActivity) getActivity()).increaseNumOfPageToShowInterstitialAds();
            }

            // Fetch the next page when nearing the end of the list
            if (position >= adapter.getCount() - 2) {
                // With ten users, selecting index 8 or 9 triggers a load; repeated triggers while
                // a request is running are dropped by that list's loading flag.
                loadMore();
            }
        }
    }

    /**
     * Pauses the video of the page being left, found through the same adapter lookup used for the
     * current page.
     */
    @Override
    public void onPageDeselected(int position) {
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
        if (fragment instanceof FeedPageFragment) {
            ((FeedPageFragment) fragment).pauseVideoPlayback();
        }
    }

    final void openLocationIfNeeded(){
        // Opens LocationActivity only when location is off. REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one.
        if (!LocationUtils.isLocationEnabled(getActivity())) {
            Intent intent = new Intent(getActivity(), LocationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Uses the same feedType mapping as setupAdapter, so new users always go to the list the pager
     * is showing.
     */
    private void loadMore() {
        Log.d(FullScreenFeedFragment.class.getSimpleName(), "load more feeds");
        if (feedType == 1) {
            loadViewedMe();
        } else if (feedType == 2) {
            loadFans();
        } else {
            loadFeeds();
        }
    }

    /**
     * The application's fans page counter is raised before the request and sent as "page". On
     * failure it is lowered again, so the next attempt asks for the same page. Example: counter 2
     * sends page 3, and a failure returns it to 2.
     */
    private void loadFans() {
        if (!fansLoading) {
            fansLoading = true;
            RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
            Base base = new Base(getContext());

            User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            Map<String, String> stringMap = base.toStringParams();
            ((TwineApplication) getActivity().getApplication()).setMyFansPage(
                    ((TwineApplication) getActivity().getApplication()).getMyFansPage() + 1);
            stringMap.put("page", String.valueOf(((TwineApplication) getActivity().getApplication()).getMyFansPage()));
            retrofitHelper.getTwineApi().getMyFans(currentUser.getId(), stringMap).enqueue(new Callback<ArrayList<FeedUser>>() {
                @Override
                public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                    fansLoading = false;
                    // The flag is cleared before the activity check, so a response that arrives
                    // after the activity has gone still allows a later load.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ArrayList<FeedUser> feedUsers = response.body();
                    if (feedUsers != null) {
                        if (!feedUsers.isEmpty()) {
                            for (FeedUser feedUser : feedUsers) {
                                // Each fetched user is tagged as a fan before being saved and
                                // added to the application's fans list.
                                feedUser.setFeedType(FeedUser.MY_FANS_TYPE);
                            }
                            ((TwineApplication) getActivity().getApplication()).saveFeedUsers(feedUsers);
                            ((TwineApplication) getActivity().getApplication()).addToFans(feedUsers);
                            ((TwineApplication) getActivity().getApplication()).saveFeedUsers(feedUsers);
                            // Appending at the current count leaves existing indices unchanged, so
                            // the stored position still points at the same user.
                            adapter.addUsers(adapter.getCount(), feedUsers);
                            adapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new ReloadFeed());
                        }
                    }
                    // Runs after every response that reaches this point, including empty or null
                    // bodies.
                    openLocationIfNeeded();
                }

                @Override
                public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
                    fansLoading = false;
                    // The counter is read through the static application instance, which does not
                    // depend on the fragment still being attached.
                    TwineApplication.getInstance().setMyFansPage(TwineApplication.getInstance().getMyFansPage() - 1);
                }
            });
        }
    }

    /**
     * Follows the same paging pattern as loadFans, using the viewed-me page counter, the
     * VIEWED_ME_TYPE tag and addToViewedMe.
     */
    private void loadViewedMe() {
        if (!viewedMeLoading) {
            viewedMeLoading = true;
            RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
            Base base = new Base(getContext());

            User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            Map<String, String> stringMap = base.toStringParams();
            ((TwineApplication) getActivity().getApplication()).setViewedMePage(
                    ((TwineApplication) getActivity().getApplication()).getViewedMePage() + 1);
            // The raised viewed-me page number is the one sent; a failure lowers it again.
            stringMap.put("page", String.valueOf(((TwineApplication) getActivity().getApplication()).getViewedMePage()));
            retrofitHelper.getTwineApi().getViewedMe(currentUser.getId(), stringMap).enqueue(new Callback<ArrayList<FeedUser>>() {
                @Override
                public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                    viewedMeLoading = false;
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ArrayList<FeedUser> feedUsers = response.body();
                    if (feedUsers != null) {
                        if (!feedUsers.isEmpty()) {
                            for (FeedUser feedUser : feedUsers) {
                                feedUser.setFeedType(FeedUser.VIEWED_ME_TYPE);
                            }
                            ((TwineApplication) getActivity().getApplication()).saveFeedUsers(feedUsers);
                            ((TwineApplication) getActivity().getApplication()).addToViewedMe(feedUsers);
                            ((TwineApplication) getActivity().getApplication()).saveFeedUsers(feedUsers);
                            adapter.addUsers(adapter.getCount(), feedUsers);
                            adapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new ReloadFeed());
                        }
                    }
                    openLocationIfNeeded();
                }

                @Override
                public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
                    viewedMeLoading = false;
                    TwineApplication.getInstance().setViewedMePage(TwineApplication.getInstance().getViewedMePage() - 1);
                }
            });
        }
    }

    /**
     * Sends only the Base parameters with no page number. Fetched users go into the application's
     * feed list without a type tag, and a failure only clears the loading flag.
     */
    private void loadFeeds() {
        if (!feedLoading) {
            feedLoading = true;
            RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
            Base base = new Base(getContext());
            Call<ArrayList<FeedUser>> call = retrofitHelper.getTwineApi().getFeeds(base.toStringParams());
            call.enqueue(new Callback<ArrayList<FeedUser>>() {
                @Override
                public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                    feedLoading = false;
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ArrayList<FeedUser> feedUsers = response.body();
                    if (feedUsers != null) {
                        if (!feedUsers.isEmpty()) {
                            ((TwineApplication) getActivity().getApplication()).addFeedUsers(feedUsers);
                            ((TwineApplication) getActivity().getApplication()).saveFeedUsers(feedUsers);
                            ((TwineApplication) getActivity().getApplication()).saveFeedUsers(feedUsers);
                            // New users are added after the last existing index, so pages already
                            // shown keep their positions.
                            int currentCount = adapter.getCount();
                            adapter.addUsers(currentCount, feedUsers);
                            adapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new ReloadFeed());
                        }
                    }
                    openLocationIfNeeded();
                }

                @Override
                public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
                    feedLoading = false;
                }
            });
        }
    }
}
