/*
 * Receives the position and user of a tapped muted user row.
 */
package com.mingle.twine.fragments;

import com.mingle.twine.models.MutedUser;

public interface MutedUserClickListener {
    void onMutedUserClicked(int position, MutedUser user);
}
