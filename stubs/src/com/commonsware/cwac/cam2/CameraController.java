// Stand-in for com.commonsware.cwac.cam2.CameraController (CWAC-Cam2, no camera device here): one placeholder
// camera; a picture is a tiny JPEG and a video a few bytes, written to the requested place. Events go out
// on EventBus 2 from the main looper.
package com.commonsware.cwac.cam2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Queue;

import de.greenrobot.event.EventBus;

public class CameraController {
    // An ISO "ftyp" box: enough for the file to be recognised as MP4.
    private static final byte[] VIDEO_PLACEHOLDER = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraEngine engine;
    private Queue<CameraView> cameraViews;
    private int cameraCount;
    private VideoTransaction recording;

    /** Focus, flash and error receiver mean nothing to the placeholder camera. */
    public CameraController(FocusMode focusMode, ResultReceiver onError, boolean allowChangeFlashMode, boolean isVideo) {
    }

    public CameraEngine getEngine() {
        return engine;
    }

    /**
     * The engine's cameras are never looked up and the criteria are ignored: exactly one camera is
     * always reported, whereas CWAC-Cam2 counts the cameras the engine finds that match the
     * criteria.
     */
    public void setEngine(CameraEngine engine, CameraSelectionCriteria criteria) {
        this.engine = engine;
        cameraCount = 1;
        post(new ControllerReadyEvent(this, cameraCount));
    }

    public int getNumberOfCameras() {
        return cameraCount;
    }

    public void setCameraViews(Queue<CameraView> cameraViews) {
        this.cameraViews = cameraViews;
    }

    public void setQuality(int quality) {
    }

    public void start() {
        if (engine != null) {
            post(new CameraEngine.OpenedEvent(null));
        }
    }

    public void stop() throws Exception {
        recording = null;
        if (engine != null) {
            post(new CameraEngine.ClosedEvent(null));
        }
    }

    public void destroy() {
        cameraViews = null;
        engine = null;
    }

    /**
     * No camera frame is captured: every picture is the same 16-by-16 grey JPEG at quality 80, and
     * the taken event is posted even on failure, with the exception set.
     */
    public void takePicture(PictureTransaction xact) {
        Exception failure = null;
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try {
            if (xact.output == null) {
                throw new IOException("No output Uri");
            }
            OutputStream out = "file".equals(xact.output.getScheme()) || xact.output.getScheme() == null
                    ? new FileOutputStream(mkParent(new File(xact.output.getPath())))
                    : xact.context.getContentResolver().openOutputStream(xact.output);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            if (xact.updateMediaStore && "file".equals(xact.output.getScheme())) {
                MediaScannerConnection.scanFile(xact.context, new String[]{xact.output.getPath()}, new String[]{"image/jpeg"}, null);
            }
        } catch (Exception e) {
            failure = e;
        } finally {
            bitmap.recycle();
        }
        post(new CameraEngine.PictureTakenEvent(xact, failure));
    }

    /**
     * Only the transaction is remembered; nothing is written until stopVideoRecording, which
     * writes the fixed 24-byte placeholder instead of recorded video.
     */
    public void recordVideo(VideoTransaction xact) throws Exception {
        if (recording != null) {
            throw new IllegalStateException("Already recording");
        }
        recording = xact;
    }

    public void stopVideoRecording(boolean abandon) throws Exception {
        VideoTransaction xact = recording;
        recording = null;
        if (xact == null) {
            return;
        }
        if (abandon) {
            xact.getOutputPath().delete();
            return;
        }
        Exception failure = null;
        try {
            OutputStream out = new FileOutputStream(mkParent(xact.getOutputPath()));
            try {
                out.write(VIDEO_PLACEHOLDER);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            failure = e;
        }
        post(new CameraEngine.VideoTakenEvent(xact, failure));
    }

    private static File mkParent(File file) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    private void post(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    public static class ControllerReadyEvent {
        private final CameraController controller;
        private final int cameraCount;

        ControllerReadyEvent(CameraController controller, int cameraCount) {
            this.controller = controller;
            this.cameraCount = cameraCount;
        }

        public int getNumberOfCameras() {
            return cameraCount;
        }

        public boolean isEventForController(CameraController controller) {
            return this.controller == controller;
        }
    }
}
