/*
 * Event asking for user profiles to be refreshed, either for one conversation's user ids or for a
 * whole list of conversations.
 */
package com.mingle.inbox.model.eventbus;

import com.mingle.inbox.model.InboxConversation;

import java.util.ArrayList;

public class InboxRequestUpdateUserProfileEvent {
    /**
     * Tells which kind of request this is. The fields mirror the listener callbacks:
     * conversationId with lstUsersId matches onUsersUpdated, and listConversation matches
     * onConversationsUpdated.
     */
    public enum Type {
        SINGLE_CONVERSATION ,
        LIST_OF_CONVERSATIONS
    }

    private Type type;
    /**
     * Nothing here ties the set fields to the chosen type; an unset id reads as 0 and unset lists
     * as null.
     */
    private int conversationId;
    private ArrayList<String> lstUsersId;
    private ArrayList<InboxConversation> listConversation;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public ArrayList<InboxConversation> getListConversation() {
        return listConversation;
    }

    public void setListConversation(ArrayList<InboxConversation> listConversation) {
        this.listConversation = listConversation;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public ArrayList<String> getLstUsersId() {
        return lstUsersId;
    }

    public void setLstUsersId(ArrayList<String> lstUsersId) {
        this.lstUsersId = lstUsersId;
    }
}
