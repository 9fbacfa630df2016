package com.mingle.twine.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.inbox.model.InboxBasicUser;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.fragments.ConversationRefreshListener;
import com.mingle.twine.fragments.InboxConversationFragment;

/**
 * Hosts one inbox conversation (extra conversation_id); the camera and audio permission helpers the
 * conversation screen calls come from BaseActivity.
 */
public class InboxConversationActivity extends BaseActivity implements ConversationRefreshListener {
    private InboxConversationFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_conversation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refresh();
        if (savedInstanceState == null) {
            fragment = InboxConversationFragment.newInstance(getIntent().getIntExtra("conversation_id", 0));
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, fragment).commit();
        } else {
            fragment = (InboxConversationFragment) getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        }
        fragment.setListener(this);
    }

    /** The title shows the conversation's name, else the other user's. */
    @Override
    public void refresh() {
        TwineApplication app = (TwineApplication) getApplication();
        InboxConversation conversation = app.getInboxManager().findConversation(getIntent().getIntExtra("conversation_id", 0));
        InboxBasicUser other = app.getInboxManager().getOtherUser(conversation);
        if (conversation != null && conversation.getName() != null && !conversation.getName().isEmpty()) {
            setTitle(conversation.getName());
        } else if (other != null) {
            setTitle(other.getName());
        }
    }

    /** Back first closes an open emoji panel. */
    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.isInputBarExpanded()) {
            fragment.collapseInputBar();
        } else {
            super.onBackPressed();
        }
    }
}
