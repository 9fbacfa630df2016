/*
 * Shows the swipe tutorial by opening the menu of the first laid-out row that has a swipe layout.
 * It shows the block/delete hint on that row and clears the preference flag that updateVisibility
 * checks.
 */
package com.mingle.twine.fragments;

import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.widgets.swipelayout.view.SwipeHorizontalLayout;
import com.mingle.twine.utils.TutorialHints;

class SwipeTutorialRunnable implements Runnable {
    final InboxConversationsFragment fragment;

    SwipeTutorialRunnable(InboxConversationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        for (int i = 0; i < fragment.conversations.size(); ++i) {
            // getChildAt counts laid-out child views, not adapter positions, so indexes past the
            // visible rows give null and are skipped.
            View child = fragment.recyclerView.getChildAt(i);
            if (child == null) {
                continue;
            }

            SwipeHorizontalLayout layout = (SwipeHorizontalLayout) child.findViewById(R.id.swipe_layout);
            if (layout == null) {
                continue;
            }

            layout.openMenu();

            TutorialHints.showBlockDeleteIntro(fragment.getActivity(), child, null);
            // The flag is cleared only after a row was found, so if none was found, the next
            // refresh schedules the tutorial again.
            PreferenceUtils.putBoolean(
                    fragment.getContext(),
                    "PREFERENCE_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL",
                    false);
            break;
        }
    }
}
