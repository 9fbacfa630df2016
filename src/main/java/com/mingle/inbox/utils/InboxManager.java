package com.mingle.inbox.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.mingle.global.upload.UploadCallback;
import com.mingle.global.upload.UploadTask;
import com.mingle.global.util.ForegroundChecker;
import com.mingle.global.util.NetworkUtils;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxConversationStatus;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.InboxNullEvent;
import com.mingle.inbox.model.eventbus.InboxReceiveNewMessageEvent;
import com.mingle.inbox.model.eventbus.InboxRequestUpdateUserProfileEvent;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.inbox.model.eventbus.net.InboxDeleteConversationMessagesEvent;
import com.mingle.inbox.model.eventbus.net.InboxJoinConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxLeaveConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxLoadConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxLocalMessageSentEvent;
import com.mingle.inbox.model.eventbus.net.InboxRequestNewConversationEvent;
import com.mingle.inbox.model.realm.RInboxBasicUser;
import com.mingle.inbox.model.realm.RInboxConversation;
import com.mingle.inbox.model.realm.RInboxMessage;
import com.mingle.inbox.model.request.InboxCreateUserRequest;
import com.mingle.inbox.model.request.InboxMessageRequest;
import com.mingle.inbox.model.response.InboxConversationUpdateResponse;
import com.mingle.inbox.model.response.InboxLoadConversationResponse;
import com.mingle.inbox.model.response.InboxLoadLatestConversationResponse;
import com.mingle.inbox.model.response.InboxLoadOlderConversationResponse;
import com.mingle.inbox.model.response.InboxMessageListResponse;
import com.mingle.inbox.model.response.InboxOnlyUserResponse;
import com.mingle.inbox.net.InboxReTroFitConnector;
import com.pusher.client.Pusher;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import io.realm.bi;
import io.realm.bp;
import io.realm.bq;
import io.realm.bw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.Response;

/**
 * Single entry point for the inbox: it keeps the in-memory conversation list and unread count for
 * one user, mirrors them into the "inbox" store, and reports every outcome through the event bus
 * rather than through return values.
 */
public class InboxManager {

    static final String TAG = InboxManager.class.getSimpleName();
    private static InboxManager instance;

    /**
     * The first caller's context is retained for the life of the process, and later calls return
     * that same instance whatever context they pass.
     */
    public static InboxManager getInstance(Context context) {
        if (instance == null) {
            instance = new InboxManager(context);
        }
        return instance;
    }

    int userId;
    ArrayList<InboxConversation> conversations;
    int unreadCount;
    Context context;
    bp realmConfiguration;

    public InboxManager(Context context) {
        this.context = context;
        EmojiRegistry.initEmojis();
    }

    public void setAppName(String appName) {
        // A missing context is reported through the event bus, but the store call below still
        // runs.
        if (context == null) {
            EventBus.a().d(new InboxNullEvent());
        }
        PreferenceUtils.putString(context, "app_name", appName);
    }

    public void initConnector() {
        this.connector = new InboxReTroFitConnector();
        this.connector.connect();
    }

    public void createInboxUser2(String name, String userIdentity) {
        if (context == null) {
            EventBus.a().d(new InboxNullEvent());
        }
        InboxCreateUserRequest userRequest = new InboxCreateUserRequest();
        // An empty or null name is sent as an empty string. The identity is passed through
        // unchanged.
        userRequest.setName(TextUtils.isEmpty(name) ? "" : name);
        userRequest.setUserIdentity(userIdentity);
        connector.getApi().createInboxUser(userRequest, DeviceInfo.collectDeviceInfo(context)).enqueue(new Callback<InboxOnlyUserResponse>() {
            @Override
            public void onResponse(Response<InboxOnlyUserResponse> response) {
                if (response.isSuccess() && response.body() != null) {
                    // On success the user object itself is posted on the event bus. Every other
                    // outcome posts the null event.
                    EventBus.a().d(response.body().getUser());
                } else {
                    EventBus.a().d(new InboxNullEvent());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                EventBus.a().d(new InboxNullEvent());
            }
        });
    }

    /**
     * The list is reset and the channel subscribed before the store configuration exists. Anything
     * that touches the store needs initialize to have returned.
     */
    public void initialize(int userId) {
        this.userId = userId;
        conversations = new ArrayList<InboxConversation>();
        subscribe();

        // Realm database named "inbox", schema version 1, restricted to the inbox module
        realmConfiguration = new bq(context)
                .a("inbox")
                .a(1L)
                .a(new InboxRealmModule(), new Object[0])
                .a()
                .b();
    }

    /**
     * The store instance is closed before its configuration is released. Each step is isolated so
     * that a store failure does not stop the list from being cleared or the push connection from
     * being dropped.
     */
    public void close2() {
        try {
            bi.b(realmConfiguration).close();
            bi.d(realmConfiguration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (conversations != null) {
            conversations.clear();
        }
        unsubscribe();
        disconnect();
    }

    /**
     * Any existing binding on the user channel is removed first, so repeated calls do not register
     * the listener twice. The channel name is "user_" followed by userId, so userId must be set
     * before this runs.
     */
    public void subscribe() {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            unsubscribe();
            // Only "inbox_message_created" events on the user channel are handled, and each one
            // goes to handleNewMessage.
            PusherHolder.getInstance().a("user_" + userId).a("inbox_message_created", channelListener);
        }
    }

    public void connect() {
        try {
            Pusher pusher = PusherHolder.getInstance();
            if (pusher != null) {
                pusher.b();
            }
            pusher.a(connectionListener, ConnectionState.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconnection is attempted only when all three hold: the network is available, the app is in
     * the foreground, and the push connection reports DISCONNECTED.
     */
    public void reconnectIfDisconnected() {
        try {
            if (NetworkUtils.isNetworkAvailable(context) && ForegroundChecker.isAppInForeground(context)
                    && PusherHolder.getInstance().a().b() == ConnectionState.DISCONNECTED) {
                connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            Pusher pusher = PusherHolder.getInstance();
            if (pusher != null) {
                pusher.b();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unsubscribe() {
        try {
            Pusher pusher = PusherHolder.getInstance();
            if (pusher != null) {
                pusher.b("user_" + userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ConnectionEventListener connectionListener = new ConnectionEventListener() {

        @Override
        public void onConnectionStateChange(ConnectionStateChange change) {
            // Reconnects only while the network is up and the app is in the foreground. A
            // background disconnect is left alone until reconnectIfDisconnected is called.
            if (context != null && NetworkUtils.isNetworkAvailable(context)) {
                if (ForegroundChecker.isAppInForeground(context)
                        && change.getCurrentState() == ConnectionState.DISCONNECTED) {
                    // The reconnect is posted to the main looper rather than run inside the
                    // connection callback.
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    connect();
                                }
                            });
                }
            }
        }

        @Override
        public void onError(String message, String code, Exception e) {
        }

    };

    private com.pusher.client.a.b_2 channelListener = new com.pusher.client.a.b_2() {
        @Override
        public void onEvent(String channel, String event, String data) {
            // The raw event data string is passed through and parsed there. Unparseable data is
            // ignored.
            handleNewMessage(data);
        }
    };

    public bp getRealm() {
        return realmConfiguration;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * This is a full recount over the in-memory list, used after bulk loads. The message handlers
     * adjust unreadCount incrementally instead.
     */
    public void recountUnread() {
        unreadCount = 0;
        for (int i = 0; i < conversations.size(); i++) {
            if (InboxUtils.isUnread(conversations.get(i))) {
                unreadCount += 1;
            }
        }
        EventBus.a().d(new InboxUnreadMessagesCountChangedEvent());
    }

    /**
     * Never returns null. A missing list is created on first access.
     */
    public ArrayList<InboxConversation> getConversations() {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        return conversations;
    }

    /**
     * When given a list, this refills the existing list object instead of replacing it, so callers
     * holding the result of getConversations see the update. The result is always re-sorted.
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
     * With a null list the realm is closed here. Otherwise it is left open, because the callers
     * read the refreshed list from it and close it themselves.
     */
    private void saveConversations(ArrayList<InboxConversation> conversations, bi realm) {
        if (conversations == null) {
            realm.close();
        } else {
            realm.c();
            for (int i = 0; i < conversations.size(); i++) {
                realm.b(conversations.get(i).toRealm());
            }
            realm.d();
        }
    }

    /**
     * The realm passed in is closed on both paths, so each call must receive a freshly obtained
     * instance that the caller does not reuse.
     */
    public void saveRealmObject(bi realm, bw realmObject) {
        if (realmObject == null) {
            realm.close();
        } else {
            realm.c();
            realm.b(realmObject);
            realm.d();
            realm.close();
        }
    }

    public InboxConversation findConversation(int id) {
        return InboxUtils.findConversationById(id, conversations);
    }

    public InboxConversation findConversationByServerId(int id) {
        return InboxUtils.findConversationByUserId(id, conversations);
    }

    /**
     * Returns the first participant whose inbox user id differs from userId. With more than two
     * participants, only that first one is returned.
     */
    public InboxBasicUser getOtherUser(InboxConversation conversation) {
        if (conversation != null) {
            for (int i = 0; i < conversation.getUsers().size(); i++) {
                if (conversation.getUsers() != null && conversation.getUsers().get(i) != null
                        && conversation.getUsers().get(i).getInboxUserId() != userId) {
                    return conversation.getUsers().get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the participant whose inbox user id equals userId, or null when the conversation
     * does not contain the current user.
     */
    public InboxBasicUser getSelfUser(InboxConversation conversation) {
        if (conversation != null) {
            for (int i = 0; i < conversation.getUsers().size(); i++) {
                if (conversation.getUsers() != null && conversation.getUsers().get(i) != null
                        && conversation.getUsers().get(i).getInboxUserId() == userId) {
                    return conversation.getUsers().get(i);
                }
            }
        }
        return null;
    }

    private InboxReTroFitConnector connector;

    public void loadLatestConversations2() {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            if (userId > 0) {
                Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
                headers.put("user_id", String.valueOf(userId));
                if (conversations.size() > 0) {
                    // The id of the conversation at index 0 of the sorted list is sent as the
                    // point from which newer data is requested. With an empty list the header is
                    // omitted.
                    headers.put("latest_message_id", String.valueOf(conversations.get(0).getId()));
                }

                connector.getApi().loadLatestConversations(headers).enqueue(new Callback<InboxLoadLatestConversationResponse>() {
                    @Override
                    public void onResponse(Response<InboxLoadLatestConversationResponse> response) {
                        if (response.isSuccess() && response.body() != null) {
                            ArrayList<InboxConversation> loadConversations = new ArrayList<InboxConversation>();
                            if (response.body().getConversations() != null) {
                                loadConversations = response.body().getConversations();
                            }

                            // Fetched conversations are written to the store first, and then the
                            // in-memory list is rebuilt from the whole store. Memory then mirrors
                            // the stored set, not just this page.
                            bi realm = bi.b(realmConfiguration);
                            saveConversations(loadConversations, realm);
                            setConversations(RInboxConversation.findAllInboxConversations(realm));
                            realm.close();

                            recountUnread();
                            // Profile refresh is requested only for the conversations in this
                            // response, not for the whole list.
                            requestProfileUpdate(loadConversations);
                        } else {
                            EventBus.a().d(new InboxNullEvent());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        EventBus.a().d(new InboxNullEvent());
                    }
                });
            }
        }
    }

    /**
     * Collects distinct getId values, whereas getUserIds collects inbox user ids. The two lists
     * are not interchangeable.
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
     * Ids are deduplicated across all conversations. A user present in several conversations
     * appears once.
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
     * Nothing is posted when the conversation is not found or has no participants.
     */
    final void updateConversationUserProfiles(int conversationId) {
        ArrayList<String> userIds = getConversationUserIds(conversationId);
        // An empty id list posts nothing.
        if (userIds != null && userIds.size() > 0) {
            InboxRequestUpdateUserProfileEvent event = new InboxRequestUpdateUserProfileEvent();
            event.setType(InboxRequestUpdateUserProfileEvent.Type.SINGLE_CONVERSATION);
            event.setConversationId(conversationId);
            event.setLstUsersId(userIds);
            EventBus.a().d(event);
        }
    }

    private void requestProfileUpdate(ArrayList<InboxConversation> lConverstion) {
        // Nothing is posted for a null or empty page.
        if (lConverstion != null && lConverstion.size() > 0) {
            ArrayList<String> userIds = getUserIds(lConverstion);
            if (userIds != null && userIds.size() > 0) {
                InboxRequestUpdateUserProfileEvent event = new InboxRequestUpdateUserProfileEvent();
                event.setType(InboxRequestUpdateUserProfileEvent.Type.LIST_OF_CONVERSATIONS);
                event.setListConversation(lConverstion);
                event.setLstUsersId(userIds);
                EventBus.a().d(event);
            }
        }
    }

    /**
     * Each user is stored individually, and only the first entry per inbox user id goes into the
     * map. The target conversation must exist in memory, because it is dereferenced without a null
     * check.
     */
    public void updateConversationUsers(int conversationId, ArrayList<InboxBasicUser> lstUsers) {
        HashMap<String, InboxBasicUser> mapUsers = new HashMap<>();
        for (int i = 0; i < lstUsers.size(); i++) {
            InboxBasicUser iUser = lstUsers.get(i);
            if (!mapUsers.containsKey(String.valueOf(iUser.getInboxUserId()))) {
                mapUsers.put(String.valueOf(iUser.getInboxUserId()), iUser);
            }
            RInboxBasicUser iRUser = iUser.toRealm();
            saveRealmObject(bi.b(realmConfiguration), iRUser);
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

        for (int j = 0; j < conversation.getUsers().size(); j++) {
            InboxBasicUser user = conversation.getUsers().get(j);
            InboxBasicUser user2 = mapUsers.get(String.valueOf(user.getId()));
            if (user2 != null) {
                user.setName(user2.getName());
                user.setId(user2.getId());
                user.setInboxUserId(user2.getInboxUserId());
                user.setProfilePhotoUrl(user2.getProfilePhotoUrl());
                // The updated conversation is written again after each matched participant, so a
                // conversation with two matches is saved twice.
                conversation.getUsers().set(j, user);
                RInboxConversation rInboxConversation = conversation.toRealm();
                saveRealmObject(bi.b(realmConfiguration), rInboxConversation);
            }
        }

        // The in-memory list is rebuilt from the store, so it picks up every object saved above.
        bi realm = bi.b(realmConfiguration);
        setConversations(RInboxConversation.findAllInboxConversations(realm));
        realm.close();
    }

    /**
     * A later user with the same inbox user id overwrites an earlier one in the map, unlike in
     * updateConversationUsers, where the first entry wins.
     */
    public void updateUsers(ArrayList<InboxConversation> lstConversation, ArrayList<InboxBasicUser> lstUsers) {
        HashMap<String, InboxBasicUser> mapUsers = new HashMap<>();
        for (int i = 0; i < lstUsers.size(); i++) {
            InboxBasicUser iUser = lstUsers.get(i);
            mapUsers.put(String.valueOf(iUser.getInboxUserId()), iUser);
            RInboxBasicUser iRUser = iUser.toRealm();
            saveRealmObject(bi.b(realmConfiguration), iRUser);
        }

        for (int i = 0; i < lstConversation.size(); i++) {
            ArrayList<InboxMessage> lstMessages = lstConversation.get(i).getMessages();
            for (int j = 0; j < lstMessages.size(); j++) {
                InboxMessage iMessage = lstMessages.get(j);
                if (iMessage.getUser() != null) {
                    InboxBasicUser user = mapUsers.get(String.valueOf(iMessage.getUser().getId()));
                    if (user != null) {
                        iMessage.setUser(user);
                        // Only messages whose user was actually replaced are written back to the
                        // store.
                        RInboxMessage iRInboxMessage = iMessage.toRealm();
                        saveRealmObject(bi.b(realmConfiguration), iRInboxMessage);
                    }
                }
            }

            for (int j = 0; j < lstConversation.get(i).getUsers().size(); j++) {
                InboxBasicUser user = lstConversation.get(i).getUsers().get(j);
                if (user != null) {
                    InboxBasicUser user2 = mapUsers.get(String.valueOf(user.getId()));
                    if (user2 != null) {
                        user.setName(user2.getName());
                        user.setId(user2.getId());
                        user.setInboxUserId(user2.getInboxUserId());
                        user.setProfilePhotoUrl(user2.getProfilePhotoUrl());
                        lstConversation.get(i).getUsers().set(j, user);
                        RInboxConversation rInboxConversation = lstConversation.get(i).toRealm();
                        saveRealmObject(bi.b(realmConfiguration), rInboxConversation);
                    }
                }
            }
        }
        bi realm = bi.b(realmConfiguration);
        setConversations(RInboxConversation.findAllInboxConversations(realm));
        realm.close();
    }

    public void loadMoreMessages(int conversationId) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            final InboxConversation conversation = findConversation(conversationId);
            // Paging needs an oldest message to anchor on, so nothing is requested for an unknown
            // or empty conversation, and no event is posted.
            if (conversation == null || conversation.getMessages() == null || conversation.getMessages().size() == 0) {
                return;
            }

            final InboxBasicUser selfUser = getSelfUser(conversation);
            final InboxBasicUser otherUser = getOtherUser(conversation);
            // Both participants are needed to re-link the loaded messages, so without both the
            // call returns silently.
            if (selfUser == null || otherUser == null) {
                return;
            }

            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", "" + selfUser.getInboxUserId());
            // Index 0 holds the oldest loaded message because the list is kept in ascending id
            // order. Its id marks where the older page should end.
            headers.put("last_message_id", String.valueOf(conversation.getMessages().get(0).getId()));
            headers.put("conversation_id", String.valueOf(conversation.getId()));

            connector.getApi().getMoreMessageOfConversation(headers).enqueue(new Callback<InboxMessageListResponse>() {
                @Override
                public void onResponse(Response<InboxMessageListResponse> response) {
                    if (response.isSuccess() && response.body() != null) {
                        ArrayList<InboxMessage> loadMessages = new ArrayList<>();
                        if (response.body().getMessages() != null) {
                            loadMessages = response.body().getMessages();
                        }
                        for (int i = 0; i < loadMessages.size(); i++) {
                            InboxMessage message = loadMessages.get(i);
                            InboxBasicUser user = message.getUser();
                            // Loaded messages are pointed at the conversation's own user objects,
                            // so profile updates made to those objects reach older messages too.
                            // Senders matching neither participant keep their payload user.
                            if (user != null) {
                                if (user.getInboxUserId() == selfUser.getInboxUserId()) {
                                    message.setUser(selfUser);
                                } else if (user.getInboxUserId() == otherUser.getInboxUserId()) {
                                    message.setUser(otherUser);
                                }
                            }
                        }

                        // This is captured before the merge below, so the event reports how many
                        // messages the server returned, not the final list size.
                        int loadedCount = loadMessages.size();
                        ArrayList<InboxMessage> messages = conversation.getMessages();
                        appendNewMessages(loadMessages, messages);
                        messages.clear();
                        messages.addAll(loadMessages);

                        InboxLoadConversationEvent loadConversationEvent = new InboxLoadConversationEvent();
                        loadConversationEvent.setConversationId(conversation.getId());
                        loadConversationEvent.setLoadedMessage(loadedCount);
                        loadConversationEvent.setStatus("loaded");
                        EventBus.a().d(loadConversationEvent);
                    } else {
                        InboxLoadConversationEvent loadConversationEvent = new InboxLoadConversationEvent();
                        loadConversationEvent.setStatus("error");
                        EventBus.a().d(loadConversationEvent);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    InboxLoadConversationEvent loadConversationEvent = new InboxLoadConversationEvent();
                    loadConversationEvent.setStatus("error");
                    EventBus.a().d(loadConversationEvent);
                }
            });
        }
    }

    public void joinConversation2(final int operationId, final int conversationId) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            InboxConversation conversation = findConversationByServerId(conversationId);

            Map<String, String> body = new HashMap<>();
            body.put("user_id", String.valueOf(this.userId));

            // An unknown conversation produces a failed event immediately without a request, so
            // callers always receive exactly one join event per call.
            if (conversation != null) {
                connector.getApi().joinConversation(conversation.getId(), body, DeviceInfo.collectDeviceInfo(context)).enqueue(new Callback<Void>() {

                    @Override
                    public void onResponse(Response<Void> response) {
                        InboxJoinConversationEvent joinConversationEvent = new InboxJoinConversationEvent();
                        if (response.isSuccess()) {
                            joinConversationEvent.setStatus("inbox_join_conversation_succeed");
                        } else {
                            joinConversationEvent.setStatus("inbox_join_conversation_failed");
                        }
                        // The event's user id field carries operationId, and its inbox user id
                        // field carries conversationId. Listeners must read them with that
                        // mapping.
                        joinConversationEvent.setUserId(operationId);
                        // The id passed in as conversationId is returned as given, not the local
                        // conversation's id that the request used.
                        joinConversationEvent.setInboxUserId(conversationId);
                        EventBus.a().d(joinConversationEvent);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        InboxJoinConversationEvent joinConversationEvent = new InboxJoinConversationEvent();
                        joinConversationEvent.setStatus("inbox_join_conversation_failed");
                        joinConversationEvent.setUserId(operationId);
                        joinConversationEvent.setInboxUserId(conversationId);
                        EventBus.a().d(joinConversationEvent);
                    }
                });
            } else {
                InboxJoinConversationEvent joinConversationEvent = new InboxJoinConversationEvent();
                joinConversationEvent.setStatus("inbox_join_conversation_failed");
                joinConversationEvent.setUserId(operationId);
                joinConversationEvent.setInboxUserId(conversationId);
                EventBus.a().d(joinConversationEvent);
            }
        }
    }

    public void leaveConversation2(final int operationId, final int conversationId) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            InboxConversation conversation = findConversationByServerId(conversationId);

            Map<String, String> body = new HashMap<>();
            body.put("user_id", String.valueOf(this.userId));

            // As with joining, an unknown conversation reports failure at once, so one leave event
            // is always posted.
            if (conversation != null) {
                connector.getApi().leaveConversation(conversation.getId(), body, DeviceInfo.collectDeviceInfo(context)).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Response<Void> response) {
                        InboxLeaveConversationEvent leaveConversationEvent = new InboxLeaveConversationEvent();
                        if (response.isSuccess()) {
                            leaveConversationEvent.setStatus("inbox_leave_conversation_succeed");
                        } else {
                            leaveConversationEvent.setStatus("inbox_leave_conversation_failed");
                        }
                        leaveConversationEvent.setUserId(operationId);
                        leaveConversationEvent.setInboxUserId(conversationId);
                        EventBus.a().d(leaveConversationEvent);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        InboxLeaveConversationEvent leaveConversationEvent = new InboxLeaveConversationEvent();
                        leaveConversationEvent.setStatus("inbox_leave_conversation_failed");
                        leaveConversationEvent.setUserId(operationId);
                        leaveConversationEvent.setInboxUserId(conversationId);
                        EventBus.a().d(leaveConversationEvent);
                    }
                });
            } else {
                InboxLeaveConversationEvent leaveConversationEvent = new InboxLeaveConversationEvent();
                leaveConversationEvent.setStatus("inbox_leave_conversation_failed");
                leaveConversationEvent.setUserId(operationId);
                leaveConversationEvent.setInboxUserId(conversationId);
                EventBus.a().d(leaveConversationEvent);
            }
        }
    }

    public void deleteConversationMessages2(final int conversationId) {
        if (context == null || userId <= 0 || realmConfiguration == null) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            final InboxConversation conversation = findConversation(conversationId);
            if (conversation != null) {
                Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
                // The newest message's id bounds what the server deletes. A conversation with no
                // messages reports failure without a request.
                if (conversation.getMessages().size() > 0) {
                    headers.put("last_deleted_message_id", String.valueOf(conversation.getMessages().get(conversation.getMessages().size() - 1).getId()));
                    headers.put("user_id", String.valueOf(userId));

                    connector.getApi().deleteConversationMessages(conversation.getId(), headers).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Response<Void> response) {
                            if (response.isSuccess()) {
                                // Local messages are cleared and stored only after the server
                                // confirms. On failure the list is left intact.
                                conversation.getMessages().clear();
                                saveRealmObject(bi.b(realmConfiguration), conversation.toRealm());
                                InboxUtils.sortConversations(conversations);

                                InboxDeleteConversationMessagesEvent messagesEvent = new InboxDeleteConversationMessagesEvent();
                                messagesEvent.setStatus("inbox_delete_conversation_succeed");
                                messagesEvent.setConversationId(conversationId);
                                EventBus.a().d(messagesEvent);
                            } else {
                                InboxDeleteConversationMessagesEvent messagesEvent = new InboxDeleteConversationMessagesEvent();
                                messagesEvent.setStatus("inbox_delete_conversation_failed");
                                messagesEvent.setConversationId(conversationId);
                                EventBus.a().d(messagesEvent);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            InboxDeleteConversationMessagesEvent messagesEvent = new InboxDeleteConversationMessagesEvent();
                            messagesEvent.setStatus("inbox_delete_conversation_failed");
                            messagesEvent.setConversationId(conversationId);
                            EventBus.a().d(messagesEvent);
                        }
                    });
                } else {
                    InboxDeleteConversationMessagesEvent messagesEvent = new InboxDeleteConversationMessagesEvent();
                    messagesEvent.setStatus("inbox_delete_conversation_failed");
                    messagesEvent.setConversationId(conversationId);
                    EventBus.a().d(messagesEvent);
                }
            }
        }
    }

    public void loadOlderConversations() {
        if (context == null || userId <= 0 || realmConfiguration == null) {
            EventBus.a().d(new InboxNullEvent());
        } else {

            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", String.valueOf(userId));
            // The creation time of the last conversation in the sorted list is sent as the
            // boundary for fetching older ones. This needs at least one conversation in memory.
            headers.put("last_message_created_at", conversations.get(conversations.size() - 1).getLastMessageCreatedAt());

            connector.getApi().loadOlderConversation(headers).enqueue(new Callback<InboxLoadOlderConversationResponse>() {
                @Override
                public void onResponse(Response<InboxLoadOlderConversationResponse> response) {
                    if (response.isSuccess() && response.body() != null) {
                        ArrayList<InboxConversation> loadConversations = new ArrayList<InboxConversation>();
                        if (response.body().getConversations() != null) {
                            loadConversations = response.body().getConversations();
                        }

                        // Same store-then-reload sequence as in the latest load, so the list again
                        // mirrors the whole store afterwards.
                        bi realm = bi.b(realmConfiguration);
                        saveConversations(loadConversations, realm);
                        setConversations(RInboxConversation.findAllInboxConversations(realm));
                        realm.close();

                        recountUnread();
                        requestProfileUpdate(loadConversations);
                    } else {
                        EventBus.a().d(new InboxNullEvent());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    EventBus.a().d(new InboxNullEvent());
                }
            });
        }
    }

    private void loadConversationInfo(final int conversationId, final boolean isNewConversation, final int dis_messageId) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", String.valueOf(userId));

            connector.getApi().getConversationInfo(conversationId, headers).enqueue(new Callback<InboxLoadConversationResponse>() {
                @Override
                public void onResponse(Response<InboxLoadConversationResponse> response) {
                    if (response.isSuccess() && response.body() != null && response.body().getConversation() != null) {
                        InboxConversation newConversation = response.body().getConversation();
                        // Already known conversations are not added twice, but the fetched copy is
                        // always written to the store.
                        if (findConversation(newConversation.getId()) == null) {
                            conversations.add(newConversation);
                        }
                        saveRealmObject(bi.b(realmConfiguration), newConversation.toRealm());
                        InboxUtils.sortConversations(conversations);
                        recountUnread();
                        updateConversationUserProfiles(newConversation.getId());

                        InboxReceiveNewMessageEvent event = new InboxReceiveNewMessageEvent();
                        event.setConversationId(newConversation.getId());
                        // Points at the last message, and is -1 when the fetched conversation has
                        // no messages.
                        event.setInsertPosition(newConversation.getMessages().size() - 1);
                        event.setSystemMessage(isNewConversation);
                        EventBus.a().d(event);
                    } else {
                        EventBus.a().d(new InboxNullEvent());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    EventBus.a().d(new InboxNullEvent());
                }
            });
        }
    }

    public void sendMessage(final int conversationId, InboxMessage message) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            // A non-positive conversation id or a null message is dropped with no event of any
            // kind.
            if (conversationId <= 0 || message == null) {
                return;
            }

            InboxMessageRequest messageRequest = new InboxMessageRequest();
            messageRequest.setUserId(userId);
            messageRequest.setConversationId(conversationId);
            messageRequest.setMessage(message);

            Callback<JsonObject> callback = new Callback<JsonObject>() {
                @Override
                public void onResponse(Response<JsonObject> response) {
                    InboxLocalMessageSentEvent result = new InboxLocalMessageSentEvent();
                    // Success requires both a successful status and a non-null body. A successful
                    // status with an empty body counts as a failure.
                    result.setSuccess(response.isSuccess() && response.body() != null);
                    result.setConversationId(conversationId);
                    EventBus.a().d(result);
                }

                @Override
                public void onFailure(Throwable t) {
                    InboxLocalMessageSentEvent result = new InboxLocalMessageSentEvent();
                    result.setSuccess(false);
                    result.setConversationId(conversationId);
                    EventBus.a().d(result);
                }
            };

            connector.getApi()
                    .sendConversationMessage(messageRequest, DeviceInfo.collectDeviceInfo(context)).enqueue(callback);
        }
    }

    public void sendMessageToRecipients(int conversationId, InboxMessage message) {
        // Photo paths and attached photos are paired by index, so both lists must be the same
        // length.
        ArrayList<String> photoPaths = message.getPhotoPaths();
        ArrayList<String> attachedPhotoPaths = message.getAttachedPhotos();
        for (int i = 0; i < message.getPhotoPaths().size(); i++) {
            // Only the upload marked as last triggers the send. The others only swap their local
            // path for the uploaded URL.
            if (i == (photoPaths.size() - 1)) {
                sendMessageToRecipient(conversationId, message, photoPaths.get(i), attachedPhotoPaths.get(i), true);
            } else {
                sendMessageToRecipient(conversationId, message, photoPaths.get(i), attachedPhotoPaths.get(i), false);
            }
        }
    }

    public void sendMessageToRecipient(final int mConversationId, final InboxMessage message, final String inputType, final String recipient, final boolean isLastElement) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            UploadTask uploadTask = new UploadTask(context);
            UploadCallback mCallback = new UploadCallback() {
                @Override
                public void onUploadFinished(String result, String photoUrl) {
                    // The entry equal to the local path is replaced with the uploaded URL. If the
                    // path is no longer present, the list is left as it is.
                    int index = message.getAttachedPhotos().indexOf(recipient);
                    if (index >= 0) {
                        message.getAttachedPhotos().set(index, photoUrl);
                    }
                    if (isLastElement) {
                        sendMessage(mConversationId, message);
                    }
                }
            };
            uploadTask.setCallback(mCallback);
            uploadTask.execute();
        }
    }

    public void sendMessageInBackground(final int conversationId, final InboxMessage message) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            UploadTask uploadTask = new UploadTask(context);
            UploadCallback uploadTaskCallback = new UploadCallback() {
                @Override
                public void onUploadFinished(String result, String photoUrl) {
                    // Whatever was attached before is replaced by the single uploaded URL, so this
                    // path supports one photo per message.
                    message.getAttachedPhotos().clear();
                    message.getAttachedPhotos().add(photoUrl);
                    sendMessage(conversationId, message);
                }
            };
            uploadTask.setCallback(uploadTaskCallback);
            uploadTask.execute();
        }
    }

    public void sendMessageInBackgroundRetry(final int conversationId, final InboxMessage message) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            UploadTask uploadTask = new UploadTask(context);
            UploadCallback uploadTaskCallback = new UploadCallback() {
                @Override
                public void onUploadFinished(String result, String photoUrl) {
                    message.getAttachedPhotos().clear();
                    message.getAttachedPhotos().add(photoUrl);
                    sendMessage(conversationId, message);
                }
            };
            uploadTask.setCallback(uploadTaskCallback);
            uploadTask.execute();
        }
    }

    public void markConversationRead(final InboxConversation conversation) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            // Already read or null conversations are skipped without a request and without an
            // event.
            if (conversation == null || !InboxUtils.isUnread(conversation)) {
                return;
            }
            InboxConversationStatus conversationStatus = new InboxConversationStatus();
            conversationStatus.setStatus("read");

            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", String.valueOf(userId));

            connector.getApi().updateConversationStatus(conversationStatus, conversation.getId(), headers)
                    .enqueue(new Callback<InboxConversationUpdateResponse>() {
                        @Override
                        public void onResponse(Response<InboxConversationUpdateResponse> response) {
                            if (response.isSuccess() && response.body() != null) {
                                // The local status changes only after the server confirms.
                                // Failures are silent, and the conversation stays unread so a
                                // later call can try again.
                                conversation.setStatus("read");
                                saveRealmObject(bi.b(realmConfiguration), conversation.toRealm());
                                recountUnread();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
        }
    }

    public void markFlashMessageRead(final InboxMessage flashMessage) {
        if (context == null || userId <= 0 || flashMessage == null) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
            headers.put("user_id", String.valueOf(userId));

            connector.getApi().sendReadFlashMessage(flashMessage.getId(), headers)
                    .enqueue(new Callback<InboxMessage>() {
                        @Override
                        public void onResponse(Response<InboxMessage> response) {
                            if (response.isSuccess() && response.body() != null) {
                                InboxMessage remoteFlashMessage = response.body();
                                InboxConversation conversation = findConversation(flashMessage.getConversationId());
                                if (conversation != null) {
                                    // The server copy replaces the local message at the index
                                    // found by indexOf. It is written to the store even when that
                                    // message is no longer in memory.
                                    int index = conversation.getMessages().indexOf(flashMessage);
                                    if (index >= 0) {
                                        conversation.getMessages().set(index, remoteFlashMessage);
                                    }
                                }
                                saveRealmObject(bi.b(realmConfiguration), remoteFlashMessage.toRealm());
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
        }
    }

    // Appends the entries of arrayMessages that follow the one matching the last entry of i_messages
    private void appendNewMessages(ArrayList<InboxMessage> i_messages, ArrayList<InboxMessage> arrayMessages) {
        // Example: i_messages ids [5, 6, 7] and arrayMessages ids [6, 7, 8, 9]. Id 7 is found at
        // index 1, so 8 and 9 are appended and i_messages becomes [5, 6, 7, 8, 9].
        int arrayCount = i_messages.size();
        int lastPosition;
        if (arrayCount > 0) {
            lastPosition = 0;
            for (int i = 0; i < arrayMessages.size(); i++) {
                if (arrayMessages.get(i).getId() == i_messages.get(arrayCount - 1).getId()) {
                    lastPosition = i;
                    break;
                }
            }
        } else {
            lastPosition = 1;
        }

        for (int i = lastPosition + 1; i < arrayMessages.size(); i++) {
            i_messages.add(arrayMessages.get(i));
        }
    }

    private void handleNewMessage(String data) {
        InboxMessage message = InboxUtils.parseMessage(data);
        if (message != null) {
            InboxConversation conversation = findConversation(message.getConversationId());
            if (message.getUser() != null) {
                // The stored-user lookup below is keyed on the inbox user id, so the payload's id
                // is copied into that field first. The two are treated as the same value for
                // pushed messages.
                message.getUser().setInboxUserId(message.getUser().getId());
                bi realm = bi.b(realmConfiguration);
                InboxBasicUser user = RInboxBasicUser.findByInboxUserId(realm, message.getUser().getInboxUserId());
                realm.close();
                // A locally stored profile replaces the sparse user from the push payload. When
                // none is found, the payload user is kept.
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
        // Walks from the newest end and keeps the list in ascending id order. Example: ids [3, 5,
        // 8] and a new id 6; 8 is skipped, 5 < 6, so 6 goes in at index 2 and 2 is returned.
        conversation.setLastMessageCreatedAt(message.getCreatedAt());
        ArrayList<InboxMessage> messages = conversation.getMessages();
        if (messages.size() > 0) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                // A repeated id is never added twice; -1 tells listeners there is no new row to
                // show.
                if (messages.get(i).getId() == message.getId()) {
                    return -1;
                }
                if (messages.get(i).getId() < message.getId()) {
                    messages.add(i + 1, message);
                    return i + 1;
                }
            }
        } else if (messages.size() == 0) {
            messages.add(message);
            return messages.size() - 1;
        }
        return -1;
    }

    private void handleUserMessage(InboxMessage message, InboxConversation conversation) {
        if (context != null && userId > 0) {
            if (conversation != null) {
                int insertPosition;
                // The user's own message may already be in the list as a locally added copy.
                // Matching it by id clears its sending flag instead of adding a duplicate, and the
                // position is set to -1 so that no new row is announced.
                if (message.getUser().getId() == userId) {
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
                        conversation.getMessages().add(message);
                        insertPosition = conversation.getMessages().size() - 1;
                    } else {
                        insertPosition = -1;
                    }
                } else {
                    insertPosition = insertMessage(conversation, message);
                    // The count is incremented only on the change from read to unread. Further
                    // messages in a conversation that is already unread leave unreadCount
                    // unchanged, which keeps it equal to the number of unread conversations.
                    if (!InboxUtils.isUnread(conversation)) {
                        conversation.setStatus("unread");
                        unreadCount++;
                        EventBus.a().d(new InboxUnreadMessagesCountChangedEvent());
                    }
                }
                InboxUtils.sortConversations(conversations);
                InboxReceiveNewMessageEvent event = new InboxReceiveNewMessageEvent();
                event.setConversationId(message.getConversationId());
                event.setInsertPosition(insertPosition);
                EventBus.a().d(event);
            } else {
                // The conversation is not known locally, so it is fetched as a whole, and that
                // fetch adds it and posts the receive event.
                loadConversationInfo(message.getConversationId(), false, 0);
            }
        } else {
            EventBus.a().d(new InboxNullEvent());
        }
    }

    private void handleSystemMessage(InboxMessage message, InboxConversation conversation) {
        if (conversation != null) {
            // A system notice also marks the conversation unread. The count follows the same rule
            // of incrementing only on the change from read to unread.
            if (!InboxUtils.isUnread(conversation)) {
                conversation.setStatus("unread");
                unreadCount++;
                EventBus.a().d(new InboxUnreadMessagesCountChangedEvent());
            }
            int insertPosition = insertMessage(conversation, message);
            // A rename notice carries the new conversation name between double quotes
            int lastIndexOf = message.getContent().lastIndexOf(" named the conversation: ");
            // The check is greater than zero, not zero or more, so the phrase must be preceded by
            // at least one character, such as the actor's name.
            if (lastIndexOf > 0) {
                String nameText = message.getContent().substring(lastIndexOf);
                // Example: for content `Ann named the conversation: "Team"`, the text from the
                // phrase onward is cut between the first double quote and the last character,
                // which gives Team. This holds only when the content ends with the closing quote.
                conversation.setName(nameText.substring(nameText.indexOf('"') + 1, nameText.length() - 1));
            }
            InboxReceiveNewMessageEvent event = new InboxReceiveNewMessageEvent();
            event.setConversationId(message.getConversationId());
            event.setInsertPosition(insertPosition);
            event.setSystemMessage(true);
            EventBus.a().d(event);
        } else {
            // Passing true marks the resulting receive event as a system message.
            loadConversationInfo(message.getConversationId(), true, 0);
        }
    }

    public void requestNewConversation2(String name, final int recipientId, final int operatorId) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            // The requested name is sent as the content of the first message.
            InboxMessage message = new InboxMessage();
            message.setContent(name);

            InboxMessageRequest request = new InboxMessageRequest();
            request.setUserId(userId);
            request.setMessage(message);
            ArrayList<String> userIds = new ArrayList<>();
            // The participants are the recipient and then the current user.
            userIds.add(String.valueOf(recipientId));
            userIds.add(String.valueOf(userId));
            request.setUserIds(userIds);

            connector.getApi().requestNewConversation(request, DeviceInfo.collectDeviceInfo(context)).enqueue(new Callback<InboxConversationUpdateResponse>() {
                @Override
                public void onResponse(Response<InboxConversationUpdateResponse> response) {
                    if (response.isSuccess() && response.body() != null && response.body().getConversation() != null) {
                        InboxConversation newConversation = response.body().getConversation();
                        // Only conversations not already in memory are added, but the server copy
                        // is always stored and the list is re-sorted.
                        if (findConversation(newConversation.getId()) == null) {
                            conversations.add(newConversation);
                        }
                        saveRealmObject(bi.b(realmConfiguration), newConversation.toRealm());
                        InboxUtils.sortConversations(conversations);
                        updateConversationUserProfiles(newConversation.getId());

                        InboxRequestNewConversationEvent event = new InboxRequestNewConversationEvent();
                        event.setStatus("inbox_request_new_conversation_succeed");
                        event.setOperatorId(operatorId);
                        event.setConversation(newConversation);
                        EventBus.a().d(event);
                    } else {
                        InboxRequestNewConversationEvent event = new InboxRequestNewConversationEvent();
                        event.setStatus("inbox_request_new_conversation_failed");
                        event.setOperatorId(operatorId);
                        EventBus.a().d(event);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    InboxRequestNewConversationEvent event = new InboxRequestNewConversationEvent();
                    event.setStatus("inbox_request_new_conversation_failed");
                    event.setOperatorId(operatorId);
                    EventBus.a().d(event);
                }
            });
        }
    }

    /**
     * Used as the fallback when a broadcast returns no conversation. It merges only the messages
     * that follow the newest local one, and if the conversation is unknown locally it is loaded in
     * full instead.
     */
    private void requestConversationInfo(final int conversationId, final InboxMessage message, final int requestUserId, final int operationId) {
        Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
        headers.put("user_id", String.valueOf(requestUserId));

        connector.getApi().getConversationInfo(message.getConversationId(), headers).enqueue(new Callback<InboxLoadConversationResponse>() {
            @Override
            public void onResponse(Response<InboxLoadConversationResponse> response) {
                if (response.isSuccess() && response.body() != null && response.body().getConversation() != null) {
                    InboxConversation conversationInfo = response.body().getConversation();
                    InboxConversation localConversation = findConversation(conversationId);
                    if (localConversation != null) {
                        ArrayList<InboxMessage> messages = localConversation.getMessages();
                        appendNewMessages(messages, conversationInfo.getMessages());
                        InboxUtils.sortConversations(conversations);

                        InboxReceiveNewMessageEvent event = new InboxReceiveNewMessageEvent();
                        event.setConversationId(conversationId);
                        // Points at the last message after the merge, whether or not anything was
                        // appended.
                        event.setInsertPosition(messages.size() - 1);
                        EventBus.a().d(event);
                    } else {
                        // operationId is passed through as the third argument of
                        // loadConversationInfo.
                        loadConversationInfo(message.getConversationId(), false, operationId);
                    }
                } else {
                    EventBus.a().d(new InboxNullEvent());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                EventBus.a().d(new InboxNullEvent());
            }
        });
    }

    public void requestBroadcastMessage(final int conversationId, final int operatorId, final InboxMessage message, final int reTrying) {
        if (context == null || userId <= 0) {
            EventBus.a().d(new InboxNullEvent());
        } else {
            // A null message is ignored without any event.
            if (message != null) {
                Map<String, String> headers = DeviceInfo.collectDeviceInfo(context);
                headers.put("user_id", "" + userId);

                connector.getApi().requestBroadcastNewMessage(message.getId(), headers).enqueue(new Callback<InboxConversationUpdateResponse>() {
                    @Override
                    public void onResponse(Response<InboxConversationUpdateResponse> response) {
                        if (response.isSuccess() && response.body() != null && response.body().getConversation() != null) {
                            InboxConversation newConversation = response.body().getConversation();
                            if (findConversation(newConversation.getId()) == null) {
                                conversations.add(newConversation);
                            }
                            saveRealmObject(bi.b(realmConfiguration), newConversation.toRealm());
                            InboxUtils.sortConversations(conversations);

                            InboxReceiveNewMessageEvent event = new InboxReceiveNewMessageEvent();
                            event.setConversationId(newConversation.getId());
                            event.setInsertPosition(newConversation.getMessages().size() - 1);
                            EventBus.a().d(event);
                        } else {
                            // Both a rejected response and a transport failure fall back to
                            // fetching the conversation, with reTrying forwarded as the operation
                            // id.
                            requestConversationInfo(conversationId, message, userId, reTrying);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        requestConversationInfo(conversationId, message, userId, reTrying);
                    }
                });
            }
        }
    }
}
