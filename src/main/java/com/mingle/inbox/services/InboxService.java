/*
 * Android Service that puts the InboxManager from getInstance behind a binder. Most public methods
 * pass their arguments straight on to a manager method, and a client reaches them through
 * InboxServiceBinder.getService. onCreate fetches the manager, onBind registers the service on the
 * default EventBus, and onDestroy unregisters it and disconnects through release. Two subscribers
 * turn profile-update and broadcast events into calls on the single InboxEventListener set by
 * setListener. setUserIdentity initializes the manager for one inbox user and then connects it.
 */
package com.mingle.inbox.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mingle.inbox.listener.InboxEventListener;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.eventbus.InboxRequestUpdateUserProfileEvent;
import com.mingle.inbox.model.eventbus.net.InboxBroadcastNewMessageEvent;
import com.mingle.inbox.utils.InboxManager;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Inbox service
 */
public class InboxService extends Service {


    /**
     * Set in onCreate, so every delegating method works once the service exists.
     */
    private InboxManager dataManager;

    /**
     * Built once with the service, so each onBind returns this same instance pointing back at this
     * service.
     */
    private final IBinder binder = new InboxServiceBinder(this);

    /**
     * Only one listener is kept, and setListener replaces it; while it is null, both event
     * handlers drop their events.
     */
    private InboxEventListener listener;



    @Override
    public void onCreate() {
        super.onCreate();
        // The manager gets the application context rather than this service, so it is not handed
        // an object that ends with the service.
        dataManager = InboxManager.getInstance(this.getApplicationContext());
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Guard so a bound client still gets a working service if dataManager is null at this
        // point.
        if (dataManager == null) {
            dataManager = InboxManager.getInstance(this.getApplicationContext());
        }

        // Without this check a second bind would register twice, and EventBus throws when a
        // subscriber is registered again.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from reaching the service while it is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Closes the manager's connection through release, the counterpart of refresh.
        release();
    }

    /**
     * Opens the inbox of the given inbox user id (store, push channel) and connects the push client.
     */
    public void setUserIdentity(int inboxUserId) {
        // The manager is initialized for this user before refresh connects it.
        dataManager.initialize(inboxUserId);
        refresh();
    }

    /** The app name every inbox request sends (query app_name); set it before the first request. */
    public void setAppName(String appName) {
        dataManager.setAppName(appName);
    }

    public void setListener(InboxEventListener listener) {
        this.listener = listener;
    }

    public void clearAll() {
        dataManager.initConnector();
    }

    public void setUserCredentials(String userIdentity, String name) {
        // createInboxUser2 receives the name first and the identity second, the reverse of this
        // method's parameter order.
        dataManager.createInboxUser2(name, userIdentity);
    }

    public void deleteConversation(int conversationId) {
        dataManager.deleteConversationMessages2(conversationId);
    }

    public void reset() {
        dataManager.close2();
    }


    // connection refresh & destruction
    public void refresh() {
        dataManager.connect();
    }

    public void release() {
        dataManager.disconnect();
    }

    public int getUnreadCount() {
        return dataManager.getUnreadCount();
    }

    /**
     * Returns the same manager count as getUnreadCount.
     */
    public int getUnreadMessagesCount() {
        return dataManager.getUnreadCount();
    }

    // db query
    public ArrayList<InboxConversation> getConversations() {
        return dataManager.getConversations();
    }

    /**
     * Uses findConversation, while findConversation below uses findConversationByServerId.
     */
    public InboxConversation getConversation(int sessionId) {
        return dataManager.findConversation(sessionId);
    }

    public InboxConversation findConversation(int sessionId) {
        return dataManager.findConversationByServerId(sessionId);
    }

    /** The conversation that has the user with this inbox user id. */
    public InboxConversation findConversationWithUser(int inboxUserId) {
        return dataManager.findConversationByServerId(inboxUserId);
    }

    public InboxBasicUser getBasicUser(InboxConversation session) {
        return dataManager.getOtherUser(session);
    }

    public InboxBasicUser getOtherUser(InboxConversation session) {
        return dataManager.getOtherUser(session);
    }

    public void loadConversations() {
        dataManager.loadLatestConversations2();
    }

    public void setBlockedUsers(int conversationId, ArrayList<InboxBasicUser> users) {
        dataManager.updateConversationUsers(conversationId, users);
    }

    public void updateConversations(ArrayList<InboxConversation> conversations, ArrayList<InboxBasicUser> lstUsersId) {
        dataManager.updateUsers(conversations, lstUsersId);
    }

    public void markConversationRead(int conversationId) {
        // The id is first resolved to a conversation object through findConversation, which is
        // what the manager marks as read.
        dataManager.markConversationRead(dataManager.findConversation(conversationId));
    }

    public void updateStatus(int conversationId, int userId) {
        dataManager.joinConversation2(conversationId, userId);
    }

    public void setStatus(int conversationId, int userId) {
        dataManager.leaveConversation2(conversationId, userId);
    }

    /** Unblock: joins the conversation with friendInboxUserId; the event carries userId back. */
    public void joinConversation(int userId, int friendInboxUserId) {
        dataManager.joinConversation2(userId, friendInboxUserId);
    }

    /** Block: leaves the conversation with friendInboxUserId; the event carries userId back. */
    public void leaveConversation(int userId, int friendInboxUserId) {
        dataManager.leaveConversation2(userId, friendInboxUserId);
    }

    public void removeConversation(int conversationid) {
        dataManager.deleteConversationMessages2(conversationid);
    }

    public void clearMessages() {
        dataManager.loadOlderConversations();
    }

    public void loadOlderConversations() {
        dataManager.loadOlderConversations();
    }

    public void addMessage(int conversationid, InboxMessage message) {
        dataManager.sendMessage(conversationid, message);
    }

    public void updateConversation(InboxConversation conversation) {
        // Opens a Realm from what getRealm returns and saves the conversation's toRealm form
        // through the manager.
        dataManager.saveRealmObject(Realm.getInstance(dataManager.getRealm()), conversation.toRealm());
    }

    public void sendMessage(InboxMessage message) {
        dataManager.markFlashMessageRead(message);
    }

    public void loadMessages(String sessionToken, int sessId, int totalMsgCount) {
        dataManager.requestNewConversation2(sessionToken, sessId, totalMsgCount);
    }

    public void insertMessage(int conversationId, int markAsSeenId, InboxMessage msg) {
        // The last argument is always 0 from this entry point.
        dataManager.requestBroadcastMessage(conversationId, markAsSeenId, msg, 0);
    }

    public void addRealmListener(RealmObject listener) {
        final Realm realm = Realm.getInstance(dataManager.getRealm());
        dataManager.saveRealmObject(realm, listener);
    }

    public void updateMessage(int sessionId, InboxMessage message) {
        dataManager.sendMessageToRecipients(sessionId, message);
    }

    public void replaceMessage(int sessionId, InboxMessage message) {
        dataManager.saveVideoMessage(sessionId, message);
    }

    public void deleteMessage(int conversationId, InboxMessage message) {
        dataManager.saveAudioMessage(conversationId, message);
    }

    /**
     * Default POSTING mode, so the listener runs on whichever thread posted the event, unlike the
     * MAIN handler below.
     */
    @Subscribe
    public void onEvent(InboxRequestUpdateUserProfileEvent event) {
        if(listener != null) {
            int conversationId = event.getConversationId();
            ArrayList<InboxConversation> list = event.getListConversation();
            ArrayList<String> usersId = event.getLstUsersId();

            // SINGLE_CONVERSATION forwards the id and user ids; LIST_OF_CONVERSATIONS is forwarded
            // only with a non-null list; other types are ignored.
            if(event.getType() == InboxRequestUpdateUserProfileEvent.Type.SINGLE_CONVERSATION) {
                listener.onUsersUpdated(conversationId, usersId);
            } else if(event.getType() == InboxRequestUpdateUserProfileEvent.Type.LIST_OF_CONVERSATIONS) {
                if(list != null) {
                    listener.onConversationsUpdated(list, usersId);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final InboxBroadcastNewMessageEvent event) {
        // The literal comes first, so a null status is simply not forwarded; only this success
        // status reaches the listener.
        if ("inbox_broad_cast_new_message_success".equals(event.getStatus())) {
            int conversationId = event.getConversationId();
            String msg = event.getMessage();
            ArrayList<Integer> usersId = event.getInboxUserIds();

            if(listener != null) {
                listener.onMessageSent(conversationId, msg, usersId);
            }
        }
    }
}
