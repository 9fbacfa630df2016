/*
 * Offers two items, photo and video, and forwards the tapped one to a listener that the host sets
 * through setUploadPhotoListener. The listener is a plain field rather than an argument, so a
 * dialog recreated by the system has none, and a tap then only closes it.
 */
package com.mingle.twine.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mingle.OlympicsSocialClub.R;

/** Asks a user without media to upload a photo or a video first. */
public class UploadMediaDialogFragment extends DialogFragment {

    public interface UploadPhotoListener {
        void onSelectUploadPhoto();

        void onSelectUploadVideo();
    }

    /**
     * Null until set; checked on each click.
     */
    private UploadPhotoListener uploadPhotoListener;

    public void setUploadPhotoListener(UploadPhotoListener listener) {
        this.uploadPhotoListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tw_upload_media_title)
                .setItems(new CharSequence[]{getString(R.string.tw_upload_media_photo), getString(R.string.tw_upload_media_video)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a listener the tap does nothing beyond the list's own
                                // dismissal of the dialog.
                                if (uploadPhotoListener == null) {
                                    return;
                                }
                                // Index 0 is the photo item, as ordered in the array above; any
                                // other index means video.
                                if (which == 0) {
                                    uploadPhotoListener.onSelectUploadPhoto();
                                } else {
                                    uploadPhotoListener.onSelectUploadVideo();
                                }
                            }
                        })
                .create();
    }
}
