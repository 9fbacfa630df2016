/*
 * Declares a single no-argument callback, onDismiss, for implementers to provide.
 */
package com.mingle.global.widgets.spotlight;

public interface DismissListener {
    void onDismiss();
}
