/*
 * Shows a dialog with no title and a transparent window background, with a fixed message and two
 * buttons: one starts PlusActivity and dismisses, the other only dismisses. onCreateView binds the
 * views, makes this fragment the click listener and then fills the text, in that order because
 * each step uses fields set by the step before.
 */
package com.mingle.twine.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.activities.PlusActivity;

public class NoMoreHiDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView messageView;
    private AppCompatButton plusButton;
    private AppCompatButton laterButton;

    public NoMoreHiDialogFragment() {
    }

    public static NoMoreHiDialogFragment newInstance() {
        return new NoMoreHiDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Android requires requestFeature to be called before content is added, and the content is
        // added later, when the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_no_more_hi, container);

        bindViews(v);
        setClickListeners();
        fillContent();

        return v;
    }

    private void bindViews(View v) {
        messageView = (TextView) v.findViewById(R.id.tv_message);
        plusButton = (AppCompatButton) v.findViewById(R.id.btn_plus);
        laterButton = (AppCompatButton) v.findViewById(R.id.btn_later);
    }

    private void setClickListeners() {
        plusButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
    }

    private void fillContent() {
        String appName = getString(R.string.tw_app_name);
        String message = String.format(getString(R.string.tw_no_more_hi_dialog_message));
        messageView.setText(message);
        // The plus button is hidden here even though its label is still set, so the user sees only
        // the later button.
        plusButton.setVisibility(View.GONE);
        // The label puts the app name into the tw_no_more_hi_dialog_plus format string.
        plusButton.setText(String.format(getString(R.string.tw_no_more_hi_dialog_plus), appName));
    }

    @Override
    public void onClick(View v) {
        // The action is chosen by comparing identity with the bound buttons; a click from any
        // other view does nothing.
        if (v == plusButton){
            Intent intent = new Intent(getActivity(), PlusActivity.class);
            // PlusActivity is started from the host activity, and then the dialog is dismissed.
            getActivity().startActivity(intent);
            dismiss();
        } else if (v == laterButton) {
            dismiss();
        }
    }
}
