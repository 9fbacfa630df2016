/*
 * Receives the unmute and open-profile choices for the item at a list position.
 */
package com.mingle.twine.fragments;

public interface UnmuteActionListener {

    void onUnmute(int position);

    void onOpenProfile(int position);

}
