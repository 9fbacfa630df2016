/*
 * Touch listener on the profile screen's root that hides the soft keyboard for whichever view
 * currently has focus.
 */
package com.mingle.twine.fragments;

import android.view.MotionEvent;
import android.view.View;

import com.mingle.global.util.KeyboardUtils;

class KeyboardDismissTouchListener implements View.OnTouchListener {
    final EditProfileFragment fragment;

    KeyboardDismissTouchListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.getActivity().getCurrentFocus() != null) {
            KeyboardUtils.hideKeyboard(fragment.getActivity(), fragment.getActivity().getCurrentFocus().getWindowToken());
        }
        // Returning false leaves the touch unconsumed, so the root's normal touch handling still
        // runs.
        return false;
    }
}
