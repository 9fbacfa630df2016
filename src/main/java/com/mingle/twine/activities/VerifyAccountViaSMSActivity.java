/*
 * Lets the user pick a country calling code and type a phone number, asks the server to send an
 * SMS confirmation, then opens the code-entry screen. onCreate binds the views, sets up the
 * toolbar and click handlers, then preselects a country from the SIM or from saved preferences.
 * The Done button joins the displayed code (with its "+") and the number, and
 * requestConfirmationCode posts the result. A successful reply opens
 * VerifyConfirmationCodeActivity for a result. When that screen returns RESULT_OK, this activity
 * also returns RESULT_OK and finishes. The country row opens CountrySelectionActivity, and its
 * result replaces the displayed country.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.response.ConfirmKey;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyAccountViaSMSActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = VerifyAccountViaSMSActivity.class.getSimpleName();

    /**
     * Request codes let onActivityResult tell the country picker's result apart from the
     * confirmation screen's result.
     */
    private static final int REQUEST_COUNTRY_SELECTION = 100;
    private static final int REQUEST_VERIFY_CONFIRMATION_CODE = 101;

    // Views
    private Toolbar toolbar;
    private ImageButton backButton;
    private TextView doneButton;

    private RelativeLayout countryItem;
    private TextView countryNameView;
    private TextView countryCodeView;

    private EditText phoneNumberInput;

    /**
     * These three lists are read in parallel: index i in each is assumed to describe the same
     * country, so the resource arrays must share order and length.
     */
    private List<String> countryA2Codes;
    private List<String> countryNumericCodes;
    private List<String> countryNames;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account_via_sms);

        initViews();

        setupActionBar();

        setListeners();

        selectDefaultCountry();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_COUNTRY_SELECTION && resultCode == RESULT_OK) {

            // If an extra is absent, the defaults "1" and "United States" are shown instead.
            String countryNumericCode = data.getExtras().getString("country_numeric_code", "1");
            String countryName = data.getExtras().getString("country_name", "United States");
            // The "+" is added for display only, e.g. "44" becomes "+44"; openCountrySelection
            // strips it again before passing the code back to the picker.
            countryCodeView.setText("+" + countryNumericCode);
            countryNameView.setText(countryName);

        } else if (requestCode == REQUEST_VERIFY_CONFIRMATION_CODE && resultCode == RESULT_OK) {
            // Passes the confirmation screen's success on to whoever started this screen.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Chooses the initial country in priority order: SIM country ISO first, then the saved A2
     * code, then the saved country name. The first list entry that matches wins and fills both
     * views. If nothing matches, the views keep the text set in the layout. With no current user,
     * the app is restarted before the lists are loaded.
     */
    private void selectDefaultCountry() {

        TwineApplication application = (TwineApplication) getApplication();
        user = application.getCurrentUser();
        if (user == null) {
            AppUtils.restartApp(getApplicationContext());
            return;
        }

        countryA2Codes = Arrays.asList(getResources().getStringArray(R.array.tw_country_a2_codes));
        countryNumericCodes = Arrays.asList(getResources().getStringArray(R.array.tw_country_numeric_codes));
        countryNames = Arrays.asList(getResources().getStringArray(R.array.tw_country_names));

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String iso = telephonyManager.getSimCountryIso();

        if (!TextUtils.isEmpty(iso)) {

            if (!TextUtils.isEmpty(iso)) {
                for (int i = 0; i < countryA2Codes.size(); i++) {
                    // The match uses contains on the upper-cased ISO, not equality. For example, a
                    // SIM ISO of "gb" becomes "GB", and the first A2 entry containing "GB" is
                    // chosen.
                    if (countryA2Codes.get(i).contains(iso.toUpperCase())
                            || countryNumericCodes.get(i).contains(iso.toUpperCase())) {

                        String countryNumericCode = countryNumericCodes.get(i);
                        String countryName = countryNames.get(i);
                        countryCodeView.setText("+" + countryNumericCode);
                        countryNameView.setText(countryName);
                        return;
                    }
                }
            }

        } else {
            // Get country from settings instead
            String a2Code = PreferenceUtils.getString(getApplicationContext(), "com.mingle.global.country_a2_code");
            String savedCountryName = PreferenceUtils.getString(getApplicationContext(), "com.mingle.global.country_name");

            // The saved name is only consulted when no saved A2 code exists, even if the A2 code
            // matched nothing.
            if (!TextUtils.isEmpty(a2Code)) {
                for (int i = 0; i < countryA2Codes.size(); i++) {
                    if (countryA2Codes.get(i).contains(a2Code.toUpperCase())) {
                        String countryNumericCode = countryNumericCodes.get(i);
                        String countryName = countryNames.get(i);
                        countryCodeView.setText("+" + countryNumericCode);
                        countryNameView.setText(countryName);
                        return;
                    }
                }
            } else if (!TextUtils.isEmpty(savedCountryName)) {
                for (int i = 0; i < countryNames.size(); i++) {
                    // The saved name is upper-cased before the contains test, so whether it
                    // matches depends on how the names are cased in the resource array.
                    if (countryNames.get(i).contains(savedCountryName.toUpperCase())) {
                        String countryNumericCode = countryNumericCodes.get(i);
                        String countryName = countryNames.get(i);
                        countryCodeView.setText("+" + countryNumericCode);
                        countryNameView.setText(countryName);
                        return;
                    }
                }
            }

        }

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        doneButton = (TextView) findViewById(R.id.tv_done);
        // Both toolbar buttons are made visible here because this screen uses them for leaving and
        // for submitting.
        backButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);

        countryItem = (RelativeLayout) findViewById(R.id.item_country);
        countryNameView = (TextView) findViewById(R.id.tv_country_name);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);

        phoneNumberInput = (EditText) findViewById(R.id.et_phone_number);
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The home/up affordances are turned off; leaving the screen goes through backButton and
        // onClick instead.
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
    }

    private void setListeners() {
        countryItem.setOnClickListener(this);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void openCountrySelection() {
        Intent intent = new Intent(this, CountrySelectionActivity.class);
        // The current selection is sent so the picker can show it. The code goes without "+", e.g.
        // "+44" becomes "44", the same bare form the picker returns.
        intent.putExtra("country_name", countryNameView.getText().toString().trim());
        intent.putExtra("country_numeric_code", countryCodeView.getText().toString().trim().replace("+", ""));
        startActivityForResult(intent, REQUEST_COUNTRY_SELECTION);
    }

    private void startVerifyConfirmation(ConfirmKey responseData) {
        Intent intent = new Intent(this, VerifyConfirmationCodeActivity.class);
        // COUNTRY_NUMERIC_CODE keeps its "+". PHONE_NUMBER becomes, e.g., "+44" + "7700900123" =
        // "+447700900123", the same string onClick sent to the server.
        intent.putExtra("COUNTRY_NUMERIC_CODE", countryCodeView.getText().toString().trim());
        intent.putExtra("CONFIRM_KEY", responseData.getConfirmKey());
        intent.putExtra("PHONE_NUMBER", countryCodeView.getText().toString() + phoneNumberInput.getText().toString().trim());
        startActivityForResult(intent, REQUEST_VERIFY_CONFIRMATION_CODE);
    }

    /**
     * Uses the server's message when one can be read. Otherwise it falls back to the "phone number
     * already used" text.
     */
    private void showError(ResponseBody responseBody) {
        TwineApplication application = (TwineApplication) getApplication();
        String errorMessage = application.getRetrofitHelper().getErrorMessage(responseBody);
        if (!TextUtils.isEmpty(errorMessage)) {
            DialogUtils.showDialog(this, "", errorMessage, null);
        } else {
            String defaultMessage = getString(R.string.tw_verify_account_via_sms_phone_number_already_been_used);
            DialogUtils.showDialog(this, "", defaultMessage, null);
        }
    }

    /**
     * Without a current user the app restarts, and an empty number is ignored. The parameters are
     * the common Base fields plus phone_number. The call runs asynchronously, and Retrofit
     * delivers the callbacks on the main thread.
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
                // A 2xx reply opens the code-entry screen with the returned key. Any other HTTP
                // status shows the server's error text.
                if (response.isSuccessful()) {
                    ConfirmKey data = response.body();
                    startVerifyConfirmation(data);
                } else {
                    showError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ConfirmKey> call, Throwable t) {
                // This runs on network or parsing failure rather than an HTTP error, and shows the
                // exception message.
                hideLoading();
                String title = getString(R.string.tw_error);
                DialogUtils.showDialog(VerifyAccountViaSMSActivity.this, title, t.getMessage(), null);
            }
        });

    }

    @Override
    public void onClick(View v) {

        if (v == backButton) {
            // Reports RESULT_CANCELED so the caller knows no number was verified.
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == doneButton) {

            // This is the displayed text including "+", so "+1" and "5551234" produce "+15551234".
            // It is empty only if no default matched and the layout supplies none.
            String countryNumericCode = countryCodeView.getText().toString().trim();
            String phoneNumber = phoneNumberInput.getText().toString().trim();
            if (!TextUtils.isEmpty(countryNumericCode) && !TextUtils.isEmpty(phoneNumber)) {
                String fullPhoneNumber = countryNumericCode + phoneNumber;
                requestConfirmationCode(fullPhoneNumber);
            } else {
                DialogUtils.showDialog(this, "", getString(R.string.tw_verify_account_via_sms_invalid_phone_number), null);
            }

        } else if (v == countryItem) {
            openCountrySelection();
        }

    }

}
