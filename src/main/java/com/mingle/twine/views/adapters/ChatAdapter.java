/*
 * Feeds a RecyclerView with the posts of one chat room and picks a row layout for each post.
 * getItemViewType sorts posts into hidden rows (muted senders and expired flash posts), left rows
 * for other users' posts and right rows for the current user's own posts, split further into text,
 * image, video and flash. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the header, builds media URLs and attaches click or press-and-hold handlers. A flash row
 * becomes viewable after a 500 ms hold, which records a FlashChat in the shared flashChats map,
 * saves it and starts a countdown. Because later typing reads that map, setFlashChats must be
 * called before any flash post is typed or bound.
 */
package com.mingle.twine.views.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.ChatRoomManager;
import com.mingle.chatroom.models.ChatPost;
import com.mingle.chatroom.models.FlashChat;
import com.mingle.chatroom.models.RoomData;
import com.mingle.chatroom.storage.FlashChatEntity;
import com.mingle.chatroom.storage.RoomDataEntity;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.MutedUser;
import com.mingle.twine.storage.SaveObjectTask;
import com.mingle.twine.utils.TimeUtils;
import com.mingle.twine.views.holders.BaseRoomHolder;
import com.mingle.twine.views.holders.LeftFlashViewHolder;
import com.mingle.twine.views.adapters.holders.LeftImageViewHolder;
import com.mingle.twine.views.adapters.holders.LeftTextViewHolder;
import com.mingle.twine.views.adapters.holders.LeftVideoViewHolder;
import com.mingle.twine.views.holders.PlainViewHolder;
import com.mingle.twine.views.holders.PositionClickListener;
import com.mingle.twine.views.holders.ProfileHolder;
import com.mingle.twine.views.holders.RightFlashViewHolder;
import com.mingle.twine.views.holders.RightImageViewHolder;
import com.mingle.twine.views.adapters.holders.RightTextViewHolder;
import com.mingle.twine.views.adapters.holders.RightVideoViewHolder;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder: 1x are left
     * rows for other users' posts, 2x are right rows for the current user's posts, and 30 is the
     * plain row that hides a post. The same ids are passed to the listener to say which media a
     * click or hold refers to.
     */
    private final int viewTypeMutedUser = 30;

    private final int viewTypeLeftText = 10;
    private final int viewTypeLeftImage = 11;
    private final int viewTypeLeftVideo = 12;
    private final int viewTypeLeftFlash = 13;

    private final int viewTypeRightText = 20;
    private final int viewTypeRightImage = 21;
    private final int viewTypeRightVideo = 22;
    private final int viewTypeRightFlash = 23;

    /**
     * Shared by every image load in this adapter: images are cached in memory and on disk, fade in
     * over 100 ms, and show the holder placeholder when the URI is null or loading fails.
     */
    DisplayImageOptions imageOptions;
    Activity activity;
    /**
     * Used in every media path as the room_<roomId> segment, and stamped on each new FlashChat
     * record.
     */
    int roomId;
    /**
     * Holds the caller's list by reference, so a position given to the adapter indexes straight
     * into it and changes made by the caller are seen on the next bind.
     */
    final List<ChatPost> chatPosts;
    /**
     * Posts whose user id equals this value are drawn as right rows; all others are drawn as left
     * rows.
     */
    private int currentUserId;
    ChatItemListener itemListener;
    private ArrayList<MutedUser> mutedUsers;
    /**
     * Derived from mutedUsers by refreshMutedIds, so it goes stale if the list changes without
     * that call.
     */
    private Set<Integer> mutedUserIds;
    private boolean flashEnabled;
    /**
     * Passed only to flash holders, when they are created.
     */
    private PositionClickListener flashCallback;
    /**
     * Given to every holder when it is created and bound again on each bind. It stays null when
     * the room id has no stored row and setRoom has not been called.
     */
    private RoomData room;
    /**
     * Keyed by post id; an entry means this viewer has opened that flash post. viewedAt is in
     * milliseconds and flashDuration in seconds, as the /1000 in the elapsed-time maths shows. The
     * adapter adds entries itself, so the caller's map sees them too.
     */
    HashMap<Long, FlashChat> flashChats;
    /**
     * mutedUsers must be non-null, because refreshMutedIds reads its size at once. The manager
     * argument is not stored.
     */
    public ChatAdapter(Activity activity, List<ChatPost> posts, int currentUserId, int roomId, ArrayList<MutedUser> mutedUsers,
                       ChatRoomManager manager, ChatItemListener itemListener, boolean flashEnabled, PositionClickListener flashCallback) {
        chatPosts = posts;

        // Initialize display options
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .showImageForEmptyUri(R.mipmap.tw_image_holder)
                .showImageOnFail(R.mipmap.tw_image_holder)
                .build();
        this.currentUserId = currentUserId;
        this.activity = activity;
        this.mutedUsers = mutedUsers;
        this.itemListener = itemListener;
        this.roomId = roomId;
        this.flashEnabled = flashEnabled;
        this.flashCallback = flashCallback;
        refreshMutedIds();

        // The entity is turned into a RoomData before close, because a managed Realm object can no
        // longer be read once its Realm instance is closed.
        Realm realm = Realm.getInstance(TwineApplication.getInstance().getRealmConfiguration());

        // Query it
        RoomDataEntity entity = realm.where(RoomDataEntity.class)
                .equalTo("id", roomId)
                .findFirst();

        // If no room row matches the id, room stays null until setRoom is called.
        if (entity != null) {
            room = entity.toRoomData();
        }

        // We need to close the Realm instance at some point
        realm.close();
    }

    /**
     * The map is kept by reference, not copied, so both the caller and this adapter read and add
     * to the same entries.
     */
    public void setFlashChats(HashMap<Long, FlashChat> flashChats) {
        this.flashChats = flashChats;
    }

    public RoomData getRoom() {
        return room;
    }

    /**
     * Only affects holders created after this call and rows bound after it; nothing is redrawn
     * here.
     */
    public void setRoom(RoomData room) {
        this.room = room;
    }

    /**
     * Rebuilds the id set but does not notify the RecyclerView, so rows already on screen keep
     * their old view type until the caller refreshes them.
     */
    public void setMutedUsers(ArrayList<MutedUser> mutedUsers) {
        this.mutedUsers = mutedUsers;
        refreshMutedIds();
    }

    /**
     * Builds a fresh set on each call, so ids removed from the list drop out and duplicate entries
     * collapse into one. For example, users [5, 9, 5] give the set {5, 9}.
     */
    public void refreshMutedIds() {
        mutedUserIds = new HashSet<Integer>();
        for (int i = 0; i < mutedUsers.size(); i++) {
            mutedUserIds.add(mutedUsers.get(i).getUserId());
        }
    }

    /**
     * Every holder except the muted one gets the current room at creation. A viewType outside the
     * nine ids above leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == viewTypeLeftText) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_left_text, parent, false);
            holder = new LeftTextViewHolder(itemView, getRoom());
        } else if (viewType == viewTypeRightText) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_right_text, parent, false);
            holder = new RightTextViewHolder(itemView, getRoom());
        } else if (viewType == viewTypeMutedUser) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_muted_user_chatpost, parent, false);
            holder = new PlainViewHolder(itemView);
        } else if (viewType == viewTypeLeftImage) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_left_image, parent, false);
            holder = new LeftImageViewHolder(itemView, getRoom());
        } else if (viewType == viewTypeRightImage) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_right_image, parent, false);
            holder = new RightImageViewHolder(itemView, getRoom());
        } else if (viewType == viewTypeLeftVideo) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_left_video, parent, false);
            holder = new LeftVideoViewHolder(itemView, getRoom());
        } else if (viewType == viewTypeRightVideo) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_right_video, parent, false);
            holder = new RightVideoViewHolder(itemView, getRoom());
        } else if (viewType == viewTypeLeftFlash) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_left_flash, parent, false);
            holder = new LeftFlashViewHolder(itemView, getRoom(), flashCallback);
        } else if (viewType == viewTypeRightFlash) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_right_flash, parent, false);
            holder = new RightFlashViewHolder(itemView, getRoom(), flashCallback);
        }
        return holder;
    }

    /**
     * Paths that already start with "http" (which includes https) are returned as they are. A
     * relative path is appended to the base URL read from the system property, or to its default,
     * with no separator added, so the path must supply its own leading slash. For example,
     * "/p/3.jpg" becomes base + "/p/3.jpg".
     */
    public String resolveImageUrl(String url) {
        // A poster with no profile media keeps a null url, which shows the empty-uri placeholder.
        if (url != null && !url.startsWith("http")) {
            url = System.getProperty("url.media-staging.example", "http://media-staging.example") + url;
        }

        return url;
    }

    /**
     * The room is bound first for any BaseRoomHolder; an exception there is only printed and the
     * row still binds. Then the row is filled by its holder class. Only left rows get an avatar
     * click handler, because right rows show the user's own posts.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderInput, final int position) {
        if (holderInput instanceof BaseRoomHolder) {
            try {
                ((BaseRoomHolder) holderInput).bindRoom(getRoom());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (holderInput instanceof LeftTextViewHolder) {
            // cast the generic view holder to our specific one
            final LeftTextViewHolder holder = (LeftTextViewHolder) holderInput;
            bindHeader(position, holder);
            bindClickHandler(position, holder);
            holder.messageText.setEmojiText(chatPosts.get(position).getContent());
        } else if (holderInput instanceof RightTextViewHolder) {
            // cast the generic view holder to our specific one
            final RightTextViewHolder holder = (RightTextViewHolder) holderInput;
            bindHeader(position, holder);
            holder.messageText.setEmojiText(chatPosts.get(position).getContent());
        } else if (holderInput instanceof LeftImageViewHolder) {
            // cast the generic view holder to our specific one
            final LeftImageViewHolder holder = (LeftImageViewHolder) holderInput;
            bindHeader(position, holder);
            bindClickHandler(position, holder);
            // Only the first attached photo is shown; getItemViewType picks an image type only
            // when the list is non-empty. The URL has the form
            // base/room_<roomId>/user_<posterId>/<name>, so room 7, user 42 and a.png give base +
            // "/room_7/user_42/a.png".
            String attachedImageName = chatPosts.get(position).getAttachedPhotos().get(0);
            String attachedImage = System.getProperty("url.media-production.example", "http://media-production.example") + "/room_" + roomId + "/user_" + chatPosts.get(position).getUserId() + "/" + attachedImageName;
            ImageLoader.getInstance().displayImage(attachedImage, holder.imageView, imageOptions);
            // position is captured at bind time, so the click reports the row's position as it was
            // when the row was bound.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemListener) {
                        itemListener.onMediaClick(position, viewTypeLeftImage);
                    }
                }
            });
        } else if (holderInput instanceof RightImageViewHolder) {
            // cast the generic view holder to our specific one
            final RightImageViewHolder holder = (RightImageViewHolder) holderInput;
            bindHeader(position, holder);
            String attachedImageName = chatPosts.get(position).getAttachedPhotos().get(0);
            String attachedImage = System.getProperty("url.media-production.example", "http://media-production.example") + "/room_" + roomId + "/user_" + chatPosts.get(position).getUserId() + "/" + attachedImageName;
            ImageLoader.getInstance().displayImage(attachedImage, holder.imageView, imageOptions);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemListener) {
                        itemListener.onMediaClick(position, viewTypeRightImage);
                    }
                }
            });
        } else if (holderInput instanceof LeftVideoViewHolder) {
            // cast the generic view holder to our specific one
            final LeftVideoViewHolder holder = (LeftVideoViewHolder) holderInput;
            bindHeader(position, holder);
            bindClickHandler(position, holder);
            // The thumbnail name is the video name cut at its first dot, plus ".jpg":
            // "clip.v2.mp4" becomes "clip.jpg". With no dot, or a dot only at index 0, ".jpg" is
            // simply appended, so "clip" becomes "clip.jpg" and ".mp4" becomes ".mp4.jpg".
            String attachedVideoName = chatPosts.get(position).getAttachedVideo().getFileName();
            String attachedThumbnailName = (attachedVideoName.indexOf(".") > 0) ? attachedVideoName.substring(0, attachedVideoName.indexOf(".")) + ".jpg" : attachedVideoName + ".jpg";
            String attachedThumbnail = System.getProperty("url.media-production.example", "http://media-production.example") + "/room_" + roomId + "/user_" + chatPosts.get(position).getUserId() + "/" + attachedThumbnailName;
            ImageLoader.getInstance().displayImage(attachedThumbnail, holder.thumbnailView, imageOptions);
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemListener) {
                        itemListener.onMediaClick(position, viewTypeLeftVideo);
                    }
                }
            });
        } else if (holderInput instanceof RightVideoViewHolder) {
            // cast the generic view holder to our specific one
            final RightVideoViewHolder holder = (RightVideoViewHolder) holderInput;
            bindHeader(position, holder);
            String attachedVideoName = chatPosts.get(position).getAttachedVideo().getFileName();
            // Same thumbnail naming and URL form as the left video branch.
            String attachedThumbnailName = (attachedVideoName.indexOf(".") > 0) ? attachedVideoName.substring(0, attachedVideoName.indexOf(".")) + ".jpg" : attachedVideoName + ".jpg";
            String attachedThumbnail = System.getProperty("url.media-production.example", "http://media-production.example") + "/room_" + roomId + "/user_" + chatPosts.get(position).getUserId() + "/" + attachedThumbnailName;
            ImageLoader.getInstance().displayImage(attachedThumbnail, holder.thumbnailView, imageOptions);
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemListener) {
                        itemListener.onMediaClick(position, viewTypeRightVideo);
                    }
                }
            });
        } else if (holderInput instanceof LeftFlashViewHolder) {
            final LeftFlashViewHolder holder = (LeftFlashViewHolder) holderInput;
            // Visibility is reset on every bind because a holder is reused for different
            // positions.
            holder.rootView.setVisibility(View.VISIBLE);
            bindHeader(position, holder);
            bindClickHandler(position, holder);
            holder.textView.setText("Hold To View");
            final ChatPost post = chatPosts.get(position);
            final int holderType;

            // holderType uses the same order as getItemViewType: photos first, then video, then
            // text. It is sent to the listener on hold start and end so the listener knows what
            // content to reveal.
            if (post.getAttachedPhotos() != null && post.getAttachedPhotos().size() > 0) {
                holder.flashIcon.setImageResource(R.mipmap.tw_flash_chat_photo);
                holder.flashIcon.setVisibility(View.VISIBLE);
                holderType = viewTypeLeftImage;
            } else if (post.getAttachedVideo() != null) {
                holder.flashIcon.setImageResource(R.mipmap.tw_flash_chat_video);
                holder.flashIcon.setVisibility(View.VISIBLE);
                holderType = viewTypeLeftVideo;
            } else {
                holder.flashIcon.setVisibility(View.GONE);
                holderType = viewTypeLeftText;
            }

            // An opened post resumes its countdown at the duration minus the whole seconds since
            // it was first viewed. For example, a 10 s flash viewed 4.7 s ago gives elapsed 4 and
            // remaining 6. An unopened post shows the lock and hides the countdown.
            if (flashChats.containsKey(post.getId())) {
                FlashChat flashChat = flashChats.get(post.getId());
                long now = System.currentTimeMillis();
                int elapsedTime = (int) ((now - flashChat.getViewedAt()) / 1000);
                int remaining = flashChat.getFlashDuration() - elapsedTime;

                holder.lockedIcon.setVisibility(View.GONE);
                holder.countDownLayout.setVisibility(View.VISIBLE);
                holder.startCountdown(remaining);
            } else {
                holder.lockedIcon.setVisibility(View.VISIBLE);
                holder.countDownLayout.setVisibility(View.GONE);
            }
            // A Handler created with no arguments posts to the looper of the thread doing the
            // binding, so the hold runnable runs on that same thread.
            Handler handler = new Handler();
            // Runs only if the press lasts 500 ms. It first stops the parent from intercepting
            // touches, so scrolling does not take over the hold. On the first hold it records the
            // view time, and on every hold it reports onFlashHoldStart.
            final Runnable holdRunnable = new Runnable() {
                @Override
                public void run() {
                    if (holder.rootView.getParent() != null)
                        holder.rootView.getParent().requestDisallowInterceptTouchEvent(true);

                    // The post is read again at run time rather than taken from the captured post,
                    // and the map check makes sure the first-view record is created only once.
                    if (!flashChats.containsKey(chatPosts.get(position).getId())) {
                        FlashChat flashChat = new FlashChat();
                        ChatPost post = chatPosts.get(position);
                        flashChat.setId(post.getId());
                        flashChat.setRoomId(roomId);
                        flashChat.setFlashDuration(post.getFlashDuration());
                        flashChat.setViewedAt(System.currentTimeMillis());

                        // The new record is saved in the background with the app's Realm
                        // configuration and is also put in the in-memory map, so later binds and
                        // getItemViewType see it straight away.
                        new SaveObjectTask<>(((TwineApplication) activity.getApplication()).getRealmConfiguration(), FlashChatEntity.class).execute(flashChat);
                        flashChats.put(flashChat.getId(), flashChat);

                        // viewedAt was just set, so elapsed truncates to 0 and the countdown
                        // starts at the full duration.
                        long now = System.currentTimeMillis();
                        int elapsedTime = (int) ((now - flashChat.getViewedAt()) / 1000);
                        int remaining = flashChat.getFlashDuration() - elapsedTime;

                        holder.lockedIcon.setVisibility(View.GONE);
                        holder.countDownLayout.setVisibility(View.VISIBLE);
                        holder.startCountdown(remaining);
                    }

                    if (null != itemListener) {
                        itemListener.onFlashHoldStart(holder.rootView, position, holderType);
                    }
                }
            };

            // ACTION_DOWN schedules the hold. Lifting the finger or a cancelled gesture removes
            // the pending runnable, so a tap shorter than 500 ms records nothing, but
            // onFlashHoldEnd is still reported. Returning true for every event keeps the later
            // events of the gesture coming to this view.
            holder.messageLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            handler.postDelayed(holdRunnable, 500);
                            break;
                        }
                        // The empty block falls through, so a cancelled gesture is handled exactly
                        // like a finger lift.
                        case MotionEvent.ACTION_CANCEL: {}
                        case MotionEvent.ACTION_UP: {
                            // Hands touch interception back to the parent so the list can scroll
                            // again.
                            if (holder.rootView.getParent() != null)
                                holder.rootView.getParent().requestDisallowInterceptTouchEvent(false);

                            handler.removeCallbacks(holdRunnable);

                            if (null != itemListener) {
                                itemListener.onFlashHoldEnd(holder.rootView, position, holderType);
                            }
                        }
                    }
                    return true;
                }
            });
        } else if (holderInput instanceof RightFlashViewHolder) {
            // Same flash handling as the left branch, but with right view types and no avatar
            // click handler.
            final RightFlashViewHolder holder = (RightFlashViewHolder) holderInput;
            holder.rootView.setVisibility(View.VISIBLE);
            bindHeader(position, holder);
            holder.textView.setText("Hold To View");
            final ChatPost post = chatPosts.get(position);
            final int holderType;

            if (post.getAttachedPhotos() != null && post.getAttachedPhotos().size() > 0) {
                holder.flashIcon.setImageResource(R.mipmap.tw_flash_chat_photo);
                holder.flashIcon.setVisibility(View.VISIBLE);
                holderType = viewTypeRightImage;
            } else if (post.getAttachedVideo() != null) {
                holder.flashIcon.setImageResource(R.mipmap.tw_flash_chat_video);
                holder.flashIcon.setVisibility(View.VISIBLE);
                holderType = viewTypeRightVideo;
            } else {
                holder.flashIcon.setVisibility(View.GONE);
                holderType = viewTypeRightText;
            }

            // Same remaining-time sum as the left flash branch: the duration minus the whole
            // seconds since viewedAt.
            if (flashChats.containsKey(post.getId())) {
                FlashChat flashChat = flashChats.get(post.getId());
                long now = System.currentTimeMillis();
                int elapsedTime = (int) ((now - flashChat.getViewedAt()) / 1000);
                int remaining = flashChat.getFlashDuration() - elapsedTime;

                holder.lockedIcon.setVisibility(View.GONE);
                holder.countDownLayout.setVisibility(View.VISIBLE);
                holder.startCountdown(remaining);
            } else {
                holder.lockedIcon.setVisibility(View.VISIBLE);
                holder.countDownLayout.setVisibility(View.GONE);
            }

            Handler handler = new Handler();
            // Same hold behaviour as the left flash runnable: disallow parent interception, record
            // and save the first view, then report the hold start.
            final Runnable holdRunnable = new Runnable() {
                @Override
                public void run() {
                    if (holder.rootView.getParent() != null)
                        holder.rootView.getParent().requestDisallowInterceptTouchEvent(true);

                    if (!flashChats.containsKey(chatPosts.get(position).getId())) {
                        FlashChat flashChat = new FlashChat();
                        ChatPost post = chatPosts.get(position);
                        flashChat.setId(post.getId());
                        flashChat.setRoomId(roomId);
                        flashChat.setFlashDuration(post.getFlashDuration());
                        flashChat.setViewedAt(System.currentTimeMillis());

                        new SaveObjectTask<>(((TwineApplication) activity.getApplication()).getRealmConfiguration(), FlashChatEntity.class).execute(flashChat);
                        flashChats.put(flashChat.getId(), flashChat);

                        long now = System.currentTimeMillis();
                        int elapsedTime = (int) ((now - flashChat.getViewedAt()) / 1000);
                        int remaining = flashChat.getFlashDuration() - elapsedTime;

                        holder.lockedIcon.setVisibility(View.GONE);
                        holder.countDownLayout.setVisibility(View.VISIBLE);
                        holder.startCountdown(remaining);
                    }

                    if (null != itemListener) {
                        itemListener.onFlashHoldStart(holder.rootView, position, holderType);
                    }
                }
            };

            // Same gesture handling as the left flash row: DOWN schedules the hold, CANCEL falls
            // through to UP, and every event is consumed.
            holder.messageLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            handler.postDelayed(holdRunnable, 500);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {}
                        case MotionEvent.ACTION_UP: {
                            if (holder.rootView.getParent() != null)
                                holder.rootView.getParent().requestDisallowInterceptTouchEvent(false);

                            handler.removeCallbacks(holdRunnable);

                            if (null != itemListener) {
                                itemListener.onFlashHoldEnd(holder.rootView, position, holderType);
                            }
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The post is looked up when the avatar is clicked, not when the row is bound, so the listener
     * gets whatever post is at that index in the list at click time.
     */
    private void bindClickHandler(final int position, final ProfileHolder holder) {
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener) {
                    itemListener.onPostClick(position, chatPosts.get(position));
                }
            }
        });
    }

    /**
     * The time view is hidden on every bind. Its text is set only when parseDate returns a date.
     */
    private void bindHeader(int position, ProfileHolder holder) {
        // Set the poster's name
        holder.nameText.setText(chatPosts.get(position).getUserName());
        holder.timeText.setVisibility(View.GONE);

        Date d = TimeUtils.parseDate(chatPosts.get(position).getCreatedAt());
        if (null != d) {
            holder.timeText.setText(d.toString());
        }

        // Load the user image
        ImageLoader.getInstance().displayImage(resolveImageUrl(chatPosts.get(position).getUserProfileMediaPath()), holder.avatar, imageOptions);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A flash row's countdown ends when its holder is set aside for another post.
        if (holder instanceof LeftFlashViewHolder) {
            ((LeftFlashViewHolder) holder).stopCountdown();
        } else if (holder instanceof RightFlashViewHolder) {
            ((RightFlashViewHolder) holder).stopCountdown();
        }
    }

    @Override
    public int getItemCount() {
        return chatPosts.size();
    }

    /**
     * Answers from the set built by the last refreshMutedIds call.
     */
    public boolean isMuted(int userId) {
        return mutedUserIds.contains(userId);
    }

    /**
     * The muted check comes first, so every post from a muted user is hidden whatever its kind. A
     * post with flashDuration 0 is a regular post and is typed by its attachments. Any other value
     * makes it a flash post, which becomes hidden once it has been opened, is not being viewed
     * now, and has used up its duration.
     */
    @Override
    public int getItemViewType(int position) {
        ChatPost chatPost = chatPosts.get(position);

        int viewType = 0;
        if (mutedUserIds.contains(chatPost.getUserId()))
            return viewTypeMutedUser;
        else if (chatPost.getUserId() != currentUserId) {
            if (chatPost.getFlashDuration() == 0) {
                //This is a regular post
                if (chatPost.getAttachedPhotos() != null && chatPost.getAttachedPhotos().size() > 0)
                    viewType = viewTypeLeftImage;
                else if (chatPost.getAttachedVideo() != null)
                    viewType = viewTypeLeftVideo;
                else
                    viewType = viewTypeLeftText;
            }
            else {
                //This is a flash chat
                if (flashChats.containsKey(chatPost.getId()) && !chatPost.isViewingFlashMessage()) {
                    long now = System.currentTimeMillis();
                    FlashChat flashChat = flashChats.get(chatPost.getId());
                    // Whole seconds since the first view. With a 10 s duration, a view 12 s ago
                    // gives 12 >= 10, so the post becomes the hidden row.
                    long elapsedTime = (now - flashChat.getViewedAt()) / 1000;

                    //Once its viewing time is over, show it as a hidden post
                    if (elapsedTime >= flashChat.getFlashDuration()) {
                        return viewTypeMutedUser;
                    }
                }
                viewType = viewTypeLeftFlash;
            }
        } else {
            // The branch order differs from the left side, but the result is the same: photos give
            // an image row, no video gives a text row, and otherwise a video row.
            if (chatPost.getFlashDuration() == 0) {
                //This is a regular post
                if (chatPost.getAttachedPhotos() != null && chatPost.getAttachedPhotos().size() > 0)
                    viewType = viewTypeRightImage;
                else if (chatPost.getAttachedVideo() == null)
                    viewType = viewTypeRightText;
                else
                    viewType = viewTypeRightVideo;
            } else {
                // Same expiry rule as for other users' flash posts: opened, not being viewed, and
                // whole seconds elapsed at or past the duration.
                if (flashChats.containsKey(chatPost.getId()) && !chatPost.isViewingFlashMessage()) {
                    long now = System.currentTimeMillis();
                    FlashChat flashChat = flashChats.get(chatPost.getId());
                    long elapsedTime = (now - flashChat.getViewedAt()) / 1000;

                    //Once its viewing time is over, show it as a hidden post
                    if (elapsedTime >= flashChat.getFlashDuration()) {
                        return viewTypeMutedUser;
                    }
                }
                viewType = viewTypeRightFlash;
            }
        }
        return viewType;
    }
}
