/*
 * Exercises the user's own media on My profile: one job adds a photo and a video through the
 * camera, makes the video primary and deletes the photo; the other imports a photo from a seeded
 * Facebook album. Both open My profile through myProfile, let shoot build and drive the
 * CameraActivity that My profile requested, then let finishUpload run the UserDataSyncService the
 * upload started. Results are checked three ways: the pager's item count, the app's current user,
 * and the backend's user record from user(), with files fetched back by download.
 */
package com.mingle.twine.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.Host;
import com.mingle.twine.Seed;
import com.mingle.twine.TestUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.CameraActivity;
import com.mingle.twine.activities.FacebookAlbumActivity;
import com.mingle.twine.activities.FacebookPhotoViewerActivity;
import com.mingle.twine.activities.FacebookPhotosActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.MyProfileActivity;
import com.mingle.twine.fragments.camera.ImportMediaBottomSheetFragment;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.net.UserDataSyncService;
import com.mingle.twine.storage.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Media jobs from MainActivity (-Dstart.seed=true): own media on My profile, checked on screen and in the replacement. */
public final class MediaJobs {
    private MediaJobs() {
    }

    /** Me tab -> My profile; add a photo and a video through the camera, make the video primary, delete the new photo. */
    public static Activity media(Activity shown) throws Exception {
        TwineApplication app = TwineApplication.getInstance();
        MyProfileActivity profile = myProfile(shown);
        // Photo ids the backend holds before any change; the final check expects exactly this
        // list, in this order, again.
        List<Integer> seeded = ids(user().getAsJsonArray("photos"));
        ViewPager pager = (ViewPager) profile.findViewById(R.id.lstContent);
        // Baseline pager count; each add must raise it by one.
        int count = pager.getAdapter().getCount();

        profile.findViewById(R.id.btnAddMedia).performClick();
        shoot(profile, "photo");
        finishUpload(app);
        check(pager.getAdapter().getCount() == count + 1, "the photo does not show on My profile");
        profile.findViewById(R.id.btnAddMedia).performClick();
        // The recorded file's bytes are kept to compare with what the server serves back.
        byte[] recorded = Files.readAllBytes(new File(shoot(profile, "video")).toPath());
        finishUpload(app);
        check(pager.getAdapter().getCount() == count + 2, "the video does not show on My profile");
        // Index 0 is taken as the new video; the server must later list it as the only video.
        UserVideo video = app.getCurrentUser().getVideos().get(0);
        UserPhoto photo = null;
        // The new photo is the one whose id was not seeded; if several are new, the last one found
        // wins.
        for (UserPhoto p : app.getCurrentUser().getPhotos()) if (!seeded.contains(p.getId())) photo = p;
        check(photo != null, "the new photo is not on the user");

        // Pages to the video so Make primary acts on it; confirm presses OK in the dialog it
        // opens.
        show(profile, video);
        profile.findViewById(R.id.btnMakePrimary).performClick();
        confirm(profile);
        TestUtil.waitFor(() -> app.getCurrentUser().getPrimaryVideoId() == video.getId());
        // photo is reassigned above, so it is not effectively final; its id is copied for the
        // lambda below.
        int photoId = photo.getId();
        show(profile, photo);
        profile.findViewById(R.id.btnDelete).performClick();
        confirm(profile);
        // Waits until no photo on the current user has the deleted id.
        TestUtil.waitFor(() -> {
            for (UserPhoto p : app.getCurrentUser().getPhotos()) if (p.getId() == photoId) return false;
            return true;
        });
        // Two adds minus the deleted photo leaves count + 1.
        check(pager.getAdapter().getCount() == count + 1, "My profile still shows " + pager.getAdapter().getCount() + " items");

        JsonObject server = user();
        // List equality also compares order, so the server must return the seeded photos in the
        // same order.
        check(ids(server.getAsJsonArray("photos")).equals(seeded), "the replacement's photos: " + server.get("photos"));
        check(ids(server.getAsJsonArray("videos")).equals(Arrays.asList(video.getId())), "the replacement's videos: " + server.get("videos"));
        check(server.get("primary_video_id").getAsInt() == video.getId(), "the video is not primary in the replacement");
        check("approved".equals(server.getAsJsonArray("videos").get(0).getAsJsonObject().get("video_status").getAsString()), "video not approved");
        // The video URL must serve back the exact bytes the camera wrote.
        check(Arrays.equals(recorded, download(UserVideo.getVideoUrl(video))), "the replacement does not serve the recorded video");
        System.out.println("Replacement: photos " + ids(server.getAsJsonArray("photos")) + ", videos " + ids(server.getAsJsonArray("videos"))
                + ", primary video " + server.get("primary_video_id") + " (" + recorded.length + " bytes served back)");
        return profile;
    }

    /**
     * The user's Facebook has an album of two photos (made in the replacement's Graph); Me tab -> My profile -> add ->
     * the camera's Import -> Facebook photos: the album, its photos, one viewed large, the second chosen and sent; it
     * is uploaded, shows on My profile, and the replacement serves it (the chosen photo's 30x20 picture).
     */
    public static Activity facebook(Activity shown) throws Exception {
        TwineApplication app = TwineApplication.getInstance();
        // Seeds an album named Trips with a 20x20 and a 30x20 JPEG; the distinct widths show which
        // one was imported.
        Seed.facebookAlbum(app, "Trips", jpeg(20, 20), jpeg(30, 20));
        MyProfileActivity profile = myProfile(shown);
        List<Integer> before = ids(user().getAsJsonArray("photos"));
        int count = ((ViewPager) profile.findViewById(R.id.lstContent)).getAdapter().getCount();
        profile.findViewById(R.id.btnAddMedia).performClick();
        // shoot imports the photo at grid position 1, the second one.
        shoot(profile, "facebook");
        finishUpload(app);
        check(((ViewPager) profile.findViewById(R.id.lstContent)).getAdapter().getCount() == count + 1,
                "the Facebook photo does not show on My profile");
        UserPhoto photo = null;
        for (UserPhoto p : app.getCurrentUser().getPhotos()) if (!before.contains(p.getId())) photo = p;
        check(photo != null && ids(user().getAsJsonArray("photos")).contains(photo.getId()), "the replacement has no new photo");
        byte[] served = download(UserPhoto.getUrl(photo));
        Bitmap image = BitmapFactory.decodeByteArray(served, 0, served.length);
        // Decoding the served bytes and finding 30x20 shows the second photo was the one sent.
        check(image != null && image.getWidth() == 30 && image.getHeight() == 20, "the replacement does not serve the 30x20 Facebook photo");
        System.out.println("Imported from Facebook: photo " + photo.getId() + ", " + served.length + " bytes served back");
        return profile;
    }

    private static byte[] jpeg(int width, int height) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Compresses a blank ARGB bitmap at quality 90; only its size matters to the checks.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The camera's Import -> Facebook photos: the first album, the photo at the position (viewed large, then chosen). */
    public static void importFacebook(CameraActivity camera, int position) throws Exception {
        camera.findViewById(R.id.btnImport).performClick();
        idle();
        ((android.support.v4.app.DialogFragment) camera.getSupportFragmentManager()
                .findFragmentByTag(ImportMediaBottomSheetFragment.class.getName())).getDialog().findViewById(R.id.tv_facebook).performClick();
        // Each screen's started activity is read from its shadow and built by hand; results are
        // later passed back in reverse, photos to albums, then albums to camera.
        ShadowActivity.IntentForResult albumsRequest = shadowOf(camera).getNextStartedActivityForResult();
        FacebookAlbumActivity albums = Robolectric.buildActivity(FacebookAlbumActivity.class, albumsRequest.intent).setup().get();
        RecyclerView list = (RecyclerView) albums.findViewById(R.id.rv_facebook_albums);
        TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult photosRequest = shadowOf(albums).getNextStartedActivityForResult();
        FacebookPhotosActivity photos = Robolectric.buildActivity(FacebookPhotosActivity.class, photosRequest.intent).setup().get();
        RecyclerView grid = (RecyclerView) photos.findViewById(R.id.rv_facebook_photos);
        TestUtil.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        // A long click opens the large viewer; back returns, and a plain click below selects the
        // photo.
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Activity viewer = Host.follow(photos, FacebookPhotoViewerActivity.class, 5000);
        check(viewer instanceof FacebookPhotoViewerActivity, "the photo viewer did not open");
        viewer.findViewById(R.id.ib_back).performClick();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        photos.findViewById(R.id.btn_select).performClick();
        shadowOf(albums).receiveResult(photosRequest.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        // The album screen must finish on the photos result before its own result is forwarded to
        // the camera.
        TestUtil.waitFor(albums::isFinishing);
        shadowOf(camera).receiveResult(albumsRequest.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        idle();
    }

    /** Me tab -> My profile. */
    private static MyProfileActivity myProfile(Activity shown) throws Exception {
        MainActivity main = (MainActivity) shown;
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(3).select();
        TestUtil.waitFor(() -> main.findViewById(R.id.layoutImageProfile) != null);
        main.findViewById(R.id.layoutImageProfile).performClick();
        Activity next = Host.follow(main, MyProfileActivity.class, 5000);
        check(next instanceof MyProfileActivity, "My profile did not open: " + next);
        // getNextStartedService removes each entry it returns, so this loop empties the queue and
        // finishUpload later sees only the upload's service.
        while (shadowOf(main.getApplication()).getNextStartedService() != null) {
            // services started before (the host runs the one the upload starts)
        }
        return (MyProfileActivity) next;
    }

    private static void check(boolean ok, String message) {
        if (!ok) throw new AssertionError(message);
    }

    private static void idle() throws Exception {
        TestUtil.waitFor(() -> true);
    }

    /** The camera My profile opened: takes a photo, records a video or imports a Facebook photo, sends it back; returns the file. */
    private static String shoot(Activity profile, String how) throws Exception {
        idle();
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        // My profile must have asked for CameraActivity, or the camera steps cannot run.
        check(request != null && CameraActivity.class.getName().equals(request.intent.getComponent().getClassName()), "the camera did not open");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        idle();
        if ("facebook".equals(how)) {
            importFacebook(camera, 1);
        } else if ("video".equals(how)) {
            // Two clicks on the record button start and stop a recording; the preview VideoView's
            // prepared listener is then invoked directly.
            camera.findViewById(R.id.btnRecordVideo).performClick();
            idle();
            camera.findViewById(R.id.btnRecordVideo).performClick();
            idle();
            VideoView player = (VideoView) ((ViewGroup) camera.findViewById(R.id.surfaceContainer)).getChildAt(0);
            shadowOf(player).getOnPreparedListener().onPrepared(null);
        } else {
            camera.findViewById(R.id.btnTakePhoto).performClick();
        }
        idle();
        camera.findViewById(R.id.btnSend).performClick();
        idle();
        // A finishing camera means it set its result and closed.
        check(camera.isFinishing(), "the camera did not send the " + how);
        Intent result = shadowOf(camera).getResultIntent();
        shadowOf(profile).receiveResult(request.intent, shadowOf(camera).getResultCode(), result);
        // Videos come back under video_path, photos taken or imported under photo_path.
        return result.getStringExtra("video".equals(how) ? "video_path" : "photo_path");
    }

    /** Waits (up to a minute: the first S3 upload loads the AWS client) for the upload to end, then runs the user sync it started. */
    private static void finishUpload(TwineApplication app) throws Exception {
        // peek leaves the intent queued, so getNextStartedService below can still take it.
        Callable<Boolean> started = () -> shadowOf(app).peekNextStartedService() != null;
        // Up to six waitFor rounds, each timeout swallowed, before the service check decides.
        for (int i = 0; i < 6 && !started.call(); i++) {
            try {
                TestUtil.waitFor(started);
            } catch (AssertionError slow) {
                // wait on
            }
        }
        Intent sync = shadowOf(app).getNextStartedService();
        check(sync != null && UserDataSyncService.class.getName().equals(sync.getComponent().getClassName()), "the upload did not end: " + sync);
        // Builds the sync service and handles its intent directly on this thread, since services
        // are not run on their own here.
        Robolectric.buildIntentService(UserDataSyncService.class, sync).create().handleIntent();
        idle();
    }

    /** Pages My profile to the item, as a user swipes to it. */
    private static void show(MyProfileActivity profile, UserMedia media) throws Exception {
        // Reads the profile fragment's private mediaList to find the index; a match needs both
        // class and id, so a photo and a video with equal ids are not confused.
        List<UserMedia> list = ReflectionHelpers.getField(profile.getSupportFragmentManager().findFragmentById(R.id.layoutContent), "mediaList");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getClass() == media.getClass() && list.get(i).getId() == media.getId()) {
                ((ViewPager) profile.findViewById(R.id.lstContent)).setCurrentItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("My profile does not show " + media.getClass().getSimpleName() + " " + media.getId());
    }

    private static void confirm(Activity activity) throws Exception {
        idle();
        // The dialog is looked up in the framework FragmentManager under the tag confirm_dialog.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("confirm_dialog");
        check(dialog != null, "no confirm dialog");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /** The signed-in user as the replacement holds it. */
    private static JsonObject user() throws Exception {
        TwineApplication app = TwineApplication.getInstance();
        // Fetches current_user_info for the signed-in id, passing the stored device id and auth
        // token as query parameters.
        return Seed.call("GET", "/v2/users/" + app.getCurrentUser().getId() + "/current_user_info?device_id="
                + AppPreferences.getDeviceId(app) + "&auth_token=" + AppPreferences.getAuthToken(app), null, null).getAsJsonObject();
    }

    private static List<Integer> ids(JsonArray media) {
        List<Integer> out = new ArrayList<>();
        // Keeps the server's order, which the equality checks in media() depend on.
        for (int i = 0; i < media.size(); i++) out.add(media.get(i).getAsJsonObject().get("id").getAsInt());
        return out;
    }

    public static byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads until read returns 0 or -1; try-with-resources closes the stream.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }
}
