/*
 * Renders a chat conversation in a RecyclerView. getItemViewType sorts each message into a system,
 * own (right), other user's (left) or expired-flash row, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then routes to bind methods that fill in text, photos, audio,
 * video, avatar and timestamp. A flash message (positive flash duration) shows a placeholder with
 * a lock or countdown instead of its content, and reports press-and-hold through
 * LongPressListener. Tapping a row toggles its position in selectedPositions, which controls
 * whether its timestamp shows, and rebinds that row. Media comes from local file paths for local
 * messages, or otherwise from a media-storage base URL plus the conversation and sender ids.
 */
package com.mingle.twine.views.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalneria.EmojiTextView;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.BitmapUtils;
import com.mingle.global.util.KeyboardUtils;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.utils.DateUtils;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.inbox.widgets.InboxStreamingMediaAllowOnePlayer;
import com.mingle.twine.activities.VideoPlayerActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.views.holders.ChatMessageAltViewHolder;
import com.mingle.twine.views.holders.ChatMessageViewHolder;
import com.mingle.twine.views.holders.FlashListener;
import com.mingle.twine.views.holders.SimpleViewHolder;
import com.mingle.twine.views.holders.TextMessageViewHolder;
import com.mingle.twine.views.customviews.PhotoPagerAdapter;

import java.util.ArrayList;

public class InboxMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<InboxMessage> messages;
    Context context;
    User user;
    ItemClickListener itemClickListener;
    LongPressListener longPressListener;

    /**
     * Holds the adapter positions whose timestamp is visible. toggleSelected adds a position only
     * when it is absent, so each position appears at most once.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Used for avatar loads; the same placeholder image shows while loading, for an empty URI and
     * on failure.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Handed to every chat-bubble holder created below; the adapter itself never calls it.
     */
    private final FlashListener mediaCallback;

    public InboxMessageAdapter(Activity context, User user, ArrayList<InboxMessage> messages,
        ItemClickListener clickListener, LongPressListener longPressListener, FlashListener callback) {
        this.context = context;
        this.user = user;
        this.messages = messages;
        this.itemClickListener = clickListener;
        this.longPressListener = longPressListener;
        this.inflater = LayoutInflater.from(context);

        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.tw_image_holder)
            .showImageForEmptyUri(R.mipmap.tw_image_holder)
            .showImageOnFail(R.mipmap.tw_image_holder)
            .build();
        // UI callback
        this.mediaCallback = callback;
    }

    /**
     * Leaves holder null for any view type outside the four cases, so getItemViewType must return
     * only these four constants.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
        int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case InboxMessage.MINGLE_MESSAGE_TYPE_SYSTEM: // system message
                View systemMessageItem = inflater.inflate(R.layout.view_system_message_item, parent, false);
                holder = new TextMessageViewHolder(systemMessageItem);
                break;

            case InboxMessage.MINGLE_MESSAGE_TYPE_RIGHT: // own message
                View rightSideMessageItem = inflater.inflate(R.layout.view_rightside_message_item, parent, false);
                holder = new ChatMessageAltViewHolder(rightSideMessageItem, mediaCallback);
                break;

            case InboxMessage.MINGLE_MESSAGE_TYPE_LEFT: // other user's message
                View leftSideMessageItem = inflater.inflate(R.layout.view_leftside_message_item, parent, false);
                holder = new ChatMessageViewHolder(leftSideMessageItem, mediaCallback);
                break;

            case InboxMessage.MINGLE_MESSAGE_EMPTY: // expired flash message
                View flashMessageItem = inflater.inflate(R.layout.view_empty_message_item, parent, false);
                holder = new SimpleViewHolder(flashMessageItem);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final InboxMessage message = messages.get(position);

        // Switches on the type fixed when this holder was created, so each cast matches the class
        // built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case InboxMessage.MINGLE_MESSAGE_TYPE_SYSTEM:
                TextMessageViewHolder textMessageHolder = (TextMessageViewHolder) holder;
                bindSystemMessage(textMessageHolder, message, position);
                break;

            case InboxMessage.MINGLE_MESSAGE_TYPE_RIGHT: {
                final ChatMessageAltViewHolder rightSideHolder = (ChatMessageAltViewHolder) holder;

                // Clears a touch listener left on this recycled holder by an earlier flash bind.
                // Without this, a plain message would keep the flash press handling, which
                // consumes every touch and so blocks the row's click listener.
                rightSideHolder.layoutMessage.setOnTouchListener(null);
                // A positive flash duration marks a flash message; zero or a negative value means
                // a normal message.
                if (message.getFlashDuration() > 0) {
                    bindRightSideTimedMessage(rightSideHolder, message, position);
                }
                else {
                    bindRightSideMessage(rightSideHolder, message, position);
                }
                break;
            }

            case InboxMessage.MINGLE_MESSAGE_TYPE_LEFT: {
                final ChatMessageViewHolder leftSideHolder = (ChatMessageViewHolder) holder;

                leftSideHolder.layoutMessage.setOnTouchListener(null);
                if (message.getFlashDuration() > 0) {
                    bindLeftSideTimedMessage(leftSideHolder, message, position);
                }
                else {
                    bindLeftSideMessage(leftSideHolder, message, position);
                }
                break;
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A flash message's countdown ends when its holder is set aside for another message.
        if (holder instanceof ChatMessageAltViewHolder) {
            ((ChatMessageAltViewHolder) holder).stopCountdown();
        } else if (holder instanceof ChatMessageViewHolder) {
            ((ChatMessageViewHolder) holder).stopCountdown();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return messages == null || messages.size() == 0 ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        InboxMessage message = messages.get(position);
        InboxBasicUser messageUser = message.getUser();

        long now = System.currentTimeMillis();
        long thenMillis = message.getViewedAt();
        int freezeDuration = message.getFlashDuration();
        // viewedAt is read as epoch milliseconds, and secondsLeft is the duration minus the whole
        // seconds elapsed since then. For example, a duration of 10 viewed 15 000 ms ago gives 10
        // - 15 = -5.
        int secondsLeft = freezeDuration - (int) ((now - thenMillis) / 1000);

        // An expired flash message becomes an empty row unless it is being viewed right now. A
        // viewedAt of 0, meaning never opened, keeps a message out of this branch.
        if (message.getFlashDuration() > 0 && message.getViewedAt() > 0 && secondsLeft <= 0 && !message.isViewingFlashMessage()) {
            return InboxMessage.MINGLE_MESSAGE_EMPTY;
        }

        if (messageUser != null) {
            // A sender matching the current user's inbox id goes on the right. Any other sender
            // with a nonzero id goes on the left. A sender with id 0, like a missing sender below,
            // is treated as a system message.
            return messageUser.getInboxUserId() == user.getInboxUserId()
                ? InboxMessage.MINGLE_MESSAGE_TYPE_RIGHT : messageUser.getId() != 0 ? InboxMessage.MINGLE_MESSAGE_TYPE_LEFT
                : InboxMessage.MINGLE_MESSAGE_TYPE_SYSTEM;
        }

        return InboxMessage.MINGLE_MESSAGE_TYPE_SYSTEM;
    }

    // Private methods
    private void bindSystemMessage(TextMessageViewHolder holder, InboxMessage message, final int position) {
        // The text is always shown for system rows, even when the content is empty.
        holder.messageText.setVisibility(View.VISIBLE);
        holder.messageText.setText(message.getContent());

        // The star icon is added only for the localized match notice, compared case-insensitively.
        if (!TextUtils.isEmpty(message.getContent()) && message.getContent()
            .equalsIgnoreCase(context.getString(R.string.inbox_message_you_two_have_been_matched))) {
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tw_icon_stars_and_diamond, 0, 0);
        }
        else {
            // Clears any icon that a recycled holder may still carry from a match notice.
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        bindTimestamp(holder.layoutMessage, holder.messageTimeText, message, position);
    }

    /**
     * Binds one of the user's own flash messages as a placeholder with a type icon, avatar,
     * countdown or lock, and press-and-hold handling. If the message was opened and its time has
     * run out, only the hidden content views and the timestamp are set.
     */
    private void bindRightSideTimedMessage(final ChatMessageAltViewHolder holder, final InboxMessage message,
        final int position) {
        // Reset visibilities
        holder.messageText.setVisibility(View.GONE);
        holder.photoPager.setVisibility(View.GONE);
        holder.audioPlayer.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.flashLayout.setVisibility(View.VISIBLE);

        bindTimestamp(holder.layoutMessage, holder.messageTimeText, message, position);

        long now = System.currentTimeMillis();
        long thenMillis = message.getViewedAt();
        int freezeDuration = message.getFlashDuration();
        // When viewedAt is 0 this becomes the duration minus the whole epoch in seconds, a large
        // negative number. An unopened message therefore lands in the locked branch below.
        int secondsLeft = freezeDuration - (int) ((now - thenMillis) / 1000);

        // True when the message is unopened (viewedAt 0) or still counting down.
        if (message.getViewedAt() == 0 || secondsLeft > 0) {
            holder.flashLayout.setVisibility(View.VISIBLE);

            // Flash types icons
            if (!TextUtils.isEmpty(message.getContent())) {
                // The icon follows the first kind present, in the order text, photos, audio,
                // video. With none present, the icon is left unchanged.
                holder.flashTypeIcon.setImageResource(R.drawable.tw_icon_text_flash);
            }
            else if (message.getAttachedPhotos() != null && message.getAttachedPhotos().size() > 0) {
                holder.flashTypeIcon.setImageResource(R.drawable.tw_icon_photo_flash);
            }
            else if (message.getAttachedAudio() != null && !TextUtils.isEmpty(message.getAttachedAudio().getName())) {
                holder.flashTypeIcon.setImageResource(R.drawable.tw_icon_audio_flash);
            }
            else if (message.getAttachedVideo() != null && !TextUtils.isEmpty(message.getAttachedVideo().getName())) {
                holder.flashTypeIcon.setImageResource(R.drawable.tw_icon_video_flash);
            }

            // Avatars
            InboxBasicUser messageUser = message.getUser();
            if (messageUser != null && !TextUtils.isEmpty(messageUser.getProfilePhotoUrl())) {
                ImageLoader.getInstance().displayImage(messageUser.getProfilePhotoUrl(), holder.avatarImage, imageOptions);
            }

            // Freezing timer
            if (secondsLeft > 0) {
                // Only an opened message with time left counts down at bind time; an unopened one
                // shows the lock until it is held.
                holder.startCountdown(secondsLeft);
            }
            else {
                holder.lockedIcon.setVisibility(View.VISIBLE);
                holder.countDownText.setVisibility(View.GONE);
            }

            // Created on the binding thread, so the delayed long-press task runs on that thread's
            // looper.
            final Handler handler = new Handler();
            final Runnable longPressTask = new Runnable() {
                @Override
                public void run() {
                    // Stops the parent list from intercepting the gesture while the content is
                    // held, so a finger drift does not scroll the list and cancel the press.
                    if (holder.rootView.getParent() != null) {
                        holder.rootView.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    long now = System.currentTimeMillis();
                    long thenMillis = message.getViewedAt();
                    int duration = message.getFlashDuration();
                    // An unopened message starts from its full duration; an opened one starts from
                    // what remains. For example, a duration of 10 viewed 4 s ago gives 6.
                    int secondsLeft =
                        message.getViewedAt() == 0 ? duration : duration - (int) ((now - thenMillis) / 1000);

                    holder.startCountdown(secondsLeft);

                    if (longPressListener != null) {
                        longPressListener.onLongPressStart(holder.rootView, position);
                    }
                }
            };

            // Returns true for every event and so consumes all touches. As a result, the click
            // listener from bindTimestamp never fires on this view, and short taps toggle
            // selection from ACTION_UP instead.
            holder.layoutMessage.setOnTouchListener(new View.OnTouchListener() {
                long downTime, upTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Records the press time and schedules the long-press task to run 500
                            // ms later.
                            downTime = System.currentTimeMillis();
                            // Perform long press action after 0.5 sec
                            handler.postDelayed(longPressTask, 500);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            upTime = System.currentTimeMillis();
                            // A release under 500 ms counts as a tap. ACTION_CANCEL takes this
                            // path too, so a cancelled short press also toggles selection.
                            if (upTime - downTime < 500) {
                                toggleSelected(position);
                            }

                            if (holder.rootView.getParent() != null) {
                                holder.rootView.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            // Removing the pending task stops a short tap from starting the
                            // countdown later. onLongPressEnd is reported on every release or
                            // cancel, even when no long press began.
                            handler.removeCallbacks(longPressTask);
                            if (longPressListener != null) {
                                longPressListener.onLongPressEnd(holder.rootView, position);
                            }
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Mirrors bindRightSideTimedMessage for the other user's flash messages, with the same expiry
     * test, countdown rule and 500 ms press handling.
     */
    private void bindLeftSideTimedMessage(final ChatMessageViewHolder holder, final InboxMessage message,
        final int position) {
        // Reset visibilities
        holder.messageText.setVisibility(View.GONE);
        holder.photoPager.setVisibility(View.GONE);
        holder.audioPlayer.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.flashLayout.setVisibility(View.VISIBLE);

        bindTimestamp(holder.layoutMessage, holder.messageTimeText, message, position);

        long now = System.currentTimeMillis();
        long thenMillis = message.getViewedAt();
        int freezeDuration = message.getFlashDuration();
        int secondsLeft = freezeDuration - (int) ((now - thenMillis) / 1000);

        // Same test as the own-message path: the message is either unopened or still has time
        // left.
        if (message.getViewedAt() == 0 || secondsLeft > 0) {
            // Flash types icons
            if (!TextUtils.isEmpty(message.getContent())) {
                holder.flashTypeIcon.setImageResource(R.drawable.tw_icon_text_flash);
            }
            else if (message.getAttachedPhotos() != null && message.getAttachedPhotos().size() > 0) {
                holder.flashTypeIcon.setImageResource(R.drawable.tw_icon_photo_flash);
            }
            else if (message.getAttachedAudio() != null && !TextUtils.isEmpty(message.getAttachedAudio().getName())) {
                holder.flashTypeIcon.setImageResource(R.drawable.tw_icon_audio_flash);
            }
            else if (message.getAttachedVideo() != null && !TextUtils.isEmpty(message.getAttachedVideo().getName())) {
                holder.flashTypeIcon.setImageResource(R.drawable.tw_icon_video_flash);
            }

            // Avatars
            InboxBasicUser messageUser = message.getUser();
            if (messageUser != null && !TextUtils.isEmpty(messageUser.getProfilePhotoUrl())) {
                ImageLoader.getInstance().displayImage(messageUser.getProfilePhotoUrl(), holder.avatarImage, imageOptions);
            }

            // Freezing timer
            if (secondsLeft > 0) {
                holder.startCountdown(secondsLeft);
            }
            else {
                holder.lockedIcon.setVisibility(View.VISIBLE);
                holder.countDownText.setVisibility(View.GONE);
            }

            final Handler handler = new Handler();
            final Runnable longPressTask = new Runnable() {
                @Override
                public void run() {
                    if (holder.rootView.getParent() != null) {
                        holder.rootView.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    long now = System.currentTimeMillis();
                    long thenMillis = message.getViewedAt();
                    int duration = message.getFlashDuration();
                    // Starts from the full duration when the message is unopened, or from the
                    // remaining seconds once it has been opened.
                    int secondsLeft =
                        message.getViewedAt() == 0 ? duration : duration - (int) ((now - thenMillis) / 1000);

                    holder.startCountdown(secondsLeft);

                    if (longPressListener != null) {
                        longPressListener.onLongPressStart(holder.rootView, position);
                    }
                }
            };

            holder.layoutMessage.setOnTouchListener(new View.OnTouchListener() {
                long downTime, upTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downTime = System.currentTimeMillis();
                            // Perform long press action after 0.5 sec
                            handler.postDelayed(longPressTask, 500);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            upTime = System.currentTimeMillis();
                            // Presses shorter than 500 ms, cancelled ones included, toggle the
                            // timestamp.
                            if (upTime - downTime < 500) {
                                toggleSelected(position);
                            }

                            if (holder.rootView.getParent() != null) {
                                holder.rootView.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            handler.removeCallbacks(longPressTask);
                            if (longPressListener != null) {
                                longPressListener.onLongPressEnd(holder.rootView, position);
                            }
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Hides the flash placeholder views that a recycled holder may still show. Each bind method
     * below then shows or hides its own content view, so every content slot is reset on each bind.
     */
    private void bindRightSideMessage(ChatMessageAltViewHolder holder, final InboxMessage message, final int position) {
        // Reset visibilities
        holder.flashLayout.setVisibility(View.GONE);
        holder.lockedIcon.setVisibility(View.GONE);
        holder.countDownText.setVisibility(View.GONE);

        // Content
        bindAvatar(holder.avatarImage, message, position);
        bindText(holder.messageText, message);
        bindPhotos(holder.photoPager, message);
        bindAudio(holder.audioPlayer, message, position);
        bindVideo(holder.videoLayout, holder.videoThumbnail, message);
        bindTimestamp(holder.layoutMessage, holder.messageTimeText, message, position);
    }

    /**
     * Same flow as bindRightSideMessage, applied to the other user's bubble layout.
     */
    private void bindLeftSideMessage(ChatMessageViewHolder holder, final InboxMessage message, final int position) {
        // Reset visibilities
        holder.flashLayout.setVisibility(View.GONE);
        holder.lockedIcon.setVisibility(View.GONE);
        holder.countDownText.setVisibility(View.GONE);

        bindAvatar(holder.avatarImage, message, position);
        bindText(holder.messageText, message);
        bindPhotos(holder.photoPager, message);
        bindAudio(holder.audioPlayer, message, position);
        bindVideo(holder.videoLayout, holder.videoThumbnail, message);
        bindTimestamp(holder.layoutMessage, holder.messageTimeText, message, position);
    }

    private void bindAvatar(ImageView avatarView, final InboxMessage message, final int position) {
        final InboxBasicUser messageUser = message.getUser();
        // With no photo URL, the image view keeps whatever it last displayed.
        if (messageUser != null && !TextUtils.isEmpty(messageUser.getProfilePhotoUrl())) {
            ImageLoader.getInstance().displayImage(messageUser.getProfilePhotoUrl(), avatarView, imageOptions);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping your own avatar does nothing; only another sender's avatar reports its
                // position to itemClickListener.
                if (messageUser != null && messageUser.getInboxUserId() != user.getInboxUserId()
                    && itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    private void bindText(EmojiTextView messageText, InboxMessage message) {
        // Content is trimmed before display, and null or empty content hides the view.
        if (!TextUtils.isEmpty(message.getContent())) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setEmojiText(message.getContent().trim());
        }
        else {
            messageText.setVisibility(View.GONE);
        }
    }

    private void bindVideo(RelativeLayout videoLayout, ImageView videoThumbnail, final InboxMessage message) {
        if (message.getAttachedVideo() != null && !TextUtils.isEmpty(message.getAttachedVideo().getName())) {
            videoLayout.setVisibility(View.VISIBLE);

            // A sent video's thumbnail is loaded from the base URL +
            // /conversation_<id>/user_<sender inbox id>/<name>.jpg. For example, conversation 7,
            // user 42 and name v1 give .../conversation_7/user_42/v1.jpg. The player is given the
            // same path ending in .mp4.
            if (!message.isLocal()) {
                ImageLoader.getInstance()
                    .displayImage(System.getProperty("url.media-storage.example", "https://media-storage.example") + "/conversation_" + message.getConversationId() + "/user_"
                            + message.getUser().getInboxUserId() + "/" + message.getAttachedVideo().getName() + ".jpg", videoThumbnail, BitmapUtils.displayOptions);
            }
            else {
                // A local message builds its thumbnail by decoding a frame from the file on disk
                // during the bind.
                videoThumbnail
                    .setImageBitmap(ThumbnailUtils.createVideoThumbnail(message.getVideoPath(), MediaStore.Video.Thumbnails.MINI_KIND));
            }
            videoThumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before the full-screen player opens.
                    hideKeyboard();
                    if (!message.isLocal()) {
                        Intent videoPlayerIntent = new Intent(context, VideoPlayerActivity.class);
                        videoPlayerIntent.putExtra("video_url",
                                System.getProperty("url.media-storage.example", "https://media-storage.example") + "/conversation_" + message
                                        .getConversationId() + "/user_" + message.getUser().getInboxUserId() + "/" + message.getAttachedVideo().getName() + ".mp4");

                        context.startActivity(videoPlayerIntent);
                    }
                    else {
                        Intent videoPlayerIntent = new Intent(context, VideoPlayerActivity.class);
                        // A local video plays straight from its file path, without the
                        // media-storage URL.
                        videoPlayerIntent.putExtra("video_url", message.getVideoPath());

                        context.startActivity(videoPlayerIntent);
                    }
                }
            });
        }
        else {
            videoLayout.setVisibility(View.GONE);
        }
    }

    private void bindAudio(InboxStreamingMediaAllowOnePlayer audioPlayer, InboxMessage message, final int position) {
        if (message.getAttachedAudio() != null && !TextUtils.isEmpty(message.getAttachedAudio().getName())) {
            audioPlayer.setVisibility(View.VISIBLE);

            // A local message plays its audio from the file path; a remote one plays from the
            // media-storage URL. The parsed duration and the row position go to the player in both
            // cases.
            if (message.isLocal()) {
                audioPlayer.setAudio(message.getAudioPath(), InboxUtils.parseDuration(message.getAttachedAudio().getDuration()),
                    position);
            }
            else if (message.getAttachedAudio().getName().contains(".m4a")) {
                audioPlayer.setAudio(
                        System.getProperty("url.media-storage.example", "https://media-storage.example") + "/conversation_" + message
                                .getConversationId() + "/user_" + message.getUser().getInboxUserId() + "/" + message.getAttachedAudio().getName(),
                    InboxUtils.parseDuration(message.getAttachedAudio().getDuration()), position);
            }
            else {
                // Audio file name without extension: append ".m4a"
                audioPlayer.setAudio(System.getProperty("url.media-storage.example", "https://media-storage.example") + "/conversation_" + message.getConversationId() + "/user_"
                        + message.getUser().getInboxUserId() + "/" + message.getAttachedAudio().getName() + ".m4a",
                    InboxUtils.parseDuration(message.getAttachedAudio().getDuration()), position);
            }
        }
        else {
            audioPlayer.setVisibility(View.GONE);
        }
    }

    private void bindPhotos(final ViewPager photoPager, final InboxMessage message) {
        if (message.getAttachedPhotos() != null && message.getAttachedPhotos().size() > 0) {
            photoPager.setVisibility(View.VISIBLE);

            // Opens a full-screen dialog whose pager starts at the tapped photo, scaled to fit.
            // Tapping a photo inside the dialog dismisses it.
            final View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View photoDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_photos_viewpager, null);
                    // Expects the tapped view's tag to be a String holding the photo index; any
                    // other tag makes the cast or Integer.parseInt throw.
                    final int selectedPhotoIndex = Integer.parseInt((String) v.getTag());
                    final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog_FullScreen).create();
                    dialog.show();

                    final ViewPager photoViewPager = (ViewPager) photoDialogView.findViewById(R.id.vp_photos);
                    final View.OnClickListener dismissDialogListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    };
                    if (message.isLocal()) {
                        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(context, message.getPhotoPaths(),
                            "file://", dismissDialogListener, ImageView.ScaleType.FIT_CENTER);
                        photoViewPager.setAdapter(pagerAdapter);

                    }
                    else {
                        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(context, message.getAttachedPhotos(),
                            System.getProperty("url.media-storage.example", "https://media-storage.example") + "/conversation_" + message.getConversationId() + "/user_"
                                    + message.getUser().getInboxUserId() + "/", dismissDialogListener,
                            ImageView.ScaleType.FIT_CENTER);
                        photoViewPager.setAdapter(pagerAdapter);
                    }
                    // Jumps to the tapped photo after the adapter is set, since setCurrentItem
                    // needs the pages to exist.
                    photoViewPager.setCurrentItem(selectedPhotoIndex);

                    dialog.setContentView(photoDialogView);
                }
            };

            // The in-bubble pager uses the same local or remote source as the dialog, but crops
            // instead of fitting.
            if (message.isLocal()) {
                PhotoPagerAdapter adapter = new PhotoPagerAdapter(context, message.getPhotoPaths(),
                    "file://", clickListener, ImageView.ScaleType.CENTER_CROP);
                photoPager.setAdapter(adapter);

            }
            else {
                PhotoPagerAdapter adapter = new PhotoPagerAdapter(context, message.getAttachedPhotos(),
                    System.getProperty("url.media-storage.example", "https://media-storage.example") + "/conversation_" + message.getConversationId() + "/user_"
                            + message.getUser().getInboxUserId() + "/", clickListener, ImageView.ScaleType.CENTER_CROP);
                photoPager.setAdapter(adapter);
            }
            // Returns a recycled pager to the first photo.
            photoPager.setCurrentItem(0);
        }
        else {
            photoPager.setVisibility(View.GONE);
        }
    }

    private void bindTimestamp(View layoutMessage, TextView timeText, InboxMessage message, final int position) {

        // The relative time is always refreshed, even when the label stays hidden.
        timeText.setText(DateUtils.formatRelativeTime(context, message.getCreatedAt()));
        // The timestamp shows only for positions currently in selectedPositions.
        if (selectedPositions.contains(position)) {
            timeText.setVisibility(View.VISIBLE);
        }
        else {
            timeText.setVisibility(View.GONE);
        }

        // A tap on the row toggles selection. On flash messages this listener never runs, because
        // their touch listener consumes every event.
        layoutMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelected(position);
            }
        });
    }

    final void toggleSelected(int position) {
        if (selectedPositions.contains(position)) {
            // Integer.valueOf makes ArrayList remove the matching value. Calling remove(position)
            // would instead remove the element at that index, dropping the wrong entry or
            // throwing.
            selectedPositions.remove(Integer.valueOf(position));
        }
        else {
            selectedPositions.add(position);
        }
        // Rebinds only this row, so bindTimestamp reads selectedPositions again and flips the
        // timestamp's visibility.
        notifyItemChanged(position);
    }

    final void hideKeyboard() {
        // check if context is given
        if (context != null) {
            // check if context is an activity
            if (context instanceof Activity) {
                // check if a view has focus:
                Activity ctx = (Activity) context;
                // Does nothing when the activity is finishing or no view holds focus, since there
                // is then no window token to pass on.
                if (ctx.isFinishing()) return;
                if (ctx.getCurrentFocus() == null) return;
                KeyboardUtils.hideKeyboard(context, ctx.getCurrentFocus().getWindowToken());
            }
        }
    }
}
