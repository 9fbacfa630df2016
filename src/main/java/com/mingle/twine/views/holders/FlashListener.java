/*
 * Callback that receives the adapter position of a flash message whose countdown ended.
 */
package com.mingle.twine.views.holders;

public interface FlashListener {
    void onFlashExpired(int position);
}
