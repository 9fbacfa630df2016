package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.Room;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.fragments.EditProfileFragment;
import com.mingle.twine.fragments.FeedUserActionListener;
import com.mingle.twine.fragments.InboxFragment;
import com.mingle.twine.fragments.MeetListFragment;
import com.mingle.twine.fragments.OnRoomClickListener;
import com.mingle.twine.fragments.Refreshable;
import com.mingle.twine.fragments.RoomsListFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.PublicProfileChanged;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.UpdateUserSetting;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.views.holders.FeedUserHolder;
import com.mingle.twine.views.holders.FeedViewHolder;

import org.greenrobot.eventbus.EventBus;

import feed.adapter.base.holders.FeedItemHolder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: the Meet grid, the chat rooms, the inbox and the own profile as tabs. It is the
 * host its fragments call: the inbox's tab bar, the profile's save menu and saveUserSettings().
 */
public class MainActivity extends BaseActivity implements FeedUserActionListener, OnRoomClickListener {
    private TabLayout tabLayout;
    private TabLayout mainTabs;
    private MenuItem saveMenu;
    private boolean saveMenuVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mainTabs = (TabLayout) findViewById(R.id.mainTabs);
        for (int title : new int[]{R.string.tw_main_tab_meet, R.string.tw_main_tab_rooms, R.string.tw_main_tab_inbox, R.string.tw_main_tab_me}) {
            mainTabs.addTab(mainTabs.newTab().setText(title));
        }
        mainTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(0);
    }

    private void showTab(int position) {
        Fragment fragment;
        if (position == 1) {
            fragment = RoomsListFragment.newInstance(2);
        } else if (position == 2) {
            fragment = InboxFragment.newInstance();
        } else if (position == 3) {
            EditProfileFragment profile = EditProfileFragment.newInstance();
            // The profile photo opens the own photos and videos.
            profile.setProfileImageListener(new Refreshable() {
                @Override
                public void refresh() {
                    manageUserPhotosAndVideos();
                }
            });
            fragment = profile;
        } else {
            fragment = MeetListFragment.newInstance(2);
        }
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        setSaveMenuVisible(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, fragment).commitAllowingStateLoss();
    }

    /** The tab bar under the toolbar, which the inbox fills with its own pages. */
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tw_menu_main, menu);
        saveMenu = menu.findItem(R.id.action_save);
        saveMenu.setVisible(saveMenuVisible);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveUserSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setSaveMenuVisible(boolean visible) {
        saveMenuVisible = visible;
        if (saveMenu != null) {
            saveMenu.setVisible(visible);
        }
    }

    /**
     * Saves the settings copy (TwineApplication.getEditUser()): the profile (PUT /v2/users/{id}),
     * then its settings (update_user_setting); on success it becomes the current user.
     */
    public void saveUserSettings() {
        final TwineApplication application = (TwineApplication) getApplication();
        final User editUser = application.getEditUser();
        if (editUser == null) {
            return;
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        if (shown instanceof EditProfileFragment && !((EditProfileFragment) shown).isUsernameValid()) {
            DialogUtils.showDialog(this, "", getString(R.string.tw_setting_invalid_name), null);
            return;
        }
        if (shown instanceof EditProfileFragment && !((EditProfileFragment) shown).isAgeValid()) {
            DialogUtils.showDialog(this, "", getString(R.string.tw_setting_invalid_age), null);
            return;
        }
        showLoading();
        Call<User> call = application.getRetrofitHelper().getTwineApi().updateUser(editUser.getId(), editUser);
        addRequest(call);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                removeRequest(call);
                if (!response.isSuccessful() || response.body() == null) {
                    hideLoading();
                    DialogUtils.showDialog(MainActivity.this, getString(R.string.tw_error), application.getRetrofitHelper().getErrorMessage(response.errorBody()), null);
                    return;
                }
                final User saved = response.body();
                saved.setUserSetting(editUser.getUserSetting());
                Call<Void> settingCall = application.getRetrofitHelper().getTwineApi().updateUserSetting(saved.getId(),
                        new UpdateUserSetting(getApplicationContext(), editUser.getUserSetting()));
                addRequest(settingCall);
                settingCall.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        removeRequest(call);
                        hideLoading();
                        if (response.isSuccessful()) {
                            application.setCurrentUser(saved);
                            setSaveMenuVisible(false);
                            EventBus.getDefault().post(new PublicProfileChanged(saved.getUserSetting() == null || saved.getUserSetting().isPublicMyProfile()));
                        } else {
                            DialogUtils.showDialog(MainActivity.this, getString(R.string.tw_error), application.getRetrofitHelper().getErrorMessage(response.errorBody()), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        removeRequest(call);
                        hideLoading();
                        DialogUtils.showDialog(MainActivity.this, getString(R.string.tw_error), t.getMessage(), null);
                    }
                });
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                removeRequest(call);
                hideLoading();
                DialogUtils.showDialog(MainActivity.this, getString(R.string.tw_error), t.getMessage(), null);
            }
        });
    }

    /** A card's heart: a vote on the user's video, else photo; a user without own media is asked to upload first. */
    @Override
    public void onUserViewClicked(FeedUser feedUser, View view) {
        User me = ((TwineApplication) getApplication()).getCurrentUser();
        if (feedUser == null || me == null) {
            return;
        }
        if (!me.hasAvailableMedia()) {
            showUploadDialog();
            return;
        }
        Base base = new Base(getApplicationContext());
        feedUser.setVoted(true);
        if (feedUser.getPrimaryVideo() != null) {
            voteVideo(feedUser, feedUser.getPrimaryVideo().getId(), ((TwineApplication) getApplication()).getRetrofitHelper(), base);
        } else if (feedUser.getPrimaryPhoto() != null) {
            votePhoto(feedUser, feedUser.getPrimaryPhoto().getId(), ((TwineApplication) getApplication()).getRetrofitHelper(), base);
        }
        view.setVisibility(View.GONE);
    }

    /** A card's "instant hi": it spends a credit; with none left the no-credits dialog shows. */
    @Override
    public void onUserActionSelected(FeedUser feedUser, FeedItemHolder holder) {
        User me = ((TwineApplication) getApplication()).getCurrentUser();
        if (feedUser == null || me == null) {
            return;
        }
        if (!me.hasAvailableMedia()) {
            showUploadDialog();
        } else if (me.getCredits() <= 0) {
            DialogUtils.showNoCreditsDialog(this);
        } else {
            sendHiToUser(feedUser);
            if (holder instanceof FeedUserHolder) {
                ((FeedUserHolder) holder).sayHiButton.setVisibility(View.GONE);
                ((FeedUserHolder) holder).saidHiLayout.setVisibility(View.VISIBLE);
            } else if (holder instanceof FeedViewHolder) {
                ((FeedViewHolder) holder).sayHiButton.setVisibility(View.GONE);
                ((FeedViewHolder) holder).saidHiLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /** A card opens the full-screen Meet feed at its position. */
    @Override
    public void onItemClicked(FeedItemHolder holder, int position) {
        Intent intent = new Intent(this, FeedFullScreenActivity.class);
        intent.putExtra("com.mingle.OlympicsSocialClub.KEY_START_INDEX", position);
        intent.putExtra("com.mingle.OlympicsSocialClub.FULLSCREEN_FEED_TYPE", FeedUser.MEET_TYPE);
        startActivity(intent);
    }

    @Override
    public void onRoomClick(Room room) {
        Intent intent = new Intent(this, ChatRoomActivity.class);
        intent.putExtra("room_id", room.getId());
        startActivity(intent);
    }
}
