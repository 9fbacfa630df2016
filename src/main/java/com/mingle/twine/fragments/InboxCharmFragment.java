/*
 * Shows a list of Charm records, filled first from the local Realm cache and then topped up from
 * the server. On view creation it binds views, attaches the adapter and starts the cache load. The
 * cache callback merges results into the charms list, sorts it by descending id, writes it back,
 * and requests charms newer than the top id. Pulling to refresh requests charms older than the
 * bottom id instead. Tapping an item opens ProfileActivity and, if the charm is not yet viewed,
 * reports it viewed, which can post an event that reloads the cache while the fragment is
 * registered between onResume and onStop.
 */
package com.mingle.twine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.charm.LoadLatestCharm;
import com.mingle.twine.models.requests.charm.LoadOlderCharm;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.CharmsCallback;
import com.mingle.twine.storage.LoadCharmsTask;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.utils.TimeUtils;
import com.mingle.twine.views.adapters.CharmAdapter;
import com.mingle.twine.views.adapters.CharmClickListener;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxCharmFragment extends Fragment {


    private RecyclerView charmsList;

    private CharmAdapter adapter;

    /**
     * The one list behind the adapter and every merge; it is never reassigned, only appended to
     * and sorted in place, and onItemClick reads it by adapter position.
     */
    ArrayList<Charm> charms = new ArrayList<>();

    SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;

    public static InboxCharmFragment newInstance() {
        return new InboxCharmFragment();
    }

    public InboxCharmFragment() {
    }

    private CharmClickListener adapterListener = new CharmClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Charm charm = charms.get(position);

            if (TextUtils.isEmpty(charm.getViewedAt())) {
                markViewed(charm);
            }
            
            openProfile(charm);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View v = inflater.inflate(R.layout.fragment_inbox_charm, container, false);

        bindViews(v);

        // The adapter must exist before the cache load starts, because the load callback ends in
        // updateVisibility, which calls adapter.notifyDataChanged.
        setupAdapter();
        loadCachedCharms();

        setupRefresh();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check lets onResume run repeatedly without registering twice, which
        // EventBus rejects; since onStop unregisters, events posted while stopped are not
        // delivered here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    private void bindViews(View v) {
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        charmsList = (RecyclerView) v.findViewById(R.id.rv_charms);
        emptyView = (LinearLayout) v.findViewById(R.id.ll_empty_messages);
    }

    private void setupAdapter() {

        RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
        adapter = new CharmAdapter(getContext(), retrofitHelper, charms, adapterListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        charmsList.setLayoutManager(layoutManager);
        charmsList.setAdapter(adapter);
    }

    /**
     * Picks the list or the empty view by list size; the adapter is only told to refresh when
     * there is something to show, and with zero charms the list is hidden.
     */
    final void updateVisibility() {

        if (charms != null && charms.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
            charmsList.setVisibility(View.VISIBLE);

            adapter.notifyDataChanged();
        } else {
            charmsList.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh pages backward to charms older than the lowest held id; with
                // nothing loaded there is no id to page from, so the spinner is just stopped.
                if (charms.size() > 0) {
                    refreshLayout.setRefreshing(true);
                    // The last entry holds the lowest id, because sortCharms orders the list by id
                    // in descending order.
                    fetchOlderCharms(charms.get(charms.size() - 1).getId(), 0);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing unless the application is a TwineApplication, which supplies the Realm
     * configuration; results arrive in loadListener. onEvent also calls this, so it can run again
     * after the view exists.
     */
    protected void loadCachedCharms() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            RealmConfiguration realmConfig = ((TwineApplication) getActivity().getApplication()).getRealmConfiguration();
            new LoadCharmsTask(realmConfig, loadListener).execute();
        }
    }

    private CharmsCallback loadListener = new CharmsCallback() {

        @Override
        public void onCharmsLoaded(ArrayList<Charm> readyCharms) {

            // Results can arrive after the user has left the screen, when touching views or
            // getActivity would fail, so the callback stops here.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()
                    || isRemoving()) {
                return;
            }

            if (readyCharms != null) {
                for (int i = 0; i < readyCharms.size(); i++) {
                    Charm item = readyCharms.get(i);
                    // Entries the list already contains are skipped, so reloading the cache does
                    // not duplicate rows.
                    if (!charms.contains(item)) {
                        charms.add(item);
                    }
                }

                sortCharms(charms);

                if (getActivity() != null && !getActivity().isFinishing()) {
                    persistCharms(((TwineApplication) getActivity().getApplication()).getRealmConfiguration(), charms);

                    updateVisibility();
                }
            }

            // After sorting, index 0 holds the highest id: ids 12, 30 and 7 sort to 30, 12, 7 and
            // the server is asked for charms newer than 30. An empty list asks with 0. This runs
            // even when readyCharms is null.
            if (charms.size() > 0) {
                fetchLatestCharms(charms.get(0).getId(), 0);
            } else {
                fetchLatestCharms(0, 0);
            }
        }
    };

    /**
     * Requests charms newer than latestItemId, merges them as the cache load does, then writes the
     * whole list back to Realm; currentAttempt counts failed tries and starts at 0.
     */
    final void fetchLatestCharms(final int latestItemId, final int currentAttempt) {
        LoadLatestCharm request = new LoadLatestCharm(getContext());
        request.setLatestCharmId(latestItemId);

        RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();

        Call<ArrayList<Charm>> call = retrofitHelper.getTwineApi().loadLatestCharms(request.toStringParams());
        call.enqueue(new Callback<ArrayList<Charm>>() {
            @Override
            public void onResponse(Call<ArrayList<Charm>> call, Response<ArrayList<Charm>> response) {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()
                        || isRemoving()) {
                    return;
                }

                // A response without a body leaves the list and views unchanged.
                if (response.body() != null) {

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    for (int i = 0; i < response.body().size(); i++) {
                        Charm item = response.body().get(i);
                        if (!charms.contains(item)) {
                            charms.add(item);
                        }
                    }

                    sortCharms(charms);

                    persistCharms(((TwineApplication) getActivity().getApplication()).getRealmConfiguration(), charms);

                    updateVisibility();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Charm>> call, Throwable t) {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()
                        || isRemoving()) {
                    return;
                }

                if (isAdded()) {
                    // Attempts 0, 1 and 2 retry with the same id, so at most four requests go out;
                    // once the fourth fails, any error message is shown in a dialog and the views
                    // are refreshed from what is already held.
                    if (currentAttempt < 3) {
                        fetchLatestCharms(latestItemId, currentAttempt + 1);
                    } else {
                        if (!TextUtils.isEmpty(t.getMessage())) {
                            DialogUtils.showDialog(getActivity(), getString(R.string.tw_error), t.getMessage(), null);
                        }
                        updateVisibility();
                    }
                }
            }
        });
    }

    /**
     * Same request and retry pattern as fetchLatestCharms, keyed on the oldest id, and it also
     * stops the refresh spinner on its final outcome.
     */
    private void fetchOlderCharms(final int lastItemId, final int currentAttempt) {

        LoadOlderCharm request = new LoadOlderCharm(getContext());
        request.setOldestCharmId(lastItemId);

        RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();

        Call<ArrayList<Charm>> call = retrofitHelper.getTwineApi().loadOlderCharms(request.toStringParams());
        call.enqueue(new Callback<ArrayList<Charm>>() {
            @Override
            public void onResponse(Call<ArrayList<Charm>> call, Response<ArrayList<Charm>> response) {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()
                        || isRemoving()) {
                    return;
                }

                // The spinner stops on any response, even one without a body.
                refreshLayout.setRefreshing(false);

                if (response.body() != null) {

                    for (int i = 0; i < response.body().size(); i++) {
                        Charm item = response.body().get(i);
                        if (!charms.contains(item)) {
                            charms.add(item);
                        }
                    }

                    sortCharms(charms);

                    updateVisibility();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Charm>> call, Throwable t) {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()
                        || isRemoving()) {
                    return;
                }

                if (isAdded()) {
                    if (currentAttempt < 3) {
                        // A failed request for older charms is retried with the same id and a
                        // higher attempt count.
                        fetchOlderCharms(lastItemId, currentAttempt + 1);
                    } else {
                        refreshLayout.setRefreshing(false);
                        if (!TextUtils.isEmpty(t.getMessage())) {
                            DialogUtils.showDialog(getActivity(), getString(R.string.tw_error), t.getMessage(), null);
                        }
                        updateVisibility();
                    }
                }
            }
        });
    }

    /**
     * Reports one charm as viewed by id with the base request parameters; failure changes nothing,
     * so the charm stays unviewed locally and a later tap sends the report again.
     */
    private void markViewed(final Charm charm) {
        Map<String, String> params = new Base(getContext()).toStringParams();
        RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
        int id = charm.getId();
        Call<Void> call = retrofitHelper.getTwineApi().sendCharmViewedMessage(id, params);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()
                        || isRemoving()) {
                    return;
                }

                if (response.isSuccessful()) {

                    User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                    // The unread count only drops while above zero, so it never goes negative. The
                    // posted event also reaches onEvent here, which reloads the cache.
                    if (user.getUnreadCharmsCount() > 0) {
                        user.setUnreadCharmsCount(user.getUnreadCharmsCount() - 1);
                        EventBus.getDefault().post(new UnreadCharmsCountChangedEvent());
                    }

                    // The viewed time comes from the device clock and is saved, so the next cache
                    // load already sees the charm as viewed.
                    charm.setViewedAt(TimeUtils.formatMillis(System.currentTimeMillis()));
                    persistCharm(((TwineApplication) getActivity().getApplication()).getRealmConfiguration(), charm);

                    updateVisibility();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Passes only the charm's user id, under the user_inbox_id key, to ProfileActivity.
     */
    final void openProfile(Charm charm) {
        Intent i = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
        i.putExtra("user_inbox_id", charm.getUserId());
        getActivity().startActivity(i);
    }

    private void sortCharms(ArrayList<Charm> charms) {
        // sort Charms by id desc

        Collections.sort(charms, new Comparator<Charm>() {
            @Override
            public int compare(Charm c1, Charm c2) {
                if (c2.getId() < c1.getId()) return -1;
                else if (c2.getId() == c1.getId()) return 0;
                else return 1;
            }
        });
    }

    /**
     * Writes every charm in one transaction with copyToRealmOrUpdate, so rows with an existing
     * primary key are replaced rather than duplicated; each call opens its own Realm instance and
     * closes it, even when the list is null.
     */
    private static void persistCharms(RealmConfiguration realmConfig, ArrayList<Charm> charms) {
        Realm realm = Realm.getInstance(realmConfig);

        if (charms != null) {
            realm.beginTransaction();

            for (int i = 0; i < charms.size(); i++) {
                Charm charm = charms.get(i);
                realm.copyToRealmOrUpdate(charm.toRealmCharm());
            }

            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Single-charm variant of persistCharms, with the same open, write and close order.
     */
    private static void persistCharm(RealmConfiguration realmConfig, Charm charm) {
        Realm realm = Realm.getInstance(realmConfig);

        if (charm != null) {
            realm.beginTransaction();

            realm.copyToRealmOrUpdate(charm.toRealmCharm());

            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Delivered on the main thread; the cache reload merges any changes through loadListener,
     * which then fetches newer charms again.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEvent(UnreadCharmsCountChangedEvent event) {
        loadCachedCharms();
    }
}
