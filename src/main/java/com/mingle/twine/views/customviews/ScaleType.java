package com.mingle.twine.views.customviews;

/**
 * How ToroSquareVideoView fits the video into its frame.
 */
public enum ScaleType {
    /**
     * Default of ToroSquareVideoView; CENTER_CROP enlarges the surface to cover.
     */
    FIT_CENTER,
    CENTER_CROP
}
