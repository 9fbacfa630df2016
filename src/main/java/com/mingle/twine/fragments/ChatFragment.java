/*
 * Shows one chat room's posts in a RecyclerView and lets the user send text, emoji, photo and
 * video posts, with a flash mode that attaches a stored duration to new posts. onCreate takes the
 * ChatRoomManager from the application and registers this fragment as its listener. onViewCreated
 * disables input and calls loadRoom, which fetches the posts; loadLocalData then reads viewed
 * flash chats from Realm, builds the ChatAdapter and, for a joined room, calls showJoining. Typed
 * text passes the checks in sendMessage before sendPost shows it and submits it, and updatePost
 * later matches the server's reply by send time. Posts from others arrive through onPostCreated;
 * the posts list and the adapter are shared by all of these paths, and the adapter stays null
 * until loadLocalData's callback runs.
 */
package com.mingle.twine.fragments;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalneria.EmojiEditText;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.APICallResult;
import com.mingle.chatroom.APIResponseCallback;
import com.mingle.chatroom.ChatRoomListener;
import com.mingle.chatroom.ChatRoomManager;
import com.mingle.chatroom.models.ChatMedia;
import com.mingle.chatroom.models.ChatPost;
import com.mingle.chatroom.models.FlashChat;
import com.mingle.chatroom.models.ResponseChat;
import com.mingle.chatroom.models.ResponseJoinRoom;
import com.mingle.chatroom.models.Room;
import com.mingle.chatroom.storage.RoomDataEntity;
import com.mingle.global.util.KeyboardUtils;
import com.mingle.global.util.LocationUtils;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.util.date.YearProvider;
import com.mingle.global.widgets.spotlight.DismissListener;
import com.mingle.global.widgets.viewpagerindicator.IconPageIndicator;
import com.mingle.inbox.dialog.FlashDurationDialog;
import com.mingle.inbox.dialog.FlashDurationListener;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.ChatRoomActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.fragments.dialogs.FlashChatPreviewFragment;
import com.mingle.twine.fragments.dialogs.PreviewFragment;
import com.mingle.twine.models.AdminMessage;
import com.mingle.twine.models.AmplitudeUserProperties;
import com.mingle.twine.models.MutedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.UpdateChatThemeEvent;
import com.mingle.twine.models.realm.RAdminMessage;
import com.mingle.twine.models.realm.RMutedUser;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.storage.FlashChatsCallback;
import com.mingle.twine.storage.LoadFlashChatsTask;
import com.mingle.twine.storage.RealmHelper;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.utils.EmojiUtils;
import com.mingle.twine.utils.TimeUtils;
import com.mingle.twine.utils.TintUtils;
import com.mingle.twine.utils.TutorialHints;
import com.mingle.twine.views.adapters.ChatAdapter;
import com.mingle.twine.views.adapters.ChatItemListener;
import com.mingle.twine.views.adapters.EmojiPagerAdapter;
import com.mingle.twine.views.holders.PositionClickListener;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Besides showing the room, the fragment is the listener for the room manager, the flash duration
 * sheet, the post bottom sheet and the ChatAdapter, so their callbacks all land in the methods
 * below.
 */
public class ChatFragment extends Fragment implements View.OnClickListener, ChatRoomListener,
        ChatFragmentListener, FlashDurationListener, PositionClickListener, ChatItemListener {

    /** The pause before a refused text post is sent again. */
    private static final long RETRY_DELAY_MILLIS = 3000;

    /* Views */
    private PreviewFragment mediaViewer;
    /**
     * Spinner shown while input is disabled; setInputEnabled switches it and the send buttons
     * together.
     */
    private ProgressBar loadingProgress;

    /* Data */
    JsonObject gson;
    /**
     * Viewed flash chats keyed by their id, filled in loadLocalData and handed to the adapter.
     */
    HashMap<Long, FlashChat> flashChats;
    /**
     * Stays null until loadRoom succeeds or loadLocalData falls back to an empty list; it is
     * passed to ChatAdapter, and every later append is announced to the adapter by position.
     */
    List<ChatPost> posts;
    /**
     * Created only in the loadLocalData callback; until then the methods that test it for null
     * skip their adapter work.
     */
    ChatAdapter adapter;
    /**
     * The post this fragment last appended as its own; sendMessage passes it to isPostOwnedBy, and
     * a failed sendPost resends whatever this field holds when the callback runs.
     */
    ChatPost pendingPost;
    /**
     * Read from the "room_id" argument; stays 0 when the fragment has no arguments.
     */
    int roomId;
    /**
     * Set only when the host is ChatRoomActivity and the application is TwineApplication.
     */
    int userId;
    User currentUser;
    /**
     * Taken from the application in onCreate and created there on demand; most methods below use
     * it without a null check.
     */
    ChatRoomManager roomManager;

    /* UI */
    RecyclerView messageList;
    TextView newMessageText;
    View inputBar;
    EmojiEditText messageInput;
    ImageView emojiToggle;
    ImageView sendButton;
    ImageView sendMediaButton;
    View durationButton;
    private TextView flashDurationText;
    TextView switchModeText;
    RelativeLayout emojiLayout;
    private IconPageIndicator emojiIndicator;
    private ViewPager emojiPager;

    /**
     * Flash mode flag: the create…Post methods attach flashDuration only while it is true, and
     * toggleEmojiPanel picks white emoji icons when it is true and blue ones otherwise.
     */
    boolean flashEnabled;
    /**
     * Loaded from preferences with a default of 20, set to 0 by hideModeSwitch and replaced by
     * onDurationSelected.
     */
    private int flashDuration;
    final private int maxMessageLength = 500;
    final private int defaultState = 1;
    /**
     * Copied from Room.isJoined in onViewCreated; it decides between showJoining and the normal
     * tutorial, and whether the requirements dialog's Ok button enables input again.
     */
    boolean joined = false;

    /**
     * Puts the room id under the same "room_id" key that onCreate reads, so the id is kept in the
     * arguments bundle when the framework recreates the fragment.
     */
    public static ChatFragment newInstance(int roomId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("room_id", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so setup
     * belongs in newInstance and onCreate.
     */
    public ChatFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here; onCreateView uses it for the enter-to-send setting.
        currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();

        if (getArguments() != null) {
            roomId = getArguments().getInt("room_id");
        }

        // The manager, the listener and userId are set up only under ChatRoomActivity with a
        // TwineApplication; otherwise roomManager and userId stay unset.
        if (getActivity() instanceof ChatRoomActivity
                && getActivity().getApplication() instanceof TwineApplication) {
            roomManager = ((TwineApplication) getActivity().getApplication()).getChatRoomManager();
            // When the application has no manager yet, it is created and then fetched a second
            // time.
            if (roomManager == null) {
                ((TwineApplication) getActivity().getApplication()).initChatRoomManager();
                roomManager = ((TwineApplication) getActivity().getApplication()).getChatRoomManager();
            }

            // Registering here routes the manager's callbacks, such as onPostCreated, onUserMuted
            // and onUserKicked, to this fragment.
            roomManager.setListener(this);
            userId = ((TwineApplication) getActivity().getApplication()).getCurrentUser().getId();
        }

        // Falls back to 20 when nothing is stored; onDurationSelected writes the same key and
        // showModeSwitch reads it again.
        flashDuration = AppPreferences.getInt(getContext(),
                "com.mingle.OlympicsSocialClub.KEY_FLASH_CHAT_DURATION", 20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflated without attaching to the container because the framework attaches the returned
        // view itself.
        final View v = inflater.inflate(R.layout.fragment_chat_rooms, container, false);

        messageList = (RecyclerView) v.findViewById(R.id.listChat);
        newMessageText = (TextView) v.findViewById(R.id.tv_new_message);
        inputBar = v.findViewById(R.id.layoutInputBar);
        messageInput = (EmojiEditText) v.findViewById(R.id.etMessage);
        emojiToggle = (ImageView) v.findViewById(R.id.ivEmojiToggle);
        sendButton = (ImageView) v.findViewById(R.id.btnSend);
        sendMediaButton = (ImageView) v.findViewById(R.id.btnSendMedia);
        durationButton = v.findViewById(R.id.btnConfigureDuration);
        flashDurationText = (TextView) v.findViewById(R.id.tvFlashDuration);
        switchModeText = (TextView) v.findViewById(R.id.tvSwitchMode);
        emojiLayout = (RelativeLayout) v.findViewById(R.id.layoutEmoji);
        emojiIndicator = (IconPageIndicator) v.findViewById(R.id.emojiIconIndicator);
        emojiPager = (ViewPager) v.findViewById(R.id.emojiViewPager);
        loadingProgress = (ProgressBar) v.findViewById(R.id.pbLoading);

        // A vertical LinearLayoutManager keeps the oldest post at index 0 and the newest at the
        // end, which every scrollToPosition(size - 1) call below relies on.
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.addOnScrollListener(scrollListener);
        newMessageText.setOnClickListener(this);
        messageInput.setOnEditorActionListener(editorActionListener);
        messageInput.setOnFocusChangeListener(focusListener);
        emojiToggle.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        sendMediaButton.setOnClickListener(this);
        durationButton.setOnClickListener(this);
        // Flash mode starts on for every new view; joinRoom and hideModeSwitch turn it off later.
        flashEnabled = true;

        TintUtils.tintImage(emojiToggle,
                R.drawable.tw_icon_emoji_blue_normal,
                R.color.tw_primaryColor, true);

        TintUtils.tintImage(sendButton,
                R.mipmap.tw_chat_send_normal,
                R.color.tw_primaryColor, true);

        TintUtils.tintImage(sendMediaButton,
                R.mipmap.tw_chat_camera_normal,
                R.color.tw_primaryColor, true);

        // With enter-to-send the input becomes single-line and its keyboard action is SEND, which
        // editorActionListener handles; otherwise the input is multi-line and has no action key.
        if (currentUser != null && currentUser.getUserSetting() != null
                && currentUser.getUserSetting().isEnterToSend()) {
            messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
            messageInput.setSingleLine(true);
        } else {
            messageInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
            messageInput.setSingleLine(false);
        }

        setupEmojiPager();

        return v;
    }

    /**
     * Emojis are loaded before the pager adapter is built, the adapter receives the message input,
     * and the indicator is bound only after the pager has its adapter.
     */
    private void setupEmojiPager() {
        EmojiUtils.loadEmojis();

        EmojiPagerAdapter adapter = new EmojiPagerAdapter(getActivity(), messageInput);
        emojiPager.setAdapter(adapter);
        emojiIndicator.setViewPager(emojiPager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The room's requirements JSON goes into the gson field, which sendMessage, the media
        // button and showRequirementsDialog all check against.
        Room room = roomManager.findRoom(roomId);
        joined = room.isJoined();
        gson = room.getRequirements();

        // Input stays disabled, with the spinner showing, until enterRoom reports success.
        setInputEnabled(false);

        // Posts are loaded for every room; loadLocalData then joins the members' rooms.
        loadRoom();

        // The touch listener flips flash mode each time it runs.
        switchModeText.setOnTouchListener(touchListener);
    }

    /**
     * Hide background switch mode button
     */
    public void hideModeSwitch(int switchAnimationDuration) {
        // A duration of 0 makes the create…Post methods skip the flash duration even if flash mode
        // is later set on without showModeSwitch.
        flashEnabled = false;
        flashDuration = 0;
        final float[] from = new float[3];
        final float[] to = new float[3];
        // Both colors are turned into HSV so that hue, saturation and value can be blended one
        // component at a time; this call goes from the black color to the white one.
        Color.colorToHSV(ContextCompat.getColor(getContext(), R.color.tw_black_color), from);
        Color.colorToHSV(ContextCompat.getColor(getContext(), R.color.tw_white_color), to);

        final float[] hsv = new float[3];

        // With a duration of 0, as setMediaVisible passes, the animator reaches fraction 1 on its
        // first frame.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(switchAnimationDuration);
        anim.setRepeatCount(0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();

                // Linear blend per component: at fraction 0.5 each component lies halfway between
                // its start and end values, and at 1 it equals the end color.
                hsv[0] = from[0] + (to[0] - from[0]) * fraction;
                hsv[1] = from[1] + (to[1] - from[1]) * fraction;
                hsv[2] = from[2] + (to[2] - from[2]) * fraction;

                messageList.setBackgroundColor(Color.HSVToColor(hsv));
            }
        });

        // The switch stays shown, so the mode can be switched back.
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);

        // The background fade is started from the end action of the view animation on
        // switchModeText, so it begins only after that animation ends.
        ViewCompat.animate(switchModeText)
                .setDuration(switchAnimationDuration)
                .setStartDelay(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        set.start();
                    }
                });
    }

    public void showModeSwitch(int switchAnimationDuration) {
        // Reverses hideModeSwitch: it reloads the stored duration, shows it in the duration label,
        // and fades the list background from the white color to the black one.
        flashEnabled = true;
        flashDuration = AppPreferences.getInt(getContext(),
                "com.mingle.OlympicsSocialClub.KEY_FLASH_CHAT_DURATION", 20);
        flashDurationText.setText(String.valueOf(flashDuration));

        final float[] from = new float[3];
        final float[] to = new float[3];
        final float[] hsv = new float[3];
        Color.colorToHSV(ContextCompat.getColor(getContext(), R.color.tw_white_color), from);
        Color.colorToHSV(ContextCompat.getColor(getContext(), R.color.tw_black_color), to);

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(switchAnimationDuration);
        anim.setRepeatCount(0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();

                hsv[0] = from[0] + (to[0] - from[0]) * fraction;
                hsv[1] = from[1] + (to[1] - from[1]) * fraction;
                hsv[2] = from[2] + (to[2] - from[2]) * fraction;

                messageList.setBackgroundColor(Color.HSVToColor(hsv));
            }
        });

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);

        ViewCompat.animate(switchModeText)
                .setDuration(switchAnimationDuration)
                .setStartDelay(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        set.start();
                    }
                });
    }

    /**
     * Load remote room data then local data
     */
    final void loadRoom() {
        // The hint shows the current stage of setup: loading the room, then local data, then
        // joining, then entering.
        messageInput.setHint("Loading room...");

        // On failure nothing follows, so the adapter is not built and input stays disabled.
        roomManager.loadChatPosts2(roomManager.getUserId(), roomId, new APIResponseCallback() {
            @Override
            public void onCompleted(boolean success, APICallResult result) {
                if (success) {
                    // The result is copied into a new ArrayList so that later appends go to the
                    // fragment's own list.
                    posts = new ArrayList<>((List<ChatPost>) result.getData());
                    loadLocalData();
                }
            }
        });
    }

    /**
     * Checks the kick details against the current time before subscribing; a temporarily banned
     * user gets the kick dialog instead of entering the room.
     */
    public void joinRoom(long kickInterval, String kickMessage, String kickedAt) {
        Date currentTime = YearProvider.getCurrentDate();
        // Pattern with milliseconds and a numeric zone offset; the same formatted string goes to
        // the ban check and to the kick dialog.
        SimpleDateFormat format =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String stringTime = format.format(currentTime);

        if (User.isTemporarilyBanned(stringTime, kickInterval, kickMessage, kickedAt)) {
            // The kick details are packed into a ResponseJoinRoom for the host activity, next to
            // the kick dialog.
            ResponseJoinRoom responseJoinRoom = new ResponseJoinRoom();
                responseJoinRoom.setRoomId(roomId);
                responseJoinRoom.setKickInterval(kickInterval);
                responseJoinRoom.setKickMessage(kickMessage);
                responseJoinRoom.setKickedAt(kickedAt);
            if (getActivity() instanceof ChatRoomActivity) {
                ((ChatRoomActivity) getActivity())
                        .showKickDialog(stringTime, kickInterval, kickMessage, kickedAt);
                ((ChatRoomActivity) getActivity()).setJoinRoomResponse(responseJoinRoom);
            }
        } else if (getActivity() instanceof ChatRoomActivity) {
            Room room = roomManager.findRoom(roomId);
            if (room != null) {
                // Media and the mode switch are shown only for a joined room; flash mode is then
                // turned off and the duration button hidden.
                setMediaVisible(room.isJoined());
                flashEnabled = false;
                setDurationVisible(flashEnabled);

                roomManager.subscribeRoom(roomManager.getUserId(),
                        roomId, room.isSingleRoom());

                enterRoom();

                // Fills a user properties object with the days since the account was created and
                // the room name.
                new AmplitudeUserProperties()
                        .setProperty("days_on_app", TimeUtils.daysSince(
                                TwineApplication.getInstance().getCurrentUser()
                                        .getCreatedAt()))
                        .setProperty("chatroom_name", room.getName());
            }
        }
    }

    /**
     * When true, it shows the media button and mode switch, turns flash off at once through
     * hideModeSwitch(0), and runs the flash tutorial if its preference is still true (default
     * true); when false, it removes the media button and hides the switch while keeping its space.
     */
    private void setMediaVisible(boolean locationEnabled) {
        if (locationEnabled) {
            sendMediaButton.setVisibility(View.VISIBLE);
            switchModeText.setVisibility(View.VISIBLE);
            hideModeSwitch(0);

            if (PreferenceUtils.getBoolean(
                    getContext(),
                    "PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TUTORIAL", true)) {
                showFlashTutorial();
            }
        } else {
            sendMediaButton.setVisibility(View.GONE);
            switchModeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Input stays disabled while the flash intro shows; the intro appears after 300 ms, and the
     * preference is cleared right after so it is not shown again.
     */
    private void showFlashTutorial() {
        messageInput.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TutorialHints.showFlashChatModeIntro(getActivity(), switchModeText,
                        new DismissListener() {
                            @Override
                            public void onDismiss() {
                                // After the flash intro is dismissed, input comes back after
                                // another 300 ms and the normal-mode intro follows.
                                delayInputEnable();
                                showNormalTutorial();
                            }
                        });
                PreferenceUtils.putBoolean(
                        getContext(), "PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TUTORIAL", false);

            }
        }, 300);
    }

    final void delayInputEnable() {
        messageInput.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messageInput.setEnabled(true);
            }
        }, 300);
    }

    /**
     * Input is disabled until the normal-mode intro, anchored on the input bar, is dismissed.
     */
    final void showNormalTutorial() {
        messageInput.setEnabled(false);
        TutorialHints.showNormalChatModeIntro(getActivity(), inputBar,
                new DismissListener() {
                    @Override
                    public void onDismiss() {
                        messageInput.setEnabled(true);
                    }
                });

        PreferenceUtils.putBoolean(
                getContext(), "PREFERENCE_NEED_TO_SHOW_NORMAL_CHAT_TUTORIAL", false);
    }

    private void setDurationVisible(boolean flashMode) {
        if (flashMode) {
            durationButton.setVisibility(View.VISIBLE);
        } else {
            durationButton.setVisibility(View.GONE);
        }
    }

    private void showNotice(String notice) {
        DialogUtils.showDialog(getActivity(), "", notice, null);
    }

    /**
     * Asks the manager to join; success shows media and the mode switch, and failure looks for a
     * stored admin message for this room.
     */
    final void showJoining() {
        messageInput.setHint("Joining room...");
        roomManager.joinRoom(roomManager.getUserId(), roomId,
                "APP_KEY_PLACEHOLDER", "APP_KEY_PLACEHOLDER",
                new APIResponseCallback() {
                    @Override
                    public void onCompleted(boolean success, APICallResult result) {
                        // The callback can run after the fragment has left its activity, so it
                        // stops when there is no activity or context.
                        if (getActivity() == null || getContext() == null) return;
                        if (success) {
                            setMediaVisible(true);
                        } else {
                            AdminMessage message = null;
                            if (getActivity().getApplication() instanceof TwineApplication) {
                                Realm realm = Realm.getInstance(
                                        ((TwineApplication) getActivity().getApplication()).getRealmConfiguration());
                                // The Realm result is turned into a plain AdminMessage by
                                // findAdminMessage, so it can still be read after realm.close on
                                // the next line.
                                message = findAdminMessage(realm, roomId);

                                realm.close();
                            }

                            // Without a stored message the requirements dialog explains the
                            // refusal; a message with null text is treated like a successful join,
                            // and any other text is shown under the "Not Qualified" title.
                            if (message == null) {
                                showRequirementsDialog();
                            } else {
                                String title = "Not Qualified";
                                String text = message.getAdminMessage();

                                if (text == null) {
                                    setMediaVisible(true);
                                } else {
                                    DialogUtils.showDialog(getActivity(), title, text, null);
                                }
                            }
                        }
                    }
                });
    }

    private AdminMessage findAdminMessage(Realm realm, int roomId) {
        RAdminMessage message = realm.where(RAdminMessage.class)
                .equalTo("room_id", roomId)
                .findFirst();

        return message == null ? null : RAdminMessage.toAdminMessage(message);
    }

    public boolean hasValidLocation() {
        return LocationUtils.isLocationEnabled(getContext());
    }

    /**
     * True only when the current user's status equals the confirmed status, ignoring case; false
     * under any other application class.
     */
    public boolean isAccountConfirmed() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            return User.USER_CONFIRMED_STATUS.equalsIgnoreCase(((TwineApplication) getActivity().getApplication())
                    .getCurrentUser().getUserStatus());
        }

        return false;
    }

    /**
     * A null photo list counts as empty; the first photo whose status equals APPROVED, ignoring
     * case, returns true.
     */
    public boolean hasApprovedPhoto() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            for (UserPhoto photo : user.getPhotos() == null ? new ArrayList<UserPhoto>() : user.getPhotos()) {
                if (UserMedia.APPROVED.equalsIgnoreCase(photo.getPhotoStatus())) return true;
            }
        }

        return false;
    }

    /**
     * Same check as hasApprovedPhoto, applied to the user's videos.
     */
    public boolean hasApprovedVideo() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            for (UserVideo video : user.getVideos() == null ? new ArrayList<UserVideo>() : user.getVideos()) {
                if (UserMedia.APPROVED.equalsIgnoreCase(video.getVideoStatus())) return true;
            }
        }

        return false;
    }

    public boolean hasApprovedMedia() {
        return hasApprovedPhoto() || hasApprovedVideo();
    }

    /**
     * Do actual join
     */
    final void enterRoom() {
        // Input, the spinner and the send buttons follow the result: enabled only on success.
        messageInput.setHint("Entering room...");

        roomManager.requestEnterRoom2(roomManager.getUserId(), roomId, new APIResponseCallback() {
            @Override
            public void onCompleted(boolean success, APICallResult result) {
                setInputEnabled(success);
            }
        });
    }

    /**
     * Only the spinner and the two send buttons change here; the text field keeps its own enabled
     * state, which the tutorials control.
     */
    private void setInputEnabled(boolean enabled) {
        loadingProgress.setVisibility(enabled ? View.GONE : View.VISIBLE);
        sendButton.setEnabled(enabled);
        sendMediaButton.setEnabled(enabled);
    }

    private void loadLocalData() {
        messageInput.setHint("Loading local data...");
        // Works only under TwineApplication; the task reads viewed flash chats for roomId from
        // Realm and reports them through the callback.
        if (getActivity().getApplication() instanceof TwineApplication) {
            RealmConfiguration realmConfiguration = ((TwineApplication) getActivity().getApplication()).getRealmConfiguration();
            new LoadFlashChatsTask(realmConfiguration, new FlashChatsCallback() {
                @Override
                public void onFlashChatsLoaded(ArrayList<FlashChat> viewed) {
                    flashChats = new HashMap<>();
                    for (FlashChat flashChat : viewed) flashChats.put(flashChat.getId(), flashChat);
                    // When loadRoom has not filled posts, the adapter starts from an empty list
                    // that later appends fill.
                    if (posts == null) posts = new ArrayList<>();
                    // Muted users come from the host, so this cast needs the host to be a
                    // ChatRoomActivity.
                    adapter = new ChatAdapter(getActivity(), posts, roomManager.getUserId(), roomId,
                            ((ChatRoomActivity) getActivity()).getMutedUsers(), roomManager,
                            ChatFragment.this, flashEnabled, ChatFragment.this);
                    adapter.setFlashChats(flashChats);
                    messageList.setAdapter(adapter);
                    scrollToBottom(new Handler(), messageList, adapter);

                    // Joined rooms go on to joining; other rooms only get the normal-mode
                    // tutorial.
                    if (joined) showJoining();
                    else showNormalTutorial();
                }
            }).execute(roomId);
        }
    }

    private final TextView.OnEditorActionListener editorActionListener
            = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // GO, SEND and DONE are all handled and consumed; other actions return false so the
            // keyboard's default handling runs.
            switch (actionId) {
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_DONE:
                    // Text that is only whitespace shows a notice, while non-empty text is sent as
                    // typed, without trimming.
                    if (!TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                        sendMessage(messageInput.getText().toString());
                        return true;
                    } else {
                        showNotice("Enter your message");
                        return true;
                    }
                default:
                    return false;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The 200 ms delay gives the keyboard time to open before the list scrolls to the
                // newest post.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom(new Handler(), messageList, adapter);
                    }
                }, 200);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The mute receiver is registered on attach and removed on detach, so it lives as long as
        // the fragment is attached.
        registerReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver();
    }

    /**
     * The checks run in a fixed order and the first one that matches wins: length, rate limit,
     * isPostOwnedBy, profanity, then the room filters.
     */
    public void sendMessage(String message) {
        // Counts chars: a 201-character message is refused and a 200-character one goes on. A null
        // message passes this check.
        if (message != null && message.length() > 200) {
            showAlert("Your message is too long.");
        } else if (roomManager.isRateLimited()) {
            showAlert("Please slow down chatting");
            if (getActivity() instanceof ChatRoomActivity
                    && getActivity().getApplication() instanceof TwineApplication) {
                User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                ((ChatRoomActivity) getActivity())
                        .reportUser(String.valueOf(user.getId()), "flood");
            }
        } else if (roomManager.isPostOwnedBy(pendingPost, message)) {
            pendingPost = createTextPost(message);
            appendPost(pendingPost);
        } else if (roomManager.containsProfanity(message)) {
            showAlert("Your message contains bad words.");
            if (getActivity() instanceof ChatRoomActivity
                    && getActivity().getApplication() instanceof TwineApplication) {
                User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                ((ChatRoomActivity) getActivity())
                        .reportUser(String.valueOf(user.getId()), "blacklist");
            }
        } else if (roomManager.matchesFilters(gson, hasValidLocation(),
                isAccountConfirmed(), hasApprovedPhoto(), hasApprovedVideo(),
                hasApprovedMedia())) {
            roomManager.recordMessageTime();
            sendPost(message);
            messageInput.setText("");
        } else {
            // A failed filter clears the input, hides the keyboard and lists the room's
            // requirements.
            showRequirementsDialog();
            messageInput.setText("");
            KeyboardUtils.hideKeyboard(getContext(), messageInput.getWindowToken());
        }
    }

    private void showAlert(String notice) {
        DialogUtils.showDialog(getActivity(), "", notice, null);
    }

    @Override
    public void onClick(View source) {
        // The label jumps to the newest post and hides itself; an empty or null posts list only
        // hides it.
        if (source == newMessageText) {
            if (posts != null && posts.size() > 0) {
                messageList.scrollToPosition(posts.size() - 1);
            }
            newMessageText.setVisibility(View.INVISIBLE);
        } else if (source == emojiToggle) {
            toggleEmojiPanel(true);
        } else if (source == sendButton) {
            if (!TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                sendMessage(messageInput.getText().toString());
            } else {
                showNotice("Enter your message");
            }
        } else if (source == sendMediaButton) {
            // Media posts must pass the same room filters as text; the camera request code 0 is
            // the one onActivityResult accepts.
            if (roomManager.matchesFilters(gson, hasValidLocation(), isAccountConfirmed(),
                    hasApprovedPhoto(), hasApprovedVideo(), hasApprovedMedia())) {
                if (getActivity() instanceof ChatRoomActivity) {
                    ((ChatRoomActivity) getActivity()).setRequestCodeOpenCamera(0);
                    ((ChatRoomActivity) getActivity()).setContextRequestOpenCamera(this);
                    ((ChatRoomActivity) getActivity()).checkCameraPermission();
                }
            } else {
                showRequirementsDialog();
            }
        } else if (source == durationButton) {
            // The sheet receives the current duration and reports the choice back through
            // onDurationSelected.
            BottomSheetDialogFragment fragment = new FlashDurationDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("com.mingle.OlympicsSocialClub.KEY_DURATION", flashDuration);
            fragment.setArguments(bundle);
            ((FlashDurationDialog) fragment).setListener(this);
            fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
        }
    }

    private void toggleEmojiPanel(boolean showKeyboard) {
        // Open and closed states also switch the icon: blue variants with flash off, white ones
        // with flash on.
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            if (!flashEnabled) {
                emojiToggle.setImageResource(R.drawable.tw_icon_emoji_blue_normal);
            } else {
                emojiToggle.setImageResource(R.drawable.tw_icon_emoji_white_normal);
            }

            emojiLayout.setVisibility(View.GONE);
            // The keyboard is shown or hidden only when asked to and only while the input is
            // attached to a window, since both need its window token.
            if (showKeyboard) {
                if (messageInput.getWindowToken() != null) {
                    KeyboardUtils.showKeyboard(getActivity(), messageInput);
                }
            }
        } else {
            if (!flashEnabled) {
                emojiToggle.setImageResource(R.drawable.tw_icon_emoji_blue_selected);
            } else {
                emojiToggle.setImageResource(R.drawable.tw_icon_emoji_white_selected);
            }

            if (showKeyboard) {
                if (messageInput.getWindowToken() != null) {
                    KeyboardUtils.hideKeyboard(getActivity(), messageInput.getWindowToken());
                    messageInput.clearFocus();
                }
            }

            // delay show emojis when hide keyboard
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Passes false so that closing the panel from outside does not bring up the keyboard.
     */
    public void hideEmojiPanel() {
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            toggleEmojiPanel(false);
        }
    }

    public boolean isEmojiVisible() {
        return emojiLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK is handled here; all other results go to the
        // superclass.
        if (requestCode == 0
                && resultCode == Activity.RESULT_OK) {
            // A video path wins over a photo path, and an empty path counts as absent.
            if (data.getStringExtra("video_path") != null
                    && !"".equalsIgnoreCase(data.getStringExtra("video_path"))) {

                String path = data.getStringExtra("video_path");
                String file = data.getStringExtra("file_name");

                // File name
                int startIndex = file.contains(".") ? file.indexOf(".") : file.length();
                String name = file.substring(0, startIndex);

                ChatPost post = createVideoPost(name);
                // The upload task gets this fragment and the prepared post; sendMediaPost is the
                // path that shows and submits such a post.
                new VideoUploadTask(this, getContext(), false, path, file, post).execute();
            } else if (data.getStringExtra("photo_path") != null
                    && !"".equalsIgnoreCase(data.getStringExtra("photo_path"))) {
                // Photo posts keep the full file name, extension included.
                String photoPath = data.getStringExtra("photo_path");
                String file = data.getStringExtra("file_name");
                ChatPost post = createPhotoPost(file);
                new ImageUploadTask(this, getContext(), false, photoPath, file, post).execute();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPostCreated(final ChatPost post) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // List and UI changes are posted to the main thread because this callback may arrive
            // on another thread. They are skipped while the activity is finishing.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null list means loadRoom has not delivered yet, so this post is dropped.
                    if (posts == null) return;
                    if (posts.size() == 0) {
                        posts.add(post);
                    } else {
                        ChatPost lastPost = posts.get(posts.size() - 1);
                        // Only an id equal to the last post's id counts as a duplicate; older
                        // posts are not checked.
                        if (lastPost.getId() != post.getId()) {
                            posts.add(post);
                        }
                    }

                    if (adapter == null) {
                        // The adapter is created later from posts and shows this post then.
                    } else if (messageList.isComputingLayout()) {
                        newMessageText.setVisibility(View.VISIBLE);
                    } else {
                        // The post was appended at the end, so the inserted position is size - 1.
                        adapter.notifyItemRangeInserted(posts.size() - 1, 1);
                        messageList.scrollToPosition(posts.size() - 1);
                    }
                }
            });
        }
    }

    @Override
    public void onNewContent() {

    }

    @Override
    public void onUserMuted(int muteUserId, int trackingValue, int badgeStatus) {

    }

    @Override
    public void onUserKicked(int i, String s, long l, String detail) {

    }

    @Override
    public void onPostClick(int position, ChatPost chatPost) {
        // The sheet gets the author's room user id and the post, and reports its choices to this
        // fragment.
        BottomSheetDialogFragment fragment = new ChatRoomBottomSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("com.mingle.OlympicsSocialClub.KEY_USER_CHATROOM_ID", chatPost.getUserRoomId());
        fragment.setArguments(bundle);
        ((ChatRoomBottomSheetDialog) fragment).setListener(this);
        ((ChatRoomBottomSheetDialog) fragment).setChatPost(chatPost);
        fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
    }

    @Override
    public void onMediaClick(int position, int type) {
        // The last decimal digit of type picks the media kind: 12 % 10 = 2 takes the video branch,
        // 11 % 10 = 1 the photo branch.
        if (type % 10 == 1) {
            // The photo address is the configured media base, then room_<roomId>, then
            // user_<author's room id>, then the post's first photo name.
            final String PHOTO_URL =
                    System.getProperty("url.media.example", "https://media.example") + "/room_" + roomId
                            + "/user_" + posts.get(position).getUserRoomId()
                            + "/" + posts.get(position).getPhotos().get(0);
            mediaViewer = PreviewFragment.newPhotoInstance(PHOTO_URL);
        } else if (type % 10 == 2) {
            // A video name gets ".jpg" for its thumbnail and ".mp4" for the video unless it
            // already contains them: "clip" gives ".../clip.jpg" and ".../clip.mp4".
            final String PHOTO_URL =
                    (System.getProperty("url.media.example", "https://media.example") + "/room_" + roomId
                            + "/user_" + posts.get(position).getUserRoomId()
                            + "/" + posts.get(position).getMedia().getName())
                            + (posts.get(position).getMedia().getName().contains(".jpg") ? "" : ".jpg");

            final String VIDEO_URL =
                    (System.getProperty("url.media.example", "https://media.example") + "/room_" + roomId
                            + "/user_" + posts.get(position).getUserRoomId()
                            + "/" + posts.get(position).getMedia().getName())
                            + (posts.get(position).getMedia().getName().contains(".mp4") ? "" : ".mp4");

            mediaViewer =
                    PreviewFragment.newVideoInstance(PHOTO_URL, VIDEO_URL);
        }

        // mediaViewer is a field, so any other type shows the last viewer that was built, if there
        // is one.
        if (mediaViewer != null) {
            mediaViewer.show(getFragmentManager(), FlashChatPreviewFragment.class.getSimpleName());
        }
    }

    /**
     * Holds the preview shown while a flash post is held down, so onFlashHoldEnd can dismiss it.
     */
    private FlashChatPreviewFragment previewDialog;

    /**
     * Marks the post as being viewed for as long as the hold lasts; type % 10 of 0, 1 and 2 picks
     * a text, photo or video preview.
     */
    @Override
    public void onFlashHoldStart(View contentView, int position, int type) {
        posts.get(position).setViewing(true);

        if (type % 10 == 0) {
            previewDialog = FlashChatPreviewFragment.newTextInstance(posts.get(position).getText());
        } else if (type % 10 == 1) {
            final String PHOTO_URL =
                    System.getProperty("url.media.example", "https://media.example") + "/room_" + roomId
                            + "/user_" + posts.get(position).getUserRoomId()
                            + "/" + posts.get(position).getPhotos().get(0);
            previewDialog = FlashChatPreviewFragment.newPhotoInstance(PHOTO_URL);
        } else if (type % 10 == 2) {
            // Thumbnail and video addresses are built in the same way as in onMediaClick.
            final String PHOTO_URL =
                    (System.getProperty("url.media.example", "https://media.example") + "/room_" + roomId
                            + "/user_" + posts.get(position).getUserRoomId()
                            + "/" + posts.get(position).getMedia().getName())
                            + (posts.get(position).getMedia().getName().contains(".jpg") ? "" : ".jpg");

            final String VIDEO_URL =
                    (System.getProperty("url.media.example", "https://media.example") + "/room_" + roomId
                            + "/user_" + posts.get(position).getUserRoomId()
                            + "/" + posts.get(position).getMedia().getName())
                            + (posts.get(position).getMedia().getName().contains(".mp4") ? "" : ".mp4");

            previewDialog =
                    FlashChatPreviewFragment.newVideoInstance(PHOTO_URL, VIDEO_URL);
        }

        if (previewDialog != null) {
            previewDialog.show(getFragmentManager(), FlashChatPreviewFragment.class.getSimpleName());
        }
    }

    @Override
    public void onFlashHoldEnd(View contentView, int position, int type) {
        // Clears the viewing mark, scrolls down and dismisses the preview;
        // dismissAllowingStateLoss still works after the activity has saved its state.
        posts.get(position).setViewing(false);
        scrollToBottom(new Handler(), messageList, adapter);

        if (previewDialog != null) {
            previewDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The Realm row is turned into a plain MutedUser before the caller closes the Realm.
     */
    private MutedUser findMutedUser(Realm realm, int userId) {
        RMutedUser mutedUser = realm.where(RMutedUser.class)
                .equalTo("user_id", userId)
                .findFirst();

        return mutedUser == null ? null : RMutedUser.toMutedUser(mutedUser);
    }

    /**
     * Mutes the author of the given post, unless a stored mute of that user falls under the
     * one-day rule, in which case the remaining wait is shown instead.
     */
    @Override
    public void onPostAdded(ChatPost chatPost) {
        // The MutedUser is built from the post's author, so its id, name and avatar match the
        // post.
        MutedUser mutedUser = new MutedUser(
                chatPost.getUserRoomId(),
                chatPost.getName(),
                chatPost.getAvatar(),
                true);

        Realm realm = Realm.getInstance(roomManager.getRealm());
        MutedUser cachedUser = findMutedUser(realm, mutedUser.getUserId());
        realm.close();

        // a user can be muted again only one day after the last mute
        if (cachedUser != null && (mutedUser.getUserId() != chatPost.getUserRoomId()
                || !mutedUser.getUserName().equalsIgnoreCase(chatPost.getName())
                || !mutedUser.getUserProfileMediaPath().equalsIgnoreCase(chatPost.getAvatar())
                || mutedUser.getMutedTime() - cachedUser.getMutedTime() < 86400000)) {
            if (getActivity() == null || getActivity().isFinishing()) return;

            String muteMessage = "";

            // The remaining wait is a day minus the time since the stored mute: with 3,000,000 ms
            // elapsed it is 83,400,000 ms, which toHours turns into 23, giving "Please wait for 23
            // hour(s)…".
            long duration = 86400000 - (mutedUser.getMutedTime() - cachedUser.getMutedTime());
            // The largest whole unit above zero is used: hours, else minutes, else seconds; under
            // one second the message stays empty.
            if ((TimeUnit.MILLISECONDS.toHours(duration)) > 0) {
                muteMessage = String.format(
                        "Please wait for %1$d %2$s to mute this user again",
                        TimeUnit.MILLISECONDS.toHours(duration), "hour(s)");
            } else if ((TimeUnit.MILLISECONDS.toMinutes(duration)) > 0) {
                muteMessage = String.format(
                        "Please wait for %1$d %2$s to mute this user again",
                        TimeUnit.MILLISECONDS.toMinutes(duration), "minute(s)");
            } else if ((TimeUnit.MILLISECONDS.toSeconds(duration)) > 0) {
                muteMessage = String.format(
                        "Please wait for %1$d %2$s to mute this user again",
                        TimeUnit.MILLISECONDS.toSeconds(duration), "second(s)");
            }

            DialogUtils.showDialog(getActivity(), "", muteMessage, null);
        } else {
            Realm muteRealm = Realm.getInstance(roomManager.getRealm());
            // The mute is stored locally first and added to the host's muted list, so
            // refreshMessages can hide the user's posts before the server answers.
            RealmHelper.saveInTransaction(muteRealm, mutedUser.toRealm());

            if (getActivity() instanceof ChatRoomActivity) {
                ((ChatRoomActivity) getActivity()).getMutedUsers().add(mutedUser);
            }

            refreshMessages();

            if (getActivity().getApplication() instanceof TwineApplication) {
                User sender = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                // The server is told about the mute, and its answer is ignored.
                roomManager.muteUser2(roomId, mutedUser.getUserId(), roomManager.getUserId(), new APIResponseCallback() {
                    @Override
                    public void onCompleted(boolean success, APICallResult result) {
                    }
                });
            }
        }
    }

    /**
     * The adapter receives the host's current muted list and redraws every row, then the list
     * scrolls to the newest post; both the mute receiver and onPostAdded call this.
     */
    public void refreshMessages() {
        if (getActivity() instanceof ChatRoomActivity) {
            adapter.setMutedUsers((((ChatRoomActivity) getActivity()).getMutedUsers()));

            adapter.notifyDataSetChanged();
        }

        scrollToBottom(new Handler(), messageList, adapter);
    }

    @Override
    public void onPositionSelected(int roomUserId) {
        // Opens the profile of the chosen room user, passed as "user_room_id".
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        intent.putExtra("user_room_id", roomUserId);
        startActivity(intent);
    }

    private void sendPost(String text) {
        // sendTime is the key that updatePost later uses to find the shown copy of this post.
        final long sendTime = System.currentTimeMillis();

        // Two posts are built from the same text: `post` is submitted, while pendingPost is
        // stamped with sendTime and shown in the list.
        ChatPost post = createTextPost(text);
        pendingPost = createTextPost(text);
        pendingPost.setCreatedAt(sendTime);

        appendPost(pendingPost);
        roomManager.submitChatPost2(roomManager.getUserId(), roomId, post,
                new APIResponseCallback() {
                    @Override
                    public void onCompleted(boolean success, APICallResult result) {
                        if (success) {
                            // On success, the shown copy takes the server's id and time.
                            updatePost(sendTime, ((ResponseChat) result.getData()).getPost());
                        } else {
                            // Resends the pending post. retryPost tries again after a pause on
                            // each failure, while the room is shown, until the post is accepted.
                            retryPost(sendTime, pendingPost);
                        }
                    }
                });
    }

    /**
     * Called from the submit callbacks of sendPost and sendMediaPost.
     */
    private void updatePost(long sendTime, ChatPost post) {
        // The shown post takes the id and time the server gave it. The sent post is found by the
        // send time it was given locally.
        if (post != null && posts != null && !posts.isEmpty()) {
            // The temporary post is stamped with sendTime only so its getCreatedAt has the same
            // form as the shown posts, which lets equals compare them.
            ChatPost sent = new ChatPost();
            sent.setCreatedAt(sendTime);
            // The search runs from the newest post down, since one just sent sits near the end;
            // only the first match is updated.
            for (int i = posts.size() - 1; i >= 0; i--) {
                ChatPost shown = posts.get(i);
                if (sent.getCreatedAt().equals(shown.getCreatedAt())) {
                    shown.setId(post.getId());
                    shown.setCreatedAt(post.getCreatedAt());
                    adapter.notifyItemRangeChanged(i, 1);
                    break;
                }
            }
        }
    }

    /**
     * Resubmits the same post; each failure schedules another try after RETRY_DELAY_MILLIS, and a
     * success ends the loop without updating the shown post.
     */
    private void retryPost(final long sendTime, final ChatPost pendingPost) {
        roomManager.submitChatPost2(roomManager.getUserId(), roomId, pendingPost,
                new APIResponseCallback() {
                    @Override
                    public void onCompleted(boolean success, APICallResult callback) {
                        if (!success) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Tries scheduled after the fragment leaves its activity are
                                    // dropped here, which ends the loop.
                                    if (isAdded()) {
                                        retryPost(sendTime, pendingPost);
                                    }
                                }
                            }, RETRY_DELAY_MILLIS);
                        }
                    }
                });
    }

    /**
     * A photo or video post whose files are uploaded (ImageUploadTask, VideoUploadTask): shown,
     * then sent.
     */
    void sendMediaPost(ChatPost post) {
        // The post itself is stamped, appended and submitted, so it is both the shown copy and the
        // one sent; this path has no retry on failure.
        final long sendTime = System.currentTimeMillis();
        post.setCreatedAt(sendTime);
        pendingPost = post;
        appendPost(post);
        roomManager.submitChatPost2(roomManager.getUserId(), roomId, post,
                new APIResponseCallback() {
                    @Override
                    public void onCompleted(boolean success, APICallResult result) {
                        if (success) {
                            updatePost(sendTime, ((ResponseChat) result.getData()).getPost());
                        }
                    }
                });
    }

    /**
     * Does nothing until posts exists. The insert notification is skipped during layout, but the
     * list still scrolls to the new post and the new-message label is hidden.
     */
    private void appendPost(ChatPost post) {
        if (posts != null) {
            posts.add(post);

            if (!messageList.isComputingLayout()) {
                adapter.notifyItemRangeInserted(posts.size() - 1, 1);
            }

            messageList.scrollToPosition(posts.size() - 1);
            newMessageText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Outside ChatRoomActivity with TwineApplication an empty ChatPost is returned.
     */
    private ChatPost createTextPost(String text) {
        ChatPost chatPost;

        if (getActivity() instanceof ChatRoomActivity
                && getActivity().getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            chatPost = new ChatPost();
            chatPost.setText(text);
            chatPost.setUserRoomId(roomManager.getUserId());
            chatPost.setName(user.getName());
            chatPost.setAvatar(user.getPrimaryMediaPath());

            // set live chats
            if (flashEnabled && flashDuration > 0) {
                chatPost.setFlashDuration(flashDuration);
            }
        } else {
            chatPost = new ChatPost();
        }

        return chatPost;
    }

    /**
     * The file name becomes the only element of the photo list, which onMediaClick and
     * onFlashHoldStart read with get(0).
     */
    private ChatPost createPhotoPost(String photo) {
        ChatPost chatPost;

        if (getActivity() instanceof ChatRoomActivity
                && getActivity().getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            chatPost = new ChatPost();
            ArrayList<String> photos = new ArrayList<>();
            photos.add(photo);
            chatPost.setPhotos(photos);
            chatPost.setUserRoomId(roomManager.getUserId());
            chatPost.setName(user.getName());
            chatPost.setAvatar(user.getPrimaryMediaPath());

            // set live chats
            if (flashEnabled && flashDuration > 0) {
                chatPost.setFlashDuration(flashDuration);
            }
        } else {
            chatPost = new ChatPost();
        }

        return chatPost;
    }

    /**
     * The media name comes without an extension from onActivityResult; the viewers add ".jpg" and
     * ".mp4" to it.
     */
    final ChatPost createVideoPost(String video) {
        ChatPost chatPost;

        if (getActivity() instanceof ChatRoomActivity
                && getActivity().getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            chatPost = new ChatPost();
            ChatMedia media = new ChatMedia();
            media.setName(video);
            chatPost.setMedia(media);
            chatPost.setUserRoomId(roomManager.getUserId());
            chatPost.setName(user.getName());
            chatPost.setAvatar(user.getPrimaryMediaPath());

            // set live chats
            if (flashEnabled && flashDuration > 0) {
                chatPost.setFlashDuration(flashDuration);
            }
        } else {
            chatPost = new ChatPost();
        }

        return chatPost;
    }

    private void showRequirementsDialog() {
        String[] labels = new String[]{
                "Have a valid location",
                "Confirm account",
                "Have an approved photo",
                "Have an approved video",
                "Have an approved photo/video"
        };

        // Only the requirements this room's gson asks for are listed, in a fixed order.
        ArrayList<String> validLabels = new ArrayList<>();

        if (ChatRoomManager.hasLocation(gson)) {
            validLabels.add(labels[0]);
        }

        if (ChatRoomManager.isConfirmed(gson)) {
            validLabels.add(labels[1]);
        }

        if (ChatRoomManager.hasPrimaryPhoto(gson)) {
            validLabels.add(labels[2]);
        }

        if (ChatRoomManager.hasPrimaryVideo(gson)) {
            validLabels.add(labels[3]);
        }

        if (ChatRoomManager.hasPrimaryMedia(gson)) {
            validLabels.add(labels[4]);
        }

        String[] finalLabels = validLabels.toArray(new String[validLabels.size()]);
        // A second pass in the same order fills states, and index moves only for included items,
        // so each state lines up with its label: a room asking only for location and an approved
        // photo gives labels [location, photo] and states [hasValidLocation(),
        // hasApprovedPhoto()].
        boolean[] states = new boolean[finalLabels.length];
        int index = 0;

        if (ChatRoomManager.hasLocation(gson)) {
            states[index] = hasValidLocation();
            index++;
        }

        if (ChatRoomManager.isConfirmed(gson)) {
            states[index] = isAccountConfirmed();
            index++;
        }

        if (ChatRoomManager.hasPrimaryPhoto(gson)) {
            states[index] = hasApprovedPhoto();
            index++;
        }

        if (ChatRoomManager.hasPrimaryVideo(gson)) {
            states[index] = hasApprovedVideo();
            index++;
        }

        if (ChatRoomManager.hasPrimaryMedia(gson)) {
            states[index] = hasApprovedMedia();
            index++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Some information is required to send a message")
                .setMultiChoiceItems(finalLabels, states,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Tapping an item disables input and the send buttons.
                                setInputEnabled(false);
                            }
                        })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ok enables input and media again only for a joined room.
                        if (joined) {
                            setInputEnabled(true);
                            setMediaVisible(true);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        // The list is disabled, so its check marks only show which requirements the user already
        // meets.
        dialog.getListView().setEnabled(false);
        dialog.show();
    }

    @Override
    public void onDurationSelected(int duration) {
        // The chosen duration is shown, used for the next posts, and stored under the key that
        // onCreate and showModeSwitch read.
        flashDurationText.setText(String.valueOf(duration));
        flashDuration = duration;

        AppPreferences.putInt(getContext(), "com.mingle.OlympicsSocialClub.KEY_FLASH_CHAT_DURATION", duration);
    }

    @Override
    public void onPositionClick(int position) {
        // Redraws a single row, except while the list is computing its layout.
        if (!messageList.isComputingLayout()) adapter.notifyItemRangeChanged(position, 1);
    }

    protected void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens for local broadcasts with the mute action inside this app's process.
        filter.addAction("notify_room_user_muted");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(muteReceiver, filter);
    }

    protected void unregisterReceiver() {
        // Any exception while unregistering is printed and swallowed, so onDetach carries on.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(muteReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scrolling hides the new-message label, except while the list is computing its
            // layout.
            if (!messageList.isComputingLayout()) {
                newMessageText.setVisibility(View.INVISIBLE);
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Flash mode flips each time a touch event reaches the switch, and the duration button
            // and background follow the new state; returning false leaves the event to the view's
            // own handling.
            flashEnabled = !flashEnabled;
            setDurationVisible(flashEnabled);

            if (flashEnabled) showModeSwitch(100);
            else hideModeSwitch(100);

            return false;
        }
    };

    private BroadcastReceiver muteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked, ignoring case, before the list is refreshed with the new
            // muted users.
            if ("notify_room_user_muted".equalsIgnoreCase(intent.getAction())) {
                refreshMessages();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void scrollToBottom(Handler handler,
                                final RecyclerView listMessages,
                                final RecyclerView.Adapter chatAdapter) {
        // The scroll is posted so it runs after the pending layout and adapter changes; it does
        // nothing while the adapter is null or empty, and otherwise goes to index count - 1.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null && chatAdapter.getItemCount() > 0) {
                    listMessages.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        });
    }

    /* EventBus */
    @Override
    public void onStart() {
        super.onStart();

        // The guard keeps a second register from failing if the fragment is already registered;
        // onStop unregisters, so events arrive only between start and stop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * As a sticky subscriber it also receives a theme event posted before registration, as soon as
     * onStart registers.
     */
    @Subscribe(sticky = true)
    public void onRefreshTheme(UpdateChatThemeEvent message) {
        applyChatTheme();

        // Removing the sticky event stops it from being delivered again at the next onStart.
        EventBus.getDefault().removeStickyEvent(message);
    }

    final void applyChatTheme() {
        Realm realm = Realm.getInstance(
                TwineApplication.getInstance().getRealmConfiguration());
        RoomDataEntity roomDataEntity = realm.where(RoomDataEntity.class)
                .equalTo("id", roomId)
                .findFirst();

        // With no row for this room, or an empty background name, the default background is used.
        if (roomDataEntity == null || TextUtils.isEmpty(roomDataEntity.getBackground())) {
            messageList.setBackgroundResource(R.drawable.tw_background_default);
        } else {
            // The background name is looked up as a drawable resource; the adapter then gets the
            // room data and redraws, all before the Realm is closed.
            int id = AppUtils.getResourceId(getContext(), roomDataEntity.getBackground(), "drawable");
            messageList.setBackgroundResource(id);
            if (adapter != null) {
                adapter.setRoom(roomDataEntity.toRoomData());
                adapter.notifyDataSetChanged();
            }
        }

        realm.close();
    }
}
