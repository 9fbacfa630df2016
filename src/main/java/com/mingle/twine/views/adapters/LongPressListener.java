/*
 * Start fires after a half-second hold; end fires on every release.
 */
package com.mingle.twine.views.adapters;

import android.view.View;

public interface LongPressListener {
    void onLongPressStart(View view, int position);
    void onLongPressEnd(View view, int position);
}
