/*
 * Base payload for network result events: subclasses add their own success and failure status
 * strings and data, and inherit this status field and a slot for an error's throwable.
 */
package com.mingle.inbox.model.eventbus.net;

public class InboxBaseEvent {
    protected String status;
    protected Throwable throwable;

    public String getStatus () {
        return status;
    }

    public void setStatus (String status) {
        this.status = status;
    }

    public Throwable getThrowable () {
        return throwable;
    }

    public void setThrowable (Throwable throwable) {
        this.throwable = throwable;
    }
}
