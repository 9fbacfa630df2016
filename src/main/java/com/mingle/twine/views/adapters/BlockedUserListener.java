/*
 * Callbacks for a blocked-user row: one for a tap on the row, one for its unblock button.
 */
package com.mingle.twine.views.adapters;

import android.view.View;

public interface BlockedUserListener {
    void onUserClick(View v, int position);
    void onUnblockClick(View v, int position);
}
