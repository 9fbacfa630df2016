/*
 * Hosts a camera preview built on the CWAC cam2 CameraController and lets subclasses take photos
 * and record video. Subclasses override the protected hook methods to set facing, focus mode,
 * flash, video mode, quality and limits, and override onPictureTaken and onVideoTaken to receive
 * results. onCreateView inflates the preview stack and builds the controller, onStart registers
 * with EventBus and starts the controller, and onStop and onDestroy undo these steps in reverse.
 * Camera events arrive through the onEventMainThread methods, which pass capture results to the
 * hooks and show a toast when opening or closing the camera reports an exception. isRecording is
 * the only recording state, and both record and stopRecording check it.
 */
package com.mingle.twine.fragments.camera;

import android.app.Fragment;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.commonsware.cwac.cam2.CameraController;
import com.commonsware.cwac.cam2.CameraEngine;
import com.commonsware.cwac.cam2.CameraSelectionCriteria;
import com.commonsware.cwac.cam2.CameraView;
import com.commonsware.cwac.cam2.Facing;
import com.commonsware.cwac.cam2.FocusMode;
import com.commonsware.cwac.cam2.PictureTransaction;
import com.commonsware.cwac.cam2.VideoTransaction;
import com.mingle.OlympicsSocialClub.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class BaseCameraFragment extends Fragment {
    /**
     * Created in init during onCreateView and used by every lifecycle and capture method after
     * that; it is null before onCreateView runs.
     */
    private                      CameraController mCameraController;
    private FrameLayout   previewStack;
    private View rootView;
    private CameraView cameraView = null;
    /**
     * True after recordVideo returns and until stopRecording clears it, so a repeated record or
     * stopRecording call does nothing.
     */
    protected boolean isRecording = false;

    /**
     * Maps the two choices a subclass can return from getVideoQuality onto CamcorderProfile
     * constants, which record passes to the VideoTransaction through getValue.
     */
    enum Quality {
        LOW(CamcorderProfile.QUALITY_LOW),
        HIGH(CamcorderProfile.QUALITY_HIGH);

        private final int value;

        Quality(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    /**
     * The settings hooks below return defaults that subclasses override; init reads facing, focus,
     * flash and video mode once, when it builds the controller.
     */
    protected Facing getCameraFacing() {
        return Facing.BACK;
    }

    protected FocusMode getFocusMode() {
        return FocusMode.OFF;
    }

    protected boolean isAllowChangeFlashMode() {
        return false;
    }

    protected boolean isVideo() {
        return false;
    }

    protected boolean isForceClassic() {
        return true;
    }

    protected boolean isFacingExactMatch() {
        return false;
    }

    /**
     * Read by takePicture and passed to PictureTransaction.Builder.toUri together with the output
     * Uri.
     */
    protected boolean isUpdateMediaStore() {
        return false;
    }

    /**
     * Applied in prepController to the layout's CameraView and to every extra view it creates.
     */
    protected boolean isMirrorPreview() {
        return false;
    }

    protected Quality getVideoQuality() {
        return Quality.HIGH;
    }

    /**
     * This limit and getVideoDurationLimit are passed unchanged to VideoTransaction.Builder in
     * record, including the default of 0.
     */
    protected int getVideoSizeLimit() {
        return 0;
    }

    protected int getVideoDurationLimit() {
        return 0;
    }

    public BaseCameraFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views must be found before init, because prepController, which init may call,
        // mirrors cameraView and adds extra views to previewStack.
        rootView = inflater.inflate(R.layout.fragment_base_camera, container, false);
        previewStack = (FrameLayout) rootView.findViewById(R.id.previewStack);
        cameraView = (CameraView) rootView.findViewById(R.id.cameraView);
        init();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with the unregister call in onStop, so camera events reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this);

        if (mCameraController != null) {
            mCameraController.start();
        }
    }

    @Override
    public void onStop() {
        try {
            // An exception from stop is printed instead of thrown, so that EventBus unregistration
            // and super.onStop still run.
            mCameraController.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mCameraController != null) {
            mCameraController.destroy();
        }
        super.onDestroy();
    }

    private void init() {
        Handler mainLooperHandler;

        mainLooperHandler = new Handler();

        // The receiver is bound to a Handler on the calling thread's looper and passes each result
        // only to the base onReceiveResult.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
            }
        };

        // get basic camera options
        FocusMode focusMode    =  getFocusMode();
        boolean   allowFlash   =  isAllowChangeFlashMode();
        boolean   recordVideo  =  isVideo();

        // The hooks are read once, here; a hook that later returns a different value does not
        // change a controller that is already built.
        mCameraController =
                new CameraController(
                        focusMode,
                        resultReceiver,
                        allowFlash,
                        recordVideo);

        // initial binding to CameraEngine
        if (mCameraController != null && mCameraController.getNumberOfCameras() > 0) {
            // Views are attached now if the controller already reports cameras; otherwise
            // prepController runs when this controller's ControllerReadyEvent arrives.
            prepController();
        }

        // The engine ID is CLASSIC whatever the other hooks return; only facing and exact matching
        // come from the subclass.
        CameraEngine.ID index = CameraEngine.ID.CLASSIC;
        CameraSelectionCriteria.Builder builder = new CameraSelectionCriteria.Builder();
        CameraSelectionCriteria         criteria= builder.facing(getCameraFacing())
                .facingExactMatch(isFacingExactMatch())
                .build();

        mCameraController.setEngine(CameraEngine.buildInstance(getActivity(), index), criteria);

        mCameraController.getEngine().setDebug(false);
    }

    private void prepController() {
        boolean mirror = isMirrorPreview();

        // The list is ordered with the layout's cameraView first, then one new view for each
        // additional camera.
        LinkedList<CameraView>          cameras=new LinkedList<CameraView>();

        //setup first view and add to list
        cameraView.setMirror(mirror);
        cameras.add(cameraView);

        // start at '1' because we already have a camera view
        for (int i = 1; i < mCameraController.getNumberOfCameras(); i++) {
            CameraView cv = new CameraView(getActivity());
            cv.setVisibility(View.INVISIBLE);
            cv.setMirror(mirror);
            previewStack.addView(cv);
            cameras.add(cv);
        }

        mCameraController.setCameraViews(cameras);
        // The preview controller always gets QUALITY_HIGH; getVideoQuality affects only the
        // recording built in record.
        mCameraController.setQuality(CamcorderProfile.QUALITY_HIGH);
    }


    public boolean isRecording() {
        return isRecording;
    }

    protected Uri getVideoOutputUri() {
        return initVideoOutputUri();
    }

    private Uri initVideoOutputUri() {
        Uri videoOutputUri = null;

        // The name holds the local time to the second in yyyyMMdd_HHmmss form under the public
        // DCIM directory, so two captures started in the same second get the same path.
        String      currentDateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String      outVideoName    = String.format("Video_%s.mp4", currentDateTime);
        File        file     = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/" + outVideoName);

        try {
            // If this throws, the stack trace is printed and null is returned.
            videoOutputUri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoOutputUri;
    }

    protected void record() throws Exception {
        if (!isRecording) {
            VideoTransaction.Builder    builder = new VideoTransaction.Builder();

            Uri     videoOutuput    = getVideoOutputUri();
            Quality qualityValue    = getVideoQuality();
            int     sizeLimit       = getVideoSizeLimit();
            int     durationLimit   = getVideoDurationLimit();

            // The Uri's path becomes the output file, so an override of getVideoOutputUri must
            // return a non-null file Uri.
            builder.to(new File(videoOutuput.getPath()))
                    .quality(qualityValue.getValue())
                    .sizeLimit(sizeLimit)
                    .durationLimit(durationLimit);

            // isRecording is set only after recordVideo returns; if recordVideo throws, the flag
            // stays false and the exception reaches the caller.
            mCameraController.recordVideo(builder.build());
            isRecording = true;
        }
    }

    protected void stopRecording() throws Exception {
        if (isRecording) {
            // The flag is cleared only after the stop call returns without throwing.
            mCameraController.stopVideoRecording(false);
            isRecording = false;
        }
    }

    /**
     * Empty hook that subclasses override; it is called from onEventMainThread(VideoTakenEvent) on
     * the main thread.
     */
    protected void onVideoTaken(CameraEngine.VideoTakenEvent event) {

    }

    protected Uri getPhotoOutputUri() {
        return initPhotoOutputUri();
    }

    private Uri initPhotoOutputUri() {
        Uri photoOutputUri = null;

        String      currentDateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String      photoName = String.format("Photo_%s.jpg", currentDateTime);
        File        file     = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + "/" + photoName);
        try {
            photoOutputUri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoOutputUri;
    }

    protected void takePicture() throws Exception {
        boolean updateMediaStore = isUpdateMediaStore();
        Uri photoOutputUri = getPhotoOutputUri();

        PictureTransaction.Builder builder = new PictureTransaction.Builder();

        // With a null Uri the builder gets no destination, and the transaction is built as it
        // stands.
        if (photoOutputUri != null) {
            builder.toUri(getActivity(), photoOutputUri, updateMediaStore, true);
        }
        mCameraController.takePicture(builder.build());
    }

    protected void onPictureTaken(CameraEngine.PictureTakenEvent event) {

    }

    @SuppressWarnings("UnusedParameters")
    public void onEventMainThread(CameraController.ControllerReadyEvent event) {
        // Ready events can name other controllers; only an event for this fragment's controller
        // triggers prepController.
        if (event.isEventForController(mCameraController)) {
            prepController();
        }
    }

    @SuppressWarnings({"UnusedParameters", "unused"})
    public void onEventMainThread(CameraEngine.OpenedEvent event) {
        // The toast shows only when the open reports an exception; a successful open shows
        // nothing.
        if (event.exception!=null) {
            Toast.makeText(getActivity(), getString(R.string.tw_camera_error_cannot_use_camera), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings({"UnusedParameters", "unused"})
    public void onEventMainThread(CameraEngine.ClosedEvent event) {
        if (event.exception!=null) {
            Toast.makeText(getActivity(), getString(R.string.tw_camera_error_cannot_close_camera), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onEventMainThread(CameraEngine.PictureTakenEvent event) {
        onPictureTaken(event);
    }

    @SuppressWarnings({"UnusedParameters", "unused"})
    public void onEventMainThread(CameraEngine.VideoTakenEvent event) {
        onVideoTaken(event);
    }
}
