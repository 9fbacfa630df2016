/*
 * Callback that TutorialOverlay invokes at the end of each onDraw pass.
 */
package com.mingle.global.widgets.spotlight;

public interface OnPostDrawListener {
    void onPostDraw();
}
