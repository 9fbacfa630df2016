/*
 * Declares one no-argument refresh method for implementing classes to supply.
 */
package com.mingle.twine.fragments;

public interface Refreshable {
    void refresh();
}
