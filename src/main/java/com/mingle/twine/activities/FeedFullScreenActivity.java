/*
 * Hosts FullScreenFeedFragment, passing the launch extras on as its arguments, and on close or
 * back posts a sticky EventBus event with the current position so the matching feed list can
 * update. The int extra FULLSCREEN_FEED_TYPE chooses which event is posted. The position is pushed
 * in from outside through setPosition.
 */
package com.mingle.twine.activities;

import android.os.Bundle;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.fragments.FullScreenFeedFragment;
import com.mingle.twine.models.eventbus.UpdateMeetPosition;
import com.mingle.twine.models.eventbus.UpdateMyFansPosition;
import com.mingle.twine.models.eventbus.UpdateViewedMePosition;

import org.greenrobot.eventbus.EventBus;

public class FeedFullScreenActivity extends BaseActivity implements View.OnClickListener {
    private View btnClose;
    /**
     * Position reported on exit; 0 unless setPosition has been called.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Left at 0 without extras, which falls through to the meet-feed event.
     */
    private int feedType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_full_screen);

        FullScreenFeedFragment fragment = new FullScreenFeedFragment();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The fragment receives every launch extra, not only the feed type.
            fragment.setArguments(getIntent().getExtras());
            feedType = getIntent().getIntExtra("com.mingle.OlympicsSocialClub.FULLSCREEN_FEED_TYPE", 0);
        }
        // replace, so the container holds just this one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, fragment).commit();

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close button follows the same path as the system back key, so both post the position
        // event.
        if (v.getId() == R.id.btnClose) onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // 1: viewed me feed, 2: fans feed, otherwise meet feed
        if (feedType == 1) {
            // Sticky posting keeps the event for subscribers that register after it is posted.
            EventBus.getDefault().postSticky(new UpdateViewedMePosition(position));
        } else if(feedType == 2){
            EventBus.getDefault().postSticky(new UpdateMyFansPosition(position));
        }
        else {
            EventBus.getDefault().postSticky(new UpdateMeetPosition(position));
        }
        // finish is called directly instead of super.onBackPressed, after the event has been
        // posted.
        finish();
    }
}
