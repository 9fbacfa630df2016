/*
 * Shows a still image from a file path with close and send buttons, and passes the user's choice
 * back to a CameraActivity host. The picture and its name come either from the fragment arguments,
 * read once when the view is created, or from a later loadImage call with a content Uri or a file
 * path. imageFileName and imageFilePath hold whatever these routes last set, and the send button
 * hands them on. Under a ChatRoomActivity host the send button is hidden, and onClick acts only
 * for a CameraActivity.
 */
package com.mingle.twine.fragments.camera;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.FileUtils;
import com.mingle.twine.activities.CameraActivity;
import com.mingle.twine.activities.ChatRoomActivity;

import java.io.File;

public class PhotoPreviewFragment extends Fragment implements
        View.OnClickListener {

    public static final String ARG_PHOTO_NAME = "PhotoPreviewFragment.ARG_PHOTO_NAME";
    public static final String ARG_PHOTO_PATH = "PhotoPreviewFragment.ARG_PHOTO_PATH";

    ImageView ivPreview;
    private View btnClose;
    private View btnSend;

    /**
     * Both are passed to sendPhoto as they stand, so each load route decides which name goes with
     * which path.
     */
    private String imageFileName;
    private String imageFilePath;

    /**
     * Must run before refreshImage or loadImage, which both draw into ivPreview; the fragment
     * itself is the click listener for both buttons.
     */
    private void findViews(View v) {
        ivPreview = (ImageView) v.findViewById(R.id.ivPreview);
        btnClose = v.findViewById(R.id.btnClose);
        btnSend = v.findViewById(R.id.btnSend);

        btnSend.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Only the close button stays visible for a chat host, and onClick ignores clicks there as
        // well.
        if (getActivity() instanceof ChatRoomActivity) {
            btnSend.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_image_preview,
                container, false);
        findViews(rootView);
        refreshImage();
        return rootView;
    }

    private void refreshImage() {
        if (getArguments() != null) {
            imageFileName = getArguments().getString(ARG_PHOTO_NAME);
            imageFilePath = getArguments().getString(ARG_PHOTO_PATH);
            ImageLoader.getInstance().displayImage("file://" + imageFilePath, ivPreview);
        }
    }


    public void loadImage(Uri uri) {

        // The path is stored before the existence check. A Uri whose file is missing still
        // replaces imageFilePath, but imageFileName keeps its old value and the view is left as it
        // was.
        imageFilePath = FileUtils.getPath(getContext(), uri);
        File imageFile = new File(imageFilePath);
        if (imageFile.exists()) {
            imageFileName = imageFile.getName();

            // Cleared first so the old picture is not shown while the new one is decoded in the
            // background.
            ivPreview.setImageBitmap(null);

            // Subsamples by a power of two to fit the target size and rotates the bitmap by its
            // EXIF orientation, so sideways camera shots display upright.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .considerExifParams(true)
                    .build();

            // Uses the view's current pixel size; before the first layout pass both values are 0.
            ImageSize targetSize = new ImageSize(ivPreview.getWidth(), ivPreview.getHeight());

            ImageLoader.getInstance().loadImage("file://" + imageFilePath,
                    targetSize,
                    options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Only a successful load changes the view; on failure or cancellation
                            // it stays blank from the clear above.
                            ivPreview.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }

    /**
     * Decodes the same way as loadImage(Uri) but does not check that the file exists and does not
     * change imageFileName. A send afterwards pairs this path with the name from the arguments or
     * from an earlier Uri load.
     */
    public void loadImage(String imageFilePath) {

        this.imageFilePath = imageFilePath;
        ivPreview.setImageBitmap(null);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .considerExifParams(true)
                .build();

        ImageSize targetSize = new ImageSize(ivPreview.getWidth(), ivPreview.getHeight());

        ImageLoader.getInstance().loadImage("file://" + this.imageFilePath,
                targetSize,
                options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ivPreview.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the host is a CameraActivity; close asks it to retake, and
        // send hands over the current name and path.
        if (getActivity() instanceof CameraActivity) {
            if (v == btnClose) {
                ((CameraActivity) getActivity()).retakePicture();
            } else if (v == btnSend) {
                ((CameraActivity) getActivity()).sendPhoto(imageFileName, imageFilePath);
            }
        }
    }

}
