/*
 * Checks a four-digit code sent by SMS and then signs the user in by phone number. The phone
 * number, calling country number and server confirm key arrive as intent extras. The four digit
 * fields share one TextWatcher that moves focus forward on input and back on deletion, and filling
 * the fourth field triggers verifyCode. A successful verification leads to authenticateWithSms,
 * whose response either continues sign-up in ReligionActivity, stores the returned user's login
 * data and restarts the app, or offers a retry. The resend button stays locked behind a
 * five-minute countdown; once it ends, a click requests a new confirm key and restarts the
 * countdown.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.SMSAuthentication;
import com.mingle.twine.models.response.ConfirmKey;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the TextWatcher on all four digit fields and as the click listener of the
 * resend button, so both callbacks must tell their source apart, by focus or by view id.
 */
public class VerifySMSActivity extends SignUpActivity implements TextWatcher, View.OnClickListener {
    private TextView phoneNumberView;
    private EditText digit1Field, digit2Field, digit3Field, digit4Field;
    Button resendButton;
    String phoneNumber;
    String callingCountryNumber;
    /**
     * Server key that pairs with the typed code in verifyCode; a resend replaces it only when the
     * response has a body.
     */
    String confirmKey;

    /**
     * Keys for the extras read in onCreate; a key that is absent yields an empty string there.
     */
    public static String phoneNumberExtra = "com.mingle.OlympicsSocialClub.KEY_PHONE_NUMBER";
    public static String callingCountryExtra = "com.mingle.OlympicsSocialClub.KEY_CALLING_COUNTRY_NUMBER";
    public static String confirmKeyExtra = "com.mingle.OlympicsSocialClub.KEY_CONFIRM_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_sms);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("SMS Verification");

        phoneNumberView = (TextView) findViewById(R.id.tvPhoneNumber);
        digit1Field = (EditText) findViewById(R.id.etDigit1);
        digit2Field = (EditText) findViewById(R.id.etDigit2);
        digit3Field = (EditText) findViewById(R.id.etDigit3);
        digit4Field = (EditText) findViewById(R.id.etDigit4);
        resendButton = (Button) findViewById(R.id.btnResend);

        digit1Field.addTextChangedListener(this);
        digit2Field.addTextChangedListener(this);
        digit3Field.addTextChangedListener(this);
        digit4Field.addTextChangedListener(this);

        // Without extras the three string fields stay null, and the phone number view keeps its
        // layout text.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                phoneNumber = getIntent().getExtras().getString(phoneNumberExtra, "");
                callingCountryNumber = getIntent().getExtras().getString(callingCountryExtra, "");
                phoneNumberView.setText(phoneNumber);
                confirmKey = getIntent().getExtras().getString(confirmKeyExtra, "");
            }
        }

        // Starts the lockout right away, so the first resend is possible only after five minutes.
        fetchProfile();
    }

    /**
     * Disables the resend button and shows a five-minute countdown on it.
     */
    final void fetchProfile() {
        resendButton.setEnabled(false);
        resendButton.setText("05:00");
        // 300000 ms is five minutes, with one tick per second.
        new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisUntilFinished = millisUntilFinished / 1000;

                // Seconds are not zero-padded: 125000 ms left gives 125 seconds, which is 2
                // minutes and 5 seconds, shown as "02:5". The fixed leading zero fits because the
                // minutes never exceed 5.
                String time = "0" + String.valueOf(millisUntilFinished / 60)
                        + ":" + String.valueOf(millisUntilFinished % 60);

                resendButton.setText(time);
            }

            @Override
            public void onFinish() {
                // The button becomes usable again only when the full countdown ends.
                applyExitTransition();
            }
        }.start();
    }

    final void applyExitTransition() {
        resendButton.setEnabled(true);
        resendButton.setText("Resend");
        // The listener is attached here rather than in onCreate, so clicks cannot reach onClick
        // before the first countdown ends.
        resendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnResend) {
            if (getApplication() instanceof TwineApplication) {

                RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
                Base base = new Base(getApplicationContext());

                Map<String, String> params = base.toStringParams();
                params.put("phone_number", phoneNumber);
                // The loading indicator shown here is hidden in both callbacks.
                showLoading();

                retrofitHelper.getTwineApi().getConfirmationCode(params).enqueue(new Callback<ConfirmKey>() {
                    @Override
                    public void onResponse(Call<ConfirmKey> call, Response<ConfirmKey> response) {
                        hideLoading();
                        if (response.body() != null) {
                            // A response without a body keeps the previous confirm key.
                            confirmKey = response.body().getConfirmKey();
                        }
                        // Any response restarts the five-minute lock. On a network failure the
                        // button stays enabled, so the user can try again at once.
                        fetchProfile();
                    }

                    @Override
                    public void onFailure(Call<ConfirmKey> call, Throwable t) {
                        hideLoading();
                    }
                });
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the text of the field that changed, and the focused field tells which one that is.
        // Typing a character moves focus forward and clearing a field moves it back; the first
        // field has no field before it to return to.
        if (digit1Field.isFocused()) {
            if (s.length() > 0) {
                digit2Field.requestFocus();
            }
        } else if (digit2Field.isFocused()) {
            if (s.length() > 0) {
                digit3Field.requestFocus();
            } else {
                digit1Field.requestFocus();
            }
        } else if (digit3Field.isFocused()) {
            if (s.length() > 0) {
                digit4Field.requestFocus();
            } else {
                digit2Field.requestFocus();
            }
        } else if (digit4Field.isFocused()) {
            if (s.length() > 0) {
                // Digits are joined in field order, so 1, 2, 3 and 4 give "1234".
                String code = "";
                code += digit1Field.getText().toString();
                code += digit2Field.getText().toString();
                code += digit3Field.getText().toString();
                code += digit4Field.getText().toString();

                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(digit4Field.getWindowToken(), 0);

                verifyCode(code);
            } else {
                digit3Field.requestFocus();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Verify confirmation code
     * @param code
     */
    final void verifyCode(final String code) {
        // Sends the phone number, the current confirm key and the typed code together; the server
        // decides whether they match.
        if (getApplication() instanceof TwineApplication) {
            showLoading();
            RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
            Base base = new Base(getApplicationContext());

            Map<String, String> params = base.toStringParams();
            params.put("phone_number", phoneNumber);
            params.put("confirm_key", confirmKey);
            params.put("confirm_code", code);

            retrofitHelper.getTwineApi().verifyConfirmationCode(params).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response == null) {
                        hideLoading();
                        return;
                    }

                    // Any non-2xx status is reported as a wrong code, and the dialog's click
                    // handler does nothing, so the user stays on this screen to retype.
                    if (!response.isSuccessful()) {
                        hideLoading();
                        DialogUtils.showDialog(VerifySMSActivity.this, "",
                                "Wrong confirmation code", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        return;
                    }

                    // Loading stays visible here; authenticateWithSms hides it when its response
                    // arrives.
                    authenticateWithSms(phoneNumber);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    hideLoading();
                    // A failure message "timeout" becomes "timeout\nDo you want to retry?"; an
                    // empty or null message leaves only the question.
                    String errorMsg = TextUtils.isEmpty(t.getMessage()) ? "" : (t.getMessage() + "\n");
                    errorMsg += "Do you want to retry?";
                    DialogUtils.showRetryDialog(VerifySMSActivity.this, "Error", errorMsg,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry resends the same code; the other button closes the
                                    // screen.
                                    verifyCode(code);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                }
            });
        }
    }


    /**
     * Request authentication with SMS
     * @param phoneNumber phone number which received SMS verification
     */
    final void authenticateWithSms(final String phoneNumber) {
        if (getApplication() instanceof TwineApplication) {
            final RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
            // The device id of this request object is saved to preferences in both the sign-up
            // branch and the login branch below.
            final SMSAuthentication authentication = new SMSAuthentication(getApplicationContext());
            authentication.setPhoneNumber(phoneNumber);

            retrofitHelper.getTwineApi().authenticationWithSMS(authentication).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    Log.d("VerifySMSActivity", "onResponse: " + response.message());
                    hideLoading();
                    // The branch is chosen by the HTTP reason phrase, not by the status code.
                    // "Internal Server Error" sends the user on to ReligionActivity to continue
                    // sign-up, a body means an existing user, and anything else offers a retry.
                    if (response.message().equalsIgnoreCase("Internal Server Error")) {
                        // Go to religion activity
                        Intent intent = new Intent(VerifySMSActivity.this, ReligionActivity.class);
                        Bundle bundle = new Bundle();
                        AppPreferences.setDeviceId(getApplicationContext(), authentication.getDeviceId());
                        // Passes login type 1, the phone number and the calling country number to
                        // the next screen under their own keys.
                        bundle.putInt("com.mingle.OlympicsSocialClub.KEY_LOGIN_TYPE", 1);
                        bundle.putString("com.mingle.OlympicsSocialClub.KEY_SMS_PHONE_NUMBER", phoneNumber);
                        bundle.putString("com.mingle.OlympicsSocialClub.KEY_SMS_CALLING_COUNTRY_NUMBER", callingCountryNumber);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (response.body() != null) {
                        User user = response.body();
                        // Stores the logged-in flag, the device id and the returned user's auth
                        // token, then restarts the app.
                        AppPreferences.setLoggedIn(getApplicationContext(), true);
                        AppPreferences.setDeviceId(getApplicationContext(), authentication.getDeviceId());
                        AppPreferences.setAuthToken(getApplicationContext(), user.getAuthToken());
                        AppUtils.restartApp(getApplicationContext());
                    } else {
                        // Same message format as the retry in verifyCode: the reason phrase, if
                        // there is one, followed by the question.
                        String errorMsg = TextUtils.isEmpty(response.message()) ? "" : (response.message() + "\n");
                        errorMsg += "Do you want to retry?";
                        DialogUtils.showRetryDialog(VerifySMSActivity.this, "Error", errorMsg,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Loading was hidden above, so this retry shows it again
                                        // before resending.
                                        showLoading();
                                        authenticateWithSms(phoneNumber);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    Log.d("VerifySMSActivity", "onFailure: " + t.getMessage());

                    String errorMsg = TextUtils.isEmpty(t.getMessage()) ? "" : (t.getMessage() + "\n");
                    errorMsg += "Do you want to retry?";
                    DialogUtils.showRetryDialog(VerifySMSActivity.this, "Error", errorMsg,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry calls authenticateWithSms again with the same number;
                                    // the other button finishes the activity.
                                    authenticateWithSms(phoneNumber);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                }
            });
        }
    }
}
