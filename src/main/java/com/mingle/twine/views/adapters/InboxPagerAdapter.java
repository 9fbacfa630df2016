/*
 * Two-page inbox adapter: position 0 is the conversations list and position 1 is the charm list.
 * It also owns the custom view for each tab, inflated once in the constructor and handed out by
 * getTabView, so unread counts and selection styling set later change those same view objects.
 * setMessagesUnreadCount and setHiUnreadCount update the badges, and updateTabStyle recolours both
 * tabs whenever the selected page changes. Positions other than 0 and 1 return null or do nothing.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.fragments.InboxCharmFragment;
import com.mingle.twine.fragments.InboxConversationsFragment;

public class InboxPagerAdapter extends FragmentPagerAdapter {
    private final int tabCount = 2;

    private Context context;
    private View messagesTabView;
    private ImageView hiIcon;
    private TextView messagesLabel;
    private TextView unreadMessagesBadge;
    private TextView unreadHiBadge;
    private View hiTabView;

    public InboxPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        // Inflated with no parent, so the layout is not attached here; the caller places it
        // through getTabView.
        messagesTabView = LayoutInflater.from(context).inflate(R.layout.view_inbox_tab_messages, null);
        messagesLabel = (TextView) messagesTabView.findViewById(R.id.tv_messages);
        unreadMessagesBadge = (TextView) messagesTabView.findViewById(R.id.tv_unread_messages_count);

        hiTabView = LayoutInflater.from(context).inflate(R.layout.view_inbox_tab_his, null);
        hiIcon = (ImageView) hiTabView.findViewById(R.id.iv_hi);
        unreadHiBadge = (TextView) hiTabView.findViewById(R.id.tv_unread_his_count);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment for a position is not already
        // held by the fragment manager, so a new instance is made just once per position while it
        // is kept.
        if (position == 0) {
            return InboxConversationsFragment.newInstance();
        } else if (position == 1) {
            return InboxCharmFragment.newInstance();
        }

        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * Returns the same view object on every call rather than inflating a new one.
     */
    public View getTabView(int pos) {
        if (pos == 0) {
            return messagesTabView;
        } else if (pos == 1) {
            return hiTabView;
        }

        return null;
    }

    public void setMessagesUnreadCount(int unreadCount) {
        unreadMessagesBadge.setText(String.valueOf(unreadCount));
        // The text is set even when the badge is hidden, so a zero or negative count leaves the
        // old digits out of sight.
        if (unreadCount > 0) {
            unreadMessagesBadge.setVisibility(View.VISIBLE);
        } else {
            unreadMessagesBadge.setVisibility(View.GONE);
        }
    }

    public void setHiUnreadCount(int unreadCount) {
        unreadHiBadge.setText(String.valueOf(unreadCount));
        if (unreadCount > 0) {
            unreadHiBadge.setVisibility(View.VISIBLE);
        } else {
            unreadHiBadge.setVisibility(View.GONE);
        }
    }

    public void updateTabStyle(int position) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 5dp horizontal and 2dp vertical insets to pixels; at density 2.0 this gives 10
        // and 4 pixels, and the cast drops any fraction.
        int leftPadding = (int) (5 * metrics.density);
        int topPadding = (int) (2 * metrics.density);
        int rightPadding = (int) (5 * metrics.density);
        int bottomPadding = (int) (2 * metrics.density);
        // The selected tab gets the primary colour or selected icon and a red badge, while the
        // other tab gets gray, so the two branches mirror each other.
        if (position == 0) {
            messagesLabel.setTextColor(ContextCompat.getColor(context, R.color.tw_primaryColor));
            unreadMessagesBadge.setBackgroundResource(R.drawable.tw_shape_round_red);
            // Padding is set again after each background change so the badge keeps the same insets
            // whatever padding the new drawable brings.
            unreadMessagesBadge.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            hiIcon.setImageResource(R.drawable.tw_hi_icon_unselected);
            unreadHiBadge.setBackgroundResource(R.drawable.tw_shape_round_gray);
            unreadHiBadge.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        } else if (position == 1) {
            messagesLabel.setTextColor(ContextCompat.getColor(context, R.color.tw_grayPrimary));
            unreadMessagesBadge.setBackgroundResource(R.drawable.tw_shape_round_gray);
            unreadMessagesBadge.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            hiIcon.setImageResource(R.drawable.tw_hi_icon_selected);
            unreadHiBadge.setBackgroundResource(R.drawable.tw_shape_round_red);
            unreadHiBadge.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }
}
