/*
 * Shows the photos of one Facebook album in a three-column asymmetric grid, lets the user mark one
 * with a tap, and on Select returns a Graph API picture URL for it as FACEBOOK_PHOTO_URL. The
 * album id and name come from the launch intent. Photos are requested through getPhotos with one
 * FacebookPhotosListener, either at once or from onLogin after a login. A long press opens
 * FacebookPhotoViewerActivity with the same kind of URL. The adapter's selected position decides
 * what Select returns, while selectedView only serves to hide the previous check mark on the next
 * tap.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerView;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.DimenUtils;
import com.mingle.twine.models.FacebookPhotoAsymmetric;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.mingle.twine.views.adapters.PhotoAdapter;
import com.mingle.twine.views.decorations.SpacingItemDecoration;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.actions.Cursor;
import com.sromku.simple.fb.entities.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity show all available photos from one of album.
 */
public final class FacebookPhotosActivity extends BaseActivity implements View.OnClickListener {

    PhotoAdapter photosAdapter;

    FacebookHelper facebookHelper;

    private Toolbar toolbar;

    private ImageButton btnBack;

    private TextView tvTitle;

    private ImageButton btnInfo;

    private Button btnSelect;

    View emptyView;

    private AsymmetricRecyclerView rvPhotos;

    /**
     * Shared with PhotoAdapter; grid positions and the adapter's selected position are used
     * directly as indexes into it.
     */
    ArrayList<Photo> photos;

    /**
     * Layout items for the asymmetric grid, kept next to photos and given to the same adapter.
     */
    ArrayList<FacebookPhotoAsymmetric> asymmetricPhotos;

    private String albumName;

    /**
     * Read in initialize and reused by onLogin, so a load that waits for login still targets the
     * right album.
     */
    String albumId;

    /**
     * Row view from the last tap, or null before the first tap.
     */
    View selectedView;

    /**
     * A single listener instance serves both the direct load and the load after login.
     */
    FacebookPhotosListener photosCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_images);

        findViews();
        initToolBar();
        setupRecyclerView();
        setEventListeners();

        initialize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This activity starts nothing for a result itself (the viewer uses startActivity), so
        // every result is forwarded to the Facebook library.
        facebookHelper.mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btnBack = (ImageButton) findViewById(R.id.ib_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnInfo = (ImageButton) findViewById(R.id.ib_info);
        emptyView = findViewById(R.id.empty_view);
        rvPhotos = (AsymmetricRecyclerView) findViewById(R.id.rv_facebook_photos);
        btnSelect = (Button) findViewById(R.id.btn_select);
    }

    private void initToolBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    private void setupRecyclerView() {
        photos = new ArrayList<>();
        // photos is still empty here, so this is called with a count of 0.
        asymmetricPhotos = FacebookPhotoAsymmetric.createRandomItems(photos.size(), 0);
        photosAdapter = new PhotoAdapter(this, photos, asymmetricPhotos);

        // Three columns with 3dp gaps, applied both as the grid's horizontal spacing and as an
        // item decoration.
        rvPhotos.setRequestedColumnCount(3);
        rvPhotos.setRequestedHorizontalSpacing((int) DimenUtils.dpToPx(this, 3));
        rvPhotos.addItemDecoration(new SpacingItemDecoration((int) DimenUtils.dpToPx(this, 3)));
        rvPhotos.setItemAnimator(null);
        // The grid needs its own adapter wrapping PhotoAdapter to lay out the asymmetric cells.
        rvPhotos.setAdapter(new com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewAdapter<>(
                this, rvPhotos, photosAdapter));
        rvPhotos.setAsymmetricRecyclerViewListener(gridListener);
    }

    private com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewListener gridListener = new com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewListener() {
        @Override
        public void onItemClick(RecyclerView parent, View view, int position, long id) {
            // The previous row's check is hidden before the new row's is shown.
            if (view != null && selectedView != null) {
                if (selectedView.findViewById(R.id.btn_check) != null) {
                    selectedView.findViewById(R.id.btn_check)
                            .setVisibility(View.GONE);
                }
            }
            if (view.findViewById(R.id.btn_check) != null) {
                view.findViewById(R.id.btn_check)
                        .setVisibility(View.VISIBLE);
            }
            // Select reads this stored position, not the view, to decide which photo to return.
            photosAdapter.setSelectedPosition(position);
            selectedView = view;
        }

        @Override
        public void onItemLongClick(RecyclerView parent, View view, int position, long id) {
            // Long press previews the photo without changing the selection.
            Photo photo = photos.get(position);
            if (photo != null) {
                Intent intent = new Intent(FacebookPhotosActivity.this, FacebookPhotoViewerActivity.class);
                intent.putExtra("ARG_PHOTO_URL", System.getProperty("url.graph.facebook.com", "https://graph.facebook.com") + "/"
                                        + photo.getId()
                                        + "/picture?type=normal&access_token="
                                        + AccessToken.getCurrentAccessToken().getToken());
                startActivity(intent);
            }
        }
    };

    private void setEventListeners() {
        btnBack.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
    }

    private void initialize() {
        facebookHelper = new FacebookHelper(this, loginListener);

        // The helper's resume step runs right after construction, before the login check.
        facebookHelper.onResume();

        photosCallback = new FacebookPhotosListener(this);
        // Without FACEBOOK_ALBUM_ID no request is made, the title stays unset and the grid stays
        // empty.
        if (getIntent().hasExtra("FACEBOOK_ALBUM_ID")) {
            albumId = getIntent().getStringExtra("FACEBOOK_ALBUM_ID");
            albumName = getIntent().getStringExtra("FACEBOOK_ALBUM_NAME");
            tvTitle.setText(albumName);
            if (facebookHelper.mSimpleFacebook.isLogin()) {
                showLoading();
                facebookHelper.mSimpleFacebook.getPhotos(albumId, photosCallback);
            } else {
                facebookHelper.login();
            }
        }
    }

    /**
     * On login listener to Facebook,
     */
    private com.sromku.simple.fb.listeners.OnLoginListener loginListener =
            new com.sromku.simple.fb.listeners.OnLoginListener() {

                // Field initializer, so the listener exists before initialize passes it to
                // FacebookHelper.
                @Override
                public void onLogin(String accessToken, List<Permission> permissions,
                                    List<Permission> declinedPermissions) {
                    showLoading();
                    // albumId was stored by initialize before login() was called, so it is set by
                    // the time this runs.
                    facebookHelper.mSimpleFacebook.getPhotos(albumId, photosCallback);

                }

                // Cancel, exception and failure are all ignored here: no dialog, and the grid
                // stays empty.
                @Override
                public void onCancel() {
                }

                @Override
                public void onException(Throwable throwable) {
                }

                @Override
                public void onFail(String s) {
                }
            };


    /**
     * Requests the next page of photos.
     *
     * @param response
     */
    final void enableLoadMore(Cursor<List<Photo>> response) {
        // update the 'next' cursor for future paging
        response.next();
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            setResult(RESULT_CANCELED);
            this.finish();
        } else if (v == btnInfo) {
            // The info dialog has an empty title and shows only the explanatory text.
            DialogUtils
                    .showDialog(this,
                            "",
                            getString(R.string.tw_facebook_photos_info),
                            null);
        }
        else if (v == btnSelect) {
            // Select needs a selection (the adapter uses -1 for none), a non-null photo at that
            // index, and a non-empty current access token; if any is missing the screen closes
            // with RESULT_CANCELED, which FacebookAlbumActivity treats as nothing picked.
            if (photosAdapter.getSelectedPosition() != -1 && photos.get(photosAdapter.getSelectedPosition()) != null
                    && AccessToken.getCurrentAccessToken() != null
                    && !TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken())) {
                Intent intent = new Intent();
                // Built the same way as the long-press preview URL; FacebookAlbumActivity
                // downloads from it.
                intent.putExtra("FACEBOOK_PHOTO_URL", System.getProperty("url.graph.facebook.com", "https://graph.facebook.com") + "/"
                        + photos.get(photosAdapter.getSelectedPosition()).getId()
                        + "/picture?type=normal&access_token="
                        + AccessToken.getCurrentAccessToken().getToken());
                setResult(RESULT_OK, intent);
                this.finish();
            } else {
                setResult(RESULT_CANCELED);
                this.finish();
            }

        }
    }
}
