/*
 * Shows or hides the soft keyboard through the system InputMethodManager.
 */
package com.mingle.global.util;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    /**
     * windowToken is the token of the window whose input should close; flag 0 adds no extra hide
     * conditions.
     */
    public static void hideKeyboard(Context context, IBinder windowToken){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
        imm.isAcceptingText();
    }

    public static void showKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput hides the keyboard if it is already showing, so this is a toggle rather
        // than a guaranteed show; focus is requested only after the toggle.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        view.requestFocus();
    }

}
