// Stand-in for com.commonsware.cwac.cam2.CameraEngine (CWAC-Cam2, not served here): engine handle and the
// EventBus (2.x) events the controller posts.
package com.commonsware.cwac.cam2;

import android.content.Context;

public class CameraEngine {
    public enum ID { CLASSIC, CAMERA2 }

    private final ID id;
    private boolean debug;

    private CameraEngine(ID id) {
        this.id = id;
    }

    /**
     * The context is ignored and a bare handle with no camera access comes back, whereas CWAC-Cam2
     * builds a classic or camera2 engine for the given id.
     */
    public static CameraEngine buildInstance(Context context, ID id) {
        return new CameraEngine(id);
    }

    public ID getId() {
        return id;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class CrashableEvent {
        public final Exception exception;

        CrashableEvent(Exception exception) {
            this.exception = exception;
        }
    }

    public static class OpenedEvent extends CrashableEvent {
        OpenedEvent(Exception exception) {
            super(exception);
        }
    }

    public static class ClosedEvent extends CrashableEvent {
        ClosedEvent(Exception exception) {
            super(exception);
        }
    }

    public static class PictureTakenEvent extends CrashableEvent {
        private final PictureTransaction xact;

        PictureTakenEvent(PictureTransaction xact, Exception exception) {
            super(exception);
            this.xact = xact;
        }

        public PictureTransaction getPictureTransaction() {
            return xact;
        }
    }

    public static class VideoTakenEvent extends CrashableEvent {
        private final VideoTransaction xact;

        VideoTakenEvent(VideoTransaction xact, Exception exception) {
            super(exception);
            this.xact = xact;
        }

        public VideoTransaction getVideoTransaction() {
            return xact;
        }
    }
}
