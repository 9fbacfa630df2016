/*
 * Shows the current user's fans in a grid, fetched from the server page by page. The list and the
 * page counter are held by TwineApplication. onViewCreated resets the counter to 1 and requests
 * the first page with this fragment as callback. The response replaces the application's list, and
 * setupAdapter builds a FeedAdapter over that list. An endless scroll listener then calls
 * loadMoreFans, which appends each further page to the same list and notifies the adapter of the
 * inserted range. Between onStart and onStop, EventBus events can refresh the adapter, rebuild it,
 * or scroll to a position. Item clicks open a full-screen feed; user clicks are forwarded to the
 * host activity.
 */
package com.mingle.twine.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import feed.adapter.base.holders.FeedItemHolder;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.FeedFullScreenActivity;
import com.mingle.twine.activities.PlusActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.PowerAccountEvent;
import com.mingle.twine.models.eventbus.ReloadFeed;
import com.mingle.twine.models.eventbus.UpdateMyFansPosition;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.net.UserDataSyncService;
import com.mingle.twine.utils.TransitionHelper;
import com.mingle.twine.views.adapters.EndlessScrollListener;
import com.mingle.twine.views.adapters.FeedAdapter;
import com.mingle.twine.views.holders.FeedUserHolder;
import com.mingle.twine.views.holders.FeedViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFansFragment extends BaseGridFragment implements FeedUserActionListener, Callback<ArrayList<FeedUser>> {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Null until setupAdapter runs; the span lookup, the pager callback and the event handlers all
     * read it.
     */
    FeedAdapter feedAdapter;
    EndlessScrollListener scrollListener;
    /**
     * The host activity, when it implements the interface. Besides receiving forwarded clicks, it
     * gates loading: while it is null, neither the first request nor loadMoreFans is sent.
     */
    private com.mingle.twine.feedcallbacks.FeedUserActionListener callbacks;
    private View progressView;
    private View upgradeLayout;
    private TextView upgradeMessageView;
    private Button upgradeButton;

    public MyFansFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyFansFragment.
     */
    public static MyFansFragment newInstance(String param1, String param2) {
        MyFansFragment fragment = new MyFansFragment();
        Bundle args = new Bundle();
        // Storing the values as arguments lets them survive fragment recreation, when only the
        // empty constructor is used.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Callbacks are set only when the host activity implements FeedUserActionListener;
        // loading and forwarding of clicks are skipped while it is null.
        if (getActivity() instanceof com.mingle.twine.feedcallbacks.FeedUserActionListener) {
            callbacks = (com.mingle.twine.feedcallbacks.FeedUserActionListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it stops clicks and paging from reaching an activity the fragment no longer
        // belongs to.
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_fans, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        progressView = rootView.findViewById(R.id.progressLoading);
        upgradeButton = (Button) rootView.findViewById(R.id.btn_upgrade);
        upgradeMessageView = (TextView) rootView.findViewById(R.id.tv_upgrade_message);
        upgradeLayout = rootView.findViewById(R.id.layout_upgrade);
        rootView.findViewById(R.id.btn_upgrade).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent plusIntent = new Intent(getActivity(), PlusActivity.class);
                        startActivity(plusIntent);
                    }
                }
        );
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing);
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacingInPixels));
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // The lookup is only consulted while items exist, which is after setupAdapter has set
        // feedAdapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Video, separator and footer items take two spans
                return !feedAdapter.isVideoItem(position) && !feedAdapter.isSeparatorItem(position)
                        && !feedAdapter.isFooterItem(position) ? 1 : 2;
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (callbacks != null && getActivity().getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            // With zero fans, the empty layout replaces both the grid and the upgrade prompt, and
            // no request is made.
            if (user.getFansCount() == 0) {
                view.findViewById(R.id.layoutEmpty).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                upgradeLayout.setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.layoutEmpty).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
                Base base = new Base(getContext());
                Map<String, String> headers = base.getParams();
                ((TwineApplication) getActivity().getApplication()).setMyFansPage(1);
                // The page number is sent as a "page" entry in the map built by Base, which
                // getMyFans takes as headers.
                headers.put("page", String.valueOf(((TwineApplication) getActivity().getApplication()).getMyFansPage()));
                Call<ArrayList<FeedUser>> call = retrofitHelper.getTwineApi().getMyFans(user.getId(), headers);
                progressView.setVisibility(View.VISIBLE);
                // Passing this routes the first page to this fragment's onResponse, which replaces
                // the stored list; later pages use loadMoreFans' own callback, which appends.
                call.enqueue(this);
            }
        }
        // The listener's own page argument is ignored; the application counter decides which page
        // is requested.
        scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadMoreFans();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Each call makes a new adapter over the application's fans list, the same list setMyFans and
     * addToFans change, so later appends show up without copying. It runs after the first response
     * and on every PowerAccountEvent.
     */
    private void setupAdapter() {
        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getApplication() instanceof TwineApplication) {
            ((TwineApplication) getActivity().getApplication()).getMyFansUsers();
            feedAdapter = new FeedAdapter(((TwineApplication) getActivity().getApplication()).getMyFansUsers(), this, false);
            recyclerView.setAdapter(feedAdapter);
            upgradeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Advances the shared page counter before the request is sent; a failed request steps it
     * back so that page is requested again.
     */
    final void loadMoreFans() {
        if (callbacks != null) {
            RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
            Base base = new Base(getContext());
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            Map<String, String> headers = base.getParams();
            ((TwineApplication) getActivity().getApplication()).setMyFansPage(((TwineApplication) getActivity().getApplication()).getMyFansPage() + 1);
            headers.put("page", String.valueOf(((TwineApplication) getActivity().getApplication()).getMyFansPage()));
            retrofitHelper.getTwineApi().getMyFans(user.getId(), headers).enqueue(new Callback<ArrayList<FeedUser>>() {
                @Override
                public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ArrayList<FeedUser> users = response.body();
                    // A null or empty page adds nothing and leaves the counter advanced.
                    if (users != null && !users.isEmpty()) {
                        for (FeedUser feedUser : users) {
                            // Tagging each user with MY_FANS_TYPE before storing marks them as
                            // fans in the shared and saved data.
                            feedUser.setFeedType(FeedUser.MY_FANS_TYPE);
                        }
                        ((TwineApplication) getActivity().getApplication()).addToFans(users);
                        ((TwineApplication) getActivity().getApplication()).saveFeedUsers(users);
                        // The shared list already holds the new items: they start at count - added.
                        int endIndex = feedAdapter.getItemCount() - users.size();
                        // For example, 30 items after adding 10 gives position 20, so items 20 to
                        // 29 are announced.
                        feedAdapter.notifyItemRangeInserted(endIndex, users.size());
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((TwineApplication) getActivity().getApplication()).setMyFansPage(((TwineApplication) getActivity().getApplication()).getMyFansPage() - 1);
                    // Resetting the loading flag lets the scroll listener ask again when the user
                    // scrolls.
                    scrollListener.setLoading(false);
                }
            });
        }
    }

    @Override
    public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
        // The spinner is hidden before the activity check, so it also goes away when the response
        // arrives for a closing screen.
        progressView.setVisibility(View.GONE);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // setMyFans replaces the stored list. If the body is null, nothing is stored, but the
        // adapter is still built over whatever the application already holds.
        if (getActivity().getApplication() instanceof TwineApplication && response != null && response.body() != null) {
            ArrayList<FeedUser> users = response.body();
            for (FeedUser user : users) {
                user.setFeedType(FeedUser.MY_FANS_TYPE);
            }
            ((TwineApplication) getActivity().getApplication()).setMyFans(users);
            ((TwineApplication) getActivity().getApplication()).saveFeedUsers(users);
        }
        setupAdapter();
        // The sync service starts after every first-page response, whether or not a body arrived.
        UserDataSyncService.start(getActivity());
    }

    @Override
    public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
        // No adapter is set on failure, so the grid stays empty until the view is created again.
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(FeedItemHolder item, int cellPosition) {
        // On API 21 and above the full-screen feed opens with shared-element transitions. The
        // holder type chooses which image, name, location and like views are shared; other holder
        // types, or a host that is not a BaseActivity, start nothing. Older devices start it
        // without transitions.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent(getContext(), FeedFullScreenActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("com.mingle.OlympicsSocialClub.KEY_START_INDEX", cellPosition);
            // Both branches pass the clicked cell as the start index and 2 as the full-screen feed
            // type.
            extras.putInt("com.mingle.OlympicsSocialClub.FULLSCREEN_FEED_TYPE", 2);
            intent.putExtras(extras);

            if (item instanceof FeedViewHolder) {
                Pair<View, String>[] sharedViewElementPairs = TransitionHelper.getSharedElementPairs(getActivity(),
                        false,
                        new Pair<View, String>(((FeedViewHolder) item).thumbnailImage, getString(R.string.TransitionName_Profile_Image)),
                        new Pair<View, String>(((FeedViewHolder) item).nameText, getString(R.string.TransitionName_Profile_Name)),
                        new Pair<View, String>(((FeedViewHolder) item).locationText, getString(R.string.TransitionName_Profile_Location)),
                        new Pair<View, String>(((FeedViewHolder) item).likeIcon, getString(R.string.TransitionName_Profile_Button_Like)));
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).startActivity(intent, sharedViewElementPairs);
                }
            } else if (item instanceof FeedUserHolder) {
                Pair<View, String>[] sharedViewElementPairs = TransitionHelper.getSharedElementPairs(getActivity(),
                        false,
                        new Pair<View, String>(((FeedUserHolder) item).photo, getString(R.string.TransitionName_Profile_Image)),
                        new Pair<View, String>(((FeedUserHolder) item).nameText, getString(R.string.TransitionName_Profile_Name)),
                        new Pair<View, String>(((FeedUserHolder) item).locationText, getString(R.string.TransitionName_Profile_Location)),
                        new Pair<View, String>(((FeedUserHolder) item).likeIcon, getString(R.string.TransitionName_Profile_Button_Like)));
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).startActivity(intent, sharedViewElementPairs);
                }
            }

        } else {
            Intent intent = new Intent(getContext(), FeedFullScreenActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("com.mingle.OlympicsSocialClub.KEY_START_INDEX", cellPosition);
            extras.putInt("com.mingle.OlympicsSocialClub.FULLSCREEN_FEED_TYPE", 2);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    @Override
    public void onUserViewClicked(FeedUser user, View profileImage) {
        // Forwarded only while the host is alive and implements the callbacks interface.
        if (getActivity() != null && !getActivity().isFinishing() && callbacks != null) {
            callbacks.onUserViewClicked(user, profileImage);
        }
    }

    @Override
    public void onUserActionSelected(FeedUser user, FeedItemHolder holder) {
        if (getActivity() != null && !getActivity().isFinishing() && callbacks != null) {
            callbacks.onUserActionSelected(user, holder);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids the exception EventBus throws when a subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregistering in onStop means events posted while the fragment is stopped are missed,
        // apart from sticky ones.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Subscribe
    public void reloadData(ReloadFeed reloadFeed) {
        if (feedAdapter != null) {
            // Redraws everything, since the shared list may have been changed elsewhere.
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void powerAccountChanged(PowerAccountEvent event) {
        // A change in account type rebuilds the adapter and hides the upgrade prompt.
        setupAdapter();
    }

    @Subscribe(sticky = true)
    public void updateFeedPosition(UpdateMyFansPosition event) {
        // Position 0 is ignored, as is any position at or beyond the item count; for example,
        // position 5 with 20 items scrolls so item 5 sits at the top.
        if (feedAdapter != null && event.getPosition() > 0 && event.getPosition() < feedAdapter.getItemCount() && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(event.getPosition(), 0);
        }
        // A sticky event is delivered again on every registration, so it is removed after one use,
        // whether or not it scrolled.
        EventBus.getDefault().removeStickyEvent(event);
    }


}
