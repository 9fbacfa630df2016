/*
 * Collects user feedback (email, message and a kind chosen from a spinner), checks the inputs, and
 * sends them through the app's Retrofit TwineApi. The email is checked first (empty, then format);
 * the message is checked only once the email passes. A loading indicator covers the request. Any
 * server response closes the screen, while a network failure leaves it open with the input kept.
 */
package com.mingle.twine.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.requests.verify.TwineFeedback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextInputEditText emailInput;
    private TextInputEditText contentInput;
    private TextInputLayout emailLayout;
    private TextInputLayout contentLayout;
    private AppCompatSpinner kindSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        emailInput = (TextInputEditText) findViewById(R.id.ed_feedback_email);
        contentInput = (TextInputEditText) findViewById(R.id.ed_feedback_content);
        emailLayout = (TextInputLayout) findViewById(R.id.layout_feedback_email_error);
        contentLayout = (TextInputLayout) findViewById(R.id.layout_feedback_content_error);

        kindSpinner = (AppCompatSpinner) findViewById(R.id.sp_feedback_kind_of_person);

        findViewById(R.id.btn_feedback_send).setOnClickListener(this);

        // Spinner entries come from the tw_feedback_options array, using a custom row layout for
        // the closed view and the platform layout for the drop-down.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.tw_feedback_options, R.layout.tw_feedback_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        kindSpinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Input is trimmed first, so an email of only spaces counts as empty.
        if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.tw_feedback_validate_email_empty));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.tw_feedback_validate_email_invalid_format));
        } else {
            // The message is checked only after the email passes, so with a bad email a message
            // error is not shown until the email is fixed.
            emailLayout.setErrorEnabled(false);
            if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                contentLayout.setErrorEnabled(true);
                contentLayout.setError(getString(R.string.tw_feedback_validate_content_empty));
            } else {
                contentLayout.setErrorEnabled(false);
                TwineFeedback feedback = new TwineFeedback(this);
                feedback.setEmail(emailInput.getText().toString().trim());
                // The selected spinner label is sent in lower case as the name field.
                feedback.setName(kindSpinner.getSelectedItem().toString().toLowerCase());
                feedback.setContent(contentInput.getText().toString().trim());

                showLoading();
                ((TwineApplication) getApplication()).getRetrofitHelper().getTwineApi()
                        .sendFeedback(feedback).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Retrofit calls onResponse for any HTTP reply, including error statuses,
                        // so the screen closes whatever the server answered.
                        hideLoading();
                        onBackPressed();
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // failed to send a request
                        hideLoading();
                    }
                });
            }
        }
    }
}
