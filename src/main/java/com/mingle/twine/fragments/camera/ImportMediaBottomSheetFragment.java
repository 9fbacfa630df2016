/*
 * Shows a bottom-sheet dialog offering photos, videos, Facebook photos or cancel, and reports the
 * choice to an optional listener. onCreateDialog styles the window. setupDialog then inflates the
 * layout, wires clicks to onClick and attaches BottomSheetStateCallback so hiding the sheet also
 * dismisses the dialog. Each of the four options closes the sheet after any callback runs.
 */
package com.mingle.twine.fragments.camera;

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

import com.mingle.OlympicsSocialClub.R;

public class ImportMediaBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private ImportMediaBottomSheetFragmentListener mListener;
    /**
     * Created with this fragment so a hide event can call dismiss on it.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetStateCallback(this);

    private TextView tvPhotos;
    private TextView tvVideos;
    private TextView tvFacebook;
    private TextView tvCancel;

    public static ImportMediaBottomSheetFragment newInstance() {
        return new ImportMediaBottomSheetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature must run before any content is added; the content is only set later in
        // setupDialog, so the order holds.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show around the sheet,
        // while 0.4 sets how dark the dim behind the sheet is.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);

        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent; setContentView places it inside the sheet container.
        View view = View.inflate(getContext(), R.layout.fragment_import_media_bottom_sheet_dialog, null);
        dialog.setContentView(view);

        findViews(view);
        setEventListeners();

        // The parent is the container the dialog wrapped the view in, and its CoordinatorLayout
        // params carry the behavior that drives sliding and hiding.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    private void findViews(View view) {
        tvPhotos = (TextView) view.findViewById(R.id.tv_photos);
        tvVideos = (TextView) view.findViewById(R.id.tv_videos);
        tvFacebook = (TextView) view.findViewById(R.id.tv_facebook);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
    }

    private void setEventListeners() {
        tvPhotos.setOnClickListener(this);
        tvVideos.setOnClickListener(this);
        tvFacebook.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public ImportMediaBottomSheetFragmentListener getListener() {
        return mListener;
    }

    public void setListener(ImportMediaBottomSheetFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Views are matched by identity against the fields set in findViews. A null listener is
     * skipped, but the sheet still closes.
     */
    @Override
    public void onClick(View v) {
        if (v == tvPhotos) {
            if (mListener != null) mListener.onPhotosSelected();
            dismiss();
        } else if (v == tvVideos) {
            if (mListener != null) mListener.onVideosSelected();
            dismiss();
        } else if (v == tvFacebook) {
            if (mListener != null) mListener.onFacebookPhotosSelected();
            dismiss();
        } else if (v == tvCancel) {
            dismiss();
        }
    }

    /**
     * Implemented by the host to receive the chosen source. Cancel and hiding the sheet trigger no
     * callback.
     */
    public interface ImportMediaBottomSheetFragmentListener {
        void onPhotosSelected();

        void onVideosSelected();

        void onFacebookPhotosSelected();
    }

}
