/*
 * Shows the current user's blocked users and lets each be opened or unblocked. setupViews reads
 * the blocked ids from the application's current user, attaches an adapter over the users list,
 * shows loading and calls loadBlockedUsers, which fetches the matching profiles, fills the list
 * and calls updateEmptyState. Unblocking first joins an existing inbox conversation, and the
 * resulting InboxJoinConversationEvent calls unblockUser3; without a conversation unblockUser3
 * runs at once. A successful unblock removes the id from the current user's blocked ids and the
 * user from the list. Events are received only between onResume and onStop.
 */
package com.mingle.twine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.ArrayUtils;
import com.mingle.inbox.model.eventbus.net.InboxJoinConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxLoadBlockedUsersEvent;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.GetUsersProfile;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.views.adapters.BlockedUserListener;
import com.mingle.twine.views.adapters.BlockedUsersAdapter;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockedUsersFragment extends Fragment {

  private RecyclerView recyclerView;
  private LinearLayout emptyView;
  private BlockedUsersAdapter adapter;
  /**
   * Handed to the adapter and only changed in place (cleared, refilled, entries removed), with
   * updateEmptyState calling notifyDataSetChanged after each change.
   */
  ArrayList<FeedUser> users = new ArrayList<>();
  /**
   * Copied from the current user in setupViews and on a successful load event; while null,
   * loadBlockedUsers sends no request.
   */
  private int[] blockedUserIds;
  private RetrofitHelper retrofitHelper;

  TwineApplication app;

  public BlockedUsersFragment() {
    // Required empty public constructor
  }

  public static BlockedUsersFragment newInstance() {
    BlockedUsersFragment fragment = new BlockedUsersFragment();
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_inbox_blocked_users, container, false);
    bindViews(view);
    setupViews();

    return view;
  }

  @Override public void onResume() {
    super.onResume();
    // onResume can run again after onPause without an onStop in between, and EventBus refuses to
    // register the same subscriber twice, so registration is checked first.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override public void onStop() {
    // Pairs with the registration in onResume, so no events reach the handlers once the fragment
    // is stopped.
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  private void bindViews(View view) {
    emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
    recyclerView = (RecyclerView) view.findViewById(R.id.rv_blocked_users);
  }

  private void setupViews() {
    app = (TwineApplication) getActivity().getApplication();
    retrofitHelper = app.getRetrofitHelper();

    if (app.getCurrentUser() != null) {
      blockedUserIds = app.getCurrentUser().getBlockedUserIds();
    }

    adapter = new BlockedUsersAdapter(getActivity(), retrofitHelper, users, adapterListener);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    ((BaseActivity) getActivity()).showLoading();
    loadBlockedUsers();
  }

  /**
   * Runs after every change to users: refreshes the adapter, then shows the list when it holds at
   * least one user and the empty view otherwise; INVISIBLE keeps each view's layout space.
   */
  final void updateEmptyState() {
    adapter.notifyDataSetChanged();
    if (users != null && users.size() > 0) {
      emptyView.setVisibility(View.INVISIBLE);
      recyclerView.setVisibility(View.VISIBLE);
    } else {
      recyclerView.setVisibility(View.INVISIBLE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  private BlockedUserListener adapterListener = new BlockedUserListener() {

    // Both callbacks receive an adapter position and look the user up in users.
    @Override public void onUserClick(View view, int position) {
      openProfile(users.get(position));
    }

    @Override public void onUnblockClick(View view, int position) {
      FeedUser user = users.get(position);
      if (user != null) {
        // An existing conversation has to be joined first; the join event triggers the unblock
        if (InboxUtils.findConversationByUserId(user.getInboxUserId(), app.getInboxManager().getConversations()) != null) {
          ((BaseActivity) getActivity()).showLoading();
          // Loading is hidden by the InboxJoinConversationEvent handler, which unblocks only when
          // the join succeeded with a positive user id.
          app.getInboxManager().joinConversation2(user.getId(), user.getInboxUserId());
        } else {
          unblockUser3(user.getId());
        }
      }

    }
  };

  /**
   * Does nothing unless the application is a TwineApplication. A successful response updates local
   * state and confirms, an unsuccessful one goes to showUnblockError, and a network failure shows
   * a generic dialog if the fragment is still attached.
   */
  private void unblockUser3(final int userId) {
    if (getActivity().getApplication() instanceof TwineApplication) {
      ((BaseActivity) getActivity()).showLoading();
      Map<String, String> params = new Base(getContext()).toStringParams();

      ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().getTwineApi().unblockUser(userId, params).enqueue(new Callback<Void>() {
        @Override public void onResponse(Call<Void> call, Response<Void> response) {
          ((BaseActivity) getActivity()).hideLoading();
          if (response.isSuccessful()) {
            User currentUser = app.getCurrentUser();
            // Keeps the cached blocked ids in step with the server, since setupViews and the load
            // event read them to choose which profiles to fetch; without this a reload would list
            // the user again.
            currentUser.setBlockedUserIds(ArrayUtils.removeValue(currentUser.getBlockedUserIds(), userId));

            // Removes only the first user with this id; the break also stops the index loop over a
            // list that has just shrunk.
            for (int i = 0; i < users.size(); i++) {
              if (users.get(i).getId() == userId) {
                users.remove(users.get(i));
                break;
              }
            }
            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_unblock_successful), null);
            updateEmptyState();
          } else {
            showUnblockError(response.errorBody());
          }
        }

        @Override public void onFailure(Call<Void> call, Throwable t) {
          if (getActivity() == null) {
            return;
          }
          ((BaseActivity) getActivity()).hideLoading();
          DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_unblock_failed), null);
        }
      });
    }
  }

  /**
   * Shows the server's message when RetrofitHelper extracts a non-empty one; any other
   * unsuccessful response is reported as the user being already unblocked.
   */
  private void showUnblockError(ResponseBody responseBody) {
    String error = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().getErrorMessage(responseBody);

    if (!TextUtils.isEmpty(error)) {
      DialogUtils.showDialog(getActivity(), "", error, null);
    } else {
      DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_already_unblocked_user), null);
    }
  }

  private void openProfile(FeedUser user) {
    Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);

    intent.putExtra("user_inbox_id", user.getId());
    getActivity().startActivity(intent);
  }

  /**
   * Fetches all profiles in one request from the ids as strings, e.g. ids {12, 40} become ["12",
   * "40"].
   */
  private void loadBlockedUsers() {
    if (blockedUserIds != null) {
      ArrayList<String> array = new ArrayList<>();
      for (int i = 0; i < blockedUserIds.length; i++) {
        array.add(String.valueOf(blockedUserIds[i]));
      }

      GetUsersProfile usersProfile = new GetUsersProfile(getContext(), array);
      retrofitHelper.getTwineApi().getUsersProfile(usersProfile).enqueue(new Callback<ArrayList<FeedUser>>() {
        @Override public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
          // The callback can arrive after the fragment has detached, so loading is hidden only
          // while an activity is attached.
          if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideLoading();
          }

          // A null body leaves the previous list unchanged; otherwise the list is replaced
          // wholesale by the response.
          if (response.body() != null) {
            users.clear();
            users.addAll(response.body());
          }

          updateEmptyState();
        }

        @Override public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {
          Log.e(BlockedUsersFragment.class.getSimpleName(), "" + t.getMessage());
          if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideLoading();
          }
          updateEmptyState();
        }
      });
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(InboxLoadBlockedUsersEvent event) {
    // Reloads from a fresh copy of the current user's blocked ids.
    if (event.getStatus().equals("inbox_load_blocked_user_success")) {
      if (app.getCurrentUser() != null) {
        blockedUserIds = app.getCurrentUser().getBlockedUserIds();
      }
      loadBlockedUsers();
    }
  }

  /**
   * Hides the loading shown before joinConversation2 for every status; success with a positive
   * user id continues to unblockUser3, failure shows the throwable's message or the generic
   * failure text, and any other status does nothing more.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(InboxJoinConversationEvent event) {
    ((BaseActivity) getActivity()).hideLoading();

    if (event.getStatus().equalsIgnoreCase("inbox_join_conversation_success") && event.getUserId() > 0) {
      unblockUser3(event.getUserId());
    } else if (event.getStatus().equalsIgnoreCase("inbox_join_conversation_failed")) {
      String error = event.getThrowable() != null && !TextUtils.isEmpty(event.getThrowable().getMessage()) ? event.getThrowable().getMessage() : getString(R.string
        .tw_unblock_failed);
      DialogUtils.showDialog(getActivity(), getString(R.string.tw_oops), error, null);
    }
  }
}
