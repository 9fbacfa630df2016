/*
 * Shared base for the app's screens. It tracks in-flight Retrofit calls and cancels them in
 * onStop, and shows a single reusable progress dialog. It decides when to load interstitial and
 * banner ads from hour and page-view counters kept in preferences. It also runs the media upload
 * flow: permission request, camera screen, activity result, creating the media record on the
 * server, and handing the file to the application object to upload. EventBus subscribers,
 * registered in onCreate and unregistered in onDestroy, react to inbox and ban events. A local
 * broadcast receiver, registered in onResume and unregistered in onPause, handles network-change
 * and new-match notices.
 */
package com.mingle.twine.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.inbox.model.eventbus.InboxNullEvent;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxRequestNewConversationEvent;
import com.mingle.inbox.model.response.InboxCreateUserResponse;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.fragments.UploadMediaDialogFragment;
import com.mingle.twine.fragments.dialogs.NoNetworkDialogFragment;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.storage.SaveObjectTask;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.realm.RFeedUser;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.response.Voted;
import com.mingle.twine.models.requests.Media;
import com.mingle.twine.models.requests.charm.SendCharmMessage;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.global.util.NetworkUtils;
import com.mingle.twine.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each lifecycle override here pairs a setup with its teardown (EventBus in onCreate/onDestroy,
 * receiver in onResume/onPause, call tracking cleared in onStop), so subclass overrides must call
 * super to keep those pairs intact.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Epoch milliseconds of the last interstitial shown; 0 means none yet, and the first check
     * then seeds it with the account creation time.
     */
    public static final String PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS = "PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS";
    /**
     * Epoch milliseconds of the last banner made visible; seeded from the account creation time on
     * first check, like the interstitial key.
     */
    public static final String PREF_KEY_TIME_SHOWED_BANNER_ADS = "PREF_KEY_TIME_SHOWED_BANNER_ADS";
    /**
     * Page views counted since the last interstitial was shown; showInterstitialAds resets it to
     * 0.
     */
    public static final String PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS = "PREFERENCE_NUM_PAGE_VIEW_FROM_LAST_SHOWED_ADS";
    private static final float SCRIM_ADJUSTMENT = 0.075f;
    /**
     * Request codes for the two permission requests; onRequestPermissionsResult tells them apart
     * by these values.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 1;
    private static final int REQUEST_RECORD_AUDIO_PERMISSIONS = 2;
    /**
     * Default camera request code. openCamera uses it when no fragment asked, and onActivityResult
     * publishes media only for this code.
     */
    private static final int REQUEST_UPLOAD_FIRST_MEDIA_PROFILE = 3002;

    /**
     * With 3, failed attempts carrying retry numbers 0, 1 and 2 are retried, and a failure
     * carrying 3 shows the error dialog instead.
     */
    private static final int MAX_NUM_RETRY = 3;

    protected InterstitialAd mInterstitialAd;
    protected AdView mAdView;

    /**
     * Created on the first showLoading and reused afterwards; not cancelable, so it stays until
     * hideLoading is called.
     */
    private ProgressDialog progress;


    /**
     * True between onStart and onStop; the conversation-retry handler ignores events while it is
     * false.
     */
    private boolean isRunning = false;
    /**
     * Calls registered with addRequest; each callback removes its own call, and onStop cancels and
     * clears whatever is left.
     */
    private ArrayList<Call> retrofitRequests;

    /**
     * Code passed to the fragment's startActivityForResult when contextRequestOpenCamera is set.
     */
    public int requestCodeOpenCamera = REQUEST_UPLOAD_FIRST_MEDIA_PROFILE;
    /**
     * When non-null, openCamera starts the camera from this fragment, so the fragment's
     * onActivityResult receives the result instead of this activity.
     */
    public Fragment contextRequestOpenCamera = null;

    public Fragment getContextRequestOpenCamera() {
        return contextRequestOpenCamera;
    }

    public void setContextRequestOpenCamera(Fragment contextRequestOpenCamera) {
        this.contextRequestOpenCamera = contextRequestOpenCamera;
    }

    public int getRequestCodeOpenCamera() {
        return requestCodeOpenCamera;
    }

    public void setRequestCodeOpenCamera(int requestCodeOpenCamera) {
        this.requestCodeOpenCamera = requestCodeOpenCamera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so the same subscriber is never registered twice with the default bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Must exist before any vote or hi call, because addRequest skips tracking while the list
        // is null.
        retrofitRequests = new ArrayList<>();
        initInterstitialAd();
    }

    /**
     * Does nothing once the activity is finishing; otherwise it reuses the one dialog, so repeated
     * calls show the same dialog rather than stacking new ones.
     */
    public void showLoading() {
        if (!isFinishing()) {
            if (progress == null) {
                progress = new ProgressDialog(this, R.style.ProgressDialogTheme);
                progress.setCancelable(false);
            }
            progress.show();
        }
    }

    public void hideLoading() {
        if (!isFinishing() && progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Null calls are ignored. The same call added twice is stored twice, and removeRequest then
     * drops only one copy per call.
     */
    public void addRequest(Call request) {
        if (request != null && retrofitRequests != null) {
            retrofitRequests.add(request);
        }
    }

    public void removeRequest(Call request) {
        if (retrofitRequests != null && retrofitRequests.contains(request)) {
            retrofitRequests.remove(request);
        }
    }

    /**
     * Below API 16 nothing is started at all; on 16 and up the view/name pairs drive a
     * shared-element scene transition.
     */
    protected void startActivity(Class cls, Pair<View, String>[] pairs) {
        if (Build.VERSION.SDK_INT >= 16) {
            Intent intent = new Intent(this, cls);
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs).toBundle());
        }
    }

    public void startActivity(Intent intent, Pair<View, String>[] pairs) {
        if (Build.VERSION.SDK_INT >= 16) {
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs).toBundle());
        }
    }

    public void startActivityForResult(Intent intent, Pair<View, String>[] pairs, int requestCode) {
        if (Build.VERSION.SDK_INT >= 16) {
            startActivityForResult(intent, requestCode, ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs).toBundle());
        }
    }

    /**
     * Every listener outcome closes the loading dialog that checkToShowInterstitialAds opened, and
     * a loaded ad is shown at once, so the ad appears as soon as it arrives.
     */
    private void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ads_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                hideLoading();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                hideLoading();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideLoading();
                showInterstitialAds();
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Showing resets the page-view counter and stamps the current time, restarting both thresholds
     * that checkToShowInterstitialAds tests.
     */
    final void showInterstitialAds() {
        mInterstitialAd.show();
        long showTime = Calendar.getInstance().getTime().getTime();
        PreferenceUtils.putInt(this, PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0);
        PreferenceUtils.putLong(this, PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS, showTime);
    }

    /**
     * Loads an ad only when all three hold: whole hours since the last show reach the channel's
     * interval, page views reach the configured count, and ads are enabled. Example: last show at
     * 10:00, now 12:59, interval 3 gives 2 hours after truncation, so nothing loads before 13:00.
     * Users without a creation date are skipped entirely.
     */
    private void checkToShowInterstitialAds(int numPageViewer) {
        User twineUser = ((TwineApplication) getApplication()).getCurrentUser();
        if (twineUser != null) {
            long nowTime = Calendar.getInstance().getTime().getTime();
            long lastTimeShowedAds = PreferenceUtils.getLong(this, PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS, 0L);
            if (twineUser.getCreatedAt() != null && !twineUser.getCreatedAt().isEmpty()) {
                Date date = TimeUtils.parseDate(twineUser.getCreatedAt());
                // An unparseable date falls back to 0, so elapsed time is then measured from the
                // epoch and the hour threshold is met at once.
                long createAccountTime = date != null ? date.getTime() : 0;

                // first run: start counting from the account creation time
                if (lastTimeShowedAds == 0) {
                    PreferenceUtils.putLong(this, PREF_KEY_TIME_SHOWED_INTERSTITIAL_ADS, createAccountTime);
                    lastTimeShowedAds = createAccountTime;
                }
                long distanceTime = nowTime - lastTimeShowedAds;
                // Integer division truncates to whole hours; 1000 * 60 * 60 = 3,600,000 ms per
                // hour.
                int result = (int) (distanceTime / (1000 * 60 * 60));
                if (result >= twineUser.getChannelSetting().getAdmobIntervalHoursOfDisplays()
                        && numPageViewer >= twineUser.getChannelSetting().getAdmobPageViewsBeforeDisplay()
                        && twineUser.getChannelSetting().getAdmobEnabled()) {
                    showLoading();
                    requestNewInterstitial();
                }
            }
        }
    }

    /**
     * Adds one page view to the stored count, then checks whether the new count allows an
     * interstitial. It is synchronized on this instance so two calls cannot both read the same old
     * value.
     */
    public synchronized void increaseNumOfPageToShowInterstitialAds() {
        int numPagePreviousTimeShowInterstitial = PreferenceUtils.getInt(this, PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0);
        numPagePreviousTimeShowInterstitial += 1;
        PreferenceUtils.putInt(this, PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, numPagePreviousTimeShowInterstitial);
        checkToShowInterstitialAds(numPagePreviousTimeShowInterstitial);
    }

    /**
     * Needs a view with id adView in the current layout; without one nothing happens. Users who
     * should not see ads, or who have no creation date, get the banner hidden. Otherwise an ad is
     * requested once the hour interval has passed, and the banner becomes visible only after it
     * loads.
     */
    protected void checkToShowBannerAds() {
        User mTwineUser = ((TwineApplication) getApplication()).getCurrentUser();
        if (mTwineUser != null) {
            mAdView = (AdView) findViewById(R.id.adView);
            if (mAdView != null) {
                if (mTwineUser.shouldShowAds() && !TextUtils.isEmpty(mTwineUser.getCreatedAt())) {
                    long nowTime = Calendar.getInstance().getTime().getTime();
                    long lastTimeShowedAds = PreferenceUtils.getLong(this, PREF_KEY_TIME_SHOWED_BANNER_ADS, 0L);
                    Date date = TimeUtils.parseDate(mTwineUser.getCreatedAt());
                    long createAccountTime = date != null ? date.getTime() : 0;
                    // first run: start counting from the account creation time
                    if (lastTimeShowedAds == 0) {
                        PreferenceUtils.putLong(this, PREF_KEY_TIME_SHOWED_BANNER_ADS, createAccountTime);
                        lastTimeShowedAds = createAccountTime;
                    }
                    long distanceTime = nowTime - lastTimeShowedAds;
                    // Same whole-hour truncation as the interstitial check, compared against the
                    // same channel interval.
                    int result = (int) (distanceTime / (1000 * 60 * 60));
                    if (result >= mTwineUser.getChannelSetting().getAdmobIntervalHoursOfDisplays()) {

                        AdRequest adRequest = new AdRequest.Builder()
                                .build();

                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                showBannerAds();
                            }
                        });
                        mAdView.loadAd(adRequest);
                    }
                } else {
                    hideBannerAds();
                }
            }
        }
    }

    /**
     * The timestamp is written only after a successful load, so a failed load leaves the interval
     * elapsed and the next check requests again.
     */
    final void showBannerAds() {
        mAdView.setVisibility(View.VISIBLE);
        long showTime = Calendar.getInstance().getTime().getTime();
        PreferenceUtils.putLong(this, PREF_KEY_TIME_SHOWED_BANNER_ADS, showTime);
    }

    /**
     * Relies on mAdView already being non-null, as checkToShowBannerAds ensures before calling.
     */
    final void hideBannerAds() {
        mAdView.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow acts exactly like Back, and returning true marks it handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has set its content view, so findViewById can locate
        // the banner.
        checkToShowBannerAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mFilters = new IntentFilter();
        mFilters.addAction("NOTIFY_NEW_SYSTEM_MESSAGE");
        mFilters.addAction("NOTIFY_NEW_MATCH");
        mFilters.addAction("NOTIFY_NETWORK_CHANGED");
        // The receiver is live only while the screen is resumed, so broadcasts sent while paused
        // are not seen here.
        LocalBroadcastManager.getInstance(this).registerReceiver(twineBroadcastReceiver, mFilters);
        // The AdView follows the activity's pause, resume and destroy callbacks.
        if (mAdView != null) {
            mAdView.resume();
        }

    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(twineBroadcastReceiver);
        } catch (Exception ex) {

        }
    }


    @Override
    protected void onStop() {
        // Every tracked call that is still active is cancelled, so its response is not processed
        // for a stopped screen. The list is then emptied for the next start.
        super.onStop();
        isRunning = false;
        if (retrofitRequests != null) {
            for (Call request : retrofitRequests) {
                if (!request.isCanceled()) {
                    request.cancel();
                }
            }
            retrofitRequests.clear();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Matches the registration in onCreate so the bus no longer holds this activity after
        // destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Stores the feed user in the Realm database from the application's configuration, with
     * RFeedUser as the stored class. If the application is not the expected type, nothing is
     * saved.
     */
    public void updateLocalFeed(FeedUser updateFeeds) {
        if (getApplication() instanceof TwineApplication) {
            SaveObjectTask<RFeedUser, FeedUser> saveObjectTask = new SaveObjectTask<>(((TwineApplication) getApplication()).getRealmConfiguration(), RFeedUser.class);
            saveObjectTask.execute(updateFeeds);
        }
    }

    /**
     * On success the local feed user is saved again.
     */
    public void voteVideo(final FeedUser feeds, final int videoId, RetrofitHelper retrofitHelper, Base base) {
        // Tracked so onStop can cancel it; both callbacks untrack the call before doing anything
        // else.
        Call request = retrofitHelper.getTwineApi().voteVideo(videoId, base);
        addRequest(request);
        request.enqueue(new Callback<Voted>() {
            @Override
            public void onResponse(Call<Voted> call, Response<Voted> response) {
                removeRequest(call);

                Voted voted = response.body();
                // Retrofit gives a null body for non-2xx responses, so the local save happens only
                // on a successful vote.
                if (voted != null) {
                    updateLocalFeed(feeds);
                }
            }

            @Override
            public void onFailure(Call<Voted> call, Throwable t) {
                removeRequest(call);
            }
        });
    }

    public void unvoteVideo(final FeedUser feeds, RetrofitHelper retrofitHelper, Base base) {
        // Votes are removed by the feed user's primary video id, so the feed user must carry a
        // primary video.
        Call request = retrofitHelper.getTwineApi().unvoteVideo(feeds.getPrimaryVideo().getId(), base);
        addRequest(request);
        request.enqueue(new Callback<Voted>() {
            @Override
            public void onResponse(Call<Voted> call, Response<Voted> response) {
                removeRequest(call);

                Voted voted = response.body();
                if (voted != null) {
                    updateLocalFeed(feeds);
                }
            }

            @Override
            public void onFailure(Call<Voted> call, Throwable t) {
                removeRequest(call);
            }
        });
    }


    public void votePhoto(final FeedUser feeds, final int videoId, RetrofitHelper retrofitHelper, Base base) {
        // The id passed in as videoId is sent to the photo vote endpoint; the rest matches
        // voteVideo.
        Call request = retrofitHelper.getTwineApi().votePhoto(videoId, base);
        addRequest(request);
        request.enqueue(new Callback<Voted>() {
            @Override
            public void onResponse(Call<Voted> call, Response<Voted> response) {
                removeRequest(call);

                Voted voted = response.body();
                if (voted != null) {
                    updateLocalFeed(feeds);
                }
            }

            @Override
            public void onFailure(Call<Voted> call, Throwable t) {
                removeRequest(call);
            }
        });
    }

    public void unvotePhoto(final FeedUser feeds, RetrofitHelper retrofitHelper, Base base) {
        // Removes the vote on the feed user's primary photo, which must be present.
        Call request = retrofitHelper.getTwineApi().unvotePhoto(feeds.getPrimaryPhoto().getId(), base);
        addRequest(request);
        request.enqueue(new Callback<Voted>() {
            @Override
            public void onResponse(Call<Voted> call, Response<Voted> response) {
                removeRequest(call);

                Voted voted = response.body();
                if (voted != null) {
                    updateLocalFeed(feeds);
                }
            }

            @Override
            public void onFailure(Call<Voted> call, Throwable t) {
                removeRequest(call);
            }
        });
    }

    /**
     * On success the user is marked as said hi in the local feed.
     */
    public void sendHiToUser(final FeedUser feeds) {
        if (getApplication() instanceof TwineApplication) {
            final User mTwineUser = ((TwineApplication) getApplication()).getCurrentUser();
            RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
            // The charm message is addressed to the feed user's id and sent as the string
            // parameters it builds.
            SendCharmMessage sendCharmMessage = new SendCharmMessage(getApplicationContext());
            sendCharmMessage.setReceiverId(feeds.getId());
            Call request = retrofitHelper.getTwineApi().sendCharmMessage(sendCharmMessage.toStringParams());
            addRequest(request);
            request.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    removeRequest(call);
                    // The body is Void, so a 2xx status is the only success signal; then the user
                    // is marked as greeted and saved locally.
                    if (response.isSuccessful()) {
                        feeds.setSaidHi(true);
                        updateLocalFeed(feeds);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });
        }
    }

    public void showUploadDialog() {
        UploadMediaDialogFragment dialogFragment = new UploadMediaDialogFragment();
        // Photo and video choices both lead to the same permission check and camera screen; the
        // camera screen's result tells which was captured.
        dialogFragment.setUploadPhotoListener(new UploadMediaDialogFragment.UploadPhotoListener() {
            @Override
            public void onSelectUploadPhoto() {
                checkCameraPermission();
            }

            @Override
            public void onSelectUploadVideo() {
                checkCameraPermission();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), UploadMediaDialogFragment.class.getName());
    }

    public void openCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        if (contextRequestOpenCamera != null) {
            contextRequestOpenCamera.startActivityForResult(intent, requestCodeOpenCamera);
        } else {
            // Without a requesting fragment the result returns here under the default code, which
            // onActivityResult turns into an upload.
            startActivityForResult(intent, REQUEST_UPLOAD_FIRST_MEDIA_PROFILE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxNullEvent event){
        Log.e(BaseActivity.class.getSimpleName(), event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxRequestNewConversationEvent event) {
        // Only a started activity acts, so when several of these activities are alive, only the
        // visible ones retry.
        if(isRunning && event.getStatus().equalsIgnoreCase("request_new_conversation_failed")) {
            int numRetry = event.getNumRetry();
            // The event's content and friend inbox id are passed back to loadMessages in the same
            // positions the new-match receiver used, so each retry repeats the original request
            // with a higher retry number.
            String phoneNumber = event.getContent();
            int countryCode = event.getFriendInboxUserId();

            if(numRetry < MAX_NUM_RETRY) {
                InboxService inboxService = ((TwineApplication)getApplication()).getInboxService();
                inboxService.loadMessages(phoneNumber, countryCode, numRetry + 1);
            } else {
                // After the last retry the failure's throwable message is shown, so this path
                // expects the event to carry a throwable.
                DialogUtils.showDialog(this, getString(R.string.inbox_conversation_create_error), event.getThrowable().getMessage(), null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BannedEvent event){
        Log.e(BaseActivity.class.getSimpleName(), "You're banned");

        // The dialog's button finishes this activity.
        DialogUtils.showDialog(getContext(), "You're banned", "Please contact us via email " + getString(R.string.tw_support_email), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().finish();
            }
        }, false);
    }

    private BroadcastReceiver twineBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Network changes show or dismiss the no-network dialog according to current
            // connectivity, not to the broadcast's contents.
            if ("NOTIFY_NETWORK_CHANGED".equals(intent.getAction())) {
                showNoNetworkDialog();
            } else if ("NOTIFY_NEW_MATCH".equals(intent.getAction())) {
                // The user whose action made the match opens the conversation, its first message
                // being the match message; a failure is retried through InboxRequestNewConversationEvent.
                User me = ((TwineApplication) getApplication()).getCurrentUser();
                InboxService inboxService = ((TwineApplication) getApplication()).getInboxService();
                // Only the user whose id matches from_inbox_user_id acts; missing extras default
                // to 0, which matches only an inbox user id of 0.
                if (me != null && inboxService != null && intent.getIntExtra("from_inbox_user_id", 0) == me.getInboxUserId()) {
                    // The retry count starts at 0; failures come back through the conversation
                    // event handler above.
                    inboxService.loadMessages(intent.getStringExtra("message"), intent.getIntExtra("to_inbox_user_id", 0), 0);
                }
            }
        }
    };


    /**
     * Samples only the top 24dp strip of the bitmap, about the status bar height, with at most 3
     * colours and no filters. It then applies the light vibrant swatch if one is found; otherwise
     * the bar colour is left alone. Example: at 3x density 24dp is 72 pixels, so only the top 72
     * rows are sampled.
     */
    @TargetApi(21)
    public void refreshStatusBar(ImageView profileImage, Bitmap bitmap) {
        float dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24f, getResources().getDisplayMetrics());

        Palette.from(bitmap).maximumColorCount(3).clearFilters().setRegion(0, 0, bitmap.getWidth() - 1, (int) dimension).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();

                if (lightVibrantSwatch != null) {
                    getWindow().setStatusBarColor(lightVibrantSwatch.getRgb());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Process uploading media
        if (requestCode == REQUEST_UPLOAD_FIRST_MEDIA_PROFILE && intent != null && resultCode == RESULT_OK) {
            // A non-empty video path wins over a photo path; the same file_name extra is passed
            // along in either case.
            if (intent.getStringExtra("video_path") != null && !"".equalsIgnoreCase(intent.getStringExtra("video_path"))) {
                String videoPath = intent.getStringExtra("video_path");
                publish(intent.getStringExtra("file_name"), videoPath);
            } else if (intent.getStringExtra("photo_path") != null && !"".equalsIgnoreCase(intent.getStringExtra("photo_path"))) {
                String videoPath = intent.getStringExtra("photo_path");
                publishPhoto(intent.getStringExtra("file_name"), videoPath);
            }
        }
    }

    /**
     * Without any media, an already running upload shows a waiting message; otherwise the camera
     * flow starts. With media, the user's own profile opens. A current user must be set, since it
     * is read without a null check.
     */
    public void manageUserPhotosAndVideos() {
        if (getApplication() instanceof TwineApplication) {
            if (!((TwineApplication) getApplication()).getCurrentUser().hasMedia()) {
                if (((TwineApplication) getApplication()).isUploadingMedia()) {
                    DialogUtils.showDialog(this, "",
                            getString(R.string.tw_setting_upload_waiting_message), null);
                } else {
                    checkCameraPermission();
                }
            } else {
                openMyProfile();
            }
        }
    }

    /**
     * Requests only whichever of camera, storage write and audio are missing. If none are missing
     * the camera opens at once; otherwise onRequestPermissionsResult opens it after all are
     * granted.
     */
    public void checkCameraPermission() {
        final List<String> permissionsList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.CAMERA);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.RECORD_AUDIO);

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CAMERA_PERMISSIONS);
        } else {
            openCamera();
        }
    }

    /**
     * True only when both audio recording and storage write are granted.
     */
    public boolean hasRecordAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Requests nothing when both are already granted. The result handler only reacts to refusals
     * and starts nothing on success.
     */
    public void requestRecordAudioPermission() {
        final List<String> permissionsList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_RECORD_AUDIO_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            // An empty result array, as Android returns when the request is interrupted, is
            // treated as a refusal.
            if (grantResults.length > 0) {
                boolean isAllow = true;
                // Any single denial among the requested permissions blocks the camera.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllow = false;
                        break;
                    }
                }

                if (isAllow) {
                    openCamera();
                } else {
                    recommendUserAllowPermissions();
                }
            } else {
                recommendUserAllowPermissions();
            }
        } else if (requestCode == REQUEST_RECORD_AUDIO_PERMISSIONS) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        recommendUserAllowPermissions();
                        break;
                    }
                }
            } else {
                recommendUserAllowPermissions();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The confirm button opens this app's system details page, where the user can grant
     * permissions; the other button does nothing.
     */
    private void recommendUserAllowPermissions() {
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.tw_recommend_user_allow_permissions),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    protected void openMyProfile() {
        startActivity(new Intent(this, MyProfileActivity.class));
    }

    //publish video
    private void publish(final String fileName, final String videoPath) {
        if (getApplication() instanceof TwineApplication) {
            Media media = new Media(this);
            String countryName = AppPreferences.getString(this, "com.mingle.OlympicsSocialClub.KEY_COUNTRY_NAME", "");
            String locationName = AppPreferences.getString(this, "com.mingle.OlympicsSocialClub.KEY_LOCATION_NAME", "");
            if (locationName == null || TextUtils.isEmpty(locationName)) {
                media.setLocation(countryName);
            } else {
                media.setLocation(locationName);
            }
            media.setFileName(fileName);
            RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
            Call request = retrofitHelper.getTwineApi().createVideo(media);
            request.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The body is declared as Object, so the upload starts only when it is a
                    // UserVideo; any other body is dropped without a message.
                    if (response.body() instanceof UserVideo) {
                        ((TwineApplication) getApplication()).startVideoUpload((UserVideo) response.body(), fileName, videoPath);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!isFinishing()) {
                        // The error dialog is shown only while the activity is not finishing.
                        DialogUtils.showDialog(getContext(), "", getString(R.string.tw_server_error_message), null);
                    }
                }
            });
        }
    }

    //publish photos
    private void publishPhoto(final String fileName, final String photoPath) {
        if (getApplication() instanceof TwineApplication) {
            Media photo = new Media(this);
            String countryName = AppPreferences.getString(this, "com.mingle.OlympicsSocialClub.KEY_COUNTRY_NAME", "");
            String locationName = AppPreferences.getString(this, "com.mingle.OlympicsSocialClub.KEY_LOCATION_NAME", "");
            if (locationName == null || TextUtils.isEmpty(locationName)) {
                photo.setLocation(countryName);
            } else {
                photo.setLocation(locationName);
            }
            photo.setFileName(fileName);
            RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
            Call request = retrofitHelper.getTwineApi().createPhoto(photo);
            request.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.body() instanceof UserPhoto) {
                        ((TwineApplication) getApplication()).startPhotoUpload((UserPhoto) response.body(), fileName, photoPath);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!isFinishing()) {
                        DialogUtils.showDialog(getContext(), "", getString(R.string.tw_server_error_message), null);
                    }
                }
            });
        }
    }

    final void showNoNetworkDialog() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            // The dialog is found by its class-name tag, so at most one is shown. The same tag
            // lets it be dismissed once the network is back.
            if (getSupportFragmentManager().findFragmentByTag(NoNetworkDialogFragment.class.getName()) == null) {
                NoNetworkDialogFragment noNetworkDialog = new NoNetworkDialogFragment();
                noNetworkDialog.show(getSupportFragmentManager(), NoNetworkDialogFragment.class.getName());
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(NoNetworkDialogFragment.class.getName());
            if (fragment instanceof NoNetworkDialogFragment) {
                ((NoNetworkDialogFragment) fragment).dismiss();
            }
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns the activity itself, so anonymous listeners can reach it without BaseActivity.this.
     */
    public Activity getContext() {
        return this;
    }

    /**
     * Has no thread mode, so it runs on the thread that posted the event. On success the new inbox
     * id is stored on the current user, the inbox service gets that identity and loads
     * conversations, and the user is stored back on the application. On failure a retry dialog
     * shows the throwable's message or a generic server error; its retry button does nothing and
     * cancel finishes the activity.
     */
    @Subscribe
    public void onEvent(InboxCreateUserEvent event) {
        if (event.getStatus().equalsIgnoreCase("inbox_create_user_success")) {
            InboxCreateUserResponse response = event.getResponse();
            if(response != null) {
                User user = ((TwineApplication)getApplication()).getCurrentUser();
                user.setInboxUserId(response.getId());
                ((TwineApplication)getApplication()).getInboxService().setUserIdentity(response.getId());
                ((TwineApplication)getApplication()).getInboxService().loadConversations();
                if(getApplication() instanceof TwineApplication) {
                    ((TwineApplication)getApplication()).setCurrentUser(user);
                }
            }

        } else if (event.getStatus().equalsIgnoreCase("inbox_create_user_failed")) {
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };

            String message = getString(R.string.tw_server_error_message);
            if (event.getThrowable() != null && !TextUtils.isEmpty(event.getThrowable().getMessage())) {
                message = event.getThrowable().getMessage();
            }
            DialogUtils.showRetryDialog(BaseActivity.this, "",
                    message, okListener, cancelListener);
        }
    }
}
