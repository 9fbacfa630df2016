/*
 * Shows a modal dialog with one button and an optional title and message taken from its arguments.
 * onCreate copies the arguments into fields, and onCreateView binds the views, attaches the click
 * listener and shows or hides each text view. A click on OK runs the optional listener and then
 * dismisses; cancel and outside touches are disabled, so the user closes the dialog with OK.
 */
package com.mingle.twine.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

/**
 * A dialog with 1 button only
 */
public class SimpleDialogFragment extends DialogFragment implements View.OnClickListener {

    private String title;
    private String message;

    private TextView titleView;
    private TextView messageView;
    private Button okButton;

    private View.OnClickListener okListener;

    public SimpleDialogFragment() {
    }

    public static SimpleDialogFragment newInstance(String title, String message) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or null value becomes an empty string; with no arguments the fields stay null,
        // and populateViews hides them the same way.
        if (getArguments() != null) {
            title = getArguments().getString("title", "");
            message = getArguments().getString("message", "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the Dialog here
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);

        // disable outside touch, outside back
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_simple, container);

        bindViews(v);
        setListeners();
        populateViews();

        return v;
    }

    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_title);
        messageView = (TextView) v.findViewById(R.id.tv_message);
        okButton = (Button) v.findViewById(R.id.btn_ok);
    }

    private void setListeners() {
        okButton.setOnClickListener(this);
    }

    private void populateViews() {
        // TextUtils.isEmpty treats null and "" alike, so either hides the title view with GONE.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // okListener may be null; the dialog is dismissed either way, after the listener has
            // run.
            if (okListener != null) {
                okListener.onClick(v);
            }
            dismiss();
        }
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }
}
