/*
 * Lets the current user verify the account through Facebook or SMS, with each option shown as a
 * button styled either as verified or as verify. The button states come from the current user on
 * TwineApplication: a phone number marks SMS as verified and a Facebook user ID marks Facebook as
 * verified, while a missing user restarts the app. Facebook verification sends the current access
 * token's user ID and token to the server, logging in first with read permissions when no token
 * exists. On success, the Facebook ID is set on the user and saved to Realm. SMS verification
 * opens VerifyAccountViaSMSActivity for a result under request code 100.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.realm.RUser;
import com.mingle.twine.models.requests.verify.VerifyFacebook;
import com.mingle.twine.storage.RealmHelper;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;

import io.realm.Realm;

import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyAccountActivity extends BaseActivity implements View.OnClickListener {
    final static String TAG = VerifyAccountActivity.class.getSimpleName();

    private Toolbar toolbar;
    private ImageButton backButton;
    AppCompatButton facebookButton;
    private AppCompatButton smsButton;

    /**
     * Receives the Facebook login result; onActivityResult forwards every request code other than
     * 100 to it, and without that forwarding the login callback would not fire.
     */
    private CallbackManager callbackManager;

    /**
     * Set by updateButtonStates and read by the click handler and callbacks; a successful Facebook
     * verification updates its Facebook ID.
     */
    User user;

    private Call<Void> verifyCall;
    /**
     * Read permissions requested when the Facebook button is tapped while no access token exists.
     */
    private List<String> facebookPermissions = Arrays.asList("public_profile", "user_location", "user_birthday", "user_photos");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFacebookCallback();
        setContentView(R.layout.activity_verify_account);
        bindViews();
        setupToolbar();
        setClickListeners();

        // Must run after bindViews because it sets the buttons' backgrounds and texts.
        updateButtonStates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 100) {
            // A result other than OK still shows SMS as verified if the user already has a phone
            // number.
            if (resultCode == RESULT_OK || !TextUtils.isEmpty(user.getPhoneNumber())) {
                smsButton.setBackgroundResource(R.drawable.tw_btn_verified_sms);
                smsButton.setText(getString(R.string.tw_verify_account_verified));
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void updateButtonStates() {
        user = ((TwineApplication) getApplication()).getCurrentUser();
        if (user == null) {
            // With no current user the app is restarted, and the buttons keep their layout
            // defaults.
            AppUtils.restartApp(getApplicationContext());
        } else {
            if (!TextUtils.isEmpty(user.getPhoneNumber())) {
                smsButton.setBackgroundResource(R.drawable.tw_btn_verified_sms);
                smsButton.setText(getString(R.string.tw_verify_account_verified));
            } else {
                smsButton.setBackgroundResource(R.drawable.tw_btn_verify_sms);
                smsButton.setText(getString(R.string.tw_verify_account_verify));
            }
            if (!TextUtils.isEmpty(user.getFbuserId())) {
                facebookButton.setBackgroundResource(R.drawable.tw_btn_verified_facebook);
                facebookButton.setText(getString(R.string.tw_verify_account_verified));
            } else {
                facebookButton.setBackgroundResource(R.drawable.tw_btn_verify_facebook);
                facebookButton.setText(getString(R.string.tw_verify_account_verify));
            }
        }
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        facebookButton = (AppCompatButton) findViewById(R.id.btn_verify_facebook);
        smsButton = (AppCompatButton) findViewById(R.id.btn_verify_sms);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Home and up are hidden; the ib_back button, which finishes the activity, serves that
        // role instead.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
    }

    private void initFacebookCallback() {

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        // After a successful login the new token is the current one, so
                        // verifyFacebookAccount can read it.
                        showLoading();
                        verifyFacebookAccount();
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "FacebookCallback: onCancel()");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Login errors show the SDK's message in a dialog, whereas a cancel is
                        // only logged.
                        DialogUtils.showDialog(VerifyAccountActivity.this, getString(R.string.tw_error), e.getMessage(), null);
                    }
                });
    }

    final void verifyFacebookAccount() {
        VerifyFacebook params = new VerifyFacebook(getApplicationContext());
        // Requires a current access token; both callers, onClick and the login onSuccess, reach
        // this only when one exists.
        params.setFbUserId(AccessToken.getCurrentAccessToken().getUserId());
        params.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
        verifyCall = ((TwineApplication) getApplication()).getRetrofitHelper().getTwineApi().verifyFacebook(user.getId(), params);
        verifyCall.enqueue(verifyCallback);
    }

    private Callback<Void> verifyCallback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            hideLoading();
            // Any non-successful status goes to showFacebookError, while network failures go to
            // onFailure.
            if (response.isSuccessful()) {
                // The ID is set on the in-memory user before conversion to RUser, so the saved
                // Realm copy and later button checks both see the link.
                user.setFbuserId(AccessToken.getCurrentAccessToken().getUserId());
                RUser rUser = user.toRealmObject();
                RealmHelper.saveInTransaction(Realm.getInstance(((TwineApplication) getApplication()).getRealmConfiguration()), rUser);
                facebookButton.setBackgroundResource(R.drawable.tw_btn_verified_facebook);
                facebookButton.setText(getString(R.string.tw_verify_account_verified));
            } else {
                showFacebookError(response.errorBody());
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            hideLoading();
            DialogUtils.showDialog(VerifyAccountActivity.this, getString(R.string.tw_error), t.getMessage(), null);
        }
    };

    final void showFacebookError(ResponseBody errorBody) {
        String errorMessage = ((TwineApplication) getApplication()).getRetrofitHelper().getErrorMessage(errorBody);
        // An empty message parsed from the error body falls back to the text saying the Facebook
        // account has already been used.
        if (!TextUtils.isEmpty(errorMessage)) {
            DialogUtils.showDialog(this, "", errorMessage, null);
        } else {
            DialogUtils.showDialog(this, "", getString(R.string.tw_verify_account_facebook_account_already_been_used), null);
        }
    }

    private void openSmsVerification() {
        Intent intent = new Intent(this, VerifyAccountViaSMSActivity.class);
        // Request code 100 is matched in onActivityResult to refresh the SMS button.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == facebookButton) {
            // Taps do nothing once the user has a Facebook ID, so an already verified account is
            // not sent again.
            if (TextUtils.isEmpty(user.getFbuserId())) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    verifyFacebookAccount();
                } else if (AccessToken.getCurrentAccessToken() == null) { // Or if no access token, re-login
                    // The login result comes back through callbackManager to onSuccess, which then
                    // calls verifyFacebookAccount.
                    LoginManager.getInstance().logInWithReadPermissions(this, facebookPermissions);
                }
            }
        } else if (v == smsButton) {
            // Taps do nothing once a phone number is stored.
            if (TextUtils.isEmpty(user.getPhoneNumber())) {
                openSmsVerification();
            }
        }
    }
}
