package com.mingle.inbox.model.eventbus;

/**
 * Posted after the unread conversation count was recounted.
 */
public class InboxUnreadMessagesCountChangedEvent {
}
