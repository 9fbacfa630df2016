/*
 * Keeps process-wide state for the app's screens: the REST client, the local database
 * configuration, the signed-in and edited users, paged feed lists, and lazily created download and
 * chat-room managers. It binds the inbox service and starts the inbox session once both a bound
 * service and a signed-in user exist; onUserAuthenticated also connects realtime channels and
 * reports an invite. A photo or video upload runs as a background task, then a server confirmation
 * call; any failure deletes the media record on the server and from the current user. onCreate
 * must run first, because most methods use the REST client it creates.
 */
package com.mingle.twine;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mingle.inbox.services.InboxService;
import com.mingle.inbox.services.InboxServiceBinder;
import com.mingle.inbox.utils.InboxManager;
import com.mingle.twine.models.requests.Base;

import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.realm.RFeedUser;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.net.VideoDownloader;
import com.mingle.twine.net.pusher.PusherManager;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.storage.SaveListTask;
import com.mingle.twine.utils.TwineRealmModule;
import com.mingle.global.upload.S3ClientHolder;
import com.mingle.global.upload.UploadCallback;
import com.mingle.global.upload.UploadTask;
import com.mingle.global.util.S3Uploader;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.net.UserDataSyncService;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import java.io.File;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.thin.downloadmanager.ThinDownloadManager;

import java.util.ArrayList;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: holds the REST client, the local store's configuration, the signed-in user
 * (and the copy the settings screens edit) and the feed lists the screens share.
 */
public class TwineApplication extends Application {
    /**
     * Set in onCreate; it is null before that, so getInstance returns null if called earlier.
     */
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
    private boolean uploadingMedia;
    private com.mingle.chatroom.ChatRoomManager chatRoomManager;
    private PusherManager pusherManager;
    private ThinDownloadManager downloadManager;
    private VideoDownloader videoDownloader;
    private InboxService inboxService;
    /**
     * Connection callbacks for the inbox service; startInboxSession binds with it when it runs
     * while no service is held.
     */
    private final ServiceConnection inboxConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a binder of the expected type is used; any other binder leaves inboxService
            // null.
            if (binder instanceof InboxServiceBinder) {
                inboxService = ((InboxServiceBinder) binder).getService();
                inboxService.setAppName(Base.APP_NAME);
                inboxService.setListener(new InboxUsersListener(TwineApplication.this));
                // Called again now that inboxService is set, startInboxSession goes on to the user
                // step instead of binding a second time.
                startInboxSession();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, the listener and startInboxSession treat the service as
            // absent, and the next session start binds again.
            inboxService = null;
        }
    };

    public static TwineApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        retrofitHelper = new RetrofitHelper();
        retrofitHelper.init();
        // With deleteRealmIfMigrationNeeded, a schema version change wipes the local store rather
        // than migrating it.
        realmConfiguration = new RealmConfiguration.Builder(this)
                .name("twine")
                .schemaVersion(1)
                .modules(new TwineRealmModule())
                .deleteRealmIfMigrationNeeded()
                .build();
        InboxManager.getInstance(this).setAppName(Base.APP_NAME);
    }

    public InboxService getInboxService() {
        return inboxService;
    }

    public InboxManager getInboxManager() {
        return InboxManager.getInstance(this);
    }

    /**
     * The inbox user, once the inbox service is bound: an existing one is restored, else one is
     * created (InboxCreateUserEvent goes on in BaseActivity).
     */
    private void startInboxSession() {
        // Two phases: the first call only binds and returns, and the connection callback calls
        // back in once the service is ready.
        if (inboxService == null) {
            bindService(new Intent(this, InboxService.class), inboxConnection, BIND_AUTO_CREATE);
            return;
        }
        // Without a signed-in user the bound service stays idle until onUserAuthenticated calls
        // this again.
        if (currentUser == null) {
            return;
        }
        // A positive inbox id means the inbox user already exists, so its conversations load; 0 or
        // less asks the service to create one from the app's user id and name.
        if (currentUser.getInboxUserId() > 0) {
            inboxService.setUserIdentity(currentUser.getInboxUserId());
            inboxService.loadConversations();
        } else {
            inboxService.setUserCredentials(String.valueOf(currentUser.getId()), currentUser.getName());
        }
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
        // Replaces the reference, so a list handed out earlier by getFeedUsers keeps its old
        // contents.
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
        // Clears and refills the same list object, so holders of getMyFansUsers see the new
        // contents.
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
        // The save runs as a background task on the local store; the download of the same users'
        // videos starts without waiting for it.
        new SaveListTask<RFeedUser, FeedUser>(realmConfiguration, RFeedUser.class).execute(users);
        getVideoDownloader().downloadList(users);
    }

    /** Signs out: the session, the stored data and the lists go. */
    public void clearUserData() {
        AppPreferences.clearPreferences(this);
        // Deletes the whole local store. feedUsers gets a new list, while the two other lists are
        // cleared in place.
        Realm.deleteRealm(realmConfiguration);
        currentUser = null;
        editUser = null;
        feedUsers = new ArrayList<>();
        viewedMeUsers.clear();
        myFansUsers.clear();
    }

    public boolean isUploadingMedia() {
        return uploadingMedia;
    }

    /** True when the user id is in the current user's blocked ids. */
    public boolean isUserBlocked(int userId) {
        // A signed-out state counts as not blocked.
        return currentUser != null && com.mingle.global.util.ArrayUtils.contains(currentUser.getBlockedUserIds(), userId);
    }

    /** Puts the photo's file to S3 as user_<id>/<name>, then marks it uploaded; a failed upload removes the photo. */
    public void startPhotoUpload(final UserPhoto photo, String name, final String path) {
        // work runs in the background task and returns a status string; only "successful" counts,
        // and any other value, including null, takes the failure path.
        uploadMedia(photo, new UploadCallback() {
            @Override
            public String work(String... params) {
                return S3Uploader.uploadImageFile(S3_BUCKET, path, photo.getName(), "user_" + photo.getUserId(), s3Client());
            }

            @Override
            public void onFinished(String result) {
                if ("successful".equals(result))
                    markUploaded(photo, retrofitHelper.getTwineApi().markPhotoUploaded(photo.getId(), new Base(TwineApplication.this)));
                else
                    dropUpload(photo);
            }
        });
    }

    /** As startPhotoUpload, with the video's first frame as its thumbnail; the keys follow the server's name. */
    public void startVideoUpload(final UserVideo video, String name, final String path) {
        uploadMedia(video, new UploadCallback() {
            @Override
            public String work(String... params) {
                String folder = "user_" + video.getUserId();
                // A null thumbnail skips the thumbnail upload, but the video upload still runs and
                // alone decides the result.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (thumbnail != null)
                    S3Uploader.uploadBitmap(S3_BUCKET, thumbnail, new File(UserVideo.getThumbnailPath(video)).getName(), folder, s3Client());
                // The S3 keys are the file names of the paths the model derives for this video, so
                // the uploaded files land where those paths point.
                return S3Uploader.uploadVideo(TwineApplication.this, S3_BUCKET, path, new File(UserVideo.getVideoPath(video)).getName(), folder, s3Client());
            }

            @Override
            public void onFinished(String result) {
                if ("successful".equals(result))
                    markUploaded(video, retrofitHelper.getTwineApi().markVideoUploaded(video.getId(), new Base(TwineApplication.this)));
                else
                    dropUpload(video);
            }
        });
    }

    private static final String S3_BUCKET = "jsh-production";

    private static com.amazonaws.services.s3.AmazonS3Client s3Client() {
        return S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");
    }

    private void uploadMedia(UserMedia media, UploadCallback callback) {
        // uploadingMedia becomes true here and returns to false only on markUploaded's success or
        // in dropUpload.
        uploadingMedia = true;
        UploadTask task = new UploadTask(this);
        task.setCallback(callback);
        task.execute();
    }

    /** The server approves the file; the user is synced again (NOTIFY_NEW_USER_INFO_READY follows). */
    private void markUploaded(final UserMedia media, Call<Void> call) {
        // An HTTP error and a network failure are both treated as a failed upload.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    dropUpload(media);
                    return;
                }
                uploadingMedia = false;
                // Success starts a full user sync so the new media shows up with its server state.
                UserDataSyncService.start(TwineApplication.this);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                dropUpload(media);
            }
        });
    }

    /** A failed upload leaves no half item: the record goes on the server and on the user. */
    private void dropUpload(UserMedia media) {
        uploadingMedia = false;
        java.util.Map<String, String> params = new Base(this).toStringParams();
        // The media's runtime type picks the endpoint: a UserVideo is deleted as a video, anything
        // else as a photo.
        Call<Void> call = media instanceof UserVideo ? retrofitHelper.getTwineApi().deleteVideo(media.getId(), params)
                : retrofitHelper.getTwineApi().deletePhoto(media.getId(), params);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        // Both lists are tried; remove on a list that lacks the item leaves that list unchanged.
        if (currentUser != null && currentUser.getVideos() != null)
            currentUser.getVideos().remove(media);
        if (currentUser != null && currentUser.getPhotos() != null)
            currentUser.getPhotos().remove(media);
        // The broadcast tells open screens that the user data changed after the removal.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NOTIFY_NEW_USER_INFO_READY"));
    }

    /** Splash hook: nothing needs the application before the permissions are checked. */
    public void onSplashCreated() {
    }

    /** Splash hook: the permissions were asked; the session goes on in any case. */
    public void onPermissionsChecked() {
    }

    /** A user is signed in: the realtime user and app channels and the inbox session start. */
    public void onUserAuthenticated() {
        // PusherManager is created once per process and keeps listening to the connection state;
        // later sign-ins reuse it and only reconnect and resubscribe.
        if (pusherManager == null) {
            pusherManager = new PusherManager(this);
            pusherManager.listenConnectionState();
        }
        pusherManager.connectIfOnline(this);
        pusherManager.subscribeUserChannel();
        pusherManager.subscribeGlobalChannel();
        startInboxSession();
        confirmBranchIOInvited();
    }

    /** Opened from a friend's invite link (Splash stored the inviter's id): the server is told once, then the id goes. */
    private void confirmBranchIOInvited() {
        final String inviteeId = com.mingle.global.util.PreferenceUtils.getString(this, "KEY_BRANCH_IO_INVITEE_ID");
        // Skipped when signed out, when no id is stored or it is empty, or when the stored id
        // equals the user's own id.
        if (currentUser == null || inviteeId == null || inviteeId.isEmpty() || inviteeId.equals(String.valueOf(currentUser.getId()))) {
            return;
        }
        java.util.Map<String, String> params = new Base(this).toStringParams();
        params.put("invitee_id", inviteeId);
        retrofitHelper.getTwineApi().confirmBranchIOInvited(currentUser.getId(), params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // Only a successful response blanks the stored id, so the check above skips
                    // later sign-ins; a failed request keeps it for the next try.
                    com.mingle.global.util.PreferenceUtils.putString(TwineApplication.this, "KEY_BRANCH_IO_INVITEE_ID", "");
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /** The one download queue for media files (feed videos, own media). */
    public synchronized ThinDownloadManager getDownloadManager() {
        // synchronized makes lazy creation yield a single manager even when several threads call
        // this at once.
        if (downloadManager == null) {
            downloadManager = new ThinDownloadManager();
        }
        return downloadManager;
    }

    /** Fetches the primary videos of the feed users into the cache; the feed screens play them from there. */
    public synchronized VideoDownloader getVideoDownloader() {
        if (videoDownloader == null) {
            // The video downloader shares the single download manager, so feed videos and other
            // media files use one queue.
            videoDownloader = new VideoDownloader(this, getDownloadManager());
        }
        return videoDownloader;
    }

    /** The chat rooms' manager; null until initChatRoomManager(). */
    public com.mingle.chatroom.ChatRoomManager getChatRoomManager() {
        return chatRoomManager;
    }

    public void initChatRoomManager() {
        // Each call builds a new manager and replaces any previous one.
        chatRoomManager = new com.mingle.chatroom.ChatRoomManager();
        chatRoomManager.init(this);
    }
}
