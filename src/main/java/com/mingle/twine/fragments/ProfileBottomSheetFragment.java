/*
 * Shows a bottom sheet with report, block-or-unblock and cancel actions for one profile, passed in
 * as a serialized FeedUser argument. setupDialog inflates the layout, makes a drag to the hidden
 * state dismiss the dialog, reads the current user and binds the buttons. onResume then picks the
 * report icon from the profile's flagged state, and the block label and icon from whether its id
 * is in the current user's blocked ids. Report and block taps go to the listener, and each tap on
 * one of the three buttons closes the sheet.
 */
package com.mingle.twine.fragments;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.ArrayUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.TintUtils;

public class ProfileBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Signed-in user read from the application; only its blocked ids are used, to choose between
     * block and unblock.
     */
    private User user;
    /**
     * Profile the sheet acts on; without arguments it stays null and updateViews leaves the icons
     * and label as laid out.
     */
    private FeedUser feedUser;

    private ImageView reportIcon;
    private TextView reportText;

    private ImageView blockIcon;
    private TextView blockText;

    private AppCompatButton cancelButton;

    /**
     * Optional; when null, report and block taps only dismiss the sheet.
     */
    private ProfileActionListener listener;

    public void setListener(ProfileActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.fragment_profile_bottom_sheet_dialog, null);
        dialog.setContentView(view);

        // The content view's parent is the sheet container inside a CoordinatorLayout, so its
        // layout params carry the BottomSheetBehavior; the parent exists only after
        // setContentView.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        user = ((TwineApplication)getActivity().getApplication()).getCurrentUser();
        if(getArguments() != null) {
            feedUser = (FeedUser) getArguments().getSerializable("com.mingle.OlympicsSocialClub.KEY_FEED_USER");
        }

        reportIcon = (ImageView) view.findViewById(R.id.btnReport);
        reportText = (TextView) view.findViewById(R.id.tvReport);

        blockIcon = (ImageView) view.findViewById(R.id.btnBlockUnblock);
        blockText = (TextView) view.findViewById(R.id.tvBlockUnblock);

        cancelButton = (AppCompatButton) view.findViewById(R.id.btnCancel);

        reportIcon.setOnClickListener(this);
        blockIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Created with the fragment, before setupDialog hooks it up; it ignores slide progress and
     * dismisses only on the hidden state.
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
    public void onResume() {
        super.onResume();
        // setupDialog has already found the views by now, so the icons can be refreshed on every
        // resume.
        updateViews();
    }

    /**
     * A flagged profile gets the selected report icon; a profile whose id is among the current
     * user's blocked ids gets the unblock text and selected block icon, otherwise the block text
     * and plain icon.
     */
    private void updateViews() {
        if(feedUser != null) {
            if(feedUser.isFlagged()) {
                reportIcon.setImageDrawable(createSelectedReportDrawable());
            } else {
                reportIcon.setImageDrawable(createReportDrawable());
            }
            if(ArrayUtils.contains(user.getBlockedUserIds(), feedUser.getId())) {
                blockText.setText(R.string.tw_my_profile_unblock);
                blockIcon.setImageDrawable(createUnblockDrawable());
            } else {
                blockText.setText(R.string.tw_my_profile_block);
                blockIcon.setImageDrawable(createBlockDrawable());
            }
        }
    }

    /**
     * Pressed and focused states use the darker primary tint, every other state the primary tint.
     * The empty state set must be added last, because a StateListDrawable takes the first matching
     * entry and an empty set matches any state.
     */
    private StateListDrawable createReportDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable tintedDrawablePressed = TintUtils.getTintedDrawable(getContext(), R.mipmap.tw_report_ico, R.color.tw_primaryColorDarker);
        Drawable tintedDrawableDefault = TintUtils.getTintedDrawable(getContext(), R.mipmap.tw_report_ico, R.color.tw_primaryColor);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, tintedDrawablePressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, tintedDrawablePressed);
        stateListDrawable.addState(new int[]{}, tintedDrawableDefault);
        return stateListDrawable;
    }

    /**
     * Same three-state layout, using the selected report artwork for flagged profiles.
     */
    private StateListDrawable createSelectedReportDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable tintedDrawablePressed = TintUtils.getTintedDrawable(getContext(), R.mipmap.tw_report_selected_ico, R.color.tw_primaryColorDarker);
        Drawable tintedDrawableDefault = TintUtils.getTintedDrawable(getContext(), R.mipmap.tw_report_selected_ico, R.color.tw_primaryColor);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, tintedDrawablePressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, tintedDrawablePressed);
        stateListDrawable.addState(new int[]{}, tintedDrawableDefault);
        return stateListDrawable;
    }

    /**
     * Plain block artwork, shown while the profile is not blocked.
     */
    private StateListDrawable createBlockDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable tintedDrawablePressed = TintUtils.getTintedDrawable(getContext(), R.mipmap.tw_block_ico, R.color.tw_primaryColorDarker);
        Drawable tintedDrawableDefault = TintUtils.getTintedDrawable(getContext(), R.mipmap.tw_block_ico, R.color.tw_primaryColor);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, tintedDrawablePressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, tintedDrawablePressed);
        stateListDrawable.addState(new int[]{}, tintedDrawableDefault);
        return stateListDrawable;
    }

    /**
     * Selected block artwork, shown next to the unblock label.
     */
    private StateListDrawable createUnblockDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable tintedDrawablePressed = TintUtils.getTintedDrawable(getContext(), R.mipmap.tw_block_selected_ico, R.color.tw_primaryColorDarker);
        Drawable tintedDrawableDefault = TintUtils.getTintedDrawable(getContext(), R.mipmap.tw_block_selected_ico, R.color.tw_primaryColor);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, tintedDrawablePressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, tintedDrawablePressed);
        stateListDrawable.addState(new int[]{}, tintedDrawableDefault);
        return stateListDrawable;
    }

    /**
     * Report and block notify the listener and then dismiss; cancel only dismisses. The report and
     * block text views have no click listener, so only the icons react.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnReport) {
            if(listener != null) {
                listener.onReportClicked();
            }
            dismiss();
        } else if(v.getId() == R.id.btnBlockUnblock) {
            if(listener != null) {
                listener.onBlockClicked();
            }
            dismiss();
        } else if(v.getId() == R.id.btnCancel) {
            dismiss();
        }
    }
}
