package com.mingle.twine;

import android.app.Application;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.realm.RFeedUser;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.storage.SaveListTask;
import com.mingle.twine.utils.TwineRealmModule;

import java.util.ArrayList;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: holds the REST client, the local store's configuration, the signed-in user
 * (and the copy the settings screens edit) and the feed lists the screens share.
 */
public class TwineApplication extends Application {
    private static TwineApplication instance;

    private RetrofitHelper retrofitHelper;
    private RealmConfiguration realmConfiguration;
    private User currentUser;
    private User editUser;
    private ArrayList<FeedUser> feedUsers = new ArrayList<>();
    private ArrayList<FeedUser> viewedMeUsers = new ArrayList<>();
    private ArrayList<FeedUser> myFansUsers = new ArrayList<>();
    private int myFansPage = 1;
    private int viewedMePage = 1;

    public static TwineApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        retrofitHelper = new RetrofitHelper();
        retrofitHelper.init();
        realmConfiguration = new RealmConfiguration.Builder(this)
                .name("twine")
                .schemaVersion(1)
                .modules(new TwineRealmModule())
                .deleteRealmIfMigrationNeeded()
                .build();
    }

    public RetrofitHelper getRetrofitHelper() {
        return retrofitHelper;
    }

    public RealmConfiguration getRealmConfiguration() {
        return realmConfiguration;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    /** The working copy that the settings screens edit before it is saved. */
    public User getEditUser() {
        return editUser;
    }

    public void setEditUser(User user) {
        this.editUser = user;
    }

    public ArrayList<FeedUser> getFeedUsers() {
        return feedUsers;
    }

    public void setFeedUsers(ArrayList<FeedUser> users) {
        this.feedUsers = users;
    }

    public void addFeedUsers(ArrayList<FeedUser> users) {
        feedUsers.addAll(users);
    }

    public ArrayList<FeedUser> getViewedMeUsers() {
        return viewedMeUsers;
    }

    public void addToViewedMe(ArrayList<FeedUser> users) {
        viewedMeUsers.addAll(users);
    }

    public ArrayList<FeedUser> getMyFansUsers() {
        return myFansUsers;
    }

    public void setMyFans(ArrayList<FeedUser> users) {
        myFansUsers.clear();
        myFansUsers.addAll(users);
    }

    public void addToFans(ArrayList<FeedUser> users) {
        myFansUsers.addAll(users);
    }

    public int getMyFansPage() {
        return myFansPage;
    }

    public void setMyFansPage(int page) {
        this.myFansPage = page;
    }

    public int getViewedMePage() {
        return viewedMePage;
    }

    public void setViewedMePage(int page) {
        this.viewedMePage = page;
    }

    /** Keeps the users in the local store, where the full-screen feed and profiles find them. */
    public void saveFeedUsers(ArrayList<FeedUser> users) {
        new SaveListTask<RFeedUser, FeedUser>(realmConfiguration, RFeedUser.class).execute(users);
    }

    /** Signs out: the session, the stored data and the lists go. */
    public void clearUserData() {
        AppPreferences.clearPreferences(this);
        Realm.deleteRealm(realmConfiguration);
        currentUser = null;
        editUser = null;
        feedUsers = new ArrayList<>();
        viewedMeUsers.clear();
        myFansUsers.clear();
    }
}
