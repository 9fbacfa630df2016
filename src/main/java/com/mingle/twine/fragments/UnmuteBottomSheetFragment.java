/*
 * Shows a bottom sheet with open-profile and unmute buttons for the item at a position passed in
 * the arguments. Either button reports that position to the listener and closes the sheet, and
 * dragging the sheet to hidden also dismisses it.
 */
package com.mingle.twine.fragments;

import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;

public class UnmuteBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private int position;
    /**
     * Must be set before a button is tapped, because onClick calls it without a null check.
     */
    private UnmuteActionListener listener;

    public void setListener(UnmuteActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.fragment_unmute_bottom_sheet_dialog, null);
        dialog.setContentView(view);

        // The behavior is reached through the parent container's layout params, which exist only
        // after setContentView.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        if(getArguments() != null) {
            // Defaults to 0 when the key is missing, and stays 0 when there are no arguments at
            // all.
            position = getArguments().getInt("com.mingle.OlympicsSocialClub.KEY_POSITION", 0);
        }

        view.findViewById(R.id.btnOpenProfile).setOnClickListener(this);
        view.findViewById(R.id.btnUnMute).setOnClickListener(this);

    }

    /**
     * Dismisses only when the sheet is dragged fully hidden; slide progress is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View view, float v) {}

        @Override
        public void onStateChanged(View view, int state) {
            if (state == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnOpenProfile) {
            listener.onOpenProfile(position);
            dismiss();
        } else if(v.getId() == R.id.btnUnMute) {
            listener.onUnmute(position);
            dismiss();
        }
    }
}
