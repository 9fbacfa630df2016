package com.mingle.inbox.model.realm;

import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.aj;

import java.util.ArrayList;

/**
 * Realm record for a conversation. The public accessors delegate to the short-named methods of aj,
 * and type has no public getter.
 */
public class RInboxConversation extends RealmObject implements aj {

    private int id;

    private String name;
    private String type;
    private String status;
    private String last_message_created_at;

    private RealmList<RInboxBasicUser> users;
    private RealmList<RInboxMessage> messages;

    public int getId () {
        return g();
    }

    public void setId (int id) {
        b(id);
    }

    public String getName () {
        return h();
    }

    public void setType (String type) {
        e(type);
    }

    public String getStatus () {
        return j();
    }

    public void setStatus (String status) {
        f(status);
    }

    public String getLastMessageCreatedAt () {
        return k();
    }

    public void setLastMessageCreatedAt (String lastMessageCreatedAt) {
        g(lastMessageCreatedAt);
    }

    public RealmList<RInboxBasicUser> getUsers () {
        return l();
    }

    public void setUsers (RealmList<RInboxBasicUser> users) {
        c(users);
    }

    public RealmList<RInboxMessage> getMessages () {
        return m();
    }

    public void setMessages (RealmList<RInboxMessage> messages) {
        d(messages);
    }

    /**
     * Builds a detached copy in which each user and message is converted one by one. A null list
     * on the record stays null on the copy, never an empty list.
     */
    public static InboxConversation toInboxConversation (RInboxConversation rInboxConversation) {
        InboxConversation inboxConversation = new InboxConversation();
        inboxConversation.setId(rInboxConversation.getId());
        // type is never copied to the model.
        inboxConversation.setName(rInboxConversation.getName());
        inboxConversation.setStatus(rInboxConversation.getStatus());
        inboxConversation.setLastMessageCreatedAt(rInboxConversation.getLastMessageCreatedAt());

        if (rInboxConversation.getUsers() != null) {
            ArrayList<InboxBasicUser>  inboxBasicUsers = new ArrayList<>();
            for (int i = 0; i < rInboxConversation.getUsers().size(); i++) {
                inboxBasicUsers.add(RInboxBasicUser.toInboxBasicUser(rInboxConversation.getUsers().get(i)));
            }
            inboxConversation.setUsers(inboxBasicUsers);
        } else {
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
     * Returns null rather than an empty list when no conversations are stored, so callers must
     * check for null.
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
    public void b (int id) {
        this.id = id;
    }

    @Override
    public void c (RealmList users) {
        this.users = users;
    }

    @Override
    public void d (RealmList messages) {
        this.messages = messages;
    }

    /**
     * d(String) writes name, while d(RealmList) writes messages. Which one is called depends on
     * the argument type.
     */
    @Override
    public void d (String name) {
        this.name = name;
    }

    @Override
    public void e (String type) {
        this.type = type;
    }

    @Override
    public void f (String status) {
        this.status = status;
    }

    @Override
    public int g () {
        return id;
    }

    /**
     * g() reads id, but g(String) writes last_message_created_at.
     */
    @Override
    public void g (String last_message_created_at) {
        this.last_message_created_at = last_message_created_at;
    }

    @Override
    public String h () {
        return name;
    }

    @Override
    public String i () {
        return type;
    }

    @Override
    public String j () {
        return status;
    }

    @Override
    public String k () {
        return last_message_created_at;
    }

    @Override
    public RealmList l () {
        return users;
    }

    @Override
    public RealmList m () {
        return messages;
    }

}
