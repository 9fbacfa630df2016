package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;

/**
 * Earn offer "invite friends": shares the user's invite link. A friend who opens the app from it has the
 * inviter's id stored (Splash, KEY_BRANCH_IO_INVITEE_ID) and confirms it once signed in (confirmBranchIOInvited).
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
    private String inviteLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.tw_invite_friend_title);

        User user = ((TwineApplication) getApplication()).getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        // The server's Branch link for the user, else the app link carrying the same "inviteeID" parameter.
        inviteLink = !TextUtils.isEmpty(user.getBranchioUrl()) ? user.getBranchioUrl()
                : getString(R.string.tw_app_url) + "/?inviteeID=" + user.getId();
        ((TextView) findViewById(R.id.tvInviteLink)).setText(inviteLink);
        findViewById(R.id.btnShare).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, inviteLink);
        startActivity(Intent.createChooser(share, getString(R.string.tw_invite_friend_share)));
    }
}
