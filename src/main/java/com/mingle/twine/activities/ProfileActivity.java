/*
 * Shows one other member's profile, fetched from the server by an id passed in the launching
 * intent, and lets the current user send a vote or an instant greeting to that member. onCreate
 * inflates the layout and finds the views. onPostCreate attaches the click listeners and starts
 * loadProfile, which asks the API by room-user id or, failing that, by inbox id. The first
 * returned user is stored in the user field, its said-hi and voted flags are replaced by those of
 * the locally stored copy, and showProfileFragment fills the text views and embeds a feed page
 * fragment for that user. The button handlers read the same user field and expect it to be set by
 * then.
 */
package com.mingle.twine.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.ArrayUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.fragments.FeedPageFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.realm.RFeedUser;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.FeedUserCallback;
import com.mingle.twine.storage.LoadFeedUserTask;
import com.mingle.twine.storage.SaveObjectTask;
import com.mingle.twine.utils.DialogUtils;

import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a plain View because only its click is used.
     */
    View closeButton;

    private TextView nameView;
    private TextView locationView;
    private TextView religionView;
    private ImageView hiButton;
    private ImageView instantHiButton;
    /**
     * The profile on screen. It is assigned in the loadProfile callbacks and stays null until a
     * response with at least one entry arrives.
     */
    FeedUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Listeners are attached here, after initViews in onCreate has filled these fields.
        closeButton.setOnClickListener(this);
        hiButton.setOnClickListener(this);
        instantHiButton.setOnClickListener(this);

        loadProfile();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, since one listener serves all three buttons.
        if (v.getId() == R.id.btnClose) {
            onBackPressed();
        } else if (v.getId() == R.id.btnHi) {
            onHiClicked();
        } else if (v.getId() == R.id.btnInstantHi) {
            onInstantHiClicked();
        }
    }

    public void onHiClicked() {
        // Does nothing unless the application object is the expected subclass. A current user
        // without available media gets the upload dialog instead of a vote.
        if (getApplication() instanceof TwineApplication) {
            if (((TwineApplication) getApplication()).getCurrentUser().hasAvailableMedia()) {
                sendVote();
            } else {
                //if user don't have uploaded media
                showUploadDialog();
            }
        }
    }

    private void sendVote() {
        RetrofitHelper helper = ((TwineApplication) getApplication()).getRetrofitHelper();
        Base params = new Base(getApplicationContext());
        // Votes on the primary video when the shown user hasMedia, otherwise on the primary photo,
        // always passing that item's id with shared request parameters.
        if (user.hasMedia()) {
            voteVideo(user,
                    user.getPrimaryVideo().getId(),
                    helper, params);
        } else {
            votePhoto(user,
                    user.getPrimaryPhoto().getId(),
                    helper, params);
        }
        // The button is hidden as soon as the request is issued, not when it completes.
        hiButton.setVisibility(View.INVISIBLE);
    }

    public void onInstantHiClicked() {
        if (getApplication() instanceof TwineApplication) {
            User user = ((TwineApplication) getApplication()).getCurrentUser();
            // Both checks must pass before the greeting is sent. For example, a user with media
            // but 0 credits sees the no-credits dialog and both buttons stay as they were.
            if (user.hasAvailableMedia()) {
                if (user.getCredits() > 0) {
                    sendHiToUser(this.user);
                    // Hides both buttons, the same state updateHiButtons shows for a user already
                    // greeted.
                    instantHiButton.setVisibility(View.GONE);
                    hiButton.setVisibility(View.GONE);
                } else {
                    DialogUtils.showNoCreditsDialog(ProfileActivity.this);
                }
            } else {
                //if user don't have uploaded media
                showUploadDialog();
            }
        }
    }

    private void initViews() {
        closeButton = findViewById(R.id.btnClose);
        nameView = (TextView) findViewById(R.id.tvName);
        locationView = (TextView) findViewById(R.id.tvLocation);
        religionView = (TextView) findViewById(R.id.tvReligion);
        hiButton = (ImageView) findViewById(R.id.btnHi);
        // The heart image is set in code, replacing whatever the layout assigns.
        hiButton.setImageResource(R.mipmap.tw_heart_selected);
        instantHiButton = (ImageView) findViewById(R.id.btnInstantHi);

        // Religion stays hidden until bindProfile finds a non-empty value.
        religionView.setVisibility(View.GONE);
    }

    private void bindProfile(FeedUser user) {
        nameView.setText(user.getName());
        // Location falls back in order: the user's own location, then the primary video's if the
        // video id is above zero, then the primary photo's if its id is above zero, else the
        // unknown-location string. For example, an empty user location, a video id of 0 and a
        // photo with a location shows the photo's location. A video id above zero with an empty
        // video location shows unknown and never checks the photo.
        if (user.getLocation() != null && !TextUtils.isEmpty(user.getLocation())) {
            locationView.setText(user.getLocation());
        } else if (user.getPrimaryVideo() != null && user.getPrimaryVideoId() > 0) {
            if (user.getPrimaryVideo().getLocation() != null && !"".equals(user.getPrimaryVideo().getLocation())) {
                locationView.setText(user.getPrimaryVideo().getLocation());
            } else {
                locationView.setText(getString(R.string.tw_setting_unknown_location));
            }
        } else if (user.getPrimaryPhoto() != null && user.getPrimaryPhotoId() > 0) {
            if (user.getPrimaryPhoto().getLocation() != null && !"".equals(user.getPrimaryPhoto().getLocation())) {
                locationView.setText(user.getPrimaryPhoto().getLocation());
            } else {
                locationView.setText(getString(R.string.tw_setting_unknown_location));
            }
        } else {
            locationView.setText(getString(R.string.tw_setting_unknown_location));
        }
        if (user.getReligion() != null && !TextUtils.isEmpty(user.getReligion())) {
            religionView.setVisibility(View.VISIBLE);
            religionView.setText(user.getReligion());
        } else {
            religionView.setVisibility(View.GONE);
            // The unknown text is set even though the view is hidden.
            religionView.setText(getString(R.string.tw_setting_unknown_religion));
        }

        updateHiButtons(user);
    }

    private void updateHiButtons(FeedUser user) {
        if (getApplication() instanceof TwineApplication) {
            // A greeted user hides both buttons. Otherwise the instant button shows, and the plain
            // one is hidden when the user was already voted for or their id is in the current
            // user's liked ids.
            if (user.isSaidHi()) {
                instantHiButton.setVisibility(View.GONE);
                hiButton.setVisibility(View.GONE);
            } else {
                instantHiButton.setVisibility(View.VISIBLE);

                User currentUser = ((TwineApplication) getApplication()).getCurrentUser();
                if (user.isVoted() || ArrayUtils.contains(currentUser.getLikedUserIds(), user.getId())) {
                    hiButton.setVisibility(View.GONE);
                } else {
                    hiButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    final void showProfileFragment() {
        // Marks the profile watched only the first time and saves it in a background task to the
        // realm class, so repeat visits skip the write.
        if (!user.isWatched()) {
            user.setWatched(true);
            new SaveObjectTask<>(TwineApplication.getInstance().getRealmConfiguration(), RFeedUser.class)
                    .execute(user);
        }

        // Binding runs here, after the local flags have been merged, so the button visibility uses
        // the merged state.
        bindProfile(user);

        FeedPageFragment fragment = new FeedPageFragment();
        fragment.setFeedUser(user);
        fragment.setPosition(-1);
        fragment.setUserVisible(true);
        // Skips the transaction while the activity is closing. commitAllowingStateLoss lets the
        // commit go through from this async callback even if the state was already saved.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutContent, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Looks up the locally stored copy by id in a background task and hands it to the callback. If
     * the application is not the expected subclass, the callback never fires.
     */
    protected void loadFeedUser(int id, FeedUserCallback feedUserCallback) {
        if (getApplication() instanceof TwineApplication) {
            RealmConfiguration realm = ((TwineApplication) getApplication()).getRealmConfiguration();
            new LoadFeedUserTask(id, realm, feedUserCallback).execute();
        }
    }

    private void loadProfile() {
        if (getApplication() instanceof TwineApplication) {
            RetrofitHelper helper = ((TwineApplication) getApplication()).getRetrofitHelper();
            // Both extras default to 0. The room id takes precedence when both are set. When both
            // are 0 no request is made and the screen keeps the views set in initViews.
            int user_room_id = getIntent().getIntExtra("user_room_id", 0);
            int user_inbox_id = getIntent().getIntExtra("user_inbox_id", 0);
            if (user_room_id != 0) {
                Map<String, Object> params = new Base(getApplicationContext()).toObjectParams();
                // The room lookup sends the id as a one-element list in object parameters. The
                // inbox lookup below sends it as a string under "ids".
                params.put("room_user_ids", Arrays.asList(user_room_id));
                helper.getTwineApi().getUserProfileByUserRoomId(params).enqueue(new Callback<ArrayList<FeedUser>>() {
                    @Override
                    public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                        // Only the first entry is used. An empty or missing body leaves the user
                        // field unchanged and shows no fragment.
                        if (response != null && response.body() != null && response.body().size() > 0) {
                            user = response.body().get(0);
                            loadFeedUser(user.getId(), new FeedUserCallback() {
                                @Override
                                public void onFeedUserLoaded(FeedUser feedUser) {
                                    if (feedUser != null) {
                                        // Local flags override the server's values only when a
                                        // stored copy exists. With no copy, the server's flags are
                                        // kept.
                                        user.setSaidHi(feedUser.isSaidHi());
                                        user.setVoted(feedUser.isVoted());
                                    }
                                    showProfileFragment();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {

                    }
                });
            } else if (user_inbox_id != 0) {
                // Same flow as the room branch, using string parameters for the inbox endpoint.
                Map<String, String> params = new Base(getApplicationContext()).toStringParams();
                params.put("ids", String.valueOf(user_inbox_id));
                helper.getTwineApi().getUserProfileByUserInboxId(params).enqueue(new Callback<ArrayList<FeedUser>>() {
                    @Override
                    public void onResponse(Call<ArrayList<FeedUser>> call, Response<ArrayList<FeedUser>> response) {
                        if (response != null && response.body() != null && response.body().size() > 0) {
                            user = response.body().get(0);
                            loadFeedUser(user.getId(), new FeedUserCallback() {
                                @Override
                                public void onFeedUserLoaded(FeedUser feedUser) {
                                    if (feedUser != null) {
                                        user.setSaidHi(feedUser.isSaidHi());
                                        user.setVoted(feedUser.isVoted());
                                    }
                                    showProfileFragment();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<FeedUser>> call, Throwable t) {

                    }
                });
            }
        }
    }

}
