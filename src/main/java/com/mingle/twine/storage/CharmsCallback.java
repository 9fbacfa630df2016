/*
 * Receives the charms that LoadCharmsTask reads, on the main thread.
 */
package com.mingle.twine.storage;

import com.mingle.twine.models.Charm;

import java.util.ArrayList;

public interface CharmsCallback {
    public void onCharmsLoaded(ArrayList<Charm> charms);
}
