/*
 * Shows one conversation as a scrolling message list with an input bar, sends text, photo, video
 * or audio messages, and keeps the list in step with inbox events that arrive through EventBus on
 * the main thread. onCreateView binds the views, then looks up the conversation, its own user and
 * the other user through the application's inbox manager, and finishes the activity if any of them
 * is missing. A send first appends a local draft carrying DRAFT_MESSAGE_ID. The send-success event
 * then gives that draft its server id and time, hands media on for upload or broadcasts text, and
 * stores the conversation in Realm; the upload-success events later broadcast the matching media
 * messages. Long-pressing a flash message opens a FlashPreviewFragment and releasing it closes the
 * preview. The unblock button first joins the conversation and, on the join-success event, calls
 * the unblock API before re-checking the input state.
 */
package com.mingle.twine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.KeyboardUtils;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.widgets.spotlight.DismissListener;
import com.mingle.inbox.listener.InboxViewCallback;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMediaInfo;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.InboxReceiveNewMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetMoreMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxJoinConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxRequestNewConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateConversationStatusEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadAudioEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadPhotosEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadVideoEvent;
import com.mingle.inbox.model.realm.RInboxConversation;
import com.mingle.inbox.utils.DateUtils;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.inbox.widgets.InboxInputBar;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.InboxConversationActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.fragments.dialogs.FlashPreviewFragment;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.utils.TransitionHelper;
import com.mingle.twine.utils.TutorialHints;
import com.mingle.twine.views.adapters.InboxMessageAdapter;
import com.mingle.twine.views.adapters.ItemClickListener;
import com.mingle.twine.views.adapters.LongPressListener;
import com.mingle.twine.views.holders.FlashListener;

import java.util.ArrayList;
import java.util.Map;

import io.realm.Realm;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxConversationFragment extends Fragment implements View.OnClickListener, FlashListener {
    private final int layoutType=1;

    /**
     * Made visible when a new message arrives while the user is away from the bottom or a flash
     * preview is open; hidden by scrollToBottom, by tapping it, or when the list can no longer
     * scroll down.
     */
    TextView newMessageView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView messageList;
    InboxMessageAdapter messageAdapter;
    InboxInputBar inputBar;
    /**
     * Preview opened by the current long press; kept in a field so that onLongPressEnd and the
     * new-message handler can check whether it is still visible.
     */
    FlashPreviewFragment mediaDialog;
    private LinearLayout disabledLayout;
    private AppCompatButton unblockButton;

    TwineApplication app;
    /**
     * Looked up by id in initConversation; its message list is the very list handed to the
     * adapter, so every add or remove made here must be followed by an adapter notification.
     */
    InboxConversation conversation;

    private User user;
    private int conversationId;
    /**
     * Last text that was sent, stored untrimmed; sendMessage ignores input equal to it when no
     * media is attached, so the same text is not sent twice in a row.
     */
    private String lastText = "";
    /**
     * Set true on each send-success event and cleared by resetSentFlag.
     */
    private boolean messageSent;
    
    private InboxBasicUser selfBasicUser;
    private InboxBasicUser otherBasicUser;
    
    /**
     * Told to refresh after an unblock succeeds.
     */
    ConversationRefreshListener listener;
    /**
     * canScrollVertically(1) turns false once the last row is fully shown, so the banner
     * disappears as soon as the user scrolls to the end.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!recyclerView.canScrollVertically(1)) {
                newMessageView.setVisibility(View.INVISIBLE);
            }
        }
    };
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The adapter position indexes conversation.getMessages() directly, which holds
            // because the adapter shows that same list.
            InboxMessage message = conversation.getMessages().get(position);
            if (message.getUser() != null) {
                openProfile(message.getUser(), view);
            }
        }
    };
    private LongPressListener itemLongClickListener=new LongPressListener() {
        @Override
        public void onLongPressStart(View view, int position) {
            final InboxMessage message = conversation.getMessages().get(position);
            // Stays flagged while the preview is open; onLongPressEnd clears it.
            message.setViewingFlashMessage(true);
            // A viewedAt of zero means never viewed. The time is stamped before the manager is
            // told, so later presses on the same message do not report it read again.
            if (message.getViewedAt() == 0) {
                message.setViewedAt(System.currentTimeMillis());
                app.getInboxManager().markFlashMessageRead(message);
            }
            // The first match picks the preview kind: text first, then the first attached photo,
            // then audio, then video.
            if (!TextUtils.isEmpty(message.getContent())) {
                mediaDialog = FlashPreviewFragment.newTextInstance(message.getContent());
            } else if (message.getAttachedPhotos() != null && message.getAttachedPhotos().size() > 0) {
                // The remote address joins the media base (a system property with a built-in
                // default), the conversation id, the sender's inbox user id and the first photo
                // name.
                String photoUrl = System.getProperty("url.inbox-media.example", "https://inbox-media.example") + "/conversation_" + message.getConversationId()
                        + "/user_" + message.getUser().getInboxUserId() + "/" + message.getAttachedPhotos().get(0);
                // A local message still on its way uses the file on disk instead, since no remote
                // copy may exist yet.
                if (message.isLocal() && message.getPhotoPaths() != null && !TextUtils.isEmpty(message.getPhotoPaths().get(0))) {
                    photoUrl = "file://" + message.getPhotoPaths().get(0);
                }
                mediaDialog = FlashPreviewFragment.newPhotoInstance(photoUrl);
            } else if (message.getAttachedAudio() != null && !TextUtils.isEmpty(message.getAttachedAudio().getName())) {
                // The .m4a suffix is added only when the name lacks it, e.g. a name "clip" gives
                // ".../clip.m4a" while "clip.m4a" is used as it is.
                String url = message.getAttachedAudio().getName().contains(".m4a") ?
                        System.getProperty("url.inbox-media.example", "https://inbox-media.example") + "/conversation_" + message.getConversationId()
                                + "/user_" + message.getUser().getInboxUserId()
                                + "/" + message.getAttachedAudio().getName() :
                        System.getProperty("url.inbox-media.example", "https://inbox-media.example") + "/conversation_" + message.getConversationId()
                                + "/user_" + message.getUser().getInboxUserId() + "/" + message.getAttachedAudio().getName() + ".m4a";
                if (message.isLocal() && !TextUtils.isEmpty(message.getAudioPath())) {
                    url = message.getAudioPath();
                }
                // The stored duration text is parsed back for the player, and the row position is
                // passed along as well.
                mediaDialog = FlashPreviewFragment.newAudioInstance(url, InboxUtils.parseDuration(message.getAttachedAudio().getDuration()), position);
            } else if (message.getAttachedVideo() != null && !TextUtils.isEmpty(message.getAttachedVideo().getName())) {
                // Thumbnail and stream share the video name, with .jpg added for the thumbnail and
                // .mp4 for the stream.
                String photo = System.getProperty("url.inbox-media.example", "https://inbox-media.example") + "/conversation_" + message.getConversationId()
                        + "/user_" + message.getUser().getInboxUserId() + "/" + message.getAttachedVideo().getName() + ".jpg";
                String videoUrl = System.getProperty("url.inbox-media.example", "https://inbox-media.example") + "/conversation_" + message.getConversationId()
                        + "/user_" + message.getUser().getInboxUserId() + "/" + message.getAttachedVideo().getName() + ".mp4";

                // For a local video, both the thumbnail and the stream point at the local video
                // path when one is set.
                if (message.isLocal()) {
                    if (!TextUtils.isEmpty(message.getVideoPath())) {
                        photo = message.getVideoPath();
                    }
                    if (!TextUtils.isEmpty(message.getVideoPath())) {
                        videoUrl = message.getVideoPath();
                    }
                }

                mediaDialog = FlashPreviewFragment.newVideoInstance(photo, videoUrl);
            }

            // Shown through the fragment manager under the class's simple name as its tag.
            if(mediaDialog!=null){
                mediaDialog.show(getFragmentManager(), FlashPreviewFragment.class.getSimpleName());
            }
        }

        @Override
        public void onLongPressEnd(View view, int position) {
            InboxMessage message = conversation.getMessages().get(position);
            message.setViewingFlashMessage(false);
            // Only a visible preview is dismissed. dismissAllowingStateLoss still commits after
            // the state has been saved, where dismiss would throw. The list is then refreshed once
            // layout is idle, so the flash row redraws.
            if(mediaDialog !=null && mediaDialog.isVisible()){
                mediaDialog.dismissAllowingStateLoss();
                scrollWithRetry(new Handler(), messageList, messageAdapter);
            }
        }
    };
    
    /**
     * onShow, onHide, onRetry and onRefresh all send the composed message. onViewAttached starts
     * the camera permission check, onViewDetached starts audio recording, and onLoadMore and
     * onClear each show a tutorial the first time.
     */
    private InboxViewCallback inputBarActionHandler=new InboxViewCallback() {
        @Override
        public void onShow() {
            sendMessage();
        }

        @Override
        public void onHide() {
            sendMessage();
        }

        @Override
        public void onRetry() {
            sendMessage();
        }

        @Override
        public void onRefresh() {
            sendMessage();
        }

        // Request code 0 set here is the only code that onActivityResult forwards to the input
        // bar.
        @Override
        public void onViewAttached(View contentView) {
            ((InboxConversationActivity)getActivity()).setRequestCodeOpenCamera(0);
            ((InboxConversationActivity)getActivity()).setContextRequestOpenCamera(InboxConversationFragment.this);
            ((InboxConversationActivity) getActivity()).checkCameraPermission();
        }

        @Override
        public void onViewDetached(View contentView) {
            // Recording starts at once when permission is already held; otherwise only the
            // permission request is made and nothing here starts recording afterwards.
            if (((InboxConversationActivity) getActivity()).hasRecordAudioPermission()) {
                inputBar.startRecording();
            } else {
                ((InboxConversationActivity) getActivity()).requestRecordAudioPermission();
            }
        }

        @Override
        public void onLoadMore() {
            // The preference defaults to true, so the timer tutorial keeps showing until
            // showTimerTutorial writes false.
            if(PreferenceUtils.getBoolean(getContext(), "PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TIMER_TUTORIAL", true)){
                showTimerTutorial();
            }
        }

        @Override
        public void onClear() {
            if(PreferenceUtils.getBoolean(getContext(), "PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TUTORIAL", true)){
                showFlashTutorial();
            }
        }
    };

    public InboxConversationFragment() {

    }

    /**
     * The id travels in the arguments bundle so it survives fragment recreation; initConversation
     * reads it back with 0 as the default.
     */
    public static InboxConversationFragment newInstance(int conversationId) {
        InboxConversationFragment fragment = new InboxConversationFragment();
        Bundle args = new Bundle();
        args.putInt("conversation_id", conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard is needed because onResume can run again after onPause without onStop
        // unregistering in between, and EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Re-checked on every resume because the other user's block state may have changed while
        // the screen was away.
        updateInputState();

        // Opening or returning to the screen counts as reading the conversation.
        if (InboxUtils.isUnread(conversation)) {
            app.getInboxManager().markConversationRead(conversation);
        }
    }

    @Override
    public void onStop() {
        // Unregistered at stop, so events that arrive while the fragment is stopped are not
        // handled here.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_inbox_conversation, container, false);

        // Order matters: initConversation uses the input bar and list that bindViews finds, and
        // setListeners needs the refresh layout and buttons.
        bindViews(view);
        initConversation();
        setListeners();

        scrollToBottom();
        updateInputState();
        
        return view;
    }

    private void bindViews(View view) {
        refreshLayout = ((SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout));
        messageList=((RecyclerView) view.findViewById(R.id.rv_messages));
        inputBar=((InboxInputBar) view.findViewById(R.id.inbox_post_message_view));
        newMessageView = (TextView)view.findViewById(R.id.tv_new_message);
        disabledLayout = (LinearLayout) view.findViewById(R.id.layout_disable);
        unblockButton = (AppCompatButton) view.findViewById(R.id.btn_unblock);
    }
    
    private void initConversation() {
        app = (TwineApplication) getActivity().getApplication();
        // Falls back to 0 when the argument is absent.
        conversationId = getArguments().getInt("conversation_id", 0);
        user = app.getCurrentUser();
        conversation=app.getInboxManager().findConversation(conversationId);
        selfBasicUser = app.getInboxManager().getSelfUser(conversation);
        otherBasicUser=app.getInboxManager().getOtherUser(conversation);

        // When any lookup fails, the method returns before the adapter is created, so the list
        // stays empty while the activity closes.
        if(user==null||conversation==null||selfBasicUser==null||otherBasicUser==null){
            getActivity().finish();
            return;
        }
        
        inputBar.setFragmentManager(getActivity().getSupportFragmentManager());
        inputBar.setInboxInputBarActionHandler(inputBarActionHandler);
        
        // Enter-to-send follows the user's setting when one exists; otherwise the bar keeps its
        // own default.
        if(user!=null && user.getUserSetting()!=null){
            inputBar.setEnterKeyToSend(user.getUserSetting().isEnterToSend());
        }

        // The adapter gets the fragment as its FlashListener, so an expired flash timer calls back
        // into onFlashExpired.
        messageAdapter = new InboxMessageAdapter(getActivity(), user, conversation.getMessages(),
                itemClickListener, itemLongClickListener, this);
        messageList.setAdapter(messageAdapter);
        messageList.addOnScrollListener(scrollListener);
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Older messages are requested only when some are already shown; otherwise the
                // spinner is stopped at once because no load is started.
                if(conversation!=null && conversation.getMessages().size()>0) {
                    app.getInboxManager().loadMoreMessages(conversation.getId());
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        unblockButton.setOnClickListener(InboxConversationFragment.this);
        newMessageView.setOnClickListener(InboxConversationFragment.this);

    }
    
    /**
     * While the other user is blocked, the keyboard is hidden and the disabled overlay covers the
     * input; otherwise the overlay is removed and the flash tutorial shows on first use. Returns
     * early when initConversation found no other user.
     */
    final void updateInputState() {
        if (otherBasicUser == null) {
            return;
        }

        if (app.isUserBlocked(otherBasicUser.getId())) {
            inputBar.clearFocus();
            KeyboardUtils.hideKeyboard(getContext(), inputBar.getWindowToken());
            disabledLayout.setVisibility(View.VISIBLE);
        } else {
            disabledLayout.setVisibility(View.GONE);

            if(PreferenceUtils.getBoolean(getContext(), "PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TUTORIAL", true)){
                showFlashTutorial();
            }

            
        }
    }

    final void showFlashTutorial() {
        // Posted 300 ms later on a Handler for the calling thread; the preference is set false
        // after the hint shows, so it runs once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TutorialHints.showFlashChatModeIntro(getActivity(), inputBar, null);
                PreferenceUtils.putBoolean(getContext(), "PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TUTORIAL", false);
            }
        }, 300);
    }

    final void showTimerTutorial() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Tutorials chain: dismissing the timer hint opens the normal-chat hint if that
                // one has not been shown yet.
                TutorialHints.showFlashTimerIntro(getActivity(), inputBar.getButtonConfigureFlashDuration(), new DismissListener() {
                    @Override
                    public void onDismiss() {
                        if(PreferenceUtils.getBoolean(getContext(), "PREFERENCE_NEED_TO_SHOW_NORMAL_CHAT_TUTORIAL", true)){
                            showNormalTutorial();
                        }
                    }
                });
                PreferenceUtils.putBoolean(getContext(), "PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TIMER_TUTORIAL", false);
            }
        }, 300);
        
    }
    
    final void showNormalTutorial() {
        TutorialHints.showNormalChatModeIntro(getActivity(), inputBar, null);
        PreferenceUtils.putBoolean(getContext(), "PREFERENCE_NEED_TO_SHOW_NORMAL_CHAT_TUTORIAL", false);
    }
    
    /**
     * Sends one kind of content per call, chosen in the order photos, video, audio, text. For
     * example, with a photo picked and text typed, only the photo goes and the text stays in the
     * bar.
     */
    final void sendMessage() {
        User user = app.getCurrentUser();
        if (user == null) {
            //user is suddenly become null
            AppUtils.restartApp(getActivity());
            return;
        }

        ArrayList<String> photoPaths = new ArrayList<String>();
        ArrayList<String> photoNames = new ArrayList<String>();
        // Returns when there is nothing new: blank text or text equal to lastText, with no photo,
        // video or audio. After sending "hi", typing "hi" again is ignored until some other text
        // has been sent.
        if ((TextUtils.isEmpty(inputBar.getTextMessage().trim()) || inputBar.getTextMessage().equals(lastText)) &&
                inputBar.getPhotoPaths().size() == 0 && TextUtils.isEmpty(inputBar.getVideoPath()) && TextUtils.isEmpty(inputBar.getAudioPath())) {
            return;
        }

        String text = "";
        String videoPath = null;
        String videoName = null;
        String audioPath = null;
        String audioName = null;
        String duration = null;
        int flashDuration = inputBar.getFlashDuration();
        InboxMediaInfo attachedVideo = null;
        InboxMediaInfo attachedAudio = null;

        if (inputBar.getPhotoPaths().size() > 0) {
            inputBar.beginPhotoSend();

            // Paths and names are copied into fresh lists before endPhotoSend, so the message
            // keeps them whatever the bar later does with its own lists.
            photoPaths.addAll(inputBar.getPhotoPaths());
            photoNames.addAll(inputBar.getPhotoNames());

            inputBar.endPhotoSend();
        } else if (!TextUtils.isEmpty(inputBar.getVideoPath())) {
            inputBar.beginVideoSend();

            videoPath = inputBar.getVideoPath();
            videoName = inputBar.getVideoName();
            attachedVideo=new InboxMediaInfo();
            attachedVideo.setName(videoName);

            inputBar.endVideoSend();
        } else if (!TextUtils.isEmpty(inputBar.getAudioPath())) {
            inputBar.beginAudioSend();

            attachedAudio=new InboxMediaInfo();
            audioPath = inputBar.getAudioPath();
            audioName = inputBar.getAudioName();
            // Milliseconds are cut to whole seconds before formatting, e.g. 65400 ms becomes 65
            // seconds.
            duration = InboxUtils.formatDuration(inputBar.getAudioFileLengthInMillisecond()/1000);

            attachedAudio.setDuration(duration);
            attachedAudio.setName(audioName);

            inputBar.endAudioSend();
        } else if (!TextUtils.isEmpty(inputBar.getTextMessage())) {
            // lastText keeps the untrimmed input to match the untrimmed comparison above, while
            // the message carries the trimmed text.
            lastText = inputBar.getTextMessage();
            text = inputBar.getTextMessage().trim();
            inputBar.clearTextInput();
        }

        // The request to the manager carries photo names only; the local file paths go into the
        // draft that addOutgoingMessage shows.
        InboxMessage inboxMessage=new InboxMessage();
        inboxMessage.setContent(text);
        inboxMessage.setAttachedPhotos(photoNames);
        inboxMessage.setAttachedVideo(attachedVideo);
        inboxMessage.setAttachedAudio(attachedAudio);
        inboxMessage.setUserId(user.getInboxUserId());
        inboxMessage.setFlashDuration(flashDuration);

        // The send is issued before the draft is added, and its result returns as an
        // InboxSendMessageEvent handled below.
        app.getInboxManager().sendMessage(conversationId, inboxMessage);

        addOutgoingMessage(user, text, photoPaths, photoNames, videoPath, videoName, audioPath, audioName, duration, flashDuration);
    }

    /**
     * Builds the on-screen draft from the same values. DRAFT_MESSAGE_ID marks it as pending so the
     * success handler can find it, the local flag makes previews use files on disk, and viewedAt
     * set to now keeps the sender's own flash message from being reported read.
     */
    private void addOutgoingMessage(User user, String text, ArrayList<String> photoPaths, ArrayList<String> photoNames, String videoPath, String videoName, String audioPath, String audioName, String duration, int flashDuration) {
        InboxBasicUser self=new InboxBasicUser();
        self.setId(user.getId());
        self.setProfilePhotoUrl(selfBasicUser.getProfilePhotoUrl());
        self.setInboxUserId(user.getInboxUserId());
        self.setName(user.getName());
        
        InboxMessage outMessage=new InboxMessage();
        outMessage.setContent(text);
        outMessage.setUser(self);
        outMessage.setId(InboxMessage.DRAFT_MESSAGE_ID);
        outMessage.setCreatedAt(DateUtils.nowIso8601());

        // sendMessage always passes fresh lists, so photo fields are always set here, even when
        // empty.
        if (photoPaths != null && photoNames != null) {
            outMessage.setPhotoPaths(photoPaths);
            outMessage.setAttachedPhotos(photoNames);
        }
        if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(videoName)) {

            InboxMediaInfo videoInfo = new InboxMediaInfo();
            videoInfo.setName(videoName);
            outMessage.setAttachedVideo(videoInfo);
            outMessage.setVideoPath(videoPath);
            // Marked as processing until InboxUploadVideoEvent clears the flag.
            outMessage.setVideoProcess(true);
        }

        if (!TextUtils.isEmpty(audioPath) && !TextUtils.isEmpty(audioName)) {

            InboxMediaInfo audioInfo = new InboxMediaInfo();
            audioInfo.setName(audioName);
            audioInfo.setDuration(duration);
            outMessage.setAttachedAudio(audioInfo);
            outMessage.setAudioPath(audioPath);
        }
        outMessage.setFlashDuration(flashDuration);
        outMessage.setViewedAt(System.currentTimeMillis());

        outMessage.setLocal(true);
        conversation.getMessages().add(outMessage);
        conversation.setLastMessageCreatedAt(outMessage.getCreatedAt());
        // Notifying while RecyclerView computes a layout throws IllegalStateException, so the
        // notification is skipped at that moment.
        if (!messageList.isComputingLayout()) {
            messageAdapter.notifyItemInserted(conversation.getMessages().size() - 1);
        }
        scrollToBottom();
    }

    public void scrollToBottom() {
        newMessageView.setVisibility(View.INVISIBLE);
        // The guards let this run before an adapter exists, as it does from onCreateView after
        // initConversation returned early.
        if (messageAdapter != null && messageList.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageList.getLayoutManager().scrollToPosition(messageAdapter.getItemCount()-1);
        }
    }

    // Re-posts itself until the list is no longer computing its layout, then refreshes the adapter.
    final void scrollWithRetry(final Handler handler, final RecyclerView recyclerView,
                               final RecyclerView.Adapter adapter) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (handler == null || recyclerView == null || adapter == null) {
                    return;
                }
                if (!recyclerView.isComputingLayout()) {
                    // Refreshes every row, so callers need not know which rows changed.
                    adapter.notifyDataSetChanged();
                } else {
                    scrollWithRetry(handler, recyclerView, adapter);
                }
            }
        });
    }

    /**
     * On Lollipop and later, the tapped view is shared with the profile screen under the
     * profile-image transition name; older versions start the activity without a transition.
     * Either way the profile receives the user's id under user_inbox_id.
     */
    final void openProfile(InboxBasicUser currentUser, View view) {
        Pair<View, String>[] pairList = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean includeStatusBar = false;
            final Pair<View, String>[] pairs = TransitionHelper.getSharedElementPairs(getActivity(),
                    includeStatusBar, new Pair<>(view, getActivity().getString(R.string.TransitionName_Profile_Image)));

            pairList = pairs;

            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
            profileIntent.putExtra("user_inbox_id", currentUser.getId());
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).startActivity(profileIntent, pairList);
            }

        } else {
            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
            profileIntent.putExtra("user_inbox_id", currentUser.getId());
            ((BaseActivity) getActivity()).startActivity(profileIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for request code 0, the camera request, reach the input bar; cancelled
        // captures are dropped.
        if(requestCode==0 && resultCode == Activity.RESULT_OK){
            inputBar.handleActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void collapseInputBar(){
        if (inputBar != null) {
            inputBar.setExpanded(false);
        }
    }

    public boolean isInputBarExpanded() {
        // False before bindViews has run.
        return inputBar != null ? inputBar.isExpanded() : false;
    }

    /**
     * Runs only under the expected application class, and shows a loading state until the response
     * arrives.
     */
    private void unblockUser(final int userId) {
        if (getActivity().getApplication() instanceof TwineApplication) {
            ((BaseActivity) getActivity()).showLoading();
            Map<String, String> map = new Base(getContext()).toStringParams();
            ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().getTwineApi().unblockUser(userId, map)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // The blocked list is updated before the isAdded check, so the unblock
                            // is recorded even if the fragment has left its activity.
                            if (response.isSuccessful()) {
                                User user = app.getCurrentUser();
                                user.setBlockedUserIds(com.mingle.global.util.ArrayUtils.removeValue(user.getBlockedUserIds(), userId));
                            }
                            // Stops here when detached, since getActivity and getString need an
                            // attached fragment.
                            if (!isAdded()) {
                                return;
                            }
                            ((BaseActivity) getActivity()).hideLoading();
                            if (response.isSuccessful()) {
                                DialogUtils.showDialog(getActivity(), "",
                                        getString(R.string.tw_unblock_successful), null);
                                // Re-running the state check now finds the user unblocked and
                                // removes the overlay.
                                updateInputState();
                                if(listener!=null){
                                    listener.refresh();
                                }
                            } else {
                                showUnblockError(response.errorBody());
                            }

                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            if (!isAdded()) {
                                return;
                            }
                            ((BaseActivity) getActivity()).hideLoading();
                            DialogUtils.showDialog(getActivity(), "",
                                    getString(R.string.tw_unblock_failed), null);
                        }
                    });
        }
    }

    private void showUnblockError(ResponseBody errorBody) {
        String errorMessage = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().
                getErrorMessage(errorBody);

        // An empty server message falls back to the already-unblocked text.
        if (!TextUtils.isEmpty(errorMessage)) {
            DialogUtils.showDialog(getActivity(), "", errorMessage, null);
        } else {
            DialogUtils.showDialog(getActivity(), "",
                    getString(R.string.tw_already_unblocked_user), null);
        }
    }

    @Override
    public void onClick(View v) {
        // Unblocking starts only when a conversation for the other user's inbox id is known. The
        // loading state is cleared in the join-event handler, which then calls unblockUser.
        if(v==unblockButton){
            resetSentFlag();
            if(otherBasicUser!=null && app.getInboxManager().findConversationByServerId(otherBasicUser.getInboxUserId())!=null){
                ((BaseActivity)getActivity()).showLoading();
                app.getInboxManager().joinConversation2(otherBasicUser.getId(), otherBasicUser.getInboxUserId());
            }
        } else if(v==newMessageView){
            scrollToBottom();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxSendMessageEvent event) {
        // Statuses other than success and failure are ignored.
        if (!event.getStatus().equalsIgnoreCase("inbox_send_message_success")) {
            if (!event.getStatus().equalsIgnoreCase("inbox_send_message_failed")) {
                return;
            }

            // If the event has no throwable, the first toast throws and the catch shows the
            // generic send error instead.
            try {
                Toast.makeText(getActivity(), event.getThrowable().getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getActivity().getString(R.string.inbox_conversation_message_send_message_error), Toast.LENGTH_SHORT).show();
            }
            
            // Drops the newest message, taken to be the draft that failed. After removal
            // getItemCount equals the old last index, e.g. 10 items become 9 and position 9 is
            // reported removed.
            conversation.getMessages().remove(conversation.getMessages().size() - 1);
            if (!messageList.isComputingLayout()) {
                messageAdapter.notifyItemRemoved(messageAdapter.getItemCount());
            }
            scrollToBottom();
            return;
        }

        messageSent = true;
        User user = app.getCurrentUser();
        if (getActivity() == null || !isAdded() || user == null || event.getInboxMessage() == null) {
            return;
        }

        // The pending local message has id -1 and belongs to the current user
        InboxMessage inboxMessage = null;
        // Stays -1 when no pending draft matches, in which case nothing below runs.
        int sentPosition = -1;
        ArrayList<InboxMessage> messages = conversation.getMessages();
        for (int i = 0; i < messages.size(); i++) {
            // The first pending draft by the current user is matched, so with several drafts
            // waiting, the oldest one takes this server id.
            if (messages.get(i).getId() == InboxMessage.DRAFT_MESSAGE_ID && messages.get(i).getUser().getInboxUserId() == user.getInboxUserId()) {
                inboxMessage = messages.get(i);
                sentPosition = i;

                inboxMessage.setId(event.getInboxMessage().getId());
                inboxMessage.setCreatedAt(event.getInboxMessage().getCreatedAt());

                // Flash messages are also stored one by one in Realm.
                if(inboxMessage.getFlashDuration()>0){
                    app.getInboxManager().saveRealmObject(Realm.getInstance(app.getInboxManager().getRealm()), inboxMessage.toRealm());
                }

                break;
            }
        }

        if (inboxMessage != null) {
            conversation.setLastMessageCreatedAt(event.getInboxMessage().getCreatedAt());

            if (!messageList.isComputingLayout()) {
                messageAdapter.notifyItemChanged(sentPosition);
            }
            scrollToBottom();

            // Dispatch by content: photos go to sendMessageToRecipients, video and audio are saved
            // for upload, and plain text is broadcast to the other user at once. The upload
            // handlers below broadcast media once their uploads succeed.
            if (inboxMessage.getPhotoPaths().size() > 0) {
                app.getInboxManager().sendMessageToRecipients(conversationId, inboxMessage);
            } else if (!TextUtils.isEmpty(inboxMessage.getVideoPath())) {
                app.getInboxManager().saveVideoMessage(conversationId, inboxMessage);
            } else if (!TextUtils.isEmpty(inboxMessage.getAudioPath())) {
                app.getInboxManager().saveAudioMessage(conversationId, inboxMessage);
            } else {
                InboxBasicUser otherUser = app.getInboxManager().getOtherUser(conversation);
                app.getInboxManager().requestBroadcastMessage(conversationId, otherUser.getInboxUserId(), inboxMessage, 0);
            }

            // The whole conversation, with the updated message, is written to Realm.
            RInboxConversation rConversation = conversation.toRealm();
            app.getInboxManager().saveRealmObject(Realm.getInstance(app.getInboxManager().getRealm()), rConversation);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxReceiveNewMessageEvent event) {
        // Events for other conversations are ignored.
        if (event.getConversationId() != conversationId) {
            return;
        }

        if (InboxUtils.isUnread(conversation)) {
            app.getInboxManager().markConversationRead(conversation);
        }

        // An insert position of -1 means no row was added, so nothing is notified.
        if (event.getInsertPosition() != -1) {
            messageAdapter.notifyItemInserted(event.getInsertPosition());
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
        // With a preview open the list is left still and the banner shows. Otherwise the list
        // follows only when the last visible row is within one of the end; with 20 messages, index
        // 18 or 19 visible scrolls down, while 17 shows the banner.
        if(mediaDialog!=null && mediaDialog.isVisible()){
            newMessageView.setVisibility(View.VISIBLE);
        } else if(layoutManager.findLastVisibleItemPosition()>=(conversation.getMessages().size()-2)){
            scrollToBottom();
        } else {
            newMessageView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUpdateConversationStatusEvent event) {
        // Only the read-success status for this conversation is applied.
        if (!event.getStatus().equalsIgnoreCase("inbox_send_conversation_status_read_success")) {
            return;
        }

        if (event.getConversationId() != conversationId) {
            return;
        }

        // The read status is kept locally and saved to Realm so the change persists.
        conversation.setStatus("read");

        RInboxConversation rConversation = conversation.toRealm();
        app.getInboxManager().saveRealmObject(Realm.getInstance(app.getInboxManager().getRealm()), rConversation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUploadVideoEvent event) {
        if (!event.getStatus().equalsIgnoreCase("inbox_upload_video_success")) {
            return;
        }

        // Events for other conversations, or arriving while the list is empty, are ignored.
        if (conversation.getId() != event.getConversationId() || conversation.getMessages().size() <= 0) {
            return;
        }

        // The loop runs down to index 0, so a message sitting first in the list is matched too.
        for (int i = conversation.getMessages().size() - 1; i >= 0; i--) {
            InboxMessage currentMessage = conversation.getMessages().get(i);
            // The loop does not stop at a match. For each matching message, the processing flag is
            // cleared, the list is refreshed once layout allows, and the message is broadcast to
            // the other user.
            if (currentMessage.getId() == event.getInboxMessage().getId()) {
                currentMessage.setVideoProcess(false);
                scrollWithRetry(new Handler(), messageList, messageAdapter);

                InboxBasicUser otherUser = app.getInboxManager().getOtherUser(conversation);
                app.getInboxManager().requestBroadcastMessage(conversationId, otherUser.getInboxUserId(), currentMessage, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUploadPhotosEvent event) {
        // Status, conversation and emptiness are checked together before any matching photo
        // message is broadcast.
        if (!event.getStatus().equalsIgnoreCase("inbox_upload_photos_success")
                || conversation.getId() != event.getConversationId() || conversation.getMessages().size() <= 0) {
            return;
        }
    
        // As with video, index 0 is checked too.
        for (int i = conversation.getMessages().size() - 1; i >= 0; i--) {
            InboxMessage currentMessage = conversation.getMessages().get(i);
            // Each message whose id matches the uploaded one is broadcast to the other user.
            if (currentMessage.getId() == event.getInboxMessage().getId()) {
                InboxBasicUser otherUser = app.getInboxManager().getOtherUser(conversation);
                app.getInboxManager().requestBroadcastMessage(conversationId, otherUser.getInboxUserId(), currentMessage, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUploadAudioEvent event) {
        if (!event.getStatus().equalsIgnoreCase("inbox_upload_audio_success")) {
            return;
        }

        // Events for other conversations, or arriving while the list is empty, are ignored.
        if (conversation.getId() != event.getConversationId() || conversation.getMessages().size() <= 0) {
            return;
        }

        // Index 0 is checked here too, matching the photo and video handlers.
        for (int i = conversation.getMessages().size() - 1; i >= 0; i--) {
            InboxMessage currentMessage = conversation.getMessages().get(i);
            // Each message whose id matches the uploaded audio is broadcast to the other user.
            if (currentMessage.getId() == event.getInboxMessage().getId()) {

                InboxBasicUser otherUser = app.getInboxManager().getOtherUser(conversation);
                app.getInboxManager().requestBroadcastMessage(conversationId, otherUser.getInboxUserId(), currentMessage, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxGetMoreMessageEvent event) {
        // The pull-to-refresh spinner stops whatever the outcome; only a success refreshes the
        // list with the older messages.
        refreshLayout.setRefreshing(false);
        if (event.getStatus().equalsIgnoreCase("inbox_get_more_message_success")) {
            scrollWithRetry(new Handler(), messageList, messageAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxRequestNewConversationEvent event) {
        // A newly created conversation triggers a full list refresh once layout allows.
        if (event.getStatus().equalsIgnoreCase("request_new_conversation_success")) {
            scrollWithRetry(new Handler(), messageList, messageAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxJoinConversationEvent event) {
        ((BaseActivity) getActivity()).hideLoading();

        // A join success goes on to the unblock API call with the event's user id. A failure shows
        // the throwable's message, or the generic unblock-failed text when there is none.
        if (event.getStatus().equalsIgnoreCase("inbox_join_conversation_success")) {
            unblockUser(event.getUserId());
        } else if (event.getStatus().equalsIgnoreCase("inbox_join_conversation_failed")) {
            String errMessage = event.getThrowable() != null && !TextUtils.isEmpty(event.getThrowable().getMessage())
                    ? event.getThrowable().getMessage() : getString(R.string.tw_unblock_failed);
            DialogUtils.showDialog(getActivity(), getString(R.string.tw_oops),errMessage, null);
        }
    }

    @Override
    public void onFlashExpired(int position) {
        if (!messageList.isComputingLayout()) {
            messageAdapter.notifyItemRangeChanged(position, 1);
        }
    }
    
    
    /**
     * Replaces any earlier listener; pass null to stop refresh callbacks after unblocking.
     */
    public void setListener(ConversationRefreshListener listener) {
        this.listener = listener;
    }

    

    /**
     * Clears the flag set by a send success; the unblock button calls this before starting its
     * join.
     */
    public void resetSentFlag() {
        if (messageSent) {
            messageSent = false;
        }
        
    }
}
