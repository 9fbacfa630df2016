/*
 * Hosts MyFansFragment and handles the two feed-user actions it reports. Both actions first
 * require the current user to have available media, and otherwise showUploadDialog is called.
 * Tapping a user starts a vote on that user's primary video or photo and hides the tapped view.
 * The say-hi action calls sendHiToUser only when the user has credits, then replaces the row's
 * like and say-hi buttons with the said-hi layout.
 */
package com.mingle.twine.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.feedcallbacks.FeedUserActionListener;
import com.mingle.twine.fragments.MyFansFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.views.holders.FeedUserHolder;
import com.mingle.twine.views.holders.FeedViewHolder;

import feed.adapter.base.holders.FeedItemHolder;

public class MyFansActivity extends BaseActivity implements FeedUserActionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The fragment is created with two empty strings as its arguments.
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutContent, MyFansFragment.newInstance("", ""))
                .commit();
    }

    @Override
    public void onUserViewClicked(FeedUser feedUser, View view) {
        if (feedUser == null) {
            return;
        }
        // Under any Application other than TwineApplication this handler does nothing.
        if (this.getApplication() instanceof TwineApplication) {
            RetrofitHelper mRetrofitHelper = ((TwineApplication) this.getApplication()).getRetrofitHelper();
            if (((TwineApplication) this.getApplication()).getCurrentUser().hasAvailableMedia()) {
                Base mBase = new Base(this.getApplicationContext());
                // When hasMedia is true the vote targets the primary video's id, otherwise the
                // primary photo's id. The same RetrofitHelper and a Base built from the
                // application context go with either call.
                if (feedUser.hasMedia()) {
                    this.voteVideo(feedUser, feedUser.getPrimaryVideo().getId(), mRetrofitHelper, mBase);
                } else {
                    this.votePhoto(feedUser, feedUser.getPrimaryPhoto().getId(), mRetrofitHelper, mBase);
                }
                // The tapped view is hidden as soon as voteVideo or votePhoto returns, without
                // waiting for a result.
                view.setVisibility(View.GONE);
            } else {
                showUploadDialog();
            }
        }
    }

    @Override
    public void onUserActionSelected(FeedUser feedUser, FeedItemHolder feedHolder) {
        if (feedUser == null) {
            return;
        }
        if (this.getApplication() instanceof TwineApplication) {
            User me = ((TwineApplication) this.getApplication()).getCurrentUser();
            if (me.hasAvailableMedia()) {
                int credits = me.getCredits();
                // Credits must be strictly positive. For example, credits = 1 sends the hi, while
                // credits = 0 or below shows the no-credits dialog and sends nothing.
                if (credits > 0) {
                    sendHiToUser(feedUser);
                    // Each holder type is cast separately to reach its buttons. For any other
                    // holder type the hi is still sent, but the row is left unchanged.
                    if (feedHolder instanceof FeedUserHolder) {
                        ((FeedUserHolder) feedHolder).likeButton.setVisibility(View.GONE);
                        ((FeedUserHolder) feedHolder).sayHiButton.setVisibility(View.GONE);
                        ((FeedUserHolder) feedHolder).saidHiLayout.setVisibility(View.VISIBLE);
                    } else if (feedHolder instanceof FeedViewHolder) {
                        ((FeedViewHolder) feedHolder).likeButton.setVisibility(View.GONE);
                        ((FeedViewHolder) feedHolder).sayHiButton.setVisibility(View.GONE);
                        ((FeedViewHolder) feedHolder).saidHiLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    DialogUtils.showNoCreditsDialog(this.getContext());
                }
            } else {
                showUploadDialog();
            }
        }
    }
}
