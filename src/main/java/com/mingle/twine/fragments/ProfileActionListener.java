/*
 * Receives the report and block choices picked in the profile sheet.
 */
package com.mingle.twine.fragments;

public interface ProfileActionListener {

    void onReportClicked();

    void onBlockClicked();
}
