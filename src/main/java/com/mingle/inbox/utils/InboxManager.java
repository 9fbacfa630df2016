/*
 * Keeps a user's chat inbox: an in-memory conversation list, an unread-conversation count and a
 * Realm copy of both. They are fed by the inbox REST API through the Retrofit connector and by
 * messages pushed on the user's Pusher channel. Callers take the shared instance, call initialize
 * with the inbox user id, then connect and load conversations. Each request's static callback
 * class updates the owner's list, count and database, then reports the outcome as an event on the
 * default EventBus. Most entry points post InboxNullEvent and stop while the context or user id is
 * missing.
 */
package com.mingle.inbox.utils;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mingle.global.upload.S3ClientHolder;
import com.mingle.global.upload.UploadCallback;
import com.mingle.global.upload.UploadTask;
import com.mingle.global.util.ForegroundChecker;
import com.mingle.global.util.NetworkUtils;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.util.S3Uploader;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxConversationStatus;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.InboxNullEvent;
import com.mingle.inbox.model.eventbus.InboxReceiveNewMessageEvent;
import com.mingle.inbox.model.eventbus.InboxRequestUpdateUserProfileEvent;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.inbox.model.eventbus.net.InboxBroadcastNewMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationMessagesEvent;
import com.mingle.inbox.model.eventbus.net.InboxGetMoreMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxJoinConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxLeaveConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxLoadOlderConversationsEvent;
import com.mingle.inbox.model.eventbus.net.InboxRequestNewConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxSendReadFlashMessageEvent;
import com.mingle.inbox.model.eventbus.net.InboxUpdateConversationStatusEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadAudioEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadPhotosEvent;
import com.mingle.inbox.model.eventbus.net.InboxUploadVideoEvent;
import com.mingle.inbox.model.realm.RInboxBasicUser;
import com.mingle.inbox.model.realm.RInboxConversation;
import com.mingle.inbox.model.realm.RInboxMessage;
import com.mingle.inbox.model.request.InboxCreateUserRequest;
import com.mingle.inbox.model.request.InboxMessageRequest;
import com.mingle.inbox.model.response.InboxCreateUserResponse;
import com.mingle.inbox.net.InboxReTroFitConnector;
import com.pusher.client.Pusher;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The nested callback classes hold the InboxManager that started the request as owner and write
 * its conversation list, unread count and Realm store directly, so a request's outcome lands in
 * the instance that made it.
 */
public class InboxManager {

    static final String TAG = InboxManager.class.getSimpleName();
    private static InboxManager instance;

    /**
     * Lazily creates the instance on the first call; the context passed then is kept, and contexts
     * passed on later calls are ignored.
     */
    public static InboxManager getInstance(Context context) {
        if (instance == null) {
            instance = new InboxManager(context);
        }
        return instance;
    }

    /**
     * Inbox user id of the signed-in user, set by initialize; until then it is 0 and the guards
     * that test userId <= 0 turn requests into an InboxNullEvent. It also names the Pusher channel
     * "user_<id>" and the S3 key prefixes.
     */
    int userId;
    /**
     * Conversation list shown by the app, re-sorted with InboxUtils.sortConversations after
     * changes. It is null until getConversations or initialize creates it, and recountUnread,
     * loadLatestConversations2, loadOlderConversations and the list callbacks use the field
     * directly, so initialize must run first.
     */
    ArrayList<InboxConversation> conversations;
    /**
     * Number of conversations whose status is unread, not the number of unread messages.
     * recountUnread rebuilds it from the list; the message handlers and callbacks add or remove
     * one only when a conversation's status flips.
     */
    int unreadCount;
    Context context;
    /**
     * Built by initialize; null before it, which deleteConversationMessages2 and
     * loadOlderConversations check. Every database access opens its own Realm from it.
     */
    RealmConfiguration realmConfiguration;

    /**
     * Only sets up emojis and the network connector; no user state exists until initialize runs.
     */
    public InboxManager(Context context) {
        this.context = context;
        EmojiRegistry.initEmojis();
        initConnector();
    }

    public void setAppName(String appName) {
        // A missing context is reported through the event bus and nothing is stored.
        if (context == null) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        PreferenceUtils.putString(context, "app_name", appName);
    }

    /**
     * Called by the constructor; calling it again makes all later requests use the new connector.
     */
    public void initConnector() {
        this.connector = new InboxReTroFitConnector();
        this.connector.connect();
    }

    /**
     * Registers an inbox user on the server with the device information sent alongside the
     * request; the outcome arrives as an InboxCreateUserEvent from CreateUserCallback. Unlike most
     * entry points it needs no user id.
     */
    public void createInboxUser2(String name, String userIdentity) {
        if (context == null) {
            EventBus.getDefault().post(new InboxNullEvent());
            return;
        }
        InboxCreateUserRequest userRequest = new InboxCreateUserRequest();
        // TextUtils.isEmpty covers both null and "", so the request never carries a null name; the
        // identity is sent as given.
        userRequest.setName(TextUtils.isEmpty(name) ? "" : name);
        userRequest.setUserIdentity(userIdentity);
        connector.getApi().createInboxUser(userRequest, DeviceInfo.collectDeviceInfo(context)).enqueue(new CreateUserCallback(this));
    }

    /**
     * Order matters: userId is set before subscribe, which builds the channel name from it and
     * refuses ids of 0 or less, and the list is cleared so a previous user's conversations do not
     * remain. The Realm configuration comes last; because of deleteRealmIfMigrationNeeded, a
     * stored database whose schema does not match is dropped and recreated instead of migrated.
     */
    public void initialize(int userId) {
        this.userId = userId;
        getConversations().clear();
        subscribe();

        // Realm database named "inbox", schema version 1, restricted to the inbox module
        realmConfiguration = new RealmConfiguration.Builder(context)
                .name("inbox")
                .schemaVersion(1L)
                .modules(new InboxRealmModule())
                .deleteRealmIfMigrationNeeded()
                .build();
    }

    /**
     * Tears down the user session: a Realm instance is opened and closed, the database files are
     * deleted, the list is cleared, the channel is dropped and the socket closed.
     * Realm.deleteRealm fails while any instance for the configuration is still open, and any
     * database exception is printed and swallowed so the remaining teardown still runs.
     */
    public void close2() {
        try {
            Realm.getInstance(realmConfiguration).close();
            Realm.deleteRealm(realmConfiguration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (conversations != null) {
            conversations.clear();
        }
        // Unsubscribes before disconnecting, using the current userId to name the channel.
        unsubscribe();
        disconnect();
    }

    /**
     * With a context and a positive user id, drops any existing subscription to "user_<id>" and
     * subscribes again, listening only for "inbox_message_created"; otherwise posts
     * InboxNullEvent. Calling it twice therefore still leaves one subscription.
     */
    public void subscribe() {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            unsubscribe();
            PusherHolder.getInstance().subscribe("user_" + userId, channelListener, "inbox_message_created");
        }
    }

    /**
     * Connects the shared Pusher client and reports every connection state to connectionListener,
     * which calls reconnectIfDisconnected when the state becomes DISCONNECTED or an error is
     * reported. A missing client or any exception leaves the socket as it was.
     */
    public void connect() {
        try {
            Pusher pusher = PusherHolder.getInstance();
            if (pusher != null) {
                pusher.connect(connectionListener, ConnectionState.ALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconnects only when all three hold: a network is available, the app is in the foreground,
     * and the socket is DISCONNECTED; CONNECTING or CONNECTED states are left alone. Exceptions,
     * including one from a missing Pusher client, are printed and ignored.
     */
    public void reconnectIfDisconnected() {
        try {
            if (NetworkUtils.isNetworkAvailable(context) && ForegroundChecker.isAppInForeground(context)
                    && PusherHolder.getInstance().getConnection().getState() == ConnectionState.DISCONNECTED) {
                connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the socket without unsubscribing; close2 calls unsubscribe first.
     */
    public void disconnect() {
        try {
            Pusher pusher = PusherHolder.getInstance();
            if (pusher != null) {
                pusher.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the "user_<id>" subscription for the current userId; any exception from the client
     * is printed and ignored.
     */
    private void unsubscribe() {
        try {
            Pusher pusher = PusherHolder.getInstance();
            if (pusher != null) {
                pusher.unsubscribe("user_" + userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listeners are created once, when the instance is built, and reused by every connect and
     * subscribe call; each keeps a reference back to this instance.
     */
    private ConnectionEventListener connectionListener = new ConnectionListener(this);

    private ChannelEventListener channelListener = new ChannelListener(this);

    /**
     * Returns the configuration, not an open Realm; callers open instances from it and must close
     * them.
     */
    public RealmConfiguration getRealm() {
        return realmConfiguration;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Counts conversations, not messages: with three conversations of which two are unread the
     * count becomes 2, however many messages each holds. The change event is posted even when the
     * count did not change. Needs the list to exist.
     */
    public void recountUnread() {
        unreadCount = 0;
        for (int i = 0; i < conversations.size(); i++) {
            if (InboxUtils.isUnread(conversations.get(i))) {
                unreadCount += 1;
            }
        }
        EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
    }

    /**
     * Creates the list on first use and returns the same object afterwards; setConversations
     * refills it in place, so references held by callers stay current.
     */
    public ArrayList<InboxConversation> getConversations() {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        return conversations;
    }

    /**
     * A null argument replaces the field with a new empty list, detaching any list a caller got
     * earlier; otherwise the contents are copied into the existing list and re-sorted. That branch
     * requires the field to exist already, as initialize or getConversations ensures.
     */
    private void setConversations(ArrayList<InboxConversation> conversations) {
        if (conversations == null) {
            this.conversations = new ArrayList<>();
        } else {
            this.conversations.clear();
            this.conversations.addAll(conversations);
            InboxUtils.sortConversations(this.conversations);
        }
    }

    /**
     * Writes every conversation in one transaction. The Realm is closed here only when the list is
     * null; otherwise the caller keeps ownership and must close it, as LatestConversationsCallback
     * does after reading back.
     */
    private void saveConversations(ArrayList<InboxConversation> conversations, Realm realm) {
        if (conversations == null) {
            realm.close();
        } else {
            realm.beginTransaction();
            for (int i = 0; i < conversations.size(); i++) {
                realm.copyToRealmOrUpdate(conversations.get(i).toRealm());
            }
            realm.commitTransaction();
        }
    }

    /**
     * Takes ownership of the Realm passed in: it is closed on both paths, so callers pass a
     * freshly opened instance and must not use it afterwards. copyToRealmOrUpdate replaces a
     * stored row with the same primary key instead of adding a second one.
     */
    public void saveRealmObject(Realm realm, RealmObject realmObject) {
        if (realmObject == null) {
            realm.close();
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(realmObject);
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Looks in the in-memory list only, not the Realm store, so a conversation that is stored but
     * not loaded is not found.
     */
    public InboxConversation findConversation(int id) {
        return InboxUtils.findConversationById(id, conversations);
    }

    /**
     * Delegates to InboxUtils.findConversationByUserId with the given id; joinConversation2 and
     * leaveConversation2 use it and then call the server with the found conversation's getId().
     */
    public InboxConversation findConversationByServerId(int id) {
        return InboxUtils.findConversationByUserId(id, conversations);
    }

    /**
     * Returns the first non-null member whose inbox user id is not userId, so in a group
     * conversation only one of the other members comes back; null for a null conversation, a null
     * member list or no match. getSelfUser below is the mirror test.
     */
    public InboxBasicUser getOtherUser(InboxConversation conversation) {
        if (conversation != null && conversation.getUsers() != null) {
            for (int i = 0; i < conversation.getUsers().size(); i++) {
                if (conversation.getUsers().get(i) != null
                        && conversation.getUsers().get(i).getInboxUserId() != userId) {
                    return conversation.getUsers().get(i);
                }
            }
        }
        return null;
    }

    public InboxBasicUser getSelfUser(InboxConversation conversation) {
        if (conversation != null && conversation.getUsers() != null) {
            for (int i = 0; i < conversation.getUsers().size(); i++) {
                if (conversation.getUsers().get(i) != null
                        && conversation.getUsers().get(i).getInboxUserId() == userId) {
                    return conversation.getUsers().get(i);
                }
            }
        }
        return null;
    }

    private InboxReTroFitConnector connector;

    /**
     * Asks the server for conversations newer than what is held: the id of the first conversation
     * in the sorted list goes in the "latest_message_id" header, and with an empty list the header
     * is left out. The list must already exist. LatestConversationsCallback replaces the list with
     * the result.
     */
    public void loadLatestConversations2() {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            if (userId > 0) {
                Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
                headers.put("user_id", String.valueOf(userId));
                if (conversations.size() > 0) {
                    headers.put("latest_message_id", String.valueOf(conversations.get(0).getId()));
                }

                connector.getApi().loadLatestConversations(headers).enqueue(new LatestConversationsCallback(this));
            }
        }
    }

    /**
     * Collects each member's getId() as a string, skipping repeats: members with ids 4, 9 and 4
     * give ["4", "9"]. An unknown conversation id gives an empty list.
     */
    public ArrayList<String> getConversationUserIds(int conversationId) {
        ArrayList<String> userIds = new ArrayList<>();
        InboxConversation conversation = findConversation(conversationId);
        if (conversation != null) {
            for (int j = 0; j < conversation.getUsers().size(); j++) {
                if (!userIds.contains(String.valueOf(conversation.getUsers().get(j).getId()))) {
                    userIds.add(String.valueOf(conversation.getUsers().get(j).getId()));
                }
            }
        }
        return userIds;
    }

    /**
     * Like getConversationUserIds but over many conversations and keyed by getInboxUserId(); a
     * user in several conversations appears once. Every conversation must have a non-null member
     * list with non-null members.
     */
    public ArrayList<String> getUserIds(ArrayList<InboxConversation> conversations) {
        ArrayList<String> userIds = new ArrayList<>();
        for (int i = 0; i < conversations.size(); i++) {
            InboxConversation conversation = conversations.get(i);
            for (int j = 0; j < conversation.getUsers().size(); j++) {
                if (!userIds.contains(String.valueOf(conversation.getUsers().get(j).getInboxUserId()))) {
                    userIds.add(String.valueOf(conversation.getUsers().get(j).getInboxUserId()));
                }
            }
        }
        return userIds;
    }

    /**
     * Posts a SINGLE_CONVERSATION profile request only when the conversation is known and has
     * members; ConversationInfoCallback calls it after adding a conversation the list did not
     * have.
     */
    final void updateConversationUserProfiles(int conversationId) {
        ArrayList<String> userIds = getConversationUserIds(conversationId);
        if (userIds != null && userIds.size() > 0) {
            InboxRequestUpdateUserProfileEvent event = new InboxRequestUpdateUserProfileEvent();
            event.setType(InboxRequestUpdateUserProfileEvent.Type.SINGLE_CONVERSATION);
            event.setConversationId(conversationId);
            event.setLstUsersId(userIds);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Posts one LIST_OF_CONVERSATIONS profile request carrying both the conversations and their
     * distinct inbox user ids; nothing is posted for a null or empty list.
     */
    private void requestProfileUpdate(ArrayList<InboxConversation> lConverstion) {
        if (lConverstion != null && lConverstion.size() > 0) {
            ArrayList<String> userIds = getUserIds(lConverstion);
            if (userIds != null && userIds.size() > 0) {
                InboxRequestUpdateUserProfileEvent event = new InboxRequestUpdateUserProfileEvent();
                event.setType(InboxRequestUpdateUserProfileEvent.Type.LIST_OF_CONVERSATIONS);
                event.setListConversation(lConverstion);
                event.setLstUsersId(userIds);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Applies fresh user profiles to one conversation. Users are keyed by inbox user id, the first
     * of any duplicates wins, and each is saved to Realm. Message senders are matched by
     * getUser().getId() against those keys, which relies on id and inbox id being equal as
     * normalizeUsers arranges. Members found in the map get name, ids and photo copied and the
     * whole conversation saved. The conversation must be in the list.
     */
    public void updateConversationUsers(int conversationId, ArrayList<InboxBasicUser> lstUsers) {
        HashMap<String, InboxBasicUser> mapUsers = new HashMap<>();
        for (int i = 0; i < lstUsers.size(); i++) {
            InboxBasicUser iUser = lstUsers.get(i);
            if (!mapUsers.containsKey(String.valueOf(iUser.getInboxUserId()))) {
                mapUsers.put(String.valueOf(iUser.getInboxUserId()), iUser);
            }
            RInboxBasicUser iRUser = iUser.toRealm();
            // Each save opens its own Realm, which saveRealmObject closes.
            saveRealmObject(Realm.getInstance(realmConfiguration), iRUser);
        }
        InboxConversation conversation = findConversation(conversationId);
        ArrayList<InboxMessage> lstMessages = conversation.getMessages();
        for (int i = 0; i < lstMessages.size(); i++) {
            InboxMessage iMessage = lstMessages.get(i);
            if (iMessage.getUser() != null) {
                InboxBasicUser user = mapUsers.get(String.valueOf(iMessage.getUser().getId()));
                if (user != null) {
                    iMessage.setUser(user);
                }
            }
        }

        // Members are updated in place, so the sender changes made above are saved together with
        // them; a conversation none of whose members is in the map is not written here.
        for (int j = 0; j < conversation.getUsers().size(); j++) {
            InboxBasicUser user = conversation.getUsers().get(j);
            InboxBasicUser user2 = mapUsers.get(String.valueOf(user.getInboxUserId()));
            if (user2 != null) {
                user.setName(user2.getName());
                user.setId(user2.getId());
                user.setInboxUserId(user2.getInboxUserId());
                user.setProfilePhotoUrl(user2.getProfilePhotoUrl());
                conversation.getUsers().set(j, user);
                RInboxConversation rInboxConversation = conversation.toRealm();
                saveRealmObject(Realm.getInstance(realmConfiguration), rInboxConversation);
            }
        }

        // Rebuilds the in-memory list from every conversation stored in Realm, sorted.
        Realm realm = Realm.getInstance(realmConfiguration);
        setConversations(RInboxConversation.findAllInboxConversations(realm));
        realm.close();
    }

    /**
     * The list form of updateConversationUsers: here a later duplicate user replaces an earlier
     * one in the map, each changed message is saved on its own, and null members are skipped. A
     * conversation is saved after each member that matched, and the in-memory list is then rebuilt
     * from Realm.
     */
    public void updateUsers(ArrayList<InboxConversation> lstConversation, ArrayList<InboxBasicUser> lstUsers) {
        HashMap<String, InboxBasicUser> mapUsers = new HashMap<>();
        for (int i = 0; i < lstUsers.size(); i++) {
            InboxBasicUser iUser = lstUsers.get(i);
            mapUsers.put(String.valueOf(iUser.getInboxUserId()), iUser);
            RInboxBasicUser iRUser = iUser.toRealm();
            saveRealmObject(Realm.getInstance(realmConfiguration), iRUser);
        }

        for (int i = 0; i < lstConversation.size(); i++) {
            ArrayList<InboxMessage> lstMessages = lstConversation.get(i).getMessages();
            for (int j = 0; j < lstMessages.size(); j++) {
                InboxMessage iMessage = lstMessages.get(j);
                if (iMessage.getUser() != null) {
                    InboxBasicUser user = mapUsers.get(String.valueOf(iMessage.getUser().getId()));
                    if (user != null) {
                        iMessage.setUser(user);
                        RInboxMessage iRInboxMessage = iMessage.toRealm();
                        saveRealmObject(Realm.getInstance(realmConfiguration), iRInboxMessage);
                    }
                }
            }

            for (int j = 0; j < lstConversation.get(i).getUsers().size(); j++) {
                InboxBasicUser user = lstConversation.get(i).getUsers().get(j);
                if (user != null) {
                    InboxBasicUser user2 = mapUsers.get(String.valueOf(user.getInboxUserId()));
                    if (user2 != null) {
                        user.setName(user2.getName());
                        user.setId(user2.getId());
                        user.setInboxUserId(user2.getInboxUserId());
                        user.setProfilePhotoUrl(user2.getProfilePhotoUrl());
                        lstConversation.get(i).getUsers().set(j, user);
                        RInboxConversation rInboxConversation = lstConversation.get(i).toRealm();
                        saveRealmObject(Realm.getInstance(realmConfiguration), rInboxConversation);
                    }
                }
            }
        }
        Realm realm = Realm.getInstance(realmConfiguration);
        setConversations(RInboxConversation.findAllInboxConversations(realm));
        realm.close();
    }

    /**
     * Pages backwards through one conversation's history: the id of the message at index 0 goes as
     * "last_message_id", the oldest when the list is in ascending id order as insertMessage keeps
     * it. Nothing is sent and no event is posted when the conversation is unknown or empty, or
     * when either the self user or another member cannot be found.
     */
    public void loadMoreMessages(int conversationId) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            final InboxConversation conversation = findConversation(conversationId);
            if (conversation == null || conversation.getMessages() == null || conversation.getMessages().size() == 0) {
                return;
            }

            final InboxBasicUser selfUser = getSelfUser(conversation);
            final InboxBasicUser otherUser = getOtherUser(conversation);
            if (selfUser == null || otherUser == null) {
                return;
            }

            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", "" + selfUser.getInboxUserId());
            headers.put("last_message_id", String.valueOf(conversation.getMessages().get(0).getId()));
            headers.put("conversation_id", String.valueOf(conversation.getId()));

            // The self and other users go to the callback so fetched messages can be given full
            // user objects.
            connector.getApi().getMoreMessageOfConversation(headers).enqueue(new MoreMessagesCallback(this, selfUser, otherUser, conversation));
        }
    }

    /**
     * Joins a conversation found with findConversationByServerId, sending this user's id in the
     * body. When nothing matches, the failure event is posted at once, with operationId as its
     * user id and conversationId as its inbox user id; JoinCallback reports the server outcome
     * with the same pair.
     */
    public void joinConversation2(final int operationId, final int conversationId) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            InboxConversation conversation = findConversationByServerId(conversationId);

            Map<String, String> body = new HashMap<>();
            body.put("user_id", String.valueOf(this.userId));

            if (conversation != null) {
                connector.getApi().joinConversation(conversation.getId(), body, DeviceInfo.collectDeviceInfo(context)).enqueue(new JoinCallback(this, operationId, conversationId));
            } else {
                InboxJoinConversationEvent joinConversationEvent = new InboxJoinConversationEvent();
                joinConversationEvent.setStatus("inbox_join_conversation_failed");
                joinConversationEvent.setUserId(operationId);
                joinConversationEvent.setInboxUserId(conversationId);
                EventBus.getDefault().post(joinConversationEvent);
            }
        }
    }

    /**
     * Same flow as joinConversation2, for leaving; the not-found failure and LeaveCallback's
     * events carry operationId and conversationId in the same fields.
     */
    public void leaveConversation2(final int operationId, final int conversationId) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            InboxConversation conversation = findConversationByServerId(conversationId);

            Map<String, String> body = new HashMap<>();
            body.put("user_id", String.valueOf(this.userId));

            if (conversation != null) {
                connector.getApi().leaveConversation(conversation.getId(), body, DeviceInfo.collectDeviceInfo(context)).enqueue(new LeaveCallback(this, operationId, conversationId));
            } else {
                InboxLeaveConversationEvent leaveConversationEvent = new InboxLeaveConversationEvent();
                leaveConversationEvent.setStatus("inbox_leave_conversation_failed");
                leaveConversationEvent.setUserId(operationId);
                leaveConversationEvent.setInboxUserId(conversationId);
                EventBus.getDefault().post(leaveConversationEvent);
            }
        }
    }

    /**
     * Asks the server to delete a conversation's messages up to the newest one, whose id (the last
     * list entry) goes in "last_deleted_message_id". An empty message list posts the failure event
     * at once, and an unknown conversation id posts nothing. Local messages are cleared only after
     * the server answers with a success status.
     */
    public void deleteConversationMessages2(final int conversationId) {
        if (context == null || userId <= 0 || realmConfiguration == null) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            final InboxConversation conversation = findConversation(conversationId);
            if (conversation != null) {
                Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
                if (conversation.getMessages().size() > 0) {
                    headers.put("last_deleted_message_id", String.valueOf(conversation.getMessages().get(conversation.getMessages().size() - 1).getId()));
                    headers.put("user_id", String.valueOf(userId));

                    connector.getApi().deleteConversationMessages(conversation.getId(), headers).enqueue(new DeleteMessagesCallback(this, conversation, conversationId));
                } else {
                    InboxDeleteConversationMessagesEvent messagesEvent = new InboxDeleteConversationMessagesEvent();
                    messagesEvent.setStatus("inbox_delete_conversation_failed");
                    messagesEvent.setConversationId(conversationId);
                    EventBus.getDefault().post(messagesEvent);
                }
            }
        }
    }

    /**
     * Fetches the next page of older conversations. OlderConversationsCallback appends the ones
     * with more than one member, stores them, recounts unread and asks for their profiles; its
     * success event is posted even when the page is empty.
     */
    public void loadOlderConversations() {
        if (context == null || userId <= 0 || realmConfiguration == null) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {

            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", String.valueOf(userId));
            // The creation time of the last conversation in the sorted list is sent as the
            // boundary for fetching older ones; with none in memory the first page is asked for.
            if (conversations.size() > 0) {
                headers.put("last_message_created_at", conversations.get(conversations.size() - 1).getLastMessageCreatedAt());
            }

            connector.getApi().loadOlderConversation(headers).enqueue(new OlderConversationsCallback(this));
        }
    }

    /**
     * Fetches the details of a conversation that a pushed message belongs to but the list lacks.
     * attempt starts at 0 and ConversationInfoCallback calls back here with attempt + 1 after a
     * failure; isNewConversation only travels to the event's system-message flag.
     */
    private void loadConversationInfo(final int conversationId, final boolean isNewConversation, final int attempt) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", String.valueOf(userId));

            connector.getApi().getConversationInfo(conversationId, headers).enqueue(new ConversationInfoCallback(this, conversationId, isNewConversation, attempt));
        }
    }

    /**
     * Sends a message as this user; a conversation id of 0 or less or a null message returns
     * without any event. The reply comes as an InboxSendMessageEvent tagged with conversationId,
     * and the list is not changed here.
     */
    public void sendMessage(final int conversationId, InboxMessage message) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            if (conversationId <= 0 || message == null) {
                return;
            }

            InboxMessageRequest messageRequest = new InboxMessageRequest();
            messageRequest.setUserId(userId);
            messageRequest.setConversationId(conversationId);
            messageRequest.setMessage(message);

            connector.getApi()
                    .sendConversationMessage(messageRequest, DeviceInfo.collectDeviceInfo(context)).enqueue(new SendMessageCallback(this, conversationId));
        }
    }

    /**
     * Starts one upload per photo path, pairing path i with attached photo name i, so
     * getAttachedPhotos must be at least as long as getPhotoPaths. With three paths, indexes 0 and
     * 1 pass false and index 2 passes true. Each upload gets its own UploadTask and the last one's
     * callback does not wait for the others, so the photos event depends only on its own result.
     */
    public void sendMessageToRecipients(int conversationId, InboxMessage message) {
        ArrayList<String> photoPaths = message.getPhotoPaths();
        ArrayList<String> attachedPhotoPaths = message.getAttachedPhotos();
        for (int i = 0; i < message.getPhotoPaths().size(); i++) {
            // Only the upload marked as last posts the photos event.
            if (i == (photoPaths.size() - 1)) {
                sendMessageToRecipient(conversationId, message, photoPaths.get(i), attachedPhotoPaths.get(i), true);
            } else {
                sendMessageToRecipient(conversationId, message, photoPaths.get(i), attachedPhotoPaths.get(i), false);
            }
        }
    }

    /**
     * Uploads one photo under the S3 key prefix "conversation_<id>/user_<userId>"; photoPath and
     * photoName land in the callback's val$bucket and val$key fields and are passed to
     * S3Uploader.uploadImageFile in that order.
     */
    public void sendMessageToRecipient(final int mConversationId, final InboxMessage message, final String photoPath, final String photoName, final boolean isLastElement) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            UploadTask uploadTask = new UploadTask(context);
            uploadTask.setCallback(new PhotoUploadCallback(this, photoPath, photoName, mConversationId, isLastElement, message));
            uploadTask.execute();
        }
    }

    /**
     * Uploads the message's video and a thumbnail, named after its attached video with ".mp4" and
     * ".jpg"; the video event is posted only when the video upload reports "successful".
     */
    public void saveVideoMessage(final int conversationId, final InboxMessage message) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            UploadTask uploadTask = new UploadTask(context);
            uploadTask.setCallback(new VideoUploadCallback(this, conversationId, message));
            uploadTask.execute();
        }
    }

    /**
     * Uploads the message's audio file as the attached audio's name plus ".m4a"; the audio event
     * follows only a "successful" result.
     */
    public void saveAudioMessage(final int conversationId, final InboxMessage message) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            UploadTask uploadTask = new UploadTask(context);
            uploadTask.setCallback(new AudioUploadCallback(this, conversationId, message));
            uploadTask.execute();
        }
    }

    /**
     * Does nothing for a null or already-read conversation, so no request and no event. The local
     * status and count change only in MarkReadCallback, after the server replies.
     */
    public void markConversationRead(final InboxConversation conversation) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            if (conversation == null || !InboxUtils.isUnread(conversation)) {
                return;
            }
            InboxConversationStatus conversationStatus = new InboxConversationStatus();
            conversationStatus.setStatus("read");

            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", String.valueOf(userId));

            connector.getApi().updateConversationStatus(conversationStatus, conversation.getId(), headers)
                    .enqueue(new MarkReadCallback(this, conversation));
        }
    }

    /**
     * Reports one flash message as read. A null message is treated like a missing context and
     * posts InboxNullEvent. Both outcomes come back as an InboxSendReadFlashMessageEvent carrying
     * the message.
     */
    public void markFlashMessageRead(final InboxMessage flashMessage) {
        if (context == null || userId <= 0 || flashMessage == null) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", String.valueOf(userId));

            connector.getApi().sendReadFlashMessage(flashMessage.getId(), headers)
                    .enqueue(new FlashSeenCallback(this, flashMessage));
        }
    }

    // Server users carry their inbox user id as "id"; it is copied into inboxUserId where missing.
    static void normalizeUsers(InboxConversation conversation) {
        // Example: a member with id 42 and inbox user id 0 gets inbox user id 42; a non-zero inbox
        // user id is left alone.
        if (conversation.getUsers() != null) {
            for (InboxBasicUser user : conversation.getUsers()) {
                if (user != null && user.getInboxUserId() == 0) {
                    user.setInboxUserId(user.getId());
                }
            }
        }
        // Entries must be non-null messages; a message with a null sender is skipped.
        if (conversation.getMessages() != null) {
            for (InboxMessage message : conversation.getMessages()) {
                if (message.getUser() != null && message.getUser().getInboxUserId() == 0) {
                    message.getUser().setInboxUserId(message.getUser().getId());
                }
            }
        }
    }

    // Appends the entries of arrayMessages that follow the one matching the last entry of i_messages
    private void appendNewMessages(ArrayList<InboxMessage> i_messages, ArrayList<InboxMessage> arrayMessages) {
        // Example: i_messages ids [5, 6, 7] and arrayMessages ids [6, 7, 8, 9]. Id 7 is found at
        // index 1, so 8 and 9 are appended and i_messages becomes [5, 6, 7, 8, 9].
        // When i_messages is empty or its last id is not found, every entry is taken. An id that
        // i_messages already holds (a pushed message handled before this answer) is not taken
        // again, and an older entry goes in at its place in id order.
        int arrayCount = i_messages.size();
        int lastPosition = -1;
        if (arrayCount > 0) {
            for (int i = 0; i < arrayMessages.size(); i++) {
                // Only the last held id is searched for, so i_messages must end with its newest
                // message for the overlap to be found.
                if (arrayMessages.get(i).getId() == i_messages.get(arrayCount - 1).getId()) {
                    lastPosition = i;
                    break;
                }
            }
        }

        // Each taken entry walks back from the end past larger ids. Example: i_messages [5, 7] and
        // an entry 6: at starts at 2, 7 > 6 moves it to 1, 5 is not 6, so 6 goes in at 1 giving
        // [5, 6, 7]; an entry 7 would stop at 2 next to the held 7 and be skipped.
        for (int i = lastPosition + 1; i < arrayMessages.size(); i++) {
            int at = i_messages.size();
            while (at > 0 && i_messages.get(at - 1).getId() > arrayMessages.get(i).getId()) at--;
            if (at == 0 || i_messages.get(at - 1).getId() != arrayMessages.get(i).getId()) i_messages.add(at, arrayMessages.get(i));
        }
    }

    /**
     * Handles one pushed "inbox_message_created" payload on the main thread; a payload that parses
     * to null is ignored. A message with a sender gets its inbox user id copied from id, and when
     * Realm holds a stored user with that id the stored user replaces the pushed one before
     * handleUserMessage runs. A message without a sender is treated as a system notice.
     */
    private void handleNewMessage(String data) {
        InboxMessage message = InboxUtils.parseMessage(data);
        if (message != null) {
            InboxConversation conversation = findConversation(message.getConversationId());
            if (message.getUser() != null) {
                message.getUser().setInboxUserId(message.getUser().getId());
                // The Realm is opened only for this lookup and closed before the message is used;
                // it needs the configuration built by initialize.
                Realm realm = Realm.getInstance(realmConfiguration);
                InboxBasicUser user = RInboxBasicUser.findByInboxUserId(realm, message.getUser().getInboxUserId());
                realm.close();
                if (user != null) {
                    message.setUser(user);
                }
                handleUserMessage(message, conversation);
            } else {
                handleSystemMessage(message, conversation);
            }
        }
    }

    // Inserts the message in id order; returns its position or -1 when it was not inserted
    private int insertMessage(InboxConversation conversation, InboxMessage message) {
        // The conversation's last-message time is set before the duplicate check, so even a
        // message already held updates it.
        conversation.setLastMessageCreatedAt(message.getCreatedAt());
        ArrayList<InboxMessage> messages = conversation.getMessages();
        if (messages.size() > 0) {
            // Scans from the newest end, so a message newer than all held ones is placed after one
            // comparison. Example: ids [3, 5, 8] and new id 6: 8 is larger, 5 is smaller, so 6
            // goes in at 2 and 2 is returned; a new id 5 returns -1 and changes nothing.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getId() == message.getId()) {
                    return -1;
                }
                if (messages.get(i).getId() < message.getId()) {
                    messages.add(i + 1, message);
                    return i + 1;
                }
            }
            // Every stored id is larger, so the message is the oldest one.
            messages.add(0, message);
            return 0;
        } else if (messages.size() == 0) {
            messages.add(message);
            return messages.size() - 1;
        }
        return -1;
    }

    /**
     * Adds a pushed user message to a loaded conversation, or fetches the conversation when it is
     * not loaded. A message from this user whose id is already held is only marked as no longer
     * sending and the event gets position -1; a new one is appended. Messages from others are
     * inserted in id order and mark the conversation unread.
     */
    private void handleUserMessage(InboxMessage message, InboxConversation conversation) {
        if (context != null && userId > 0) {
            if (conversation != null) {
                int insertPosition;
                if (message.getUser().getInboxUserId() == userId) {
                    int existingIndex = -1;
                    for (int i = 0; i < conversation.getMessages().size(); i++) {
                        if (message.getId() == conversation.getMessages().get(i).getId()) {
                            conversation.getMessages().get(i).setSending(false);
                            existingIndex = i;
                            break;
                        }
                    }
                    if (existingIndex == -1) {
                        conversation.setLastMessageCreatedAt(message.getCreatedAt());
                        // Own messages are appended at the end rather than placed by id.
                        conversation.getMessages().add(message);
                        insertPosition = conversation.getMessages().size() - 1;
                    } else {
                        insertPosition = -1;
                    }
                } else {
                    insertPosition = insertMessage(conversation, message);
                    // The count grows only on the read-to-unread flip, so five messages arriving
                    // in one unread conversation raise it once.
                    if (!InboxUtils.isUnread(conversation)) {
                        conversation.setStatus("unread");
                        unreadCount++;
                        EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
                    }
                }
                // Re-sorts the conversation list, because this conversation's last-message time
                // just changed.
                InboxUtils.sortConversations(conversations);
                InboxReceiveNewMessageEvent event = new InboxReceiveNewMessageEvent();
                event.setConversationId(message.getConversationId());
                // -1 tells listeners nothing was inserted; otherwise it is the message's index in
                // the conversation.
                event.setInsertPosition(insertPosition);
                EventBus.getDefault().post(event);
            } else {
                // isNewConversation false: the event posted after the fetch is not flagged as a
                // system message.
                loadConversationInfo(message.getConversationId(), false, 0);
            }
        } else {
            EventBus.getDefault().post(new InboxNullEvent());
        }
    }

    /**
     * A system notice marks the conversation unread (counted once per flip), is inserted in id
     * order, and its event is flagged as a system message. An unknown conversation is fetched
     * instead, with the flag set.
     */
    private void handleSystemMessage(InboxMessage message, InboxConversation conversation) {
        if (conversation != null) {
            if (!InboxUtils.isUnread(conversation)) {
                conversation.setStatus("unread");
                unreadCount++;
                EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
            }
            int insertPosition = insertMessage(conversation, message);
            // A rename notice carries the new conversation name between double quotes
            int lastIndexOf = message.getContent().lastIndexOf(" named the conversation: ");
            // Example: for content Someone named the conversation: "Trip" the substring starts at
            // the phrase, and the name runs from after the first double quote to one character
            // before the end, giving Trip. The phrase must not open the content, since index 0 is
            // skipped, and the content must end in the closing quote for the name to come out
            // whole.
            if (lastIndexOf > 0) {
                String nameText = message.getContent().substring(lastIndexOf);
                conversation.setName(nameText.substring(nameText.indexOf('"') + 1, nameText.length() - 1));
            }
            InboxReceiveNewMessageEvent event = new InboxReceiveNewMessageEvent();
            event.setConversationId(message.getConversationId());
            event.setInsertPosition(insertPosition);
            event.setSystemMessage(true);
            EventBus.getDefault().post(event);
        } else {
            loadConversationInfo(message.getConversationId(), true, 0);
        }
    }

    /**
     * Starts a conversation between recipientId and this user, using name as the first message's
     * text. On success NewConversationCallback posts a success event and fetches the new
     * conversation, whose callback then broadcasts the first message to recipientId.
     */
    public void requestNewConversation2(String name, final int recipientId, final int operatorId) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            InboxMessage message = new InboxMessage();
            message.setContent(name);

            InboxMessageRequest request = new InboxMessageRequest();
            request.setUserId(userId);
            request.setMessage(message);
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(String.valueOf(recipientId));
            userIds.add(String.valueOf(userId));
            request.setUserIds(userIds);

            // On failure the event carries the text, the recipient and operatorId as the retry count.
            connector.getApi().requestNewConversation(request, DeviceInfo.collectDeviceInfo(context)).enqueue(new NewConversationCallback(this, recipientId, operatorId, name));
        }
    }

    /**
     * Fetches the conversation that the first message of a new conversation went into, then
     * broadcasts that message to recipientId; operationId counts the attempts (at most three).
     */
    private void requestConversationInfo(final int recipientId, final InboxMessage message, final int requestUserId, final int operationId) {
        // The user id header comes from requestUserId, and the conversation id from the message
        // the server returned. The callback receives recipientId, operationId and requestUserId in
        // its val$index, val$attempt and val$type fields.
        Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
        headers.put("user_id", String.valueOf(requestUserId));

        connector.getApi().getConversationInfo(message.getConversationId(), headers).enqueue(new ConversationThenBroadcastCallback(this, recipientId, message, operationId, requestUserId));
    }

    /**
     * Asks the server to broadcast a stored message by its id; a null message is dropped without
     * an event. BroadcastCallback gets conversationId as val$eventId, recipientId as val$userId
     * and reTrying as its attempt count.
     */
    public void requestBroadcastMessage(final int conversationId, final int recipientId, final InboxMessage message, final int reTrying) {
        if (context == null || userId <= 0) {
            EventBus.getDefault().post(new InboxNullEvent());
        } else {
            if (message != null) {
                Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
                headers.put("user_id", "" + userId);

                connector.getApi().requestBroadcastNewMessage(message.getId(), headers).enqueue(new BroadcastCallback(this, message, conversationId, recipientId, reTrying));
            }
        }
    }

    /**
     * Reports user creation. A reply with an HTTP error status posts nothing, because Retrofit
     * leaves body() null when the status is not successful.
     */
    static class CreateUserCallback implements Callback<InboxCreateUserResponse> {
        final InboxManager owner;

        CreateUserCallback(InboxManager inboxManager) {
            this.owner = inboxManager;
        }

        @Override
        public void onResponse(Call<InboxCreateUserResponse> call, Response<InboxCreateUserResponse> response) {
            InboxCreateUserResponse createUserResponse = response.body();
            if (createUserResponse != null) {
                InboxCreateUserEvent event = new InboxCreateUserEvent();
                event.setStatus("inbox_create_user_success");
                event.setResponse(createUserResponse);
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(Call<InboxCreateUserResponse> call, Throwable t) {
            InboxCreateUserEvent event = new InboxCreateUserEvent();
            event.setStatus("inbox_create_user_failed");
            event.setThrowable(t);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * val$position holds the conversation id passed to sendMessage. A reply without a body posts
     * nothing.
     */
    static class SendMessageCallback implements Callback<InboxMessage> {
        final InboxManager owner;
        final int val$position;

        SendMessageCallback(InboxManager inboxManager, int position) {
            this.owner = inboxManager;
            this.val$position = position;
        }

        @Override
        public void onResponse(Call<InboxMessage> call, Response<InboxMessage> response) {
            InboxMessage message = response.body();
            if (message != null) {
                InboxSendMessageEvent event = new InboxSendMessageEvent();
                event.setStatus("inbox_send_message_success");
                event.setConversationId(this.val$position);
                event.setInboxMessage(message);
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(Call<InboxMessage> call, Throwable t) {
            InboxSendMessageEvent event = new InboxSendMessageEvent();
            event.setStatus("inbox_send_message_failed");
            event.setConversationId(this.val$position);
            event.setThrowable(t);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Upload of one photo; val$bucket holds the local file path and val$key the photo name, as
     * sendMessageToRecipient passes them. val$doSend marks the last photo of a message, the only
     * one that can post an event.
     */
    static class PhotoUploadCallback implements UploadCallback {
        final String val$bucket;
        final int val$conversationId;
        final boolean val$doSend;
        final String val$key;
        final InboxMessage val$message;
        final InboxManager owner;

        PhotoUploadCallback(InboxManager inboxManager, String bucket, String key, int conversationId, boolean doSend, InboxMessage message) {
            this.owner = inboxManager;
            this.val$bucket = bucket;
            this.val$key = key;
            this.val$conversationId = conversationId;
            this.val$doSend = doSend;
            this.val$message = message;
        }

        @Override
        public String work(String... params) {
            // The key prefix reads owner.userId when the upload runs, so conversation 12 and user
            // 7 give "conversation_12/user_7". The uploader's result string is returned to
            // onFinished.
            return S3Uploader.uploadImageFile("jsh-production", this.val$bucket, this.val$key, "conversation_" + this.val$conversationId + "/" + "user_" + this.owner.userId, S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
        }

        @Override
        public void onFinished(String result) {
            // Any result other than "successful", compared ignoring case, ends here without an
            // event.
            if (result.equalsIgnoreCase("successful") && this.val$doSend) {
                InboxUploadPhotosEvent event = new InboxUploadPhotosEvent();
                event.setStatus("inbox_upload_photos_success");
                event.setConversationId(this.val$conversationId);
                event.setInboxMessage(this.val$message);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Upload of one video message; the key name comes from getAttachedVideo and the local file
     * from getVideoPath.
     */
    static class VideoUploadCallback implements UploadCallback {
        final int val$conversationId;
        final InboxMessage val$message;
        final InboxManager owner;

        VideoUploadCallback(InboxManager inboxManager, int conversationId, InboxMessage message) {
            this.owner = inboxManager;
            this.val$conversationId = conversationId;
            this.val$message = message;
        }

        @Override
        public String work(String... params) {
            String keyPrefix = "conversation_" + this.val$conversationId + "/" + "user_" + this.owner.userId;
            String filePath = this.val$message.getVideoPath();
            String key = this.val$message.getAttachedVideo().getName();
            // upload a thumbnail first, then the video itself
            S3Uploader.uploadBitmap("jsh-production", ThumbnailUtils.createVideoThumbnail(filePath, 1), key + ".jpg", keyPrefix, S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
            // The thumbnail upload's result is not kept; only the video upload's result reaches
            // onFinished.
            return S3Uploader.uploadVideo(this.owner.context, "jsh-production", filePath, key + ".mp4", keyPrefix, S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
        }

        @Override
        public void onFinished(String result) {
            if (result.equalsIgnoreCase("successful")) {
                InboxUploadVideoEvent event = new InboxUploadVideoEvent();
                event.setStatus("inbox_upload_video_success");
                event.setConversationId(this.val$conversationId);
                event.setInboxMessage(this.val$message);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Upload of one audio message; the local file comes from getAudioPath and the key from the
     * attached audio's name plus ".m4a".
     */
    static class AudioUploadCallback implements UploadCallback {
        final int val$conversationId;
        final InboxMessage val$message;
        final InboxManager owner;

        AudioUploadCallback(InboxManager inboxManager, int conversationId, InboxMessage message) {
            this.owner = inboxManager;
            this.val$conversationId = conversationId;
            this.val$message = message;
        }

        @Override
        public String work(String... params) {
            return S3Uploader.uploadAudio("jsh-production", this.val$message.getAudioPath(), this.val$message.getAttachedAudio().getName() + ".m4a", "conversation_" + this.val$conversationId + "/" + "user_" + this.owner.userId, S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
        }

        @Override
        public void onFinished(String result) {
            if (result.equalsIgnoreCase("successful")) {
                InboxUploadAudioEvent event = new InboxUploadAudioEvent();
                event.setStatus("inbox_upload_audio_success");
                event.setConversationId(this.val$conversationId);
                event.setInboxMessage(this.val$message);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Runs on the server's reply to markConversationRead: each reply posts both a count-changed
     * event and a status event with the conversation id, while a failed call only posts the failed
     * status event and leaves the conversation unread.
     */
    static class MarkReadCallback implements Callback<Void> {
        final InboxConversation val$conversation;
        final InboxManager owner;

        MarkReadCallback(InboxManager inboxManager, InboxConversation conversation) {
            this.owner = inboxManager;
            this.val$conversation = conversation;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            // The count drops only while the conversation is still unread here, so a repeated
            // request for the same conversation does not count twice.
            if (InboxUtils.isUnread(this.val$conversation)) {
                this.val$conversation.setStatus("read");
                this.owner.unreadCount = this.owner.unreadCount - 1;
            }
            EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
            InboxUpdateConversationStatusEvent event = new InboxUpdateConversationStatusEvent();
            event.setStatus("inbox_send_conversation_status_read_success");
            event.setConversationId(this.val$conversation.getId());
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            InboxUpdateConversationStatusEvent event = new InboxUpdateConversationStatusEvent();
            event.setStatus("inbox_send_conversation_status_read_failed");
            event.setConversationId(this.val$conversation.getId());
            event.setThrowable(t);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Both outcomes carry the flash message; the failure event also carries no throwable, and no
     * local state changes.
     */
    static class FlashSeenCallback implements Callback<Void> {
        final InboxMessage val$message;
        final InboxManager owner;

        FlashSeenCallback(InboxManager inboxManager, InboxMessage message) {
            this.owner = inboxManager;
            this.val$message = message;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            InboxSendReadFlashMessageEvent event = new InboxSendReadFlashMessageEvent();
            event.setStatus("inbox_send_read_flash_message_success");
            event.setInboxMessage(this.val$message);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            InboxSendReadFlashMessageEvent event = new InboxSendReadFlashMessageEvent();
            event.setStatus("inbox_send_read_flash_message_failed");
            event.setInboxMessage(this.val$message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Receives events for the subscribed user channel and passes the matching ones on to the main
     * thread.
     */
    static class ChannelListener implements ChannelEventListener {
        final InboxManager owner;

        ChannelListener(InboxManager inboxManager) {
            this.owner = inboxManager;
        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            // Logged at error level even on success.
            Log.e(PusherHolder.pusherTag, "Subscribe Pusher succeeded: " + channelName);
        }

        @Override
        public void onEvent(String channelName, String eventName, final String data) {
            Log.e(PusherHolder.pusherTag, "Pusher name: " + eventName + "\nPusher data: " + data + "\nPusher Channel: " + channelName);
            // Only "inbox_message_created" events that carry data are handled; all other events are
            // just logged.
            // They are handled on the main thread, in order with the inbox's answers and the screens
            // that show the same lists.
            if (data != null && "inbox_message_created".equals(eventName)) {
                // Posting to the main looper also means handleNewMessage opens its Realm on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        owner.handleNewMessage(data);
                    }
                });
            }
        }
    }

    /**
     * val$conversationId holds recipientId, val$eventId holds operatorId and val$text the first
     * message text, as requestNewConversation2 passes them.
     */
    static class NewConversationCallback implements Callback<InboxMessage> {
        final int val$conversationId;
        final int val$eventId;
        final InboxManager owner;
        final String val$text;

        NewConversationCallback(InboxManager inboxManager, int conversationId, int eventId, String text) {
            this.owner = inboxManager;
            this.val$conversationId = conversationId;
            this.val$eventId = eventId;
            this.val$text = text;
        }

        @Override
        public void onResponse(Call<InboxMessage> call, Response<InboxMessage> response) {
            InboxMessage message = response.body();
            if (message != null) {
                InboxRequestNewConversationEvent event = new InboxRequestNewConversationEvent();
                event.setStatus("request_new_conversation_success");
                EventBus.getDefault().post(event);
                // Hands on recipientId, the first message and this user's id with attempt 0; the
                // message's conversation id names the conversation to fetch.
                this.owner.requestConversationInfo(this.val$conversationId, message, this.owner.userId, 0);
            }
        }

        @Override
        public void onFailure(Call<InboxMessage> call, Throwable t) {
            InboxRequestNewConversationEvent event = new InboxRequestNewConversationEvent();
            event.setStatus("request_new_conversation_failed");
            event.setThrowable(t);
            event.setNumRetry(this.val$eventId);
            event.setContent(this.val$text);
            event.setFriendInboxUserId(this.val$conversationId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * After a new conversation is created, normalizes the fetched conversation, asks for its first
     * message to be broadcast to recipientId (val$index) with a fresh retry count, and stores the
     * conversation in Realm. It is not added to the in-memory list here, and a reply without a
     * body does nothing.
     */
    static class ConversationThenBroadcastCallback implements Callback<InboxConversation> {
        final InboxManager owner;
        final int val$attempt;
        final int val$index;
        final InboxMessage val$message;
        final int val$type;

        ConversationThenBroadcastCallback(InboxManager inboxManager, int index, InboxMessage message, int attempt, int type) {
            this.owner = inboxManager;
            this.val$index = index;
            this.val$message = message;
            this.val$attempt = attempt;
            this.val$type = type;
        }

        @Override
        public void onResponse(Call<InboxConversation> call, Response<InboxConversation> response) {
            InboxConversation inboxConversation = response.body();
            if (inboxConversation != null) {
                InboxManager.normalizeUsers(inboxConversation);
                this.owner.requestBroadcastMessage(inboxConversation.getId(), this.val$index, this.val$message, 0);
                RInboxConversation rInboxConversation = inboxConversation.toRealm();
                Realm realmInstance = Realm.getInstance(this.owner.realmConfiguration);
                this.owner.saveRealmObject(realmInstance, rInboxConversation);
            }
        }

        @Override
        public void onFailure(Call<InboxConversation> call, Throwable t) {
            Log.e(InboxManager.TAG, "Error: " + t.getMessage());
            // retry at most three times
            if (this.val$attempt < 3) {
                // Attempts 0, 1 and 2 each retry, so there are at most four requests; after the
                // fourth failure nothing is posted.
                this.owner.requestConversationInfo(this.val$index, this.val$message, this.val$type, this.val$attempt + 1);
            }
        }
    }

    /**
     * Outcome of a broadcast request: on success the message's preview text, the conversation id
     * and the single recipient id go out in one event.
     */
    static class BroadcastCallback implements Callback<Void> {
        final InboxManager owner;
        final int val$attempt;
        final int val$eventId;
        final InboxMessage val$message;
        final int val$userId;

        BroadcastCallback(InboxManager inboxManager, InboxMessage message, int eventId, int userId, int attempt) {
            this.owner = inboxManager;
            this.val$message = message;
            this.val$eventId = eventId;
            this.val$userId = userId;
            this.val$attempt = attempt;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            String message = InboxMessage.buildPreviewText(this.owner.context, this.val$message.getUser(), this.val$message);
            // A null or empty preview text posts nothing.
            if (message != null && !message.isEmpty()) {
                InboxBroadcastNewMessageEvent event = new InboxBroadcastNewMessageEvent();
                event.setStatus("inbox_broad_cast_new_message_success");
                event.setConversationId(this.val$eventId);
                event.setMessage(message);
                ArrayList<Integer> inboxUserIds = new ArrayList<>();
                inboxUserIds.add(Integer.valueOf(this.val$userId));
                event.setInboxUserIds(inboxUserIds);
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            // retry at most three times before reporting the failure
            if (this.val$attempt < 3) {
                // Attempts 0, 1 and 2 retry with the same message and ids, so the failure event
                // follows only the fourth failed request.
                this.owner.requestBroadcastMessage(this.val$eventId, this.val$userId, this.val$message, this.val$attempt + 1);
                return;
            }
            InboxBroadcastNewMessageEvent event = new InboxBroadcastNewMessageEvent();
            event.setStatus("inbox_broad_cast_new_message_failed");
            event.setThrowable(t);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Every state change is logged; a change to DISCONNECTED and every reported error lead to
     * reconnectIfDisconnected, which does its own checks, so an error in any other state does not
     * reconnect.
     */
    static class ConnectionListener implements ConnectionEventListener {
        final InboxManager owner;

        ConnectionListener(InboxManager inboxManager) {
            this.owner = inboxManager;
        }

        @Override
        public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
            Log.d(PusherHolder.pusherTag, "State changed to " + connectionStateChange.getCurrentState() + " from " + connectionStateChange.getPreviousState());
            if (connectionStateChange.getCurrentState() == ConnectionState.DISCONNECTED) {
                this.owner.reconnectIfDisconnected();
            }
        }

        @Override
        public void onError(String message, String code, Exception e) {
            Log.d(PusherHolder.pusherTag, "There was a problem connecting!");
            this.owner.reconnectIfDisconnected();
        }
    }

    /**
     * Merges the latest conversations from the server. Each member's inbox user id is set from id
     * unconditionally, message senders are filled in by normalizeUsers, and conversations and
     * their messages are sorted. The list and count are first set from the server answer, then the
     * answer is saved, the list rebuilt from all stored conversations and the count taken again.
     * Profiles are requested for the server answer only; a failure is only logged.
     */
    static class LatestConversationsCallback implements Callback<ArrayList<InboxConversation>> {
        final InboxManager owner;

        LatestConversationsCallback(InboxManager inboxManager) {
            this.owner = inboxManager;
        }

        @Override
        public void onResponse(Call<ArrayList<InboxConversation>> call, Response<ArrayList<InboxConversation>> response) {
            ArrayList<InboxConversation> conversations = response.body();
            if (conversations != null) {
                for (int i = 0; i < conversations.size(); i++) {
                    for (int j = 0; j < conversations.get(i).getUsers().size(); j++) {
                        InboxBasicUser user = conversations.get(i).getUsers().get(j);
                        user.setInboxUserId(user.getId());
                    }
                    InboxManager.normalizeUsers(conversations.get(i));
                }
                InboxUtils.sortConversations(conversations);
                for (int i = 0; i < conversations.size(); i++) {
                    InboxUtils.sortMessages(conversations.get(i).getMessages());
                }
                this.owner.setConversations(conversations);
                this.owner.recountUnread();
                Realm realmInstance = Realm.getInstance(this.owner.realmConfiguration);
                // saveConversations leaves the Realm open here; it is read back and closed below.
                this.owner.saveConversations(conversations, realmInstance);
                this.owner.setConversations(RInboxConversation.findAllInboxConversations(realmInstance));
                this.owner.recountUnread();
                realmInstance.close();
                // The app is asked for the users' profiles (InboxService's listener).
                this.owner.requestProfileUpdate(conversations);
            }
        }

        @Override
        public void onFailure(Call<ArrayList<InboxConversation>> call, Throwable t) {
            Log.e(InboxManager.TAG, "Error: " + t.getMessage());
        }
    }

    /**
     * Prepends each fetched older message and re-sorts after every one; a sender whose id equals
     * the self user's inbox id gets the self user object, every other sender the other user. The
     * whole conversation is then stored. The success event is posted even for an empty or missing
     * body, carrying the list as received.
     */
    static class MoreMessagesCallback implements Callback<ArrayList<InboxMessage>> {
        final InboxConversation val$conversation;
        final InboxBasicUser val$receiver;
        final InboxBasicUser val$sender;
        final InboxManager owner;

        MoreMessagesCallback(InboxManager inboxManager, InboxBasicUser sender, InboxBasicUser receiver, InboxConversation conversation) {
            this.owner = inboxManager;
            this.val$sender = sender;
            this.val$receiver = receiver;
            this.val$conversation = conversation;
        }

        @Override
        public void onResponse(Call<ArrayList<InboxMessage>> call, Response<ArrayList<InboxMessage>> response) {
            ArrayList<InboxMessage> additionalMessages = response.body();
            if (additionalMessages != null && additionalMessages.size() > 0) {
                for (InboxMessage message : additionalMessages) {
                    if (message != null) {
                        if (message.getUser() != null) {
                            if (message.getUser().getId() == this.val$sender.getInboxUserId()) {
                                message.setUser(this.val$sender);
                            } else {
                                message.setUser(this.val$receiver);
                            }
                        }
                        this.val$conversation.getMessages().add(0, message);
                        InboxUtils.sortMessages(this.val$conversation.getMessages());
                    }
                }
                RInboxConversation rInboxConversation = this.val$conversation.toRealm();
                Realm realmInstance = Realm.getInstance(this.owner.realmConfiguration);
                this.owner.saveRealmObject(realmInstance, rInboxConversation);
            }
            InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
            event.setStatus("inbox_get_more_message_success");
            event.setConversationId(this.val$conversation.getId());
            event.setInboxMessages(additionalMessages);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(Call<ArrayList<InboxMessage>> call, Throwable t) {
            InboxGetMoreMessageEvent event = new InboxGetMoreMessageEvent();
            event.setStatus("inbox_get_more_message_failed");
            event.setConversationId(this.val$conversation.getId());
            event.setThrowable(t);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * val$conversationId holds joinConversation2's operationId and val$userId its conversationId;
     * both outcomes post them in the same event fields as the not-found path.
     */
    static class JoinCallback implements Callback<Void> {
        final int val$conversationId;
        final InboxManager owner;
        final int val$userId;

        JoinCallback(InboxManager inboxManager, int conversationId, int userId) {
            this.owner = inboxManager;
            this.val$conversationId = conversationId;
            this.val$userId = userId;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            InboxJoinConversationEvent event = new InboxJoinConversationEvent();
            event.setStatus("inbox_join_conversation_success");
            event.setUserId(this.val$conversationId);
            event.setInboxUserId(this.val$userId);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            InboxJoinConversationEvent event = new InboxJoinConversationEvent();
            event.setStatus("inbox_join_conversation_failed");
            event.setUserId(this.val$conversationId);
            event.setInboxUserId(this.val$userId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same field mapping as JoinCallback, for leaving a conversation.
     */
    static class LeaveCallback implements Callback<Void> {
        final int val$conversationId;
        final InboxManager owner;
        final int val$userId;

        LeaveCallback(InboxManager inboxManager, int conversationId, int userId) {
            this.owner = inboxManager;
            this.val$conversationId = conversationId;
            this.val$userId = userId;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            InboxLeaveConversationEvent event = new InboxLeaveConversationEvent();
            event.setStatus("inbox_leave_conversation_success");
            event.setUserId(this.val$conversationId);
            event.setInboxUserId(this.val$userId);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            InboxLeaveConversationEvent event = new InboxLeaveConversationEvent();
            event.setStatus("inbox_leave_conversation_failed");
            event.setUserId(this.val$conversationId);
            event.setInboxUserId(this.val$userId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Retrofit delivers HTTP error statuses to onResponse, so the status is checked first and a
     * failed status posts the failure event without touching local data. On success the messages
     * are cleared in memory and the emptied conversation written to Realm. val$eventId is the
     * conversation id that was requested.
     */
    static class DeleteMessagesCallback implements Callback<Void> {
        final InboxConversation val$conversation;
        final int val$eventId;
        final InboxManager owner;

        DeleteMessagesCallback(InboxManager inboxManager, InboxConversation conversation, int eventId) {
            this.owner = inboxManager;
            this.val$conversation = conversation;
            this.val$eventId = eventId;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (!response.isSuccessful()) {
                InboxDeleteConversationMessagesEvent failedEvent = new InboxDeleteConversationMessagesEvent();
                failedEvent.setStatus("inbox_delete_conversation_failed");
                failedEvent.setConversationId(this.val$eventId);
                EventBus.getDefault().post(failedEvent);
                return;
            }
            this.val$conversation.getMessages().clear();
            Realm realmInstance = Realm.getInstance(this.owner.realmConfiguration);
            realmInstance.beginTransaction();
            realmInstance.copyToRealmOrUpdate(this.val$conversation.toRealm());
            realmInstance.commitTransaction();
            realmInstance.close();
            InboxDeleteConversationMessagesEvent event = new InboxDeleteConversationMessagesEvent();
            event.setStatus("inbox_delete_conversation_success");
            event.setConversationId(this.val$eventId);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            InboxDeleteConversationMessagesEvent event = new InboxDeleteConversationMessagesEvent();
            event.setStatus("inbox_delete_conversation_failed");
            event.setConversationId(this.val$eventId);
            event.setThrowable(t);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Appends older conversations that have more than one member to the owner's list and to Realm,
     * re-sorts, recounts and requests profiles for the whole page. Members get their inbox user id
     * from id first. The success event is posted for every reply, including an empty or missing
     * body.
     */
    static class OlderConversationsCallback implements Callback<ArrayList<InboxConversation>> {
        final InboxManager owner;

        OlderConversationsCallback(InboxManager inboxManager) {
            this.owner = inboxManager;
        }

        @Override
        public void onResponse(Call<ArrayList<InboxConversation>> call, Response<ArrayList<InboxConversation>> response) {
            ArrayList<InboxConversation> tempList = response.body();
            if (tempList != null && tempList.size() >= 0) {
                for (int i = 0; i < tempList.size(); i++) {
                    for (int j = 0; j < tempList.get(i).getUsers().size(); j++) {
                        InboxBasicUser user = tempList.get(i).getUsers().get(j);
                        user.setInboxUserId(user.getId());
                    }
                    InboxManager.normalizeUsers(tempList.get(i));
                }
                if (tempList != null && tempList.size() > 0) {
                    for (InboxConversation c : tempList) {
                        if (c.getUsers().size() > 1) {
                            this.owner.conversations.add(c);
                            RInboxConversation rInboxConversation = c.toRealm();
                            Realm realmInstance = Realm.getInstance(this.owner.realmConfiguration);
                            this.owner.saveRealmObject(realmInstance, rInboxConversation);
                        }
                    }
                    InboxUtils.sortConversations(this.owner.conversations);
                    this.owner.recountUnread();
                    this.owner.requestProfileUpdate(tempList);
                }
            }
            InboxLoadOlderConversationsEvent event = new InboxLoadOlderConversationsEvent();
            event.setStatus("inbox_load_older_conversations_success");
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(Call<ArrayList<InboxConversation>> call, Throwable t) {
            InboxLoadOlderConversationsEvent event = new InboxLoadOlderConversationsEvent();
            event.setStatus("inbox_load_older_conversations_failed");
            event.setThrowable(t);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Applies a fetched conversation for a pushed message; val$index is the conversation id. A
     * loaded conversation gets the server's members, name, last time and new messages through
     * appendNewMessages, and counts one more unread only on a read-to-unread flip. An unknown one
     * is put at the front, its profiles requested, and counted if unread. Either way it is saved,
     * the list re-sorted and an event posted.
     */
    static class ConversationInfoCallback implements Callback<InboxConversation> {
        final InboxManager owner;
        final int val$attempt;
        final int val$index;
        final boolean val$isNew;

        ConversationInfoCallback(InboxManager inboxManager, int index, boolean isNew, int attempt) {
            this.owner = inboxManager;
            this.val$index = index;
            this.val$isNew = isNew;
            this.val$attempt = attempt;
        }

        @Override
        public void onResponse(Call<InboxConversation> call, Response<InboxConversation> response) {
            InboxConversation tempCon = response.body();
            if (tempCon != null) {
                InboxManager.normalizeUsers(tempCon);
                ArrayList<InboxMessage> messages = tempCon.getMessages();
                InboxUtils.sortMessages(messages);
                InboxConversation conversation = this.owner.findConversation(this.val$index);
                if (conversation != null) {
                    conversation.setUsers(tempCon.getUsers());
                    // The fetched messages were sorted just before, so the overlap search in
                    // appendNewMessages sees them in order.
                    this.owner.appendNewMessages(conversation.getMessages(), messages);
                    conversation.setLastMessageCreatedAt(tempCon.getLastMessageCreatedAt());
                    conversation.setName(tempCon.getName());
                    if (!InboxUtils.isUnread(conversation) && InboxUtils.isUnread(tempCon)) {
                        conversation.setStatus("unread");
                        this.owner.unreadCount = this.owner.unreadCount + 1;
                        EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
                    }
                    RInboxConversation rInboxConversation = conversation.toRealm();
                    Realm realmInstance = Realm.getInstance(this.owner.realmConfiguration);
                    this.owner.saveRealmObject(realmInstance, rInboxConversation);
                } else {
                    this.owner.conversations.add(0, tempCon);
                    this.owner.updateConversationUserProfiles(tempCon.getId());
                    if (InboxUtils.isUnread(tempCon)) {
                        this.owner.unreadCount = this.owner.unreadCount + 1;
                        EventBus.getDefault().post(new InboxUnreadMessagesCountChangedEvent());
                    }
                    RInboxConversation rInboxConversation = tempCon.toRealm();
                    Realm realmInstance = Realm.getInstance(this.owner.realmConfiguration);
                    this.owner.saveRealmObject(realmInstance, rInboxConversation);
                }
                InboxUtils.sortConversations(this.owner.conversations);
                InboxReceiveNewMessageEvent event = new InboxReceiveNewMessageEvent();
                event.setConversationId(this.val$index);
                event.setSystemMessage(this.val$isNew);
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFailure(Call<InboxConversation> call, Throwable t) {
            Log.e(InboxManager.TAG, "Error: " + t.getMessage());
            // retry at most three times
            if (this.val$attempt < 3) {
                // Same four-request limit as the other retries; after the last failure the
                // conversation stays unloaded and no event is posted.
                this.owner.loadConversationInfo(this.val$index, this.val$isNew, this.val$attempt + 1);
            }
        }
    }
}
