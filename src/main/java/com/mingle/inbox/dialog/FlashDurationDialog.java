/*
 * Shows a bottom sheet with four duration choices, 5, 10, 15 and 20, plus a cancel option. Picking
 * a choice passes its number to the FlashDurationListener set through setListener and then
 * dismisses. Cancelling, or dragging the sheet until it is hidden, dismisses without a callback.
 * onCreateDialog prepares the window, and setupDialog then inflates the content, binds the click
 * handlers and hooks up the sheet's behaviour callback.
 */
package com.mingle.inbox.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mingle.inbox.InboxLayouts;
import com.mingle.inbox.InboxViewIds;

public class FlashDurationDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private TextView tv5Seconds;
    private TextView tv10Seconds;
    private TextView tv15Seconds;
    private TextView tv20Seconds;
    private TextView cancelView;

    private FlashDurationListener listener;

    /**
     * Takes no arguments; the listener must be set afterwards with setListener, or choices are not
     * reported.
     */
    public static FlashDurationDialog newInstance() {
        FlashDurationDialog fragment = new FlashDurationDialog();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before any content is set, which holds because setupDialog sets
        // the content later. The window is also made transparent with a 40 percent dim behind it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), InboxLayouts.inbox_dialog_configure_flash_duration, null);
        dialog.setContentView(contentView);

        bindViews(contentView);
        bindClickListeners();

        // contentView has a parent only after setContentView places it inside the bottom sheet's
        // CoordinatorLayout, so this cast and the behaviour lookup must stay after that call.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Dismissing on the hidden state also removes the fragment, instead of leaving an
            // invisible sheet open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    private void bindViews(View contentView) {
        tv5Seconds = (TextView) contentView.findViewById(InboxViewIds.tv_5_seconds);
        tv10Seconds = (TextView) contentView.findViewById(InboxViewIds.tv_10_seconds);
        tv15Seconds = (TextView) contentView.findViewById(InboxViewIds.tv_15_seconds);
        tv20Seconds = (TextView) contentView.findViewById(InboxViewIds.tv_20_seconds);
        cancelView = (TextView) contentView.findViewById(InboxViewIds.tv_cancel);
    }

    private void bindClickListeners() {
        tv5Seconds.setOnClickListener(this);
        tv10Seconds.setOnClickListener(this);
        tv15Seconds.setOnClickListener(this);
        tv20Seconds.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setListener(FlashDurationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Each choice reports its number only when a listener is set, then dismisses either way.
        if (view == tv5Seconds) {
            if (listener != null) {
                listener.onDurationSelected(5);
            }
            dismiss();
        } else if (view == tv10Seconds) {
            if (listener != null) {
                listener.onDurationSelected(10);
            }
            dismiss();
        } else if (view == tv15Seconds) {
            if (listener != null) {
                listener.onDurationSelected(15);
            }
            dismiss();
        } else if (view == tv20Seconds) {
            if (listener != null) {
                listener.onDurationSelected(20);
            }
            dismiss();
        } else if (view == cancelView) {
            dismiss();
        }
    }
}
