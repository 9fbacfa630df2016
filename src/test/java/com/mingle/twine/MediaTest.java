/*
 * Runs profile media flows end to end under Robolectric against the backend Seed prepares. signIn
 * stores the seeded user and builds the current user and its Realm copy from the server's data, so
 * it must run before serverUser, which reads the seeded id, device id and token. shoot drives a
 * CameraActivity opened by the profile and hands its result back. finishUpload then waits for the
 * upload to end and runs the user sync service it started by hand. Each step drains the main
 * looper with idle so that posted work runs before the test asserts, and at the end the test
 * checks the pager, the current user and the server's copy.
 */
package com.mingle.twine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.activities.CameraActivity;
import com.mingle.twine.activities.FacebookPhotoViewerActivity;
import com.mingle.twine.activities.MyProfileActivity;
import com.mingle.twine.activities.VideoPlayerActivity;
import com.mingle.twine.fragments.camera.ImportMediaBottomSheetFragment;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.realm.RUser;
import com.mingle.twine.net.UserDataSyncService;
import com.mingle.twine.storage.SaveUserTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private TwineApplication app;
    /**
     * The JSON of the signed-in user; serverUser builds its query from its id, device_id and
     * auth_token.
     */
    private JsonObject seeded;

    @BeforeClass
    public static void backend() throws Exception {
        // before the application is created: its API client reads the settings
        Seed.backend();
    }

    /**
     * This setup does not call Host.prepare; it only grants the camera, storage and audio
     * permissions that the profile and camera check.
     */
    @Before
    public void setUp() {
        app = TwineApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Signs the user in as the splash leaves it: session, current user, stored RUser. */
    private void signIn(JsonObject user) throws Exception {
        // Set first, because serverUser below reads it.
        seeded = user;
        Seed.signIn(app, user);
        // The app's current user is the server's own record, so the local state starts out
        // matching the backend.
        User current = new Gson().fromJson(serverUser(), User.class);
        app.setCurrentUser(current);
        // Deleting the database keeps an RUser left by an earlier test from ending the wait below
        // early.
        Realm.deleteRealm(app.getRealmConfiguration());
        // SaveUserTask writes in the background, so the wait polls Realm until the user row is
        // there.
        new SaveUserTask(app.getRealmConfiguration()).execute(current);
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Realm.getInstance(app.getRealmConfiguration()).where(RUser.class).findFirst() != null;
            }
        });
    }

    private JsonObject serverUser() throws Exception {
        // A GET request with the credentials in the query string and no body.
        return Seed.call("GET", "/v2/users/" + seeded.get("id").getAsInt() + "/current_user_info?device_id="
                + seeded.get("device_id").getAsString() + "&auth_token=" + seeded.get("auth_token").getAsString(), null, null)
                .getAsJsonObject();
    }

    private static void idle() {
        // Runs every task already posted to the main looper; delayed tasks that are not yet due
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void confirm(Activity activity) {
        // The first idle lets the dialog fragment commit so it can be found by its tag, and the
        // second runs what the OK button posted.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("confirm_dialog");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /** The camera the profile opened: takes a photo (after one retake) or records a video, and sends it back. */
    private String shoot(Activity profile, boolean video) throws Exception {
        // Takes the camera request that the profile started from the queue, so a later request is
        // seen on its own.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built with the request's own intent so that the camera receives its extras.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        idle();
        if (video) {
            // The first press starts recording and the second stops it; the preview is the first
            // child of the surface container.
            click(camera, R.id.btnRecordVideo);
            click(camera, R.id.btnRecordVideo);
            VideoView player = (VideoView) ((ViewGroup) camera.findViewById(R.id.surfaceContainer)).getChildAt(0);
            // Robolectric never prepares media itself, so the prepared callback is fired by hand
            // to show the recorded clip.
            shadowOf(player).getOnPreparedListener().onPrepared(null);
        } else {
            click(camera, R.id.btnTakePhoto);
            // Closing the preview discards the photo, which the two checks confirm, and the photo
            // is then taken again.
            click(camera, R.id.btnClose);
            assertEquals(View.VISIBLE, camera.findViewById(R.id.layoutCameraControls).getVisibility());
            assertEquals(View.GONE, camera.findViewById(R.id.previewContainer).getVisibility());
            click(camera, R.id.btnTakePhoto);
        }
        click(camera, R.id.btnSend);
        assertTrue(camera.isFinishing());
        // Hands the camera's result code and data to the profile under the same request intent, as
        // a returning activity would.
        shadowOf(profile).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The file path sits under a different extra key for each mode.
        return shadowOf(camera).getResultIntent().getStringExtra(video ? "video_path" : "photo_path");
    }

    /** TestUtil.waitFor for up to a minute: the first S3 upload of a run loads the AWS client. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to six rounds of waitFor: when a round times out, its AssertionError is swallowed and
        // the next round starts, and the loop stops as soon as done holds.
        for (int i = 0; i < 6 && !done.call(); i++) {
            try {
                TestUtil.waitFor(done);
            } catch (AssertionError slow) {
                // wait on
            }
        }
        // If it still fails after six rounds, this assertion reports it.
        assertTrue(done.call());
    }

    /** Waits for the upload to end, then runs the user sync it started (NOTIFY_NEW_USER_INFO_READY follows). */
    private void finishUpload() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the started service in the queue, so the same intent is taken below.
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        assertFalse(app.isUploadingMedia());
        // The first service started once the upload ends must be the user sync, and it runs right
        // away on the test thread.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(UserDataSyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildIntentService(UserDataSyncService.class, sync).create().handleIntent();
        idle();
    }

    private static void sheetClick(CameraActivity camera, int id) {
        idle();
        ((android.support.v4.app.DialogFragment) camera.getSupportFragmentManager()
                .findFragmentByTag(ImportMediaBottomSheetFragment.class.getName())).getDialog().findViewById(id).performClick();
        idle();
    }

    private static ViewPager pager(Activity profile) {
        // The media pager: its adapter has one page for each photo or video on the profile.
        return (ViewPager) profile.findViewById(R.id.lstContent);
    }

    @Test
    public void userAddsPhotoAndVideoMakesVideoPrimaryAndDeletesPhoto() throws Exception {
        signIn(Seed.user("Mia", "female", "male"));
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // no media yet: the camera opens by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shoot(profile, false);
        finishUpload();
        // With the photo as the only item, the make-primary button stays hidden.
        assertEquals(1, pager(profile).getAdapter().getCount());
        assertEquals(View.GONE, profile.findViewById(R.id.btnMakePrimary).getVisibility());

        click(profile, R.id.btnAddMedia);
        // The recorded bytes are read now so they can be compared later with the server's download
        // and the cached file.
        final byte[] recorded = Files.readAllBytes(new File(shoot(profile, true)).toPath());
        finishUpload();
        User user = app.getCurrentUser();
        final UserVideo video = user.getVideos().get(0);
        assertEquals("approved", video.getVideoStatus());
        assertEquals(2, pager(profile).getAdapter().getCount());
        // the primary photo comes first; the video is on the next page
        pager(profile).setCurrentItem(1);
        idle();
        // Page 1 is the video, so the button now shows.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnMakePrimary).getVisibility());

        click(profile, R.id.btnMakePrimary);
        confirm(profile);
        // The swap shows up on the current user only after the server answers, and then the
        // primary photo id is cleared to 0.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getCurrentUser().getPrimaryVideoId() == video.getId();
            }
        });
        assertEquals(0, app.getCurrentUser().getPrimaryPhotoId());

        // Page 1 is selected again, and the delete below must remove the photo, as the wait
        // checks.
        pager(profile).setCurrentItem(1);
        idle();
        click(profile, R.id.btnDelete);
        confirm(profile);
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getCurrentUser().getPhotos().isEmpty();
            }
        });
        assertEquals(1, pager(profile).getAdapter().getCount());

        // The server must hold only the approved video, marked as primary, and the file at its URL
        // must match the recorded bytes.
        JsonObject server = serverUser();
        assertEquals(0, server.getAsJsonArray("photos").size());
        JsonArray videos = server.getAsJsonArray("videos");
        assertEquals(1, videos.size());
        assertEquals(video.getId(), server.get("primary_video_id").getAsInt());
        assertEquals("approved", videos.get(0).getAsJsonObject().get("video_status").getAsString());
        assertArrayEquals(recorded, download(UserVideo.getVideoUrl(video)));

        // opened again, the video page downloads the uploaded file to play it
        Robolectric.buildActivity(MyProfileActivity.class).setup();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The cached file is complete once its length matches the recorded size, and only
                // then are its bytes compared.
                return new File(UserVideo.getFinishedFilePath(app, video)).length() == recorded.length;
            }
        });
        assertArrayEquals(recorded, Files.readAllBytes(new File(UserVideo.getFinishedFilePath(app, video)).toPath()));
    }

    private static byte[] download(String url) throws Exception {
        return com.mingle.twine.jobs.MediaJobs.download(url);
    }

    @Test
    public void deniedCameraPermissionOpensNoCamera() throws Exception {
        JsonObject user = Seed.user("Noa", "female", "male");
        // The user already has a photo when the profile opens, and the camera is reached only
        // through the add button.
        Seed.photo(user, "noa.jpg");
        signIn(user);
        // Denied after signIn, which overrides the grant that setUp made.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        click(profile, R.id.btnAddMedia);
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // Delivers the user's refusal for the one permission that was asked for.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // Drains every activity started for a result: none of them may be the camera, and
        // String.valueOf also copes with an intent that has no component.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(profile).getNextStartedActivityForResult()) != null; )
            assertFalse(String.valueOf(started.intent.getComponent()).contains("CameraActivity"));
        // A confirm dialog is shown in its place.
        assertNotNull(profile.getFragmentManager().findFragmentByTag("confirm_dialog"));
    }

    @Test
    public void failedUploadLeavesNoHalfItem() throws Exception {
        JsonObject user = Seed.user("Eva", "female", "male");
        Seed.photo(user, "eva.jpg");
        signIn(user);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        click(profile, R.id.btnAddMedia);
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        // The camera is skipped: the profile receives a video path for a file that was never
        // written.
        Intent gone = new Intent().putExtra("video_path", new File(app.getCacheDir(), "gone.mp4").getPath())
                .putExtra("file_name", "gone.mp4");
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, gone);
        // the video is created on the server, then its upload fails and it goes again, here and there
        TestUtil.waitFor(() -> app.getCurrentUser().getVideos() != null && !app.isUploadingMedia());
        // The upload fails and the video is removed on the server and in the current user, so the
        // pager keeps only the seeded photo.
        TestUtil.waitFor(() -> serverUser().getAsJsonArray("videos").size() == 0);
        TestUtil.waitFor(() -> app.getCurrentUser().getVideos().isEmpty());
        assertEquals(1, pager(profile).getAdapter().getCount());
    }

    @Test
    public void cameraImportsFromGalleryAndFacebook() throws Exception {
        // A few bytes written to the cache give the gallery answer a real file to point to.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        }
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        click(camera, R.id.btnImport);
        sheetClick(camera, R.id.tv_photos);
        ShadowActivity.IntentForResult gallery = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery is asked for images through GET_CONTENT.
        assertEquals("image/*", gallery.intent.getType());
        shadowOf(camera).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        click(camera, R.id.btnSend);
        // The photo is sent as the picked file's own path, with its name as file_name.
        assertEquals(picked.getPath(), shadowOf(camera).getResultIntent().getStringExtra("photo_path"));
        assertEquals("picked.jpg", shadowOf(camera).getResultIntent().getStringExtra("file_name"));

        // Facebook: the phone's account has an album in the replacement; albums -> photos -> the chosen picture is
        // downloaded and comes back as a file (the sign-in stand-in's token is process-wide: a new phone has none)
        LoginManager.getInstance().logOut();
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 7, 7};
        // The album holds two pictures, and the expected one is the second.
        Seed.facebookAlbum(app, "Trips", new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 1}, picture);
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        com.mingle.twine.jobs.MediaJobs.importFacebook(camera, 1);
        click(camera, R.id.btnSend);
        // The chosen picture was downloaded to a file whose bytes must equal it.
        assertArrayEquals(picture, Files.readAllBytes(new File(shadowOf(camera).getResultIntent().getStringExtra("photo_path")).toPath()));
    }

    @Test
    public void viewersShowAFileOrPlayAUrl() throws Exception {
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("video_url", "http://cdn-v2.example/user_1/v.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(R.id.surface_container)).getChildAt(0);
        // The player is given the URL itself as its path.
        assertEquals("http://cdn-v2.example/user_1/v.mp4", shadowOf(view).getVideoPath());
        // Fired by hand because Robolectric does not prepare media; after it, the spinner is gone
        // and playback has started.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.pb_loading).getVisibility());
        assertTrue(view.isPlaying());

        File photo = new File(app.getCacheDir(), "seen.jpg");
        // A real 4x4 PNG gives the viewer something it can decode.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        final FacebookPhotoViewerActivity viewer = Robolectric.buildActivity(FacebookPhotoViewerActivity.class,
                new Intent(app, FacebookPhotoViewerActivity.class).putExtra("ARG_PHOTO_PATH", photo.getPath())).setup().get();
        // The image is loaded asynchronously, so the test waits until the view has a drawable.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.ImageView) viewer.findViewById(R.id.iv_photo)).getDrawable() != null;
            }
        });
    }
}
