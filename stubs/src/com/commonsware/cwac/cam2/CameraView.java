// Stand-in for com.commonsware.cwac.cam2.CameraView (CWAC-Cam2, not served here): the preview surface.
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class CameraView extends TextureView {
    private boolean mirror;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        setScaleX(mirror ? -1f : 1f);
    }

    public boolean getMirror() {
        return mirror;
    }
}
