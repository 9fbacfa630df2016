/*
 * Event payload that announces a new message in a conversation. It carries the list position at
 * which to insert the message and whether it is a system message.
 */
package com.mingle.inbox.model.eventbus;

public class InboxReceiveNewMessageEvent {
    private int conversationId;
    private int insertPosition;
    private boolean isSystemMessage;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getInsertPosition() {
        return insertPosition;
    }

    public void setInsertPosition(int insertPosition) {
        this.insertPosition = insertPosition;
    }

    public void setSystemMessage(boolean systemMessage) {
        isSystemMessage = systemMessage;
    }
}
