/*
 * Collects a phone number for SMS sign-up and requests a confirmation code for it. A country row
 * opens a picker for result, and the chosen calling code and name come back into the two text
 * views. The Next menu action validates the input, sends the full number with the device
 * parameters, then passes the number, calling code and returned confirm key to VerifySMSActivity.
 */
package com.mingle.twine.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.response.ConfirmKey;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.utils.DialogUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpSMSActivity extends BaseActivity implements View.OnClickListener {

  private TextView countryNameText;
  TextView countryCodeText;
  private View countryItem;
  private EditText phoneInput;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verify_account_via_sms);
    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("SMS Verification");

    countryCodeText = (TextView) findViewById(R.id.tv_country_code);
    countryNameText = (TextView) findViewById(R.id.tv_country_name);
    countryItem = findViewById(R.id.item_country);
    phoneInput = (EditText) findViewById(R.id.et_phone_number);

    // Defaults shown until the picker returns a country.
    countryCodeText.setText("+1");
    countryNameText.setText("United States");

    countryItem.setOnClickListener(this);
  }

  private void openCountryPicker() {
    Intent intent = new Intent(getApplicationContext(), CountrySelectionActivity.class);
    // The current choice goes to the picker with "+" stripped from the code; onActivityResult adds
    // "+" back to whatever code comes back.
    intent.putExtra("country_name", countryNameText.getText().toString().trim());
    intent.putExtra("country_numeric_code",
        countryCodeText.getText().toString().trim().replace("+", ""));
    // Request code 100 is matched in onActivityResult; results for other codes and cancelled picks
    // leave the fields unchanged.
    startActivityForResult(intent, 100);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
      // Missing extras fall back to the same United States defaults set in onCreate.
      String countryCode = data.getExtras().getString("country_numeric_code", "1");
      String countryName = data.getExtras().getString("country_name", "United States");

      countryCodeText.setText("+" + countryCode);
      countryNameText.setText(countryName);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.tw_menu_next, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(final MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_next) {
      // The country code must be non-empty, and the phone field must be non-empty and match
      // Android's PHONE pattern; otherwise only the message dialog is shown and no request is
      // sent.
      if (countryCodeText.getText() == null || TextUtils.isEmpty(
          countryCodeText.getText().toString()) || phoneInput.getText() == null
          || TextUtils.isEmpty(phoneInput.getText().toString())
          || !Patterns.PHONE.matcher(phoneInput.getText().toString()).matches()) {
        DialogUtils.showDialog(this, "", "Please input your valid phone number",
            new View.OnClickListener() {
              @Override public void onClick(View v) {

              }
            });
      } else {
        // The number is the code text with its "+" followed by the input, e.g. "+1" and "5550100"
        // give "+15550100".
        final String phone = countryCodeText.getText().toString() + phoneInput.getText().toString();

        if (getApplication() instanceof TwineApplication) {
          RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
          // Base supplies the standard request parameters and the device id, which is saved on any
          // server reply, even an error one.
          final Base base = new Base(getApplicationContext());
          Map<String, String> params = base.toStringParams();
          params.put("phone_number", phone);
          showLoading();
          retrofitHelper.getTwineApi()
              .getConfirmationCode(params)
              .enqueue(new Callback<ConfirmKey>() {
                @Override public void onResponse(Call<ConfirmKey> call,
                    Response<ConfirmKey> response) {
                  hideLoading();

                  AppPreferences.setDeviceId(getApplicationContext(), base.getDeviceId());

                  // With no body, the server's error text is shown and the user stays here to
                  // correct the number.
                  if (response.body() == null) {
                    DialogUtils.showDialog(SignUpSMSActivity.this, "Error",
                        retrofitHelper.getErrorMessage(response.errorBody()), null);
                    return;
                  }
                  // The calling code is read from the view when the reply arrives and sent along
                  // with the number that was requested.
                  openVerification(response.body(), phone, countryCodeText.getText().toString());
                }

                @Override public void onFailure(Call<ConfirmKey> call, Throwable t) {
                  hideLoading();
                  StringBuilder builder = new StringBuilder();
                  if (!TextUtils.isEmpty(t.getMessage())) {
                    builder.append(t.getMessage());
                    builder.append("\n");
                  }
                  builder.append("Do you want to retry?");
                  DialogUtils.showRetryDialog(SignUpSMSActivity.this, "Error", builder.toString(),
                      new View.OnClickListener() {
                        @Override public void onClick(View v) {
                          // Retry runs the whole action again with the same menu item, so the
                          // current input is revalidated and a new request is sent.
                          onOptionsItemSelected(item);
                        }
                      }, new View.OnClickListener() {
                        @Override public void onClick(View v) {
                          SignUpSMSActivity.this.finish();
                        }
                      });
                }
              });
        }
      }

      // Returning true marks the Next action as handled, even when validation fails.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Passes the data under VerifySMSActivity's own extra keys.
   */
  final void openVerification(ConfirmKey body, String phoneNumber, String countryCode) {
    Intent splashScreenIntent = new Intent(getApplicationContext(), VerifySMSActivity.class);

    Bundle bundle = new Bundle();
    bundle.putString(VerifySMSActivity.phoneNumberExtra, phoneNumber);
    bundle.putString(VerifySMSActivity.callingCountryExtra, countryCode);
    bundle.putString(VerifySMSActivity.confirmKeyExtra, body.getConfirmKey());

    splashScreenIntent.putExtras(bundle);
    startActivity(splashScreenIntent);
  }

  // OVERRIDDEN ---------------------------------------------------------------------------------

  @Override public void onClick(View v) {
    // Only the country row is registered with this listener, so only that id is handled.
    int id = v.getId();
    switch (id) {
      case R.id.item_country:
        openCountryPicker();
        break;
    }
  }
}
