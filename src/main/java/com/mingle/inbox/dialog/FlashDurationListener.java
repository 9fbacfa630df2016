/*
 * Receives the number picked in FlashDurationDialog: 5, 10, 15 or 20.
 */
package com.mingle.inbox.dialog;

public interface FlashDurationListener {
    void onDurationSelected(int duration);
}
