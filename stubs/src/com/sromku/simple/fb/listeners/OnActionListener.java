// Stand-in for com.sromku.simple.fb.listeners.OnActionListener (Simple Facebook).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.actions.Cursor;

public abstract class OnActionListener<T> {
    private Cursor<T> cursor;

    public void onThinking() {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }

    public void onComplete(T response) {
    }

    public Cursor<T> getCursor() {
        return cursor;
    }

    public void setCursor(Cursor<T> cursor) {
        this.cursor = cursor;
    }

    public boolean hasNext() {
        return cursor != null && cursor.hasNext();
    }
}
