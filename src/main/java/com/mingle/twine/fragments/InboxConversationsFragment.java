/*
 * Shows the inbox conversation list using the list returned by the inbox service, which the
 * adapter and the row listeners index by position. Row actions reach this fragment through
 * ConversationItemListener and the confirm listeners. The fragment then shows loading and calls
 * either the inbox service or the block/unblock API. It relies on EventBus events or Retrofit
 * callbacks to hide loading and refresh. Blocking a user who has a conversation takes two steps:
 * leave first, and the leave event triggers the block call. Unblocking likewise rejoins first,
 * then unblocks.
 */
package com.mingle.twine.fragments;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.widgets.swipelayout.view.SupportSwipeLayoutRecyclerView;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.eventbus.InboxReceiveNewMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationMessagesEvent;
import com.mingle.inbox.model.eventbus.net.InboxJoinConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxLeaveConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxLoadOlderConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxRequestNewConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateConversationStatusEvent;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.InboxConversationActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.utils.TransitionHelper;
import com.mingle.twine.views.adapters.ConversationAdapter;
import com.mingle.twine.views.adapters.ItemActionListener;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InboxConversationsFragment extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout;

    SupportSwipeLayoutRecyclerView recyclerView;

    private LinearLayout emptyView;

    ConversationAdapter adapter;

    /**
     * Assigned only in setupRecyclerView, from the inbox service. It is passed to the adapter and
     * indexed by position in the row listeners and the swipe tutorial.
     */
    ArrayList<InboxConversation> conversations;

    TwineApplication application;

    /**
     * Its blocked ids are replaced by BlockUserCallback and UnblockUserCallback on success, and
     * isUserBlocked then chooses the matching dialog.
     */
    User currentUser;

    /**
     * Built with this fragment at construction, so the listener classes reach the fragment's
     * package-private fields through it.
     */
    private ItemActionListener conversationListener = new ConversationItemListener(this);

    public static InboxConversationsFragment newInstance() {
        return new InboxConversationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_conversations, container, false);
        // Views must be bound first, because both setup methods below use the bound fields.
        bindViews(view);

        setupRecyclerView();

        setupSwipeRefresh();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can run again after onPause without an onStop in between. The guard avoids
        // registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Refreshes on every resume, because events posted while unregistered after onStop are not
        // delivered here.
        updateVisibility();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void bindViews(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (SupportSwipeLayoutRecyclerView) rootView.findViewById(R.id.rv_inbox_conversations);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty_messages);
    }

    /**
     * Initializes RecyclerView and relative modules
     */
    private void setupRecyclerView() {
        application = (TwineApplication) getActivity().getApplication();
        currentUser = application.getCurrentUser();
        // Without a current user the app is restarted, and adapter and conversations stay null.
        // updateVisibility treats that as an empty inbox.
        if (currentUser == null) {
            AppUtils.restartApp(getActivity());
            return;
        }

        conversations = application.getInboxService().getConversations();
        adapter = new ConversationAdapter(getActivity(), currentUser, conversations, conversationListener);

        LinearLayoutManager layoutManger = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
    }

    final void updateVisibility() {
        // no adapter exists when there is no current user
        if (adapter != null) {
            adapter.refreshData();
        }
        // Example: a non-null list of size 0 shows the empty view, hides the list and returns
        // before the tutorial check.
        if (currentUser == null || conversations == null || conversations.size() <= 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // The tutorial flag defaults to true, and SwipeTutorialRunnable clears it only once it has
        // opened a row's menu. Until then, every non-empty refresh schedules the tutorial.
        if (PreferenceUtils.getBoolean(getContext(), "PREFERENCE_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL", true)) {
            showSwipeTutorial();
        }
    }

    private void showSwipeTutorial() {
        // The 300 ms delay gives the RecyclerView time to lay out rows, because the runnable looks
        // up child views.
        new Handler().postDelayed(new SwipeTutorialRunnable(this), 300);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));
    }

    public void openConversation(int conversationId) {
        Intent intent = new Intent(getActivity(), InboxConversationActivity.class);
        intent.putExtra("conversation_id", conversationId);
        startActivity(intent);
    }

    /**
     * On API 21 and above, the avatar view is passed as a shared element under the profile-image
     * transition name, and the intent is started only when the host is a BaseActivity. Older
     * versions start a plain intent.
     */
    final void openProfile(InboxConversation conversation, View view) {
        InboxService service = application.getInboxService();
        InboxBasicUser other = service.getBasicUser(conversation);

        if (Build.VERSION.SDK_INT >= 21) {
            Pair<View, String>[] pairs = TransitionHelper.getSharedElementPairs(
                    getActivity(), false, new Pair<>(view, getActivity().getString(R.string.TransitionName_Profile_Image))
            );

            Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
            intent.putExtra("user_inbox_id", other.getId());
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).startActivity(intent, pairs);
            }
        } else {
            Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
            intent.putExtra("user_inbox_id", other.getId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Sends the block API call with the common Base request params, and BlockUserCallback hides
     * the loading shown here. If the application is not a TwineApplication, no loading is shown
     * and no request is sent.
     */
    void blockUser(int conversationId) {
        Application app = getActivity().getApplication();
        if (!(app instanceof TwineApplication)) {
            return;
        }

        ((BaseActivity) getActivity()).showLoading();
        Map<String, String> params = new Base(getContext()).toStringParams();
        ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().getTwineApi()
                .blockUser(conversationId, params).enqueue(new BlockUserCallback(this, conversationId));
    }

    /**
     * Shows the parsed server error message, or the already-blocked text when the parsed message
     * is empty.
     */
    void showBlockError(ResponseBody errorBody) {
        String errorMessage = ((TwineApplication) getActivity().getApplication())
                .getRetrofitHelper().getErrorMessage(errorBody);
        if (!TextUtils.isEmpty(errorMessage)) {
            DialogUtils.showDialog(getActivity(), "", errorMessage, null);
        } else {
            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_already_blocked_user), null);
        }
    }

    /**
     * Same flow as blockUser, but it calls the unblock endpoint and uses UnblockUserCallback.
     */
    final void unblockUser(int conversationId) {
        Application app = getActivity().getApplication();
        if (!(app instanceof TwineApplication)) {
            return;
        }

        ((BaseActivity) getActivity()).showLoading();
        Map<String, String> params = new Base(getContext()).toStringParams();
        ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().getTwineApi()
                .unblockUser(conversationId, params).enqueue(new UnblockUserCallback(this, conversationId));
    }

    void showUnblockError(ResponseBody errorBody) {
        String errorMessage = ((TwineApplication) getActivity().getApplication())
                .getRetrofitHelper().getErrorMessage(errorBody);
        if (!TextUtils.isEmpty(errorMessage)) {
            DialogUtils.showDialog(getActivity(), "", errorMessage, null);
        } else {
            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_already_unblocked_user), null);
        }
    }

    /**
     * The loading shown here is hidden by the delete event handler, whatever status that event
     * carries.
     */
    final void deleteConversation(int conversationId) {
        ((BaseActivity) getActivity()).showLoading();
        application.getInboxService().deleteConversation(conversationId);
    }

    /**
     * Hides loading for any new message and refreshes the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxReceiveNewMessageEvent event) {
        ((BaseActivity) getActivity()).hideLoading();

        updateVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUpdateConversationStatusEvent event) {
        // Only the read-sent and status-update success statuses refresh the list. Other statuses
        // are ignored.
        if (event.getStatus().equalsIgnoreCase("inbox_send_conversation_status_read_success") ||
                event.getStatus().equalsIgnoreCase("inbox_update_conversation_status_success")) {

            updateVisibility();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxRequestNewConversationEvent event) {
        if (event.getStatus().equalsIgnoreCase("request_new_conversation_success")) {
            updateVisibility();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxLoadOlderConversationsEvent event) {
        // Stops the spinner that SwipeRefreshListener started for any status, but only the success
        // status refreshes the list.
        swipeRefreshLayout.setRefreshing(false);

        if (event.getStatus().equalsIgnoreCase("inbox_load_older_conversations_success")) {
            updateVisibility();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxDeleteConversationMessagesEvent event) {
        ((BaseActivity) getActivity()).hideLoading();

        // Loading is hidden for every status, while the list refreshes only on success.
        if (event.getStatus().equalsIgnoreCase("inbox_delete_conversation_success")) {
            updateVisibility();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxLeaveConversationEvent event) {
        ((BaseActivity) getActivity()).hideLoading();

        // Second step of blocking. A successful leave with a positive user id sends the block call
        // for that id. A failed leave shows the throwable's message, or the generic block-failed
        // text if that message is empty. Any other status only hides loading.
        if (event.getStatus().equalsIgnoreCase("inbox_leave_conversation_success")
                && event.getUserId() > 0) {
            blockUser(event.getUserId());
        } else if (event.getStatus().equalsIgnoreCase("inbox_leave_conversation_failed")) {
            String message;
            if (event.getThrowable() != null && !TextUtils.isEmpty(event.getThrowable().getMessage())) {
                message = event.getThrowable().getMessage();
            } else {
                message = getString(R.string.tw_block_failed);
            }
            DialogUtils.showDialog(getActivity(), getString(R.string.tw_oops), message, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxJoinConversationEvent event) {
        ((BaseActivity) getActivity()).hideLoading();

        // Second step of unblocking, mirroring the leave handler: a successful join with a
        // positive user id calls unblockUser. A failed join shows the throwable's message or the
        // unblock-failed text.
        if (event.getStatus().equalsIgnoreCase("inbox_join_conversation_success")
                && event.getUserId() > 0) {
            unblockUser(event.getUserId());
        } else if (event.getStatus().equalsIgnoreCase("inbox_join_conversation_failed")) {
            String message;
            if (event.getThrowable() != null && !TextUtils.isEmpty(event.getThrowable().getMessage())) {
                message = event.getThrowable().getMessage();
            } else {
                message = getString(R.string.tw_unblock_failed);
            }
            DialogUtils.showDialog(getActivity(), getString(R.string.tw_oops), message, null);
        }
    }
}
