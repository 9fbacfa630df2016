package com.mingle.inbox.model.eventbus;

/**
 * Posted when an inbox call cannot run (no context or user) or its request failed.
 */
public class InboxNullEvent {
    /**
     * The text is fixed, so every instance carries the same message and no failure detail.
     */
    private String message = "Inbox request failed or inbox not initialized";

    public String getMessage() {
        return message;
    }
}
