/*
 * Lists the signed-in user's Facebook albums, lets them open one in FacebookPhotosActivity to
 * choose a photo, then downloads that photo into the app cache and returns the local file Uri as
 * this activity's result. On start it either requests albums at once or logs in first, and onLogin
 * then issues the same getAlbums call. The chosen photo's URL arrives in onActivityResult.
 * createDownloadRequest records the cache destination in destUri, and the download listener later
 * puts destUri into the result intent. The back button returns RESULT_CANCELED, and request codes
 * other than the album one go to the Facebook library's result handler.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.mingle.twine.views.adapters.AlbumAdapter;
import com.mingle.twine.views.adapters.AlbumClickListener;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.actions.Cursor;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity show facebook album of user.
 */
public final class FacebookAlbumActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Request code for the photo picker; onActivityResult sends every other code to the Facebook
     * library.
     */
    private static final int REQUEST_CHOOSE_PHOTO_FROM_ALBUM = 1;

    private Toolbar toolbar;

    private ImageButton ibBack;

    View emptyView;

    AlbumAdapter facebookAlbumAdapter;

    FacebookHelper facebookHelper;

    /**
     * The same list object is given to AlbumAdapter, and onAlbumClick indexes it by adapter
     * position, so it must hold exactly what the adapter shows.
     */
    List<Album> facebookAlbums;

    private RecyclerView rvFacebookAlbums;

    /**
     * Written by createDownloadRequest just before a download is queued and read when it
     * completes; each new request overwrites it.
     */
    Uri destUri;

    private ThinDownloadManager downloadManager;

    private String resultUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_albums);

        // Views first, then toolbar, list and click listeners; initialize runs last because the
        // album requests it starts fill the list set up here.
        findViews();
        initToolBar();
        setupRecyclerView();
        setEventListeners();

        initialize();
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        emptyView = findViewById(R.id.empty_view);
        rvFacebookAlbums = (RecyclerView) findViewById(R.id.rv_facebook_albums);
    }

    private void initToolBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar shows no home or up button; the layout's own ib_back button handles leaving.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    private void setupRecyclerView() {
        // The adapter keeps this instance, so albums must be added to this list rather than to a
        // replacement.
        facebookAlbums = new ArrayList<>();
        facebookAlbumAdapter = new AlbumAdapter(this, facebookAlbums,
                facebookAlbumAdapterListener);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvFacebookAlbums.setLayoutManager(layoutManager);
        rvFacebookAlbums.setAdapter(facebookAlbumAdapter);
    }

    private void setEventListeners() {
        ibBack.setOnClickListener(this);
    }

    private void initialize() {
        facebookHelper = new FacebookHelper(this, onLoginListener);

        // The helper's resume step runs right after construction, before the login state is
        // checked.
        facebookHelper.onResume();

        // When already logged in, albums load directly; otherwise login() runs and onLogin makes
        // the same getAlbums request.
        if (facebookHelper.mSimpleFacebook.isLogin()) {
            showLoading();
            facebookHelper.mSimpleFacebook.getAlbums(new FacebookAlbumsListener(this));
        } else {
            facebookHelper.login();
        }

        // Created after the Facebook requests start; it is needed only once a photo comes back,
        // and onDestroy releases it.
        downloadManager = new ThinDownloadManager(1);
    }

    /**
     * On login listener to Facebook,
     */
    private OnLoginListener onLoginListener = new OnLoginListener() {

        // Field initializers run before onCreate, so this listener already exists when initialize
        // hands it to FacebookHelper.
        @Override
        public void onLogin(String accessToken, List<Permission> permissions, List<Permission> declinedPermissions) {
            showLoading();
            facebookHelper.mSimpleFacebook.getAlbums(new FacebookAlbumsListener(FacebookAlbumActivity.this));
        }

        // A cancelled login does nothing and leaves the album list empty.
        @Override
        public void onCancel() {
        }

        @Override
        public void onException(Throwable throwable) {
            // A null or empty message is dropped silently; only a non-empty one is shown in an
            // error dialog.
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                DialogUtils
                        .showDialog(
                                FacebookAlbumActivity.this,
                                getString(R.string.tw_error),
                                throwable.getMessage(),
                                null);
            }
        }

        @Override
        public void onFail(String reason) {
            // Same rule as onException: an empty reason shows nothing.
            if (!TextUtils.isEmpty(reason)) {
                DialogUtils
                        .showDialog(
                                FacebookAlbumActivity.this,
                                getString(R.string.tw_error),
                                reason,
                                null);
            }
        }
    };

    /**
     * Requests the next page of albums.
     *
     * @param response
     */
    final void enableLoadMore(Cursor<List<Album>> response) {
        // update the 'next' cursor for future paging
        response.next();
    }

    private AlbumClickListener facebookAlbumAdapterListener = new AlbumClickListener() {
        @Override
        public void onAlbumClick(View view, int position) {
            // The position comes from the adapter and is used directly as an index into
            // facebookAlbums.
            Album facebookAlbum = facebookAlbums.get(position);
            if (facebookAlbum != null) {
                Intent intent = new Intent(FacebookAlbumActivity.this, FacebookPhotosActivity.class);
                // FacebookPhotosActivity reads these two keys in its initialize to load and title
                // the album.
                intent.putExtra("FACEBOOK_ALBUM_ID", facebookAlbum.getId());
                intent.putExtra("FACEBOOK_ALBUM_NAME", facebookAlbum.getName());
                startActivityForResult(intent, REQUEST_CHOOSE_PHOTO_FROM_ALBUM);

            }
        }
    };

    private com.thin.downloadmanager.DownloadStatusListenerV1 downloadStatusListener = new com.thin.downloadmanager.DownloadStatusListenerV1() {

        @Override
        public void onDownloadComplete(com.thin.downloadmanager.DownloadRequest downloadRequest) {
            // The result carries the cached local file, not the remote URL, so the caller gets a
            // file it can open directly.
            if (destUri != null) {
                Intent intent = new Intent();
                intent.setData(destUri);
                setResult(RESULT_OK, intent);
                FacebookAlbumActivity.this.finish();
            }
        }

        // A failed download sets no result; the user can pick again.
        @Override
        public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            // Only the loading indicator is cleared; the activity stays open and no result is set.
            hideLoading();
        }

        @Override
        public void onProgress(com.thin.downloadmanager.DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
        }
    };

    /**
     * Besides building the request, this overwrites destUri with a fresh cache path, the cache
     * directory path joined to a random string, which the completion callback returns.
     */
    private com.thin.downloadmanager.DownloadRequest createDownloadRequest(String url, com.thin.downloadmanager.DownloadStatusListenerV1 onDownloadListener) {
        Uri uri = Uri.parse(url);
        destUri = Uri.parse(AppUtils.getCacheDirPath(getApplicationContext())
                + AppUtils.generateRandomString());
        return new com.thin.downloadmanager.DownloadRequest(uri)
                .setDestinationURI(destUri)
                .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH)
                .setStatusListener(onDownloadListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHOOSE_PHOTO_FROM_ALBUM:
                if (resultCode == RESULT_OK) {
                    // FacebookPhotosActivity sets this extra only on its RESULT_OK path, so a null
                    // URL starts no download.
                    resultUrl = data.getStringExtra("FACEBOOK_PHOTO_URL");
                    if (resultUrl != null) {
                        showLoading();
                        com.thin.downloadmanager.DownloadRequest downloadRequest = createDownloadRequest(resultUrl, downloadStatusListener);
                        // The request runs asynchronously; the activity finishes only from
                        // onDownloadComplete.
                        downloadManager.add(downloadRequest);
                    }
                }
                break;
            default:
                // Any request code other than the album one is forwarded to the Facebook library's
                // handler.
                facebookHelper.mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before initialize created the manager;
        // release stops its work before the activity goes.
        if (downloadManager != null) {
            downloadManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == ibBack) {
            // Explicit cancel so the caller can tell leaving apart from a completed pick.
            setResult(RESULT_CANCELED);
            this.finish();
        }
    }
}
