/*
 * Shows one feed user's videos and photos in a horizontal pager with an "n/m" counter, and
 * preloads that media one item at a time. The chain is driven by mediaIndex: loadNextMedia starts
 * a video download or image load for the item at that index, and each completion or failure
 * callback moves the index on and calls it again. The chain runs only while isCurrentFeedPage
 * holds, and setUserVisibleHint restarts it from zero. The "more" button opens a bottom sheet that
 * calls back into the report and block handlers here. Blocking or unblocking goes through the
 * inbox service first when a conversation exists, and its EventBus reply then triggers the REST
 * call. setFeedUser, setPosition and setUserVisible must run before the view is created, because
 * onViewCreated reads what they set.
 */
package com.mingle.twine.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.ArrayUtils;
import com.mingle.inbox.model.eventbus.InboxNullEvent;
import com.mingle.inbox.model.eventbus.net.InboxJoinConversationEvent;
import com.mingle.inbox.model.eventbus.net.InboxLeaveConversationEvent;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.FeedFullScreenActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.ReloadFeed;
import com.mingle.twine.models.realm.RFeedUser;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.storage.DeleteFeedUserTask;
import com.mingle.twine.storage.SaveObjectTask;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.views.adapters.UserMediaPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.RealmConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own pager listener, click listener and profile-action listener, so the outer pager,
 * the inner media pager and the bottom sheet all call back into this instance.
 */
public class FeedPageFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ProfileActionListener {

    /**
     * Set through setFeedUser before the view exists; onViewCreated, buildMediaList and onDestroy
     * dereference it without a null check.
     */
    FeedUser feedUser;

    /**
     * The signed-in user, read from the application in onViewCreated; block and unblock replace
     * its blocked-id list, and onDestroy reads that list.
     */
    User user;

    ViewPager viewPager;

    /**
     * Parent of indexLabel, shown only when the user has more than one media item.
     */
    private View mediaContainer;
    private TextView indexLabel;

    private View moreButton;

    /**
     * Assigned only when the application is the expected class, otherwise it stays null; it is the
     * only path startVideoDownload uses to enqueue downloads.
     */
    private com.thin.downloadmanager.ThinDownloadManager downloadManager;
    private UserMediaPagerAdapter pagerAdapter;

    /**
     * Videos plus photos, counted in onViewCreated; it is the denominator of the counter label.
     */
    private int mediaCount;

    /**
     * Order built by buildMediaList; it is both the adapter's page order and the sequence the
     * preload chain walks.
     */
    ArrayList<UserMedia> mediaList;

    /**
     * Index in mediaList of the item the preload chain is handling now; setUserVisibleHint resets
     * it to 0 and the load and download callbacks advance it.
     */
    int mediaIndex = 0;

    /**
     * This page's index in the outer feed; -1 makes isCurrentFeedPage always true. It is also
     * handed to the pager adapter.
     */
    private int position;

    /**
     * Passed to the adapter as its start-selected flag in onViewCreated, so setting it after the
     * view is built has no effect on that adapter.
     */
    private boolean userVisible = false;

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    /**
     * Inner pager page last reported by onPageSelected; setUserVisibleHint uses it to find the
     * visible media fragment.
     */
    private int currentPosition;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFeedUser(FeedUser feedUser) {
        this.feedUser = feedUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the pager, counter, more button and counter container looked up
        // below, since none of them are null-checked later.
        View rootView = inflater.inflate(R.layout.fragment_feed_muti_media, container, false);
        if (getActivity().getApplication() instanceof TwineApplication) {
            this.downloadManager = ((TwineApplication) getActivity().getApplication()).getDownloadManager();
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.lstHorizontalContent);
        indexLabel = (TextView) rootView.findViewById(R.id.tvMuti);
        moreButton = rootView.findViewById(R.id.btnMoreAction);
        mediaContainer = rootView.findViewById(R.id.layoutMuti);
        // A freshly created pager starts on its first page, so the tracked page is reset to match.
        currentPosition = 0;
        moreButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recounted from scratch each time the view is rebuilt, so it never accumulates. Example:
        // 2 videos and 3 photos give 5 and a label of "1/5".
        mediaCount = 0;
        user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
        if (feedUser.getVideos() != null) {
            mediaCount += feedUser.getVideos().size();
        }
        if (feedUser.getPhotos() != null) {
            mediaCount += feedUser.getPhotos().size();
        }
        // With zero or one item there is nothing to page through, so the counter is hidden and
        // onPageSelected leaves the label alone.
        if (mediaCount > 1) {
            mediaContainer.setVisibility(View.VISIBLE);
            indexLabel.setText("1/" + mediaCount);
        } else {
            mediaContainer.setVisibility(View.GONE);
        }
        // Must come before the adapter is created, because the adapter is given mediaList.
        buildMediaList();
        pagerAdapter = new UserMediaPagerAdapter(getChildFragmentManager(), getActivity(), feedUser, mediaList, position, this);
        pagerAdapter.setStartSelected(userVisible);
        // Page-change listener is attached before the adapter so page selections from the start
        // are tracked in currentPosition.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard matters because onResume can run several times without onStop in between, and
        // EventBus throws when an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Because of this pairing with onResume, inbox events are received from resume until stop,
        // including while paused.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // If the feed user ended up in the signed-in user's blocked list, the cached copy and the
        // in-memory list entry are dropped and ReloadFeed tells listeners to refresh. This relies
        // on user having been set in onViewCreated.
        if (ArrayUtils.contains(user.getBlockedUserIds(), feedUser.getId())) {
            removeFeedUserFromDb();
            removeFromFeedList();
            EventBus.getDefault().post(new ReloadFeed());
        }
        super.onDestroy();
    }

    /**
     * Videos are added first, then photos, and each type's primary item is inserted at index 0 of
     * the whole list. Example: videos [V1, V2 primary] give [V2, V1]; photos [P1 primary, P2] then
     * give [P1, V2, V1, P2].
     */
    private void buildMediaList() {
        mediaList = new ArrayList<>();
        if (feedUser.getVideos() != null) {
            int numVideo = feedUser.getVideos().size();
            UserVideo primaryUserVideo = feedUser.getPrimaryVideo();
            if (primaryUserVideo != null) {
                mediaList.add(0, primaryUserVideo);
                for (int i = 0; i < numVideo; i++) {
                    // The primary item was already placed at the front, so it is skipped here by
                    // id to avoid listing it twice.
                    if (feedUser.getVideos().get(i).getId() != primaryUserVideo.getId()) {
                        mediaList.add(feedUser.getVideos().get(i));
                    }
                }
            } else {
                // Without a primary item the server order is kept as is.
                mediaList.addAll(feedUser.getVideos());
            }

        }
        if (feedUser.getPhotos() != null) {
            int numPhoto = feedUser.getPhotos().size();
            UserPhoto primaryUserPhoto = feedUser.getPrimaryPhoto();
            if (primaryUserPhoto != null) {
                mediaList.add(0, primaryUserPhoto);
                for (int i = 0; i < numPhoto; i++) {
                    if (feedUser.getPhotos().get(i).getId() != primaryUserPhoto.getId()) {
                        mediaList.add(feedUser.getPhotos().get(i));
                    }
                }
            } else {
                mediaList.addAll(feedUser.getPhotos());
            }

        }
    }

    /**
     * Loads next media.
     */
    final void loadNextMedia() {
        // Every callback in the chain re-enters here, so this guard stops preloading once the
        // activity is gone or finishing or the user has paged to another feed user. When
        // mediaIndex reaches the list size, nothing further happens and the chain ends.
        if (getActivity() == null || getActivity().isFinishing() || !isCurrentFeedPage()) {
            return;
        }
        if (mediaList != null && mediaIndex < mediaList.size()) {
            final UserMedia userMedia = mediaList.get(mediaIndex);
            final UserVideo primaryUserVideo = feedUser.getPrimaryVideo();
            final UserPhoto primaryUserPhoto = feedUser.getPrimaryPhoto();
            // Primary video and photo are not fetched by the chain; it steps past them. The
            // recursion is synchronous, so several skipped items are passed in one call.
            if ((primaryUserVideo != null && userMedia.getId() == primaryUserVideo.getId()) ||
                    (primaryUserPhoto != null && userMedia.getId() == primaryUserPhoto.getId())) {
                if (getActivity() != null && !getActivity().isFinishing() && isCurrentFeedPage()) {
                    mediaIndex++;
                    loadNextMedia();
                }
            } else if (userMedia instanceof UserVideo) {
                // A video needs no work when its finished file is already on disk or it already
                // has a download id. Only when neither is true is a download started, and the
                // chain then waits for downloadListener to advance it.
                File downloadedFile = new File(UserVideo.getFinishedFilePath(getContext(), (UserVideo) userMedia));
                if (!downloadedFile.exists() && ((UserVideo) userMedia).getDownloadId() == UserVideo.INVALID_DOWNLOAD_ID) {
                    startVideoDownload((UserVideo) userMedia);
                    // The listener does nothing, so this only warms the image cache with the
                    // thumbnail; its outcome never moves the chain.
                    ImageLoader.getInstance().loadImage(UserVideo.getThumbnailUrl((UserVideo) userMedia), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else if (getActivity() != null && !getActivity().isFinishing() && isCurrentFeedPage()) {
                    mediaIndex++;
                    loadNextMedia();
                }
            } else if (userMedia instanceof UserPhoto) {
                // For photos the chain advances from these callbacks: at once on success, and on
                // failure only after the retries below run out.
                ImageLoader.getInstance().loadImage(UserPhoto.getUrl((UserPhoto) userMedia), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (getActivity() != null && !getActivity().isFinishing() && isCurrentFeedPage()) {
                            // Another callback may already have pushed the index past the end, so
                            // nothing is read in that case.
                            if (mediaIndex >= mediaList.size()) {
                                return;
                            }
                            // The retry count is stored on the photo itself. While it is below
                            // MAX_DOWNLOAD_RETRY it is bumped and the same index is loaded again,
                            // so with a limit of N a photo is tried N+1 times before being
                            // skipped. The count persists across restarts of the chain.
                            if (mediaList.get(mediaIndex) instanceof UserPhoto) {
                                int numRetry = ((UserPhoto) mediaList.get(mediaIndex)).getNumRetry();
                                if (numRetry < UserPhoto.MAX_DOWNLOAD_RETRY) {
                                    ((UserPhoto) mediaList.get(mediaIndex)).setNumRetry(++numRetry);
                                    loadNextMedia();
                                } else {
                                    mediaIndex++;
                                    loadNextMedia();
                                }
                            } else {
                                mediaIndex++;
                                loadNextMedia();
                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (getActivity() != null && !getActivity().isFinishing() && isCurrentFeedPage()) {
                            mediaIndex++;
                            loadNextMedia();
                        }
                    }

                    // A cancelled load leaves the chain stopped until setUserVisibleHint restarts
                    // it.
                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }
    }

    /**
     * If the visible inner page is selected, still attached and showing this same video, it is
     * switched to the downloading state first. The download id returned by the manager is then
     * stored on the video, which is what loadNextMedia checks so the same video is not enqueued
     * twice.
     */
    private void startVideoDownload(UserVideo video) {
        if (viewPager != null) {
            // Page fragments are found through the "android:switcher:<pager id>:<index>" tag, here
            // with the pager's current item.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + viewPager.getCurrentItem());
            if (fragment != null && fragment instanceof FeedMediaFragment && ((FeedMediaFragment) fragment).isSelectedPosition()
                    && !fragment.isRemoving() && !fragment.isDetached() && ((FeedMediaFragment) fragment).getVideo() != null
                    && ((FeedMediaFragment) fragment).getVideo().getId() == video.getId()) {
                ((FeedMediaFragment) fragment).setState(FeedMediaFragment.STATE_DOWNLOADING);
            }
        }
        // Progress starts at zero so a page bound to this video does not show a stale value from
        // an earlier attempt.
        video.setProgress(0);
        com.thin.downloadmanager.DownloadRequest request = createDownloadRequest(video, downloadListener);
        int downloadId = downloadManager.add(request);
        video.setDownloadId(downloadId);
        Log.d("start download Id", "id = " + downloadId);
    }

    /**
     * Downloads to the same finished-file location whose existence loadNextMedia checks, at high
     * priority, and reports to the shared downloadListener.
     */
    private com.thin.downloadmanager.DownloadRequest createDownloadRequest(UserVideo video, com.thin.downloadmanager.DownloadStatusListenerV1 listener) {
        Uri uri = Uri.parse(UserVideo.getVideoUrl(video));
        com.thin.downloadmanager.DownloadRequest downloadRequest = new com.thin.downloadmanager.DownloadRequest(uri)
                .setDestinationURI(UserVideo.getFinishedFileUri(getContext(), video))
                .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH)
                .setStatusListener(listener);
        return downloadRequest;
    }

    /**
     * Forwards to togglePlayback on the visible page, so consecutive calls alternate its playback
     * state; it does nothing before the pager exists.
     */
    public void pauseVideoPlayback() {
        if (viewPager != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + viewPager.getCurrentItem());
            if (fragment != null && fragment instanceof FeedMediaFragment) {
                ((FeedMediaFragment) fragment).togglePlayback();
            }
        }
    }

    /**
     * Returns the download id held by the visible media page, or -1 when there is no pager or the
     * visible page is not a FeedMediaFragment.
     */
    public int getVideoProgress() {
        if (viewPager != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + viewPager.getCurrentItem());
            if (fragment != null && fragment instanceof FeedMediaFragment) {
                return ((FeedMediaFragment) fragment).getDownloadId();
            }
        }
        return -1;
    }

    /**
     * One listener serves every download this fragment starts. Completion and failure are credited
     * to the item at mediaIndex rather than matched from the request, because the chain has only
     * one download in flight at a time.
     */
    com.thin.downloadmanager.DownloadStatusListenerV1 downloadListener = new com.thin.downloadmanager.DownloadStatusListenerV1() {
        @Override
        public void onDownloadComplete(com.thin.downloadmanager.DownloadRequest downloadRequest) {
            // Stale completions arriving after the user paged away are dropped, and the chain
            // stays paused.
            if (getActivity() == null || getActivity().isFinishing() || !isCurrentFeedPage()) {
                return;
            }
            if (viewPager != null) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + viewPager.getCurrentItem());
                if ((fragment != null) && (fragment instanceof FeedMediaFragment)
                        && ((FeedMediaFragment) fragment).isSelectedPosition() && !fragment.isRemoving() && !fragment.isDetached()) {
                    // The page is told which video finished: the chain's current one.
                    if (mediaIndex < mediaList.size()) {
                        ((FeedMediaFragment) fragment).onDownloadFinished(mediaList.get(mediaIndex).getId());
                    }
                }
            }
            Log.d("onDownloadComplete", "id = " + downloadRequest.getDownloadId());
            // The chain advances even when no visible page was told about the finished file.
            mediaIndex++;
            loadNextMedia();
        }

        @Override
        public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            if (getActivity() == null || getActivity().isFinishing() || !isCurrentFeedPage()) {
                return;
            }

            // The index may already be past the end, so nothing is read in that case.
            if (mediaIndex >= mediaList.size()) {
                return;
            }
            // On a retry the download id is reset to INVALID_DOWNLOAD_ID; without that,
            // loadNextMedia would see an assigned id and skip the video instead of enqueuing it
            // again. As with photos, a limit of N means N+1 attempts.
            if (mediaList.get(mediaIndex) instanceof UserVideo) {
                int numRetry = ((UserVideo) mediaList.get(mediaIndex)).getNumRetry();
                if (numRetry < UserVideo.MAX_DOWNLOAD_RETRY) {
                    ((UserVideo) mediaList.get(mediaIndex)).setNumRetry(++numRetry);
                    ((UserVideo) mediaList.get(mediaIndex)).setDownloadId(UserVideo.INVALID_DOWNLOAD_ID);
                    loadNextMedia();
                } else {
                    mediaIndex++;
                    loadNextMedia();
                }
            } else {
                mediaIndex++;
                loadNextMedia();
            }
            // Logged after the chain has already been re-entered above.
            Log.d("onDownloadFailed", "id = " + downloadRequest.getDownloadId() + " errorCode = " + errorCode + " errorMessage" + errorMessage);
        }

        @Override
        public void onProgress(com.thin.downloadmanager.DownloadRequest downloadRequest, long totalBytes, long downlaodedBytes, int progress) {
            // Progress is shown whether or not this is the current feed page, and only needs a
            // live activity and a pager; the page receives the download id so it can tell whether
            // the update is for its own video.
            if (getActivity() == null || getActivity().isFinishing() || viewPager == null) {
                return;
            }
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + viewPager.getCurrentItem());
            if ((fragment != null) && (fragment instanceof FeedMediaFragment)
                    && ((FeedMediaFragment) fragment).isSelectedPosition() && !fragment.isRemoving() && !fragment.isDetached()) {
                ((FeedMediaFragment) fragment).updateProgress(downloadRequest.getDownloadId(), progress);
            }

        }
    };

    /**
     * A position of -1 is treated as always current. Otherwise the page is current only inside the
     * full-screen feed activity when the positions match, for example 3 and 3; in any other host
     * it returns false, so the preload chain never runs there.
     */
    public boolean isCurrentFeedPage() {
        if (position == -1) {
            return true;
        }
        if (getActivity() instanceof FeedFullScreenActivity) {
            return position == ((FeedFullScreenActivity) getActivity()).getPosition();
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The outer pager calls this whenever this page gains or loses visibility, and it can come
        // before the view exists. In that case viewPager is null, no page fragment is found, and
        // loadNextMedia stops at its mediaList null check.
        super.setUserVisibleHint(isVisibleToUser);
        Fragment fragment = null;
        if (viewPager != null) {
            // Uses currentPosition, the last page reported by onPageSelected, rather than asking
            // the pager for its current item.
            fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + currentPosition);
        }
        if (isCurrentFeedPage()) {
            // Restarting from zero is cheap for items already handled, since downloaded or already
            // enqueued videos and primary items are skipped without new work.
            mediaIndex = 0;
            loadNextMedia();
            if (fragment != null && fragment instanceof FeedMediaFragment) {
                ((FeedMediaFragment) fragment).playVideo();
                ((FeedMediaFragment) fragment).updateStatusBar();
            }
        } else if (fragment != null && fragment instanceof FeedMediaFragment) {
            ((FeedMediaFragment) fragment).pauseVideo();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mediaCount > 1) {
            // Pager indexes are 0-based and the label is 1-based, so index 2 of 5 reads "3/5".
            indexLabel.setText(position + 1 + "/" + mediaCount);
        }
        this.currentPosition = position;
    }

    /**
     * Resumes video playback on the visible media page, if there is one.
     */
    public void refreshMediaFragment() {
        if (viewPager != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstHorizontalContent + ":" + viewPager.getCurrentItem());
            if (fragment != null && fragment instanceof FeedMediaFragment) {
                ((FeedMediaFragment) fragment).playVideo();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // The feed user travels to the bottom sheet in its argument bundle, and the sheet answers
        // through onReportClicked and onBlockClicked on this fragment.
        if (view == moreButton) {
            ProfileBottomSheetFragment fragment = new ProfileBottomSheetFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.mingle.OlympicsSocialClub.KEY_FEED_USER", feedUser);
            fragment.setArguments(bundle);
            fragment.setListener(this);
            fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
        }
    }

    @Override
    public void onReportClicked() {
        // Confirming sends the report with an empty flag reason.
        DialogUtils.showConfirmDialog(getContext(), "", getString(R.string.tw_confirm_report_user), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportUser(feedUser, "");
            }
        }, null);
    }

    @Override
    public void onBlockClicked() {
        // The same menu action means block or unblock, depending on whether the id is already in
        // the blocked list.
        boolean isBlocked = ArrayUtils.contains(user.getBlockedUserIds(), feedUser.getId());
        if (isBlocked) {
            DialogUtils.showConfirmDialog(getContext(), "", getString(R.string.tw_confirm_unblock_user), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InboxService inboxService = ((TwineApplication) getActivity().getApplication()).getInboxService();
                    // With an existing conversation the inbox is asked to rejoin it first while a
                    // loading indicator shows, and the InboxJoinConversationEvent handler later
                    // calls unblockUser2. Without one the REST unblock runs directly.
                    if (feedUser != null && inboxService != null
                            && inboxService.findConversationWithUser(feedUser.getInboxUserId()) != null) {
                        ((BaseActivity) getActivity()).showLoading();
                        inboxService.joinConversation(feedUser.getId(), feedUser.getInboxUserId());
                    } else {
                        unblockUser2(feedUser.getId());
                    }
                }
            }, null);
        } else {
            DialogUtils.showConfirmDialog(getContext(), "", getString(R.string.tw_confirm_block_user), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InboxService inboxService = ((TwineApplication) getActivity().getApplication()).getInboxService();
                    // Mirrors the unblock path: leaving the conversation leads to
                    // InboxLeaveConversationEvent, whose handler calls blockUser2, and without a
                    // conversation the REST block runs at once.
                    if (feedUser != null && inboxService != null
                            && inboxService.findConversationWithUser(feedUser.getInboxUserId()) != null) {
                        ((BaseActivity) getActivity()).showLoading();
                        inboxService.leaveConversation(feedUser.getId(), feedUser.getInboxUserId());
                    } else {
                        blockUser2(feedUser.getId());
                    }
                }
            }, null);
        }

    }

    /**
     * Does nothing unless the application is the expected class. The response handler hides the
     * loading indicator only while attached, and on success saves the flagged user through a Realm
     * background task before showing a confirmation.
     */
    public void reportUser(final FeedUser user, String flagReason) {
        if (getActivity().getApplication() instanceof TwineApplication) {
            ((BaseActivity) getActivity()).showLoading();
            Map<String, String> params = new Base(getContext()).toStringParams();
            ((TwineApplication) getActivity().getApplication())
                    .getRetrofitHelper().getTwineApi()
                    .flagUser(user.getId(), params)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).hideLoading();
                            }
                            // Marked flagged on any HTTP response, success or not, so an error
                            // reply such as an already-flagged user still leaves the local copy
                            // flagged; only a network failure leaves it untouched.
                            user.setFlagged(true);
                            if (response.isSuccessful()) {
                                new SaveObjectTask<>(TwineApplication.getInstance().getRealmConfiguration(), RFeedUser.class).execute(user);
                                if (getActivity() != null) {
                                    DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_report_successful), null);
                                }
                            } else if (getActivity() != null) {
                                // Error bodies are only parsed while attached, since the dialog
                                // needs the activity.
                                showReportError(response.errorBody());
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            // After detach nothing is shown; while attached the loading indicator
                            // is hidden and a generic failure dialog appears.
                            if (getActivity() == null) {
                                return;
                            }
                            ((BaseActivity) getActivity()).hideLoading();
                            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_report_failed), null);
                        }
                    });
        }
    }

    /**
     * The server's message wins; when it is empty, the failure is presented as the user having
     * already been flagged.
     */
    private void showReportError(ResponseBody errorBody) {
        String errorMessage = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().getErrorMessage(errorBody);
        if (!TextUtils.isEmpty(errorMessage)) {
            DialogUtils.showDialog(getActivity(), "", errorMessage, null);
        } else {
            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_already_flagged_user), null);
        }
    }

    /**
     * On success the id is appended to the signed-in user's blocked list, which onBlockClicked
     * reads to pick the next action and onDestroy reads to drop this feed user.
     */
    final void blockUser2(final int userId) {
        if (getActivity().getApplication() instanceof TwineApplication) {
            ((BaseActivity) getActivity()).showLoading();
            Map<String, String> params = new Base(getContext()).toStringParams();
            ((TwineApplication) getActivity().getApplication())
                    .getRetrofitHelper().getTwineApi()
                    .blockUser(userId, params)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).hideLoading();
                            }
                            if (response.isSuccessful()) {
                                user.setBlockedUserIds(ArrayUtils.append(user.getBlockedUserIds(), userId));
                                if (getActivity() != null) {
                                    DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_block_successful), null);
                                }
                            } else if (getActivity() != null) {
                                showBlockError(response.errorBody());
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            if (getActivity() == null) {
                                return;
                            }
                            ((BaseActivity) getActivity()).hideLoading();
                            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_block_failed), null);
                        }
                    });
        }
    }

    /**
     * The server's message wins; an empty one is presented as the user being already blocked.
     */
    private void showBlockError(ResponseBody errorBody) {
        String errorMessage = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().getErrorMessage(errorBody);
        if (!TextUtils.isEmpty(errorMessage)) {
            DialogUtils.showDialog(getActivity(), "", errorMessage, null);
        } else {
            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_already_blocked_user), null);
        }
    }

    /**
     * Mirror of blockUser2: on success the id is removed from the blocked list, so onDestroy no
     * longer drops this feed user.
     */
    final void unblockUser2(final int userId) {
        if (getActivity().getApplication() instanceof TwineApplication) {
            ((BaseActivity) getActivity()).showLoading();
            Map<String, String> params = new Base(getContext()).toStringParams();
            ((TwineApplication) getActivity().getApplication())
                    .getRetrofitHelper().getTwineApi()
                    .unblockUser(userId, params)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).hideLoading();
                            }
                            if (response.isSuccessful()) {
                                user.setBlockedUserIds(ArrayUtils.removeValue(user.getBlockedUserIds(), userId));
                                if (getActivity() != null) {
                                    DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_unblock_successful), null);
                                }
                            } else if (getActivity() != null) {
                                showUnblockError(response.errorBody());
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            if (getActivity() == null) {
                                return;
                            }
                            ((BaseActivity) getActivity()).hideLoading();
                            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_unblock_failed), null);
                        }
                    });
        }
    }

    /**
     * The server's message wins; an empty one is presented as the user being already unblocked.
     */
    private void showUnblockError(ResponseBody errorBody) {
        String errorMessage = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper().getErrorMessage(errorBody);
        if (!TextUtils.isEmpty(errorMessage)) {
            DialogUtils.showDialog(getActivity(), "", errorMessage, null);
        } else {
            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_already_unblocked_user), null);
        }
    }

    private void removeFeedUserFromDb() {
        // The cached feed user is deleted by id in a background task, so it may still be present
        // briefly after this returns.
        RealmConfiguration realm = ((TwineApplication) getActivity().getApplication()).getRealmConfiguration();
        new DeleteFeedUserTask(realm).execute(feedUser.getId());
    }

    private void removeFromFeedList() {
        // Only the in-memory list matching the feed type is touched; a user of any other type is
        // left in place.
        if (feedUser.getFeedType() == FeedUser.MEET_TYPE) {
            ((TwineApplication) getActivity().getApplication()).getFeedUsers().remove(feedUser);
        } else if (feedUser.getFeedType() == FeedUser.VIEWED_ME_TYPE) {
            ((TwineApplication) getActivity().getApplication()).getViewedMeUsers().remove(feedUser);
        } else if (feedUser.getFeedType() == FeedUser.MY_FANS_TYPE) {
            ((TwineApplication) getActivity().getApplication()).getMyFansUsers().remove(feedUser);
        }
    }

    //BEGIN: Event BUS
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxNullEvent event) {
        ((BaseActivity) getActivity()).hideLoading();
    }

    /**
     * The loading indicator is hidden before the id check, so a reply meant for another page's
     * user still clears it here. Only a success status with a positive id for this feed user
     * proceeds to the REST block; anything else for this user shows the block-failed dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxLeaveConversationEvent event) {
        //Always hide progress bar.
        ((BaseActivity) getActivity()).hideLoading();
        if (event.getUserId() != feedUser.getId()) return;
        if (event.getStatus().equalsIgnoreCase("inbox_leave_conversation_success") && event.getUserId() > 0) {
            blockUser2(event.getUserId());
        } else {
            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_block_failed), null);
        }
    }

    /**
     * Same pattern as the leave handler: a join success for this feed user with a positive id
     * continues with the REST unblock, and any other status shows the unblock-failed dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxJoinConversationEvent event) {
        //Always hide progress bar.
        ((BaseActivity) getActivity()).hideLoading();
        if (event.getUserId() != feedUser.getId()) return;
        if (event.getStatus().equalsIgnoreCase("inbox_join_conversation_success") && event.getUserId() > 0) {
            unblockUser2(event.getUserId());
        } else {
            DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_unblock_failed), null);
        }
    }
}
