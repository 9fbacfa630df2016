/*
 * Hooks an inbox view calls for show, hide, clear, refresh, retry, paging and attach or detach
 * events.
 */
package com.mingle.inbox.listener;

import android.view.View;

public interface InboxViewCallback {
    void onClear();
    void onRefresh();
    void onShow();
    void onHide();
    void onRetry();
    void onLoadMore();
    void onViewDetached(View view);
    void onViewAttached(View view);
}
