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

import io.realm.RealmObject;
import io.realm.bi;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Inbox service
 */
public class InboxService extends Service {


    /**
     * Stays null until the first onBind, so calling any delegating method before binding throws a
     * NullPointerException.
     */
    private InboxManager dataManager;

    /**
     * One binder per service instance; every client that binds gets this same object.
     */
    private final IBinder binder = new InboxServiceBinder(this);

    private InboxEventListener listener;



    /**
     * The manager is fetched with the application context, so it does not hold on to this service.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        if (dataManager == null) {
            dataManager = InboxManager.getInstance(this.getApplicationContext());
        }

        if(!EventBus.getDefault().b(this)) {
            EventBus.getDefault().a(this);
        }

        return binder;
    }

    /**
     * The service is unregistered from the default EventBus here, before the connection is
     * released.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().c(this);
        super.onDestroy();
        release();
    }

    public void setUserIdentity(String userIdentity) {
        dataManager.setAppName(userIdentity);
    }

    /**
     * Only one listener is kept; setting a new one replaces the old one, and null stops the
     * callbacks.
     */
    public void setListener(InboxEventListener listener) {
        this.listener = listener;
    }

    public void clearAll() {
        dataManager.initConnector();
    }

    public void setUserCredentials(String userIdentity, String name) {
        dataManager.createInboxUser2(userIdentity, name);
    }

    public void deleteConversation(int conversationId) {
        dataManager.initialize(conversationId);
        refresh();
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

    // db query
    public ArrayList<InboxConversation> getConversations() {
        return dataManager.getConversations();
    }

    public InboxConversation getConversation(int sessionId) {
        return dataManager.findConversation(sessionId);
    }

    public InboxConversation findConversation(int sessionId) {
        return dataManager.findConversationByServerId(sessionId);
    }

    public InboxBasicUser getBasicUser(InboxConversation session) {
        return dataManager.getOtherUser(session);
    }

    public InboxBasicUser getOtherUser(InboxConversation session) {
        return dataManager.getSelfUser(session);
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

    public void markConversationRead(int selfUserId) {
        dataManager.loadMoreMessages(selfUserId);
    }

    public void updateStatus(int conversationId, int userId) {
        dataManager.joinConversation2(conversationId, userId);
    }

    public void setStatus(int conversationId, int userId) {
        dataManager.leaveConversation2(conversationId, userId);
    }

    public void removeConversation(int conversationid) {
        dataManager.deleteConversationMessages2(conversationid);
    }

    public void clearMessages() {
        dataManager.loadOlderConversations();
    }

    public void addMessage(int conversationid, InboxMessage message) {
        dataManager.sendMessage(conversationid, message);
    }

    public void updateConversation(InboxConversation conversation) {
        dataManager.markConversationRead(conversation);
    }

    public void sendMessage(InboxMessage message) {
        dataManager.markFlashMessageRead(message);
    }

    public void loadMessages(String sessionToken, int sessId, int totalMsgCount) {
        dataManager.requestNewConversation2(sessionToken, sessId, totalMsgCount);
    }

    public void insertMessage(int conversationId, int markAsSeenId, InboxMessage msg) {
        dataManager.requestBroadcastMessage(conversationId, markAsSeenId, msg, 0);
    }

    /**
     * The realm handle is built from the manager's realm and is then passed back to the manager.
     */
    public void addRealmListener(RealmObject listener) {
        final bi realm = bi.b(dataManager.getRealm());
        dataManager.saveRealmObject(realm, listener);
    }

    public void updateMessage(int sessionId, InboxMessage message) {
        dataManager.sendMessageToRecipients(sessionId, message);
    }

    public void replaceMessage(int sessionId, InboxMessage message) {
        dataManager.sendMessageInBackground(sessionId, message);
    }

    public void deleteMessage(int conversationId, InboxMessage message) {
        dataManager.sendMessageInBackgroundRetry(conversationId, message);
    }

    /**
     * Events are dropped while no listener is set; a LIST_OF_CONVERSATIONS event with a null list
     * is ignored.
     */
    @Subscribe
    public void onEvent(InboxRequestUpdateUserProfileEvent event) {
        if(listener != null) {
            int conversationId = event.getConversationId();
            ArrayList<InboxConversation> list = event.getListConversation();
            ArrayList<String> usersId = event.getLstUsersId();

            if(event.getType() == InboxRequestUpdateUserProfileEvent.Type.SINGLE_CONVERSATION) {
                listener.onUsersUpdated(conversationId, usersId);
            } else if(event.getType() == InboxRequestUpdateUserProfileEvent.Type.LIST_OF_CONVERSATIONS) {
                if(list != null) {
                    listener.onConversationsUpdated(list, usersId);
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the listener can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final InboxBroadcastNewMessageEvent event) {
        if (event.getStatus() == "inbox_broad_cast_new_message_success") {
            int conversationId = event.getConversationId();
            String msg = event.getMessage();
            ArrayList<Integer> usersId = event.getInboxUserIds();

            if(listener != null) {
                listener.onMessageSent(conversationId, msg, usersId);
            }
        }
    }
}
