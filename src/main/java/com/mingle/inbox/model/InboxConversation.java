/*
 * Conversation model that holds its members and messages. toRealm converts the whole tree into
 * Realm objects by calling each user's and each message's own toRealm. Conversations compare equal
 * by id alone, so list lookups and removals match any copy of the same conversation.
 */
package com.mingle.inbox.model;

import com.mingle.inbox.model.realm.RInboxBasicUser;
import com.mingle.inbox.model.realm.RInboxConversation;
import com.mingle.inbox.model.realm.RInboxMessage;
import com.mingle.inbox.model.realm.helpers.InboxRealmHelperObject;

import io.realm.RealmList;

import java.util.ArrayList;

public class InboxConversation extends InboxRealmHelperObject {

    /**
     * Key name for passing a conversation id, and an action-style string that names a new-message
     * event; this class reads neither of them.
     */
    public static final String CONVERSATION_ID      = "conversation_id";
    public static final String NEW_MESSAGE_EVENT    = "com.mingle.inbox.event.new_message";

    private int id;
    private String name;
    private String type;
    private String status;
    /**
     * Creation time of the latest message, kept as a string; nothing here parses or compares it.
     */
    private String last_message_created_at;
    private ArrayList<InboxBasicUser> users;
    private ArrayList<InboxMessage> messages;

    public String getLastMessageCreatedAt() {
        return last_message_created_at;
    }

    public void setLastMessageCreatedAt(String lastMessageCreatedAt) {
        this.last_message_created_at = lastMessageCreatedAt;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<InboxBasicUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<InboxBasicUser> users) {
        this.users = users;
    }

    public ArrayList<InboxMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<InboxMessage> messages) {
        this.messages = messages;
    }

    /**
     * Identity is the id alone, so a refreshed copy with a different status, user list or message
     * list still matches the stored one in ArrayList.indexOf, contains or remove.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof InboxConversation)) return false;
        InboxConversation conversation = (InboxConversation) o;
        return (this.id == conversation.getId());
    }

    /**
     * Builds a new RInboxConversation from the id, type, status and timestamp. It then converts
     * the members and messages one element at a time through their own toRealm methods.
     */
    public RInboxConversation toRealm() {
        RInboxConversation rInboxConversation = new RInboxConversation();
        rInboxConversation.setId(id);
        rInboxConversation.setType(type);
        rInboxConversation.setStatus(status);
        rInboxConversation.setLastMessageCreatedAt(last_message_created_at);
        // A null users list stays null in the copy, while an empty one becomes an empty RealmList,
        // so the two cases can still be told apart.
        if (users != null) {
            rInboxConversation.setUsers(new RealmList<RInboxBasicUser>());
            for (int i = 0; i < users.size(); i++) {

                RInboxBasicUser rInboxBasicUser = null;
                InboxBasicUser inboxBasicUser = null;
                // Null entries are skipped, so the copy can be shorter than the source: users [a,
                // null, b] yields a two-element list.
                if (users.get(i) != null) {
                    inboxBasicUser = users.get(i);
                    rInboxBasicUser = inboxBasicUser.toRealm();
                    rInboxConversation.getUsers().add(rInboxBasicUser);
                }
            }
        } else {
            rInboxConversation.setUsers((RealmList<RInboxBasicUser>) null);
        }
        // Messages follow the same rules: a null list stays null and null elements are dropped.
        // Each message brings its own sender and attachments along through InboxMessage.toRealm.
        if (messages != null) {
            rInboxConversation.setMessages(new RealmList<RInboxMessage>());
            for (int i = 0; i < messages.size(); i++) {

                RInboxMessage rInboxMessage = null;
                InboxMessage inboxMessage = null;
                if (messages.get(i) != null) {
                    inboxMessage = messages.get(i);
                    rInboxMessage = inboxMessage.toRealm();
                    rInboxConversation.getMessages().add(rInboxMessage);
                }
            }
        } else {
            rInboxConversation.setMessages((RealmList<RInboxMessage>) null);
        }
        return rInboxConversation;
    }

}
