/*
 * Dismisses the import-media sheet once the user drags or swipes it fully out of view, so a hidden
 * sheet does not leave its dialog and dim layer on screen.
 */
package com.mingle.twine.fragments.camera;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

    final ImportMediaBottomSheetFragment fragment;

    BottomSheetStateCallback(ImportMediaBottomSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // 5 is the hidden state of the bottom sheet
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            // Closes the whole dialog fragment, not just the sheet view.
            fragment.dismiss();
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // keep it empty
    }
}
