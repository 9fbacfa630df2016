/*
 * Stores a conversation in Realm together with its member users and messages as RealmLists, and
 * converts records into plain InboxConversation objects. toInboxConversation copies the scalar
 * fields, then walks the users list through RInboxBasicUser.toInboxBasicUser and the messages list
 * through RInboxMessage.toInboxMessage, so one call converts the whole object graph.
 * findAllInboxConversations reads every stored conversation from a Realm and converts each one in
 * result order.
 */
package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.RInboxConversationRealmProxyInterface;

import java.util.ArrayList;

/**
 * Realm record for a conversation. The public accessors delegate to the realmGet$/realmSet$ methods,
 * and type has no public getter.
 */
public class RInboxConversation extends RealmObject implements RInboxConversationRealmProxyInterface {

    private int id;

    private String name;
    /**
     * Written through setType and kept in the record, but toInboxConversation does not copy it to
     * the plain object.
     */
    private String type;
    private String status;
    private String last_message_created_at;

    /**
     * Links to other Realm records; the converter turns each element into its plain counterpart
     * and keeps the list order.
     */
    private RealmList<RInboxBasicUser> users;
    private RealmList<RInboxMessage> messages;

    public int getId () {
        return realmGet$id();
    }

    public void setId (int id) {
        realmSet$id(id);
    }

    public String getName () {
        return realmGet$name();
    }

    public void setType (String type) {
        realmSet$type(type);
    }

    public String getStatus () {
        return realmGet$status();
    }

    public void setStatus (String status) {
        realmSet$status(status);
    }

    public String getLastMessageCreatedAt () {
        return realmGet$last_message_created_at();
    }

    public void setLastMessageCreatedAt (String lastMessageCreatedAt) {
        realmSet$last_message_created_at(lastMessageCreatedAt);
    }

    public RealmList<RInboxBasicUser> getUsers () {
        return realmGet$users();
    }

    public void setUsers (RealmList<RInboxBasicUser> users) {
        realmSet$users(users);
    }

    public RealmList<RInboxMessage> getMessages () {
        return realmGet$messages();
    }

    public void setMessages (RealmList<RInboxMessage> messages) {
        realmSet$messages(messages);
    }

    /**
     * Builds a new InboxConversation from a non-null record. For a record with 2 users and 3
     * messages, the result gets a 2-element user list and a 3-element message list in the same
     * order.
     */
    public static InboxConversation toInboxConversation (RInboxConversation rInboxConversation) {
        InboxConversation inboxConversation = new InboxConversation();
        inboxConversation.setId(rInboxConversation.getId());
        inboxConversation.setName(rInboxConversation.getName());
        inboxConversation.setStatus(rInboxConversation.getStatus());
        inboxConversation.setLastMessageCreatedAt(rInboxConversation.getLastMessageCreatedAt());

        // A null list stays null on the plain object, while an empty RealmList becomes an empty
        // ArrayList, so callers can tell the two apart.
        if (rInboxConversation.getUsers() != null) {
            ArrayList<InboxBasicUser>  inboxBasicUsers = new ArrayList<>();
            // getUsers() is called again on each pass and returns the same stored field each time.
            for (int i = 0; i < rInboxConversation.getUsers().size(); i++) {
                inboxBasicUsers.add(RInboxBasicUser.toInboxBasicUser(rInboxConversation.getUsers().get(i)));
            }
            inboxConversation.setUsers(inboxBasicUsers);
        } else {
            // Passes an explicit null so the plain model has no user list, rather than an empty
            // one.
            inboxConversation.setUsers((ArrayList<InboxBasicUser>) null);
        }

        if (rInboxConversation.getMessages() != null) {
            ArrayList<InboxMessage> inboxMessages = new ArrayList<>();
            for (int i = 0; i < rInboxConversation.getMessages().size(); i++) {
                inboxMessages.add(RInboxMessage.toInboxMessage(rInboxConversation.getMessages().get(i)));
            }
            inboxConversation.setMessages(inboxMessages);
        } else {
            inboxConversation.setMessages((ArrayList<InboxMessage>) null);
        }

        return inboxConversation;
    }

    /**
     * Returns null, not an empty list, when the Realm holds no conversations, so callers must
     * check for null before iterating.
     */
    public static ArrayList<InboxConversation> findAllInboxConversations (Realm realm) {
        RealmResults<RInboxConversation> realmResults = realm.where(RInboxConversation.class).findAll();
        if (realmResults != null && realmResults.size() > 0) {
            ArrayList<InboxConversation> inboxConversations = new ArrayList<>();
            for (int i = 0; i < realmResults.size(); i++) {
                inboxConversations.add(RInboxConversation.toInboxConversation(realmResults.get(i)));
            }
            return inboxConversations;
        }
        return null;
    }

    @Override
    public void realmSet$id (int id) {
        this.id = id;
    }

    /**
     * The raw RealmList parameter matches the interface signature; the element type is not checked
     * here, so only lists of RInboxBasicUser belong in users.
     */
    @Override
    public void realmSet$users (RealmList users) {
        this.users = users;
    }

    @Override
    public void realmSet$messages (RealmList messages) {
        this.messages = messages;
    }

    @Override
    public void realmSet$name (String name) {
        this.name = name;
    }

    @Override
    public void realmSet$type (String type) {
        this.type = type;
    }

    @Override
    public void realmSet$status (String status) {
        this.status = status;
    }

    @Override
    public int realmGet$id () {
        return id;
    }

    @Override
    public void realmSet$last_message_created_at (String last_message_created_at) {
        this.last_message_created_at = last_message_created_at;
    }

    @Override
    public String realmGet$name () {
        return name;
    }

    @Override
    public String realmGet$type () {
        return type;
    }

    @Override
    public String realmGet$status () {
        return status;
    }

    @Override
    public String realmGet$last_message_created_at () {
        return last_message_created_at;
    }

    @Override
    public RealmList realmGet$users () {
        return users;
    }

    @Override
    public RealmList realmGet$messages () {
        return messages;
    }

}
