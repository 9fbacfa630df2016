package com.mingle.twine.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mingle.OlympicsSocialClub.R;

/** Tells the user that the device is offline; BaseActivity dismisses it when the network returns. */
public class NoNetworkDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no buttons and no cancel, back and outside taps can't close it; only code dismisses
        // it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.tw_no_network_message)
                .create();
    }
}
