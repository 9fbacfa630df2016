/*
 * Shows a modal dialog with an optional title and message, a retry button with a label that can be
 * set, and a cancel button that can be hidden. newInstance stores the values as arguments,
 * onCreate copies them into fields, and onCreateView binds the views and listeners before
 * populateViews applies the fields. The dialog ignores back presses and outside touches, so the
 * user closes it with its buttons, each of which runs its optional listener and then dismisses.
 * Listeners are set through setters after construction, not passed as arguments.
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
 * Dialog with retry button
 */
public class RetryDialogFragment extends DialogFragment implements View.OnClickListener {

    private String title;
    private String message;
    private String retryText;
    /**
     * Controls only whether the cancel button is shown; the dialog itself stays non-cancelable
     * either way.
     */
    private boolean cancelable;

    private TextView titleView;
    private TextView messageView;
    private Button retryButton;
    private Button cancelButton;

    /**
     * Either listener may be null, in which case onClick only dismisses.
     */
    private View.OnClickListener retryListener;
    private View.OnClickListener cancelListener;

    public RetryDialogFragment() {
    }

    /**
     * Default retry dialog
     */
    public static RetryDialogFragment newInstance(String title, String message) {
        // The retry text and cancel flag are left out of the arguments, so onCreate falls back to
        // the tw_retry string and shows the cancel button.
        RetryDialogFragment fragment = new RetryDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        fragment.setArguments(args);
        return fragment;
    }

    public static RetryDialogFragment newInstance(String title, String message, String retryText, boolean cancelable) {
        RetryDialogFragment fragment = new RetryDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("retry", retryText);
        args.putBoolean("cancel", cancelable);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments at all, the fields keep their Java defaults: null strings and
        // cancelable false, so the title, message and cancel button are hidden and the retry label
        // is set to null.
        if (getArguments() != null) {
            // Bundle.getString with a default also covers a key stored with a null value, so a
            // null title or message becomes an empty string, which populateViews hides.
            title = getArguments().getString("title", "");
            message = getArguments().getString("message", "");
            retryText = getArguments().getString("retry", getString(R.string.tw_retry));
            cancelable = getArguments().getBoolean("cancel", true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the Dialog here
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle) {
            @Override
            public void onBackPressed() {
                // disable back button
            }
        };

        // disable outside touch, outside back
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_retry, container);

        bindViews(v);
        setListeners();
        populateViews();

        return v;
    }

    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_title);
        messageView = (TextView) v.findViewById(R.id.tv_message);
        retryButton = (Button) v.findViewById(R.id.btn_retry);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
    }

    private void setListeners() {
        retryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void populateViews() {
        // TextUtils.isEmpty treats null and "" the same, so a missing or blank title removes the
        // view from the layout with GONE.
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

        retryButton.setText(retryText);
        cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            // The listener runs first, and then the dialog is always dismissed, even when no
            // listener is set.
            if (retryListener != null) {
                retryListener.onClick(v);
            }

            dismiss();

        } else if (v == cancelButton) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }

            dismiss();
        }
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
