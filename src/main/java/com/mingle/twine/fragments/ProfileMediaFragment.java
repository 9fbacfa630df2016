/*
 * Shows the current user's videos and photos in a swipeable pager with a position counter, and
 * lets the user add media, delete it or make it primary. reloadMediaList rebuilds mediaList from
 * the application's current User with the primary item first. Each change edits that User model,
 * then reloads or edits the list and calls updateControls, which picks the buttons for the current
 * page. New media arrives through the camera result in onActivityResult, is registered with the
 * server, and its file upload is handed to the application. Deleting a primary item first promotes
 * a replacement chosen by findOtherMedia, and the deleted item leaves the User only once that
 * promotion succeeds.
 */
package com.mingle.twine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.CameraActivity;
import com.mingle.twine.activities.MyProfileActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.Media;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.views.adapters.MediaPagerAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One click handler serves all three buttons by comparing the clicked view against the stored
 * button fields.
 */
public class ProfileMediaFragment extends Fragment implements View.OnClickListener {
    private View addMediaButton;
    private View deleteButton;
    private View makePrimaryButton;
    private View countLayout;
    private TextView countLabel;

    /**
     * Has one page per entry in mediaList, so its current item is used directly as an index into
     * mediaList for delete and make-primary.
     */
    ViewPager mediaPager;
    private View notApprovedLayout;

    /**
     * Replaced by a new instance in resetMedia and refreshWithCaptionedMedia, while the
     * make-primary callbacks keep it and only notify it.
     */
    MediaPagerAdapter mediaAdapter;

    /**
     * Holds the display order built by reloadMediaList. It is cleared and refilled in place rather
     * than replaced, so the reference handed to an adapter stays the same object across reloads.
     */
    ArrayList<UserMedia> mediaList;

    /**
     * Videos are added before photos, and the primary item of each kind is moved to index 0. The
     * front insert only happens when the list already has items, because adding to an empty list
     * puts the item at index 0 anyway. Photos are scanned last, so a primary photo ends up ahead
     * of every video. Example: videos 3 and 7 with primary video 7, then photos 5 and 9 with
     * neither primary, give [7, 3, 5, 9]. Nothing changes when the application is not a
     * TwineApplication.
     */
    final void reloadMediaList() {
        if (getActivity().getApplication() instanceof TwineApplication) {
            User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();

            if (mediaList != null) {
                mediaList.clear();
            } else {
                mediaList = new ArrayList<>();
            }

            if (currentUser.getVideos() != null) {
                for (UserVideo video : currentUser.getVideos()) {
                    if (mediaList.size() != 0 && video.getId() == currentUser.getPrimaryVideoId())
                        mediaList.add(0, video);
                    else
                        mediaList.add(video);
                }
            }

            if (currentUser.getPhotos() != null) {
                for (UserPhoto photo : currentUser.getPhotos()) {
                    if (mediaList.size() != 0 && photo.getId() == currentUser.getPrimaryPhotoId())
                        mediaList.add(0, photo);
                    else
                        mediaList.add(photo);
                }
            }
        }
    }

    // Picks a replacement for the given media: videos win over photos, and the highest id wins within a type.
    private UserMedia findOtherMedia(UserMedia media) {
        // The first pass seeds the result with the first item that is not the given media,
        // compared by reference. It stays null when the list holds nothing else.
        UserMedia resultMedia = null;
        for (UserMedia media2 : mediaList) {
            if (media2 != media) {
                resultMedia = media2;
                break;
            }
        }

        if (resultMedia != null) {
            // The second pass upgrades the seed: a video replaces a photo, a photo never replaces
            // a video, and within one type the higher id wins. Example: deleting photo 5 from
            // [photo 5, video 3, photo 9, video 7] seeds video 3, keeps it over photo 9, then
            // takes video 7.
            for (UserMedia media2 : mediaList) {
                if (media2 != media) {
                    if (media2 instanceof UserPhoto) {
                        if (resultMedia instanceof UserPhoto) {
                            if (resultMedia.getId() < media2.getId())
                                resultMedia = media2;
                        }
                    } else if (resultMedia instanceof UserVideo) {
                        if (resultMedia.getId() < media2.getId())
                            resultMedia = media2;
                    } else {
                        resultMedia = media2;
                    }
                }
            }
        }

        // Null means nothing else remains to promote, and the delete callbacks then remove the
        // item and close the screen.
        return resultMedia;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        mediaPager = (ViewPager) view.findViewById(R.id.lstContent);
        countLayout = view.findViewById(R.id.layoutMuti);
        countLabel = (TextView) view.findViewById(R.id.tvMuti);
        notApprovedLayout = view.findViewById(R.id.layoutNotApproved);
        // Keeps the counter and buttons in step with swipes through onPageSelected.
        mediaPager.setOnPageChangeListener(pageChangeListener);

        mediaPager.setPageMargin(0);
        reloadMediaList();
        // The counter layout's visibility is decided only here. updateControls later changes only
        // its text.
        if (mediaList.size() > 1) {
            countLayout.setVisibility(View.VISIBLE);
            countLabel.setText("1/" + mediaList.size());
        } else {
            countLayout.setVisibility(View.GONE);
        }

        // The adapter gets the same fragment manager that refreshCurrentPage searches for the
        // visible page.
        mediaAdapter = new MediaPagerAdapter(getFragmentManager(), getActivity(), mediaList);
        mediaPager.setAdapter(mediaAdapter);
        addMediaButton = view.findViewById(R.id.btnAddMedia);
        deleteButton = view.findViewById(R.id.btnDelete);
        makePrimaryButton = view.findViewById(R.id.btnMakePrimary);
        addMediaButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        makePrimaryButton.setOnClickListener(this);
        // With no media at all, the camera opens by itself after 300 ms. Because
        // startActivityForResult is called on this fragment, the result comes back to
        // onActivityResult here.
        if (mediaList.size() > 0) {
            updateControls(0);
        } else {
            // Created on the main thread inside onCreateView, so the delayed camera launch also
            // runs on the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                    startActivityForResult(cameraIntent, REQUEST_TAKE_ADD_VIDEO);
                }
            }, 300);
        }
        return view;
    }

    /**
     * Rebuilds the list and adapter from the current User and returns to page 0, where the primary
     * item sits.
     */
    public void resetMedia() {
        reloadMediaList();
        mediaAdapter = new MediaPagerAdapter(getFragmentManager(), getActivity(), mediaList);
        mediaPager.setAdapter(mediaAdapter);
        mediaPager.setCurrentItem(0);
        updateControls(0);
    }

    /**
     * One request code is shared by the automatic camera launch, the add button's camera request
     * through MyProfileActivity, and the check in onActivityResult.
     */
    private static final int REQUEST_TAKE_ADD_VIDEO = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == REQUEST_TAKE_ADD_VIDEO) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // A non-empty video path takes precedence, so when both extras are set only the
                // video is uploaded. Null or empty paths are skipped, and the file_name extra
                // becomes the media name.
                if (data != null) {
                    if (data.getStringExtra("video_path") != null &&
                            !"".equalsIgnoreCase(data.getStringExtra("video_path"))) {
                        String filePath = data.getStringExtra("video_path");
                        uploadVideo(data.getStringExtra("file_name"), filePath);
                    } else if (data.getStringExtra("photo_path") != null &&
                            !"".equalsIgnoreCase(data.getStringExtra("photo_path"))) {
                        String filePath = data.getStringExtra("photo_path");
                        uploadPhoto(data.getStringExtra("file_name"), filePath);
                    }
                }
            }
        } else {
            // Results for any other request code go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * After a rebuild, the pager jumps to the first item that has a local URL, which the upload
     * callbacks here set on each item they add. If no item has one, the pager position and the
     * controls are left untouched.
     */
    final void refreshWithCaptionedMedia() {
        reloadMediaList();
        mediaAdapter = new MediaPagerAdapter(getFragmentManager(), getActivity(), mediaList);
        mediaPager.setAdapter(mediaAdapter);
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).getLocalUrl() != null &&
                    !TextUtils.isEmpty(mediaList.get(i).getLocalUrl())) {
                mediaPager.setCurrentItem(i);
                updateControls(i);
                break;
            }
        }
    }

    /**
     * Registers the video with the server first. Only after the response is it added to the user,
     * shown and handed to the application for the file upload. A failed request changes nothing
     * here; it shows the server error message.
     */
    public void uploadVideo(String name, final String filePath) {
        if (getActivity().getApplication() instanceof TwineApplication) {
            final Media media = new Media(getContext());
            String country = AppPreferences.getString(getContext(), "com.mingle.OlympicsSocialClub.KEY_COUNTRY_NAME", "");
            String location = AppPreferences.getString(getContext(), "com.mingle.OlympicsSocialClub.KEY_LOCATION_NAME", "");
            // The stored location name is sent when present, and the country name otherwise. Both
            // preferences default to an empty string.
            if (location == null || TextUtils.isEmpty(location)) {
                media.setLocation(country);
            } else {
                media.setLocation(location);
            }

            final String name_final = name;
            // The server name is cut at the first dot, so "clip.mp4" becomes "clip" and
            // "my.clip.mp4" becomes "my". name_final keeps the full name for the file upload.
            media.setName(name.contains(".") ? name.substring(0, name.indexOf(".")) : name);
            RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
            retrofitHelper.getTwineApi().createVideo(media).enqueue(new Callback<UserVideo>() {
                @Override
                public void onResponse(Call<UserVideo> call, Response<UserVideo> response) {
                    // The response can arrive after the fragment has left its activity, so the
                    // activity is checked before the shared User is touched.
                    if (getActivity() != null && getActivity().getApplication() instanceof TwineApplication) {
                        User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();

                        ArrayList<UserVideo> videos = currentUser.getVideos();
                        if (videos == null) {
                            videos = new ArrayList<>();
                            currentUser.setVideos(videos);
                        }
                        // Retrofit gives a null body for error responses, so in that case nothing
                        // is added and no upload starts.
                        UserVideo video = response.body();
                        if (video != null) {
                            video.setLocalUrl(filePath);
                            // Marking it UNAPPROVED locally makes updateControls show the
                            // not-approved banner for the new page.
                            video.setVideoStatus(UserMedia.UNAPPROVED);
                            videos.add(video);
                            currentUser.setVideos(videos);

                            // Must run after the video is added to the User, because
                            // reloadMediaList reads only from the User.
                            refreshWithCaptionedMedia();

                            ((TwineApplication) getActivity().getApplication()).startVideoUpload(video, name_final, filePath);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserVideo> call, Throwable t) {
                    // The error dialog is skipped when the activity is gone or already finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_server_error_message), null);
                    }
                }
            });

        }
    }

    /**
     * Works like uploadVideo but sends the file name unchanged, extension included, and checks
     * that a response object exists before reading its body.
     */
    public void uploadPhoto(String name, final String filePath) {
        if (getActivity().getApplication() instanceof TwineApplication) {
            final Media media = new Media(getContext());
            String country = AppPreferences.getString(getContext(), "com.mingle.OlympicsSocialClub.KEY_COUNTRY_NAME", "");
            String location = AppPreferences.getString(getContext(), "com.mingle.OlympicsSocialClub.KEY_LOCATION_NAME", "");
            if (location == null || TextUtils.isEmpty(location)) {
                media.setLocation(country);
            } else {
                media.setLocation(location);
            }
            media.setName(name);
            final String name_final = name;
            final String mPhotoPath = filePath;
            RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
            retrofitHelper.getTwineApi().createPhoto(media).enqueue(new Callback<UserPhoto>() {
                @Override
                public void onResponse(Call<UserPhoto> call, Response<UserPhoto> response) {
                    if (getActivity() != null && getActivity().getApplication() instanceof TwineApplication) {
                        User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();

                        ArrayList<UserPhoto> photos = currentUser.getPhotos();
                        if (photos == null) {
                            photos = new ArrayList<>();
                            currentUser.setPhotos(photos);
                        }
                        if (response != null) {
                            UserPhoto photo = response.body();
                            if (photo != null) {
                                // The local path is the marker that refreshWithCaptionedMedia uses
                                // to find and select this new photo.
                                photo.setLocalUrl(mPhotoPath);
                                photo.setPhotoStatus(UserMedia.UNAPPROVED);
                                photos.add(photo);
                                currentUser.setPhotos(photos);

                                refreshWithCaptionedMedia();

                                ((TwineApplication) getActivity().getApplication()).startPhotoUpload(photo, name_final, filePath);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserPhoto> call, Throwable t) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        DialogUtils.showDialog(getActivity(), "", getString(R.string.tw_server_error_message), null);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A new capture is refused while the application reports an upload in progress. Instead, a
        // waiting message is shown.
        if (view == addMediaButton) {
            if (getActivity().getApplication() instanceof TwineApplication) {
                if (((TwineApplication) getActivity().getApplication()).isUploadingMedia()) {
                    DialogUtils.showDialog(getActivity(), "",
                            getString(R.string.tw_setting_upload_waiting_message), null);
                } else {
                    // Pauses the visible page before the camera flow starts.
                    refreshCurrentPage();
                    // The camera is reached only through MyProfileActivity, which receives the
                    // request code and this fragment before its camera permission check. Under any
                    // other host the button does nothing beyond the pause.
                    if (getActivity() instanceof MyProfileActivity) {
                        ((MyProfileActivity) getActivity()).setRequestCodeOpenCamera(REQUEST_TAKE_ADD_VIDEO);
                        ((MyProfileActivity) getActivity()).setContextRequestOpenCamera(this);
                        ((MyProfileActivity) getActivity()).checkCameraPermission();
                    }
                }
            }
        } else if (view == deleteButton) {
            final int currentItem = mediaPager.getCurrentItem();
            // Guards against an empty list, where the pager still reports item 0.
            if (currentItem < mediaList.size()) {
                final UserMedia media = mediaList.get(currentItem);
                confirmDelete(media);
            }
        } else if (view == makePrimaryButton) {
            // Only the index is captured. The confirm listener reads mediaList at that index when
            // it is tapped.
            final int currentItem = mediaPager.getCurrentItem();
            if (currentItem < mediaList.size()) {
                String message = null;
                final UserMedia media = mediaList.get(currentItem);
                if (media instanceof UserVideo) {
                    message = getString(R.string.tw_setting_make_primary_video_warning);
                } else {
                    message = getString(R.string.tw_setting_make_primary_photo_warning);
                }
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserMedia media = mediaList.get(currentItem);
                        // A null second argument means a plain promotion with nothing to remove.
                        makeMediaPrimary(media, null);
                    }
                };
                DialogUtils.showConfirmDialog(getContext(), "", message, listener, null);
            }
        }
    }

    /**
     * Anything that is not a UserPhoto is cast to UserVideo.
     */
    private void makeMediaPrimary(UserMedia media, UserMedia mediaTobeRemoved) {
        if (media instanceof UserPhoto) {
            makePhotoPrimary((UserPhoto) media, mediaTobeRemoved);
        } else {
            makeVideoPrimary((UserVideo) media, mediaTobeRemoved);
        }
    }

    private void makeVideoPrimary(final UserVideo video, final UserMedia mediaTobeRemoved) {
        if (video != null) {
            if (getActivity().getApplication() instanceof TwineApplication) {
                RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
                Base base = new Base(getContext());
                retrofitHelper.getTwineApi().makeVideoPrimary(video.getId(), base).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The loading indicator is hidden on every response before the status is
                        // checked, because the delete flow leaves it showing while the promotion
                        // runs.
                        if (getActivity() instanceof MyProfileActivity) {
                            ((MyProfileActivity) getActivity()).hideLoading();
                        }
                        // An unsuccessful response leaves both the User and the display unchanged.
                        if (!response.isSuccessful()) {
                            return;
                        }
                        if (getActivity().getApplication() instanceof TwineApplication) {
                            User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                            currentUser.setPrimaryVideoId(video.getId());
                            // Zeroing the photo id leaves one primary item across both types.
                            // updateControls compares page ids against these two fields.
                            currentUser.setPrimaryPhotoId(0);
                            // Set only by the delete flow. The deleted former primary leaves the
                            // User only after its replacement has been promoted.
                            if (mediaTobeRemoved != null) {
                                if (mediaTobeRemoved instanceof UserVideo) {
                                    currentUser.getVideos().remove(mediaTobeRemoved);
                                } else {
                                    currentUser.getPhotos().remove(mediaTobeRemoved);
                                }
                            }
                        }

                        // The reload moves the new primary to index 0, and the list is refilled in
                        // place, so the adapter is notified and page 0 is selected.
                        reloadMediaList();
                        mediaAdapter.notifyDataSetChanged();
                        mediaPager.setCurrentItem(0);
                        updateControls(0);
                        // A local broadcast tells other receivers in the app that the user's data
                        // has changed.
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("NOTIFY_NEW_USER_INFO_READY"));
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (getActivity() instanceof MyProfileActivity) {
                            ((MyProfileActivity) getActivity()).hideLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * Mirrors makeVideoPrimary for photos. Here the list reload sits inside the application check,
     * while the broadcast is sent regardless.
     */
    private void makePhotoPrimary(final UserPhoto photo, final UserMedia mediaTobeRemoved) {
        if (photo != null) {
            if (getActivity().getApplication() instanceof TwineApplication) {
                RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
                Base base = new Base(getContext());
                retrofitHelper.getTwineApi().makePhotoPrimary(photo.getId(), base).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (getActivity() instanceof MyProfileActivity) {
                            ((MyProfileActivity) getActivity()).hideLoading();
                        }
                        if (!response.isSuccessful()) {
                            return;
                        }
                        if (getActivity().getApplication() instanceof TwineApplication) {
                            User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                            currentUser.setPrimaryPhotoId(photo.getId());
                            // Zeroing the video id keeps a single primary item across both types.
                            currentUser.setPrimaryVideoId(0);
                            if (mediaTobeRemoved != null) {
                                if (mediaTobeRemoved instanceof UserVideo) {
                                    currentUser.getVideos().remove(mediaTobeRemoved);
                                } else {
                                    currentUser.getPhotos().remove(mediaTobeRemoved);
                                }
                            }

                            reloadMediaList();
                            mediaAdapter.notifyDataSetChanged();
                            mediaPager.setCurrentItem(0);
                            updateControls(0);
                        }
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("NOTIFY_NEW_USER_INFO_READY"));
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (getActivity() instanceof MyProfileActivity) {
                            ((MyProfileActivity) getActivity()).hideLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * On confirm it shows the loading indicator and records whether the item is the primary of its
     * own type. That flag decides in the delete callbacks whether a replacement must be promoted
     * first.
     */
    private void confirmDelete(final UserMedia media) {
        String message = null;
        if (media instanceof UserVideo) {
            message = getString(R.string.tw_setting_delete_video_warning);
        } else {
            message = getString(R.string.tw_setting_delete_photo_warning);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getApplication() instanceof TwineApplication) {
                    User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
                    if (getActivity() instanceof MyProfileActivity) {
                        ((MyProfileActivity) getActivity()).showLoading();
                    }
                    if (media instanceof UserPhoto) {
                        if (media.getId() == currentUser.getPrimaryPhotoId()) {
                            deletePhoto((UserPhoto) media, true);
                        } else {
                            deletePhoto((UserPhoto) media, false);
                        }
                    } else if (media instanceof UserVideo) {
                        if (media.getId() == currentUser.getPrimaryVideoId()) {
                            deleteVideo((UserVideo) media, true);
                        } else {
                            deleteVideo((UserVideo) media, false);
                        }
                    }
                }
            }
        };
        DialogUtils.showConfirmDialog(getContext(), "", message, listener, null);
    }

    /**
     * Removes the item from both the display list and the User's list of its type, then notifies
     * the adapter and broadcasts the change. The caller handles the loading indicator.
     */
    final void removeMedia(UserMedia media) {
        if (getActivity().getApplication() instanceof TwineApplication) {
            User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
            mediaList.remove(media);
            mediaAdapter.notifyDataSetChanged();
            if (media instanceof UserVideo) {
                currentUser.getVideos().remove(media);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("NOTIFY_NEW_USER_INFO_READY"));
            } else {
                currentUser.getPhotos().remove(media);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("NOTIFY_NEW_USER_INFO_READY"));
            }
            // An empty list leaves nothing to show, so the screen closes. Otherwise the controls
            // follow whatever page the pager now shows.
            if (mediaList.size() == 0) {
                getActivity().finish();
            } else {
                updateControls(mediaPager.getCurrentItem());
            }
        }
    }

    /**
     * The server delete comes first, and local state changes only after a successful response.
     */
    private void deleteVideo(final UserVideo video, final boolean wasPrimary) {
        if (video != null) {
            if (getActivity().getApplication() instanceof TwineApplication) {
                RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
                Base base = new Base(getContext());
                retrofitHelper.getTwineApi().deleteVideo(video.getId(), base.toStringParams()).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // On an unsuccessful response the indicator is hidden and the video stays
                        // in place.
                        if (!response.isSuccessful()) {
                            if (getActivity() instanceof MyProfileActivity) {
                                ((MyProfileActivity) getActivity()).hideLoading();
                            }
                            return;
                        }
                        // A non-primary video is removed at once.
                        if (!wasPrimary) {
                            removeMedia(video);
                            if (getActivity() instanceof MyProfileActivity) {
                                ((MyProfileActivity) getActivity()).hideLoading();
                            }
                        } else {
                            // A deleted primary is replaced first. The video is passed on so the
                            // make-primary success callback removes it from the User and reloads
                            // the list. The indicator stays visible until that callback hides it.
                            UserMedia min = findOtherMedia(video);
                            if (min != null) {
                                makeMediaPrimary(min, video);
                            } else {
                                // With nothing left to promote, the video is removed and the
                                // screen closed.
                                removeMedia(video);
                                getActivity().finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (getActivity() instanceof MyProfileActivity) {
                            ((MyProfileActivity) getActivity()).hideLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows the same steps as deleteVideo for a photo, including the primary replacement path.
     */
    private void deletePhoto(final UserPhoto photo, final boolean wasPrimary) {
        if (photo != null) {
            if (getActivity().getApplication() instanceof TwineApplication) {
                RetrofitHelper retrofitHelper = ((TwineApplication) getActivity().getApplication()).getRetrofitHelper();
                Base base = new Base(getContext());
                retrofitHelper.getTwineApi().deletePhoto(photo.getId(), base.toStringParams()).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) {
                            if (getActivity() instanceof MyProfileActivity) {
                                ((MyProfileActivity) getActivity()).hideLoading();
                            }
                            return;
                        }
                        if (!wasPrimary) {
                            removeMedia(photo);
                            if (getActivity() instanceof MyProfileActivity) {
                                ((MyProfileActivity) getActivity()).hideLoading();
                            }
                        } else {
                            UserMedia min = findOtherMedia(photo);
                            // The deleted photo is passed as the item to remove once the
                            // replacement's promotion succeeds.
                            if (min != null) {
                                makeMediaPrimary(min, photo);
                            } else {
                                removeMedia(photo);
                                getActivity().finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Prints the stack trace before hiding the indicator.
                        t.printStackTrace();
                        if (getActivity() instanceof MyProfileActivity) {
                            ((MyProfileActivity) getActivity()).hideLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only onPageSelected does work. It refreshes the counter and buttons for the newly shown
     * page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int page) {
            updateControls(page);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * page must be a valid index into mediaList, and an empty list does nothing. The primary item
     * gets the own-media controls whatever its status. Otherwise the status is compared
     * case-insensitively: UNAPPROVED shows the banner, BANNED or DELETED hide make-primary without
     * a banner, and any other value, null included, counts as approved.
     */
    private void updateControls(final int page) {
        if (mediaList.size() > 0) {
            if (getActivity().getApplication() instanceof TwineApplication) {
                User currentUser = ((TwineApplication) getActivity().getApplication()).getCurrentUser();

                if (mediaList.size() > 1) {
                    // Shows the position counting from 1, so page 2 of 5 reads "3/5".
                    countLabel.setText((page + 1) + "/" + mediaList.size());
                }

                UserMedia currentMedia = mediaList.get(page);
                if (currentMedia instanceof UserVideo) {
                    UserVideo selected = (UserVideo) currentMedia;
                    if (selected.getId() == currentUser.getPrimaryVideoId()) {
                        showOwnMediaControls();
                    } else {
                        if (UserMedia.UNAPPROVED.equalsIgnoreCase(selected.getVideoStatus())) {
                            showUnapprovedControls();
                        } else if (UserMedia.BANNED.equalsIgnoreCase(selected.getVideoStatus()) ||
                                UserMedia.DELETED.equalsIgnoreCase(selected.getVideoStatus())) {
                            showDeletedControls();
                        } else {
                            showApprovedControls();
                        }
                    }
                } else if (currentMedia instanceof UserPhoto) {
                    UserPhoto selected = (UserPhoto) currentMedia;
                    if (selected.getId() == currentUser.getPrimaryPhotoId()) {
                        showOwnMediaControls();
                    } else {
                        if (UserMedia.UNAPPROVED.equalsIgnoreCase(selected.getPhotoStatus())) {
                            showUnapprovedControls();
                        } else if (UserMedia.BANNED.equalsIgnoreCase(selected.getPhotoStatus()) ||
                                UserMedia.DELETED.equalsIgnoreCase(selected.getPhotoStatus())) {
                            showDeletedControls();
                        } else {
                            showApprovedControls();
                        }
                    }
                }
            }
        }
    }

    /**
     * Make-primary is hidden because the item already is primary. Its enabled state is left as it
     * was.
     */
    private void showOwnMediaControls() {
        makePrimaryButton.setVisibility(View.GONE);
        notApprovedLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Make-primary is both disabled and hidden while the banner explains that the item is not yet
     * approved.
     */
    private void showUnapprovedControls() {
        makePrimaryButton.setEnabled(false);
        makePrimaryButton.setVisibility(View.GONE);
        notApprovedLayout.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * A banned or deleted item cannot be made primary, and no banner is shown for it.
     */
    private void showDeletedControls() {
        makePrimaryButton.setEnabled(false);
        makePrimaryButton.setVisibility(View.GONE);
        notApprovedLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only this state enables and shows make-primary. Delete stays visible in all four states.
     */
    private void showApprovedControls() {
        makePrimaryButton.setEnabled(true);
        makePrimaryButton.setVisibility(View.VISIBLE);
        notApprovedLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the tag that FragmentPagerAdapter gives its pages, made from the pager's view id and
     * current position, and calls pause on the matching page when it is a MediaFragment. Nothing
     * happens before onCreateView has set the pager.
     */
    public void refreshCurrentPage() {
        if (mediaPager != null) {
            Fragment frg = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.lstContent + ":" + mediaPager.getCurrentItem());
            if (frg != null && frg instanceof MediaFragment) {
                ((MediaFragment) frg).pause();
            }
        }
    }
}
