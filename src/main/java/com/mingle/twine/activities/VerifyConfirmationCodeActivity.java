/*
 * Takes a 4-digit SMS code, checks it with the server and then attaches the phone number to the
 * current user's account. onCreate reads the country code, confirmation key and full phone number
 * from the intent, shows the number and starts a five-minute resend countdown. Done joins the four
 * PIN boxes and verifyConfirmationCode sends the number, key and code. On success it chains to
 * verifyAccount, which posts the number and calling code under the user's id. That call then
 * updates the local user and shows a dialog whose dismissal returns RESULT_OK. Resend requests a
 * new SMS, restarts the countdown and replaces confirmKey. A text watcher and a key listener move
 * focus between the PIN boxes.
 */
package com.mingle.twine.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.response.ConfirmKey;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyConfirmationCodeActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, View.OnKeyListener {

    private static final String TAG = VerifyConfirmationCodeActivity.class.getSimpleName();

    // Views
    private Toolbar toolbar;
    private ImageButton backButton;
    private TextView doneButton;

    private TextView phoneNumberView;
    private TextView editButton;

    private EditText pin1Input;

    private EditText pin2Input;

    private EditText pin3Input;

    private EditText pin4Input;

    TextView resendCountdownView;

    AppCompatButton resendButton;

    // Data.
    private String countryNumericCode;
    /**
     * The key is replaced on each successful resend, so verification always sends the key that
     * belongs to the latest SMS.
     */
    private String confirmKey;
    private String phoneNumber;
    /**
     * Set from the four PIN boxes only when Done is pressed.
     */
    private String pinCode;

    /**
     * Each call to startResendTimer creates a new timer and stores it here.
     */
    private CountDownTimer countDownTimer;

    /**
     * 5 × 60 × 1000 = 300000 ms of countdown, updated once per 1000 ms tick.
     */
    private final int resendTimeoutMillis = 5 * 60 * 1000;
    private final int tickIntervalMillis = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_confirmation_code);

        // If the extras are missing, these fields stay null. showPhoneAndStartTimer then returns
        // early and Done does nothing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            countryNumericCode = getIntent().getExtras().getString("COUNTRY_NUMERIC_CODE");
            confirmKey = getIntent().getExtras().getString("CONFIRM_KEY");
            phoneNumber = getIntent().getExtras().getString("PHONE_NUMBER");
        }

        bindViews();

        setupActionBar();

        setListeners();

        // Runs after bindViews because it writes to phoneNumberView and the countdown views.
        showPhoneAndStartTimer();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        doneButton = (TextView) findViewById(R.id.tv_done);

        phoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
        editButton = (TextView) findViewById(R.id.tv_edit);

        pin1Input = (EditText) findViewById(R.id.pin1);

        pin2Input = (EditText) findViewById(R.id.pin2);

        pin3Input = (EditText) findViewById(R.id.pin3);

        pin4Input = (EditText) findViewById(R.id.pin4);

        resendCountdownView = (TextView) findViewById(R.id.tv_resend_in);
        resendButton = (AppCompatButton) findViewById(R.id.btn_resend);
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        pin1Input.addTextChangedListener(this);
        pin2Input.addTextChangedListener(this);
        pin3Input.addTextChangedListener(this);
        pin4Input.addTextChangedListener(this);

        pin1Input.setOnKeyListener(this);
        pin2Input.setOnKeyListener(this);
        pin3Input.setOnKeyListener(this);
        pin4Input.setOnKeyListener(this);
    }

    private void showPhoneAndStartTimer() {

        // Without both values, no number is shown and no countdown starts.
        if (TextUtils.isEmpty(countryNumericCode) || TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        phoneNumberView.setText(phoneNumber);

        startResendTimer();
    }

    // Hides the resend button and counts down (mm:ss) until it may be used again.
    final void startResendTimer() {

        resendCountdownView.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.INVISIBLE);

        countDownTimer = new CountDownTimer(resendTimeoutMillis, tickIntervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is split into minutes and seconds, each padded to two digits.
                // For example, 125000 ms is 125 s, which gives "2" and "5", shown as "02" and
                // "05".
                String remainingMinutes = String.valueOf(millisUntilFinished / 1000L / 60L);
                String remainingSeconds = String.valueOf(millisUntilFinished / 1000L % 60L);
                if (remainingMinutes.length() == 1) {
                    remainingMinutes = "0" + remainingMinutes;
                }

                if (remainingSeconds.length() == 1) {
                    remainingSeconds = "0" + remainingSeconds;
                }

                // The resource string is formatted with minutes and seconds as its two arguments,
                // in that order.
                String message = String.format(getString(R.string.tw_verify_confirmation_code_resend_in),
                        remainingMinutes, remainingSeconds);
                resendCountdownView.setText(message);
            }

            @Override
            public void onFinish() {
                // The guard skips view updates if the activity is already closing when the
                // countdown ends.
                if (!isFinishing()) {
                    String message = String.format(getString(R.string.tw_verify_confirmation_code_resend_in),
                            "00", "00");
                    resendCountdownView.setText(message);

                    // Hides the countdown and reveals the resend button once the wait is over.
                    resendCountdownView.setVisibility(View.INVISIBLE);
                    resendButton.setVisibility(View.VISIBLE);
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Asks the server to send a new SMS. It uses the same guards and parameters as the request on
     * the number-entry screen, but stays on this screen.
     */
    private void requestConfirmationCode(String phoneNumber) {

        TwineApplication application = (TwineApplication) getApplication();
        if (application.getCurrentUser() == null) {
            AppUtils.restartApp(getApplicationContext());
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        showLoading();

        RetrofitHelper retrofitHelper = application.getRetrofitHelper();
        Map<String, String> params = new Base(getApplicationContext()).toStringParams();
        params.put("phone_number", phoneNumber);

        showLoading();
        retrofitHelper.getTwineApi().getConfirmationCode(params).enqueue(new Callback<ConfirmKey>() {
            @Override
            public void onResponse(Call<ConfirmKey> call, Response<ConfirmKey> response) {
                hideLoading();

                // The countdown restarts after any HTTP reply, successful or not, but not after a
                // network failure.
                startResendTimer();

                if (!response.isSuccessful()) {
                    showError(response.errorBody());
                } else if (response.body() != null) {
                    // The new SMS code is checked against the key sent with it.
                    confirmKey = response.body().getConfirmKey();
                }
            }

            @Override
            public void onFailure(Call<ConfirmKey> call, Throwable t) {
                hideLoading();
                String title = getString(R.string.tw_error);
                DialogUtils.showDialog(VerifyConfirmationCodeActivity.this, title, t.getMessage(), null);
            }
        });

    }

    /**
     * Checks the typed code against the server using phone_number, confirm_key and confirm_code.
     * It returns early if there is no user, country code or phone number. Only a successful check
     * leads to verifyAccount with the same country code and number.
     */
    private void verifyConfirmationCode(final String countryCode, final String phoneNumber, String confirmKey, final String confirmCode) {

        TwineApplication application = (TwineApplication) getApplication();
        if (application.getCurrentUser() == null) {
            AppUtils.restartApp(getApplicationContext());
            return;
        }

        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        showLoading();

        RetrofitHelper retrofitHelper = application.getRetrofitHelper();
        Map<String, String> params = new Base(getApplicationContext()).toStringParams();
        params.put("phone_number", phoneNumber);
        params.put("confirm_key", confirmKey);
        params.put("confirm_code", confirmCode);

        retrofitHelper.getTwineApi().verifyConfirmationCode(params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideLoading();

                if (response.isSuccessful()) {
                    verifyAccount(countryCode, phoneNumber);
                } else {
                    showError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                hideLoading();
                String title = getString(R.string.tw_error);
                DialogUtils.showDialog(VerifyConfirmationCodeActivity.this, title, t.getMessage(), null);
            }
        });

    }

    /**
     * The second step: it posts phone_number and calling_code (for example "+44" and
     * "+447700900123") to the account endpoint for the current user's id.
     */
    final void verifyAccount(final String countryCode, final String phoneNumber) {

        final User user = ((TwineApplication) getApplication()).getCurrentUser();
        if (user == null) {
            AppUtils.restartApp(getApplicationContext());
            return;
        }

        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        showLoading();

        RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
        Map<String, String> params = new Base(getApplicationContext()).toStringParams();
        params.put("phone_number", phoneNumber);
        params.put("calling_code", countryCode);

        retrofitHelper.getTwineApi().verifyAccount(user.getId(), params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideLoading();

                if (response.isSuccessful()) {
                    // The local user object is only updated after the server accepts the number.
                    user.setPhoneNumber(phoneNumber);

                    showVerifiedDialog();
                } else {
                    showError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                hideLoading();
                String title = getString(R.string.tw_error);
                DialogUtils.showDialog(VerifyConfirmationCodeActivity.this, title, t.getMessage(), null);
            }

            private void showVerifiedDialog() {
                String message = getString(R.string.tw_verify_confirmation_code_successfully);
                // Dismissing the dialog returns RESULT_OK. The number-entry screen then also
                // finishes with RESULT_OK.
                DialogUtils.showDialog(VerifyConfirmationCodeActivity.this, "", message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });

    }

    /**
     * Unlike the number-entry screen, there is no fallback text: an empty server message shows
     * nothing. Dismissing a shown error closes this screen and goes back to number entry.
     */
    private void showError(ResponseBody responseBody) {
        TwineApplication application = (TwineApplication) getApplication();
        String errorMessage = application.getRetrofitHelper().getErrorMessage(responseBody);
        if (!TextUtils.isEmpty(errorMessage)) {
            DialogUtils.showDialog(this, "", errorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Back and Edit both finish without calling setResult, so the caller receives
        // RESULT_CANCELED and the user can change the number.
        if (v == backButton) {
            finish();
        } else  if (v == editButton) {
            finish();
        } else if (v == resendButton) {
            // The phone number already starts with the country code.
            requestConfirmationCode(phoneNumber);
        } else if (v == doneButton) {

            // The boxes are concatenated, e.g. "1", "2", "3", "4" gives "1234". Blank boxes just
            // shorten the result, and only an entirely empty code stops the request.
            pinCode = pin1Input.getText().toString() + pin2Input.getText().toString() + pin3Input.getText().toString() + pin4Input.getText().toString();

            if (TextUtils.isEmpty(countryNumericCode) || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(pinCode)) {
                return;
            }

            verifyConfirmationCode(countryNumericCode, phoneNumber, confirmKey, pinCode);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * One watcher serves all four boxes. The Editable doesn't say which box it belongs to, so the
     * focused box is used to tell. A character in boxes 1–3 moves focus to the next box, and a
     * character in box 4 hides the keyboard. Deleting text never moves focus here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (pin1Input.isFocused()) {
            if (s.length() > 0) {
                pin2Input.requestFocus();
            }
        } else if (pin2Input.isFocused()) {
            if (s.length() > 0) {
                pin3Input.requestFocus();
            }
        } else if (pin3Input.isFocused()) {
            if (s.length() > 0) {
                pin4Input.requestFocus();
            }
        } else if (pin4Input.isFocused()) {
            if (s.length() > 0) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pin4Input.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete in an empty box moves focus back one box. Box 1 has nothing before it, so delete
        // there is left alone.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (v == pin2Input && TextUtils.isEmpty(pin2Input.getText().toString())) {
                pin1Input.requestFocus();
            } else if (v == pin3Input && TextUtils.isEmpty(pin3Input.getText().toString())) {
                pin2Input.requestFocus();
            } else if (v == pin4Input && TextUtils.isEmpty(pin4Input.getText().toString())) {
                pin3Input.requestFocus();
            }
        }
        // Returning false lets the default handler still process the key, so Delete in a non-empty
        // box still erases its character.
        return false;
    }
}
