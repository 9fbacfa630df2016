/*
 * Shows a dialog with an optional title, an optional message and two buttons, and passes each
 * button click to a listener supplied by the caller before closing. newInstance stores the two
 * texts in the arguments bundle, and onCreate reads them back into fields. onCreateView then
 * inflates the layout, finds the views, routes both buttons to this fragment's onClick, and fills
 * or hides the two text views. The listeners are plain fields set through the two setters; they
 * are not stored in the arguments.
 */
package com.mingle.twine.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

public class ConfirmDialogFragment extends DialogFragment implements OnClickListener {

    private TextView titleView;
    private String title;
    private TextView messageView;
    private String message;
    private Button confirmButton;
    private Button cancelButton;

    private OnClickListener confirmListener;
    private OnClickListener cancelListener;

    public static ConfirmDialogFragment newInstance(String title, String message) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        confirmDialogFragment.setArguments(bundle);
        return confirmDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments both texts stay null. getString falls back to "" when a key is absent
        // or holds null, and populateViews hides the matching view in any of these cases.
        if (getArguments() != null) {
            title = getArguments().getString("title", "");
            message = getArguments().getString("message", "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        // Back press and taps outside the dialog are both disabled, so the two buttons are the
        // only way the user can close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_confirm, container);
        bindViews(root);
        setListeners();
        // This must run after bindViews, because it writes into the views that bindViews found.
        populateViews();
        return root;
    }

    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tv_title);
        messageView = (TextView) root.findViewById(R.id.tv_message);
        confirmButton = (Button) root.findViewById(R.id.btn_ok);
        cancelButton = (Button) root.findViewById(R.id.btn_cancel);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void populateViews() {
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
        // Buttons are matched by identity, and clicks from any other view do nothing. The
        // listener, if one is set, receives the clicked button and runs before dismiss.
        if (v == confirmButton) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }

            dismiss();
        } else if (v == cancelButton) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }

            dismiss();
        }
    }

    public void setOnConfirmListener(OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setOnCancelListener(OnClickListener listener) {
        this.cancelListener = listener;
    }
}
