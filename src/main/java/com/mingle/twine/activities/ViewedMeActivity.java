/*
 * Hosts ViewedMeFragment and handles the like and say-hi actions from its feed items. Both actions
 * are ignored for a null user. Both are blocked by an upload prompt while the current user has no
 * available media, and saying hi also needs at least one credit. After a request is sent, the
 * matching buttons are hidden at once, without waiting for the server.
 */
package com.mingle.twine.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.feedcallbacks.FeedUserActionListener;
import com.mingle.twine.fragments.ViewedMeFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.views.holders.FeedUserHolder;
import com.mingle.twine.views.holders.FeedViewHolder;

import feed.adapter.base.holders.FeedItemHolder;

public class ViewedMeActivity extends BaseActivity implements FeedUserActionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewed_me);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The fragment is created with two empty string arguments and replaces whatever is in
        // layoutContent.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutContent, ViewedMeFragment.newInstance("", ""))
                .commit();
    }

    @Override
    public void onUserViewClicked(FeedUser feedUser, View likeButton) {
        // Also returns when the application is not a TwineApplication, because the helpers used
        // below come from it.
        if (feedUser == null || !(getApplication() instanceof TwineApplication))
            return;

        RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();

        // 'you upload media then can start viewing'
        if (!((TwineApplication) getApplication()).getCurrentUser().hasAvailableMedia()) {
            showUploadDialog();
            return;
        }

        Base base = new Base(getApplicationContext());

        // Users with media get a vote on their primary video and all others a vote on their
        // primary photo, so getPrimaryPhoto must not return null for users without media.
        if (feedUser.hasMedia()) {
            voteVideo(feedUser, feedUser.getPrimaryVideo().getId(), retrofitHelper, base);
        } else {
            votePhoto(feedUser, feedUser.getPrimaryPhoto().getId(), retrofitHelper, base);
        }

        likeButton.setVisibility(View.GONE);
    }

    @Override
    public void onUserActionSelected(FeedUser feedUser, FeedItemHolder holder) {
        if (feedUser == null || !(getApplication() instanceof TwineApplication))
            return;

        User currentUser = ((TwineApplication) getApplication()).getCurrentUser();

        if (!currentUser.hasAvailableMedia()) {
            showUploadDialog();
            return;
        }

        // Zero or negative credits show the no-credits dialog and send nothing.
        if (currentUser.getCredits() <= 0) {
            DialogUtils.showNoCreditsDialog(getContext());
            return;
        }

        sendHiToUser(feedUser);

        // Both holder types expose the same three views: the like and say-hi buttons are hidden
        // and the said-hi layout is shown. Any other holder type is left as it is.
        if (holder instanceof FeedUserHolder) {
            ((FeedUserHolder) holder).likeButton.setVisibility(View.GONE);
            ((FeedUserHolder) holder).sayHiButton.setVisibility(View.GONE);
            ((FeedUserHolder) holder).saidHiLayout.setVisibility(View.VISIBLE);
        } else if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).likeButton.setVisibility(View.GONE);
            ((FeedViewHolder) holder).sayHiButton.setVisibility(View.GONE);
            ((FeedViewHolder) holder).saidHiLayout.setVisibility(View.VISIBLE);
        }
    }
}
