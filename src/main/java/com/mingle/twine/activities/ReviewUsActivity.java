/*
 * Runs the review-bonus flow in two user steps: the rate button sends the user to the store
 * listing, and the screenshot button opens an image picker whose result comes back through
 * onActivityResult. The picked image is copied into the cache directory inside the upload task's
 * work step and sent to S3. Only when the uploader returns "successful" is the server told the
 * file name, and its answer decides between a thanks dialog that closes the screen and an error
 * dialog. The loading indicator shown before the upload is hidden on every path that ends in a
 * dialog.
 */
package com.mingle.twine.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.upload.S3ClientHolder;
import com.mingle.global.upload.UploadCallback;
import com.mingle.global.upload.UploadTask;
import com.mingle.global.util.S3Uploader;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Earn offer "rate us": opens the store page, then the user picks a screenshot of the review, which is put to
 * S3 (review_<user id>/) and reported with reviewScreenshotUploaded; the server grants the bonus.
 */
public class ReviewUsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult to tell the picker's result apart from any other
     * result the activity receives.
     */
    static final int REQUEST_SCREENSHOT = 3001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_us);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Non-null here because the toolbar was installed as the action bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.tw_review_us_title);
        findViewById(R.id.btnRate).setOnClickListener(this);
        findViewById(R.id.btnSendScreenshot).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only two views register this listener, so any id other than btnRate is the screenshot
        // button.
        if (v.getId() == R.id.btnRate) {
            try {
                // The market: scheme opens the store app; if no app handles it,
                // ActivityNotFoundException falls back to the web listing of the same package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_SCREENSHOT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri are ignored, so nothing
        // is uploaded and no loading is shown.
        if (requestCode == REQUEST_SCREENSHOT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uploadScreenshot(data.getData());
        }
    }

    private void uploadScreenshot(final Uri screenshot) {
        final User user = ((TwineApplication) getApplication()).getCurrentUser();
        // Without a signed-in user there is no id for the S3 folder or the API call, so the pick
        // is dropped silently before any loading is shown.
        if (user == null) {
            return;
        }
        showLoading();
        // One name is fixed here and used for the cache copy, the S3 key and the file_name sent to
        // the server, so all three agree, for example review_123456.jpg.
        final String fileName = "review_" + System.currentTimeMillis() + ".jpg";
        UploadTask task = new UploadTask(this);
        task.setCallback(new UploadCallback() {
            @Override
            public String work(String... params) {
                // The content Uri is not a file path, so its bytes are first copied to a real file
                // in the cache directory for the uploader.
                File file = new File(getCacheDir(), fileName);
                try (InputStream in = getContentResolver().openInputStream(screenshot); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read reports no more bytes; try-with-resources
                    // closes both streams even when a read fails.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // Any failure to open or copy, including a null stream from the resolver,
                    // returns a value other than "successful", which onFinished turns into the
                    // retry dialog.
                    return "error";
                }
                // The object goes into folder review_<user id>, and the uploader's result string
                // decides the outcome in onFinished.
                return S3Uploader.uploadImageFile("jsh-production", file.getPath(), fileName, "review_" + user.getId(),
                        S3ClientHolder.getClient("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
            }

            @Override
            public void onFinished(String result) {
                // Only the exact string "successful" counts; "error" from the copy step or any
                // other uploader result leads to the retry message.
                if ("successful".equals(result)) {
                    sendScreenshotUploaded(user, fileName);
                } else {
                    showError(getString(R.string.tw_twine_confirm_to_retry));
                }
            }
        });
        task.execute();
    }

    private void sendScreenshotUploaded(User user, String fileName) {
        // Starts from the common request parameters built by Base and adds the name under which
        // the screenshot was stored.
        Map<String, String> params = new Base(this).toStringParams();
        params.put("file_name", fileName);
        Call<Void> call = ((TwineApplication) getApplication()).getRetrofitHelper().getTwineApi().reviewScreenshotUploaded(user.getId(), params);
        // Registered through addRequest while in flight; both callbacks call removeRequest, so
        // each enqueued call is paired with one removal.
        addRequest(call);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                removeRequest(call);
                // hideLoading runs before the thanks dialog; the error branch hides it through
                // showError.
                if (response.isSuccessful()) {
                    hideLoading();
                    DialogUtils.showDialog(ReviewUsActivity.this, getString(R.string.tw_review_us_title), getString(R.string.tw_review_us_thanks), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The screen closes only once the thanks dialog is acknowledged.
                            finish();
                        }
                    });
                } else {
                    // A non-2xx answer shows the server's own message taken from the error body.
                    showError(((TwineApplication) getApplication()).getRetrofitHelper().getErrorMessage(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                removeRequest(call);
                // Network or conversion failures get the generic retry message instead of a server
                // message.
                showError(getString(R.string.tw_twine_confirm_to_retry));
            }
        });
    }

    /**
     * Shared end of every failure path: hides the loading indicator first, then shows the error
     * dialog with no click action.
     */
    private void showError(String message) {
        hideLoading();
        DialogUtils.showDialog(this, getString(R.string.tw_twine_error_title), message, null);
    }
}
