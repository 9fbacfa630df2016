/*
 * Builds a two-button alert whose positive button opens the system location source settings and
 * whose negative button only dismisses it.
 */
package com.mingle.twine.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mingle.OlympicsSocialClub.R;

/** Tells the user that the feed needs the location, with a way to the location settings. */
public class ConnectionErrorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.tw_location_off_message)
                .setPositiveButton(R.string.tw_location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started from the fragment's context; the alert button closes the dialog
                        // itself, so returning from settings shows the host screen again.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
