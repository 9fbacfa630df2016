package com.mingle.inbox.services;

import android.os.Binder;

/**
 * The binder that gives bound clients access to the inbox service.
 *
 */
public class InboxServiceBinder extends Binder {

    /** The service to which the binder is bound. */
    final InboxService service;

    /**
     * Keeps a strong reference to the service for as long as a client holds this binder.
     */
    public InboxServiceBinder(final InboxService s) {
        super();
        this.service = s;
    }

    /**
     * Lets clients in the same process call the service directly once they are bound.
     */
    public InboxService getService() {
        return this.service;
    }
}
