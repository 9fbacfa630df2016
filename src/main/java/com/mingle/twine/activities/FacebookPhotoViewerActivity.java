/*
 * Shows one photo full screen, either from a local file path or from a URL given in the launch
 * extras, using the shared Universal Image Loader instance. The only control is a back button that
 * closes the screen.
 */
package com.mingle.twine.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mingle.OlympicsSocialClub.R;

public class FacebookPhotoViewerActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;

    private ImageButton btnBack;

    private ImageView photoView;

    private String photoUrl;

    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        findViews();
        initToolBar();
        setEventListeners();

        // Runs after findViews, because loading needs photoView to exist.
        loadPhoto();
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btnBack = (ImageButton) findViewById(R.id.ib_back);
        photoView = (ImageView) findViewById(R.id.iv_photo);
    }

    private void initToolBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The toolbar shows no home or up button; ib_back closes the screen instead.
        actionBar.setDisplayShowHomeEnabled(false);
    }
    private void setEventListeners() {
        btnBack.setOnClickListener(this);
    }

    private void loadPhoto() {
        // Without extras, or with both values empty, nothing is loaded and the view stays blank.
        if (getIntent().getExtras() != null) {
            photoPath = getIntent().getExtras().getString(
                    "ARG_PHOTO_PATH");

            photoUrl = getIntent().getExtras().getString(
                    "ARG_PHOTO_URL");

            // A non-empty ARG_PHOTO_PATH takes priority over ARG_PHOTO_URL.
            if (!TextUtils.isEmpty(photoPath)) {
                ImageLoader.getInstance().displayImage("file://" + photoPath, photoView);
            } else if (!TextUtils.isEmpty(photoUrl)) {
                ImageLoader.getInstance().displayImage(photoUrl, photoView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            this.finish();
        }
    }
}
