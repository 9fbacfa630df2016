package com.mingle.twine.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.cam2.CameraEngine;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.fragments.camera.BaseCameraFragment;
import com.mingle.twine.fragments.camera.ImportMediaBottomSheetFragment;
import com.mingle.twine.fragments.camera.PhotoPreviewFragment;
import com.mingle.twine.fragments.camera.VideoPreviewFragment;

import java.io.File;

/**
 * Takes a photo or records a video (or imports one from the gallery or from Facebook), previews it,
 * and returns photo_path or video_path with file_name.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        ImportMediaBottomSheetFragment.ImportMediaBottomSheetFragmentListener {
    private static final int REQUEST_IMPORT_PHOTO = 1;
    private static final int REQUEST_IMPORT_VIDEO = 2;
    private static final int REQUEST_FACEBOOK_PHOTO = 3;

    private CaptureFragment cameraFragment;
    private View controls;
    private View previewContainer;
    private View btnImport;
    private View btnTakePhoto;
    private TextView btnRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        controls = findViewById(R.id.layoutCameraControls);
        previewContainer = findViewById(R.id.previewContainer);
        btnImport = findViewById(R.id.btnImport);
        btnTakePhoto = findViewById(R.id.btnTakePhoto);
        btnRecord = (TextView) findViewById(R.id.btnRecordVideo);
        btnImport.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        cameraFragment = (CaptureFragment) getFragmentManager().findFragmentById(R.id.cameraContainer);
        if (cameraFragment == null) {
            cameraFragment = new CaptureFragment();
            getFragmentManager().beginTransaction().replace(R.id.cameraContainer, cameraFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnTakePhoto) {
            cameraFragment.capturePhoto();
        } else if (v == btnRecord) {
            btnRecord.setText(cameraFragment.toggleRecording() ? R.string.tw_camera_stop : R.string.tw_camera_record);
        } else if (v == btnImport) {
            ImportMediaBottomSheetFragment sheet = ImportMediaBottomSheetFragment.newInstance();
            sheet.setListener(this);
            sheet.show(getSupportFragmentManager(), ImportMediaBottomSheetFragment.class.getName());
        }
    }

    @Override
    public void onPhotosSelected() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMPORT_PHOTO);
    }

    @Override
    public void onVideosSelected() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_IMPORT_VIDEO);
    }

    @Override
    public void onFacebookPhotosSelected() {
        startActivityForResult(new Intent(this, FacebookAlbumActivity.class), REQUEST_FACEBOOK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        if (requestCode == REQUEST_IMPORT_PHOTO || requestCode == REQUEST_FACEBOOK_PHOTO) {
            PhotoPreviewFragment preview = new PhotoPreviewFragment();
            showPreview(preview);
            preview.loadImage(uri);
        } else if (requestCode == REQUEST_IMPORT_VIDEO) {
            VideoPreviewFragment preview = new VideoPreviewFragment();
            showPreview(preview);
            preview.loadVideo(uri);
        }
    }

    final void showPhotoPreview(File photo) {
        PhotoPreviewFragment preview = new PhotoPreviewFragment();
        Bundle args = new Bundle();
        args.putString(PhotoPreviewFragment.ARG_PHOTO_NAME, photo.getName());
        args.putString(PhotoPreviewFragment.ARG_PHOTO_PATH, photo.getPath());
        preview.setArguments(args);
        showPreview(preview);
    }

    final void showVideoPreview(File video) {
        VideoPreviewFragment preview = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putString(VideoPreviewFragment.ARG_VIDEO_NAME, video.getName());
        args.putString(VideoPreviewFragment.ARG_VIDEO_PATH, video.getPath());
        preview.setArguments(args);
        showPreview(preview);
    }

    /** The preview covers the camera; it is committed at once so a Uri can be loaded into it. */
    private void showPreview(Fragment preview) {
        getSupportFragmentManager().beginTransaction().replace(R.id.previewContainer, preview).commitNow();
        previewContainer.setVisibility(View.VISIBLE);
        controls.setVisibility(View.GONE);
    }

    private void closePreview() {
        Fragment preview = getSupportFragmentManager().findFragmentById(R.id.previewContainer);
        if (preview != null)
            getSupportFragmentManager().beginTransaction().remove(preview).commitNow();
        previewContainer.setVisibility(View.GONE);
        controls.setVisibility(View.VISIBLE);
        btnRecord.setText(R.string.tw_camera_record);
    }

    public void retakePicture() {
        closePreview();
    }

    public void retakeVideo() {
        closePreview();
    }

    public void sendPhoto(String name, String path) {
        send("photo_path", name, path);
    }

    public void sendVideo(String name, String path) {
        send("video_path", name, path);
    }

    private void send(String key, String name, String path) {
        if (path == null)
            return;
        Intent result = new Intent();
        result.putExtra(key, path);
        result.putExtra("file_name", name != null ? name : new File(path).getName());
        setResult(RESULT_OK, result);
        finish();
    }

    /** The camera preview; a taken picture or a stopped recording opens its preview. */
    public static class CaptureFragment extends BaseCameraFragment {
        final void capturePhoto() {
            try {
                takePicture();
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.tw_camera_error_cannot_use_camera, Toast.LENGTH_LONG).show();
            }
        }

        /** Starts or stops a recording; returns whether one is running now. */
        final boolean toggleRecording() {
            try {
                if (isRecording())
                    stopRecording();
                else
                    record();
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.tw_camera_error_cannot_use_camera, Toast.LENGTH_LONG).show();
            }
            return isRecording();
        }

        @Override
        protected void onPictureTaken(CameraEngine.PictureTakenEvent event) {
            if (event.exception == null && getActivity() instanceof CameraActivity)
                ((CameraActivity) getActivity()).showPhotoPreview(new File(event.getPictureTransaction().getOutput().getPath()));
        }

        @Override
        protected void onVideoTaken(CameraEngine.VideoTakenEvent event) {
            if (event.exception == null && getActivity() instanceof CameraActivity)
                ((CameraActivity) getActivity()).showVideoPreview(event.getVideoTransaction().getOutputPath());
        }
    }
}
