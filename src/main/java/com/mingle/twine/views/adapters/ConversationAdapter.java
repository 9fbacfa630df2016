package com.mingle.twine.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.utils.DateUtils;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;

import java.util.ArrayList;

/**
 * Recycler adapter for inbox conversations, showing the other user, a preview of the latest
 * message and the unread state.
 */
public class ConversationAdapter extends RecyclerView.Adapter{

    ItemActionListener listener;
    private Context context;
    private TwineApplication app;
    private User currentUser;
    private ArrayList<InboxConversation> conversations;
    private DisplayImageOptions imageOptions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindConversation((FriendMessageViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createConversationHolder(parent, viewType);
    }

    public ConversationAdapter(Context context, User currentUser,ArrayList<InboxConversation> conversations,ItemActionListener listener){
        this.context= context;
        // The context must be a BaseActivity; any other context throws ClassCastException here.
        this.app=(TwineApplication) ((BaseActivity)context).getApplication();
        this.currentUser= currentUser;
        // The list is kept by reference and not copied.
        this.conversations= conversations;
        this.listener=listener;
        imageOptions= new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.tw_image_holder)
        .showImageForEmptyUri(R.mipmap.tw_image_holder).
                showImageOnFail(R.mipmap.tw_image_holder).build();
    }

    public FriendMessageViewHolder createConversationHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_conversation_item, parent, false);
        FriendMessageViewHolder holder = new FriendMessageViewHolder(this,v);
        return holder;
    }

    public void bindConversation(FriendMessageViewHolder holder, int position) {
        final InboxConversation conversation= conversations.get(position);
        final ArrayList<InboxMessage> messages = conversation.getMessages();
        final ArrayList<InboxBasicUser> conversationUsers = conversation.getUsers();
        final InboxBasicUser friendUser = app.getInboxManager().getOtherUser(conversation);

        // With no users, or no other user found, the avatar visibility, name and block label are
        // not reset, so a recycled holder keeps the previous row's values.
        if ( conversationUsers.size() > 0 ) {
            holder.avatarView.setVisibility(View.VISIBLE);
            if ( friendUser != null ) {
                if ( friendUser.getProfilePhotoUrl() != null ) {
                    ImageLoader.getInstance().displayImage(friendUser.getProfilePhotoUrl(), holder.avatarView, imageOptions);
                }
                String friendName = "";
                // A conversation name takes priority over the friend's name; an empty non-null
                // name still wins and leaves the label blank.
                if (conversations.get(position).getName() != null) {
                    friendName =  conversations.get(position).getName();
                } else if ( !TextUtils.isEmpty(friendUser.getName()) ) {
                    friendName =  friendUser.getName();
                }
                holder.nameView.setText(friendName);

                // A blocked user gets the unblock label and an unblocked one the block label.
                if ( app.isUserBlocked(friendUser.getId())) {
                    holder.blockButton.setText(context.getString(R.string.tw_inbox_menu_unblock));
                } else {
                    holder.blockButton.setText(context.getString(R.string.tw_inbox_menu_block));
                }
            }
        }

        if ( messages.size() > 0 ) {
            // The last entry in the list is taken as the latest message.
            final InboxMessage latestMessage = messages.get(messages.size()-1);
            // A positive flash duration hides the content and shows only a sent or received notice
            // plus a type icon.
            if ( latestMessage.getFlashDuration() > 0 ) {
                holder.messageTypeIcon.setVisibility(View.VISIBLE);
                // The icon precedence is text, then photos, then audio, then video; with none the
                // icon keeps its old image.
                if ( !TextUtils.isEmpty(latestMessage.getContent()) ) {
                    holder.messageTypeIcon.setImageResource(R.drawable.tw_icon_text_flash);
                } else if ( latestMessage.getAttachedPhotos() != null && latestMessage.getAttachedPhotos().size() !=0) {
                    holder.messageTypeIcon.setImageResource(R.drawable.tw_icon_photo_flash);
                } else if ( latestMessage.getAttachedAudio() != null && latestMessage.getAttachedAudio().getName() != null ) {
                    holder.messageTypeIcon.setImageResource(R.drawable.tw_icon_audio_flash);
                } else if ( latestMessage.getAttachedVideo() != null && latestMessage.getAttachedVideo().getName() != null) {
                    holder.messageTypeIcon.setImageResource(R.drawable.tw_icon_video_flash);
                }
                if ( latestMessage.getUser() != null
                        && latestMessage.getUser().getInboxUserId() == currentUser.getInboxUserId()) {
                    holder.messageView.setText(context.getResources().getString(R.string.inbox_conversation_flash_message_sent));
                } else {
                    holder.messageView.setText(context.getResources().getString(R.string.inbox_conversation_flash_message_received));
                }
            } else {
                holder.messageTypeIcon.setVisibility(View.GONE);
                // With no content and no attachment the preview text is not set, so a recycled
                // holder shows stale text.
                if ( !TextUtils.isEmpty(latestMessage.getContent()) ) {
                    holder.messageView.setEmojiText(latestMessage.getContent());
                } else if ( latestMessage.getAttachedPhotos() != null && latestMessage.getAttachedPhotos().size() != 0 ) {
                    if ( latestMessage.getUser() != null
                            && latestMessage.getUser().getInboxUserId() == currentUser.getInboxUserId()) {
                        holder.messageView.setText(context.getResources().getString(R.string.inbox_conversation_message_photos_attached_sent));
                    } else {
                        holder.messageView.setText(context.getResources().getString(R.string.inbox_conversation_message_photos_attached_received));
                    }

                } else if ( latestMessage.getAttachedAudio() != null && latestMessage.getAttachedAudio().getName() != null ) {
                    if ( latestMessage.getUser() != null
                            && latestMessage.getUser().getInboxUserId() == currentUser.getInboxUserId()) {
                        holder.messageView.setText(context.getResources().getString(R.string.inbox_conversation_message_audio_attached_sent));
                    } else {
                        holder.messageView.setText(context.getResources().getString(R.string.inbox_conversation_message_audio_attached_received));
                    }
                } else if ( latestMessage.getAttachedVideo() != null && latestMessage.getAttachedVideo().getName() != null ) {
                    if ( latestMessage.getUser() != null
                            && latestMessage.getUser().getInboxUserId() == currentUser.getInboxUserId()) {
                        holder.messageView.setText(context.getResources().getString(R.string.inbox_conversation_message_video_attached_sent));
                    } else {
                        holder.messageView.setText(context.getResources().getString(R.string.inbox_conversation_message_video_attached_received));
                    }
                }
            }
        } else {
            // An empty message list clears both the icon and the preview.
            holder.messageTypeIcon.setVisibility(View.GONE);
            holder.messageView.setText("");
        }
        // Both branches are set so recycled holders do not keep the unread styling.
        if (InboxUtils.isUnread(conversation)) {
            holder.nameView.setTypeface(null, Typeface.BOLD);
            holder.messageView.setTypeface(null, Typeface.BOLD);
            holder.avatarView.setBorderColor(ContextCompat.getColor(context, R.color.tw_orange_color));
        } else {
            holder.nameView.setTypeface(null, Typeface.NORMAL);
            holder.messageView.setTypeface(null, Typeface.NORMAL);
            holder.avatarView.setBorderColor(ContextCompat.getColor(context, R.color.tw_white_color));
        }
        holder.timeView.setText(DateUtils.formatRelativeTime(context, conversation.getLastMessageCreatedAt()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return conversations == null ? 0 : conversations.size();
    }

    /** The list is shared with the inbox, so a refresh redraws whatever it holds now. */
    public void refreshData() {
        notifyDataSetChanged();
    }

    public int getLastPosition() {
        return getItemCount() - 1;
    }
}
