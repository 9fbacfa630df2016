/*
 * Builds the sign-up screen, offering guest, SMS and Facebook sign-up. An onboarding request
 * decides which of the pre-inflated buttons are added to the bottom layout and in what order, and
 * its reply also stores the age range and community flag. A Facebook login stores the access token
 * in a field, then fetches the Graph profile. It sends the profile id and token to the backend,
 * then either opens registration with the profile data or saves the returned user and restarts the
 * app. The callbackManager field must exist before results arrive in onActivityResult, because
 * that is how the login button's callback is reached.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.Onboarding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.FBAuthentication;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.storage.SaveUserTask;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

  Button smsButton;
  Button guestButton;
  LoginButton loginButton;
  TextView moreText;

  LinearLayout bottomLayout;

  ArrayList<View> authButtons;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sign_up);
    if ("olympicssocialclub".equalsIgnoreCase("twine")) {
      findViewById(R.id.tvLogo).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.tvLogo).setVisibility(View.GONE);
    }

    // Each button is inflated with no parent, so it can be added to bottomLayout later, once the
    // onboarding reply names it.
    guestButton = (Button) View.inflate(getContext(), R.layout.tw_sign_up_guest_btn, null)
        .findViewById(R.id.btnSignUp);
    smsButton = (Button) View.inflate(getContext(), R.layout.tw_sign_up_sms_btn, null)
        .findViewById(R.id.btnSignUpWithSMS);
    loginButton = (LoginButton) View.inflate(getContext(), R.layout.tw_sign_up_facebook_btn, null)
        .findViewById(R.id.btnLoginWithFB);
    moreText = (TextView) View.inflate(getContext(), R.layout.tw_sign_up_more, null)
        .findViewById(R.id.tvMore);
    bottomLayout = (LinearLayout) findViewById(R.id.layoutBottom);

    ArrayAdapter.createFromResource(this, R.array.tw_gender_array, R.layout.tw_spinner_item)
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    guestButton.setOnClickListener(this);
    smsButton.setOnClickListener(this);

    findViewById(R.id.tvTerms).setOnClickListener(this);
    applyExitTransition();

    // Clears any current Facebook session, so a login from this screen always goes through the
    // login flow and yields a fresh token.
    LoginManager.getInstance().logOut();
    loginButton.setReadPermissions(
        Arrays.asList("public_profile", "user_location", "user_birthday", "user_photos"));
    // Results from the Facebook login screen reach the callback below only through this manager,
    // which onActivityResult feeds.
    callbackManager = CallbackManager.Factory.create();

    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override public void onSuccess(LoginResult loginResult) {
        handleLoginResult(loginResult);
      }

      @Override public void onCancel() {

      }

      @Override public void onError(FacebookException error) {
      }

      public void handleLoginResult(LoginResult loginResult) {
        // The token is kept in a field because fetchProfile uses it for the Graph request and
        // handleProfile sends it to the backend, so it must be set before fetchProfile runs.
        accessToken = loginResult.getAccessToken();
        fetchProfile();
      }
    });

    // Replaces the listener set in the earlier call on smsButton, so SMS taps open the SMS sign-up
    // screen and never reach this activity's onClick.
    smsButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent splashScreenIntent = new Intent(getApplicationContext(), SignUpSMSActivity.class);
        startActivity(splashScreenIntent);
      }
    });

    // Retrieve Onboarding Buttons
    if (getApplication() instanceof TwineApplication) {
      RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
      Map<String, String> params = new HashMap<>();
      // The onboarding request is keyed by app name; its reply drives both the button layout and
      // the stored age and community settings.
      params.put("app_name", "olympicssocialclub");
      Call<Onboarding> onboardingCall = retrofitHelper.getTwineApi().onBoarding(params);

      onboardingCall.enqueue(new Callback<Onboarding>() {
        @Override public void onResponse(Call<Onboarding> call, Response<Onboarding> response) {
          // The list is rebuilt on every reply, so a retried request starts from an empty list;
          // types that match none of the three constants are skipped.
          authButtons = new ArrayList<>();
          if (response.body() != null) {
            // Setting up authentication methods
            if (response.body().getOnboardingButtons() != null) {

              // Buttons are added in the order the server lists them, each with the same side and
              // bottom margins and no top margin.
              for (int i = 0; i < response.body().getOnboardingButtons().size(); i++) {
                // create view
                String type = response.body().getOnboardingButtons().get(i);
                LinearLayout.LayoutParams btnLayout;
                if (Onboarding.TYPE_GUEST.equalsIgnoreCase(type)) {
                  btnLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                      ViewGroup.LayoutParams.WRAP_CONTENT);
                  btnLayout.setMargins(getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin),
                      0, getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin),
                      getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin));
                  guestButton.setLayoutParams(btnLayout);
                  bottomLayout.addView(guestButton);
                  authButtons.add(guestButton);
                }
                else if (Onboarding.TYPE_FACEBOOK.equalsIgnoreCase(type)) {
                  btnLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                      ViewGroup.LayoutParams.WRAP_CONTENT);
                  btnLayout.setMargins(getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin),
                      0, getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin),
                      getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin));
                  loginButton.setLayoutParams(btnLayout);
                  bottomLayout.addView(loginButton);
                  authButtons.add(loginButton);
                }
                else if (Onboarding.TYPE_SMS.equalsIgnoreCase(type)) {
                  btnLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                      , ViewGroup.LayoutParams.WRAP_CONTENT);
                  btnLayout.setMargins(getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin),
                      0, getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin),
                      getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin));
                  smsButton.setLayoutParams(btnLayout);
                  bottomLayout.addView(smsButton);
                  authButtons.add(smsButton);
                }
              }
              // Only the first listed button stays visible; the others are hidden behind the
              // "more" text. For example, a reply of SMS, Facebook, guest shows the SMS button
              // plus "more", and tapping "more" hides itself and reveals the Facebook and guest
              // buttons.
              if (authButtons.size() > 1) {
                for (int i = 1; i < authButtons.size(); i++) {
                  authButtons.get(i).setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                btnLayout.setMargins(getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin),
                    0, getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin),
                    getResources().getDimensionPixelSize(R.dimen.tw_sign_up_btn_margin));

                moreText.setLayoutParams(btnLayout);
                bottomLayout.addView(moreText);

                moreText.setOnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    moreText.setVisibility(View.GONE);
                    if (authButtons.size() > 1) {
                      for (int i = 1; i < authButtons.size(); i++) {
                        authButtons.get(i).setVisibility(View.VISIBLE);
                      }
                    }
                  }
                });
              }

            }
            // Setting up age range
            if (response.body().getAgeRange() != null && !TextUtils.isEmpty(response.body().getAgeRange())) {
              // Expects "min,max", e.g. "18,60" gives a minimum of 18 and a maximum of 60. Any
              // other part count is ignored, and both values are parsed before either is saved, so
              // a bad number stores neither.
              String[] ageRange = response.body().getAgeRange().split(",");
              if (ageRange.length == 2) {
                try {
                  int minAge = Integer.parseInt(ageRange[0]);
                  int maxAge = Integer.parseInt(ageRange[1]);
                  AppPreferences.setMinAge(getApplicationContext(), minAge);
                  AppPreferences.setMaxAge(getApplicationContext(), maxAge);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
            // Setting up community
            AppPreferences.setCommunity(getApplicationContext(), response.body().isCommunity());
          }
        }

        @Override public void onFailure(Call<Onboarding> call, Throwable t) {
          // Without the list there are no sign-up buttons, so the request is offered again.
          final Callback<Onboarding> callback = this;
          DialogUtils.showRetryDialog(SignUpActivity.this, "Error", "Do you want to retry?",
              new View.OnClickListener() {
                @Override public void onClick(View v) {
                  // The retry sends a new call with the same params and the same callback, so a
                  // later success builds the buttons exactly as a first success would.
                  retrofitHelper.getTwineApi().onBoarding(params).enqueue(callback);
                }
              }, new View.OnClickListener() {
                @Override public void onClick(View v) {
                  finish();
                }
              });
        }
      });
    }
  }

  CallbackManager callbackManager;
  /**
   * The Graph profile must contain id and name; if either is missing, the JSONException is caught
   * and no backend call is made. Gender and birthday are optional and are read again when the
   * backend replies.
   */
  private void handleProfile(final JSONObject object) {
    Log.d("SignUpActivity", "onCompleted: "+ object);
    try {
      final String id = object.getString("id");
      final String name = object.getString("name");
      Log.d("SignUpActivity",
          "onCompleted: name = " + name + " gender = " + (object.has("gender")
              ? object.getString("gender") : "") + " birthday = " + (object.has("birthday")
              ? object.getString("birthday") : "") + " id = " + id);

      if (getApplication() instanceof TwineApplication) {
        RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();

        // The request object supplies the device id, which both reply branches save to
        // preferences.
        final FBAuthentication authentication = new FBAuthentication(getApplicationContext());
        authentication.setFacebookId(id);
        authentication.setFacebookToken(accessToken.getToken());

        retrofitHelper.getTwineApi()
            .authenticationWithFacebook(authentication)
            .enqueue(new Callback<User>() {
              @Override public void onResponse(Call<User> call, Response<User> response) {
                Log.d("SignUpActivity", "onResponse: "+ response.message());

                String birthday = "";
                String gender = "";
                try {
                  gender = object.has("gender") ? object.getString("gender") : "";
                  if (object.has("birthday")) {
                    birthday = object.getString("birthday");
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                // The server signals a Facebook account with no existing user by an "Internal
                // Server Error" status message. Only that message routes to registration; any
                // other reply with a body is treated as a logged-in user.
                if (response.message().equalsIgnoreCase("Internal Server Error")) {
                  Intent splashScreenIntent = new Intent(SignUpActivity.this, ReligionActivity.class);
                  Bundle extras = new Bundle();
                  AppPreferences.setDeviceId(getApplicationContext(), authentication.getDeviceId());
                  // Login type 2 marks a Facebook registration; the guest path in onClick passes
                  // 0.
                  extras.putInt("com.mingle.OlympicsSocialClub.KEY_LOGIN_TYPE", 2);
                  extras.putString("com.mingle.OlympicsSocialClub.KEY_FB_USER_NAME", name);
                  if (!TextUtils.isEmpty(gender)) {
                    extras.putString("com.mingle.OlympicsSocialClub.KEY_FB_GENDER", gender);
                  }
                  extras.putString("com.mingle.OlympicsSocialClub.KEY_FB_TOKEN", accessToken.getToken());
                  extras.putString("com.mingle.OlympicsSocialClub.KEY_FB_ID", id);
                  if (!TextUtils.isEmpty(birthday)) {
                    // The third slash-separated part of the birthday is taken as the year, and the
                    // age is that year subtracted from YearProvider's current year, ignoring month
                    // and day. Fewer than three parts or a non-numeric year throws, which is
                    // caught, and the age extra is then left out.
                    String age[] = birthday.split("/");
                    try {
                      int fbYear = Integer.parseInt(age[2]);
                      extras.putInt("com.mingle.OlympicsSocialClub.KEY_FB_USER_AGE", (YearProvider.getCurrentYear()
                          - fbYear));
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }

                  splashScreenIntent.putExtras(extras);
                  startActivity(splashScreenIntent);
                } else if (response.body() != null) {
                  User user = response.body();
                  // The user is saved in the background through the app's Realm configuration
                  // while the login flag, device id and auth token are written to preferences; the
                  // app then restarts.
                  new SaveUserTask(((TwineApplication) getApplication()).getRealmConfiguration()).execute(user);
                  AppPreferences.setLoggedIn(getApplicationContext(), true);
                  AppPreferences.setDeviceId(getApplicationContext(), authentication.getDeviceId());
                  AppPreferences.setAuthToken(getApplicationContext(), user.getAuthToken());
                  AppUtils.restartApp(getApplicationContext());
                }
              }

              // A network failure is only logged; the user stays on this screen and can tap the
              // login button again.
              @Override public void onFailure(Call<User> call, Throwable t) {
                Log.d("SignUpActivity", "onFailure: "+ t.getMessage());
              }
            });
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void fetchProfile() {
    GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
      @Override public void onCompleted(JSONObject object, GraphResponse response) {
        handleProfile(object);
      }
    });
    Bundle parameters = new Bundle();
    // Asks only for these profile fields; handleProfile reads id, name, gender and birthday from
    // them.
    parameters.putString("fields", "id,name,gender,location,birthday");
    request.setParameters(parameters);
    request.executeAsync();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarding the result is what lets the Facebook login button deliver onSuccess, onCancel or
    // onError.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * On Lollipop and higher, registers a slide exit transition for this activity.
   */
  private void applyExitTransition() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Slide exitTransition = new Slide();
      // The slide exit transition lasts 1000 milliseconds.
      exitTransition.setDuration(1000);
      getWindow().setExitTransition(exitTransition);
    }
  }

  AccessToken accessToken;
  /**
   * Handles only the guest button and the terms link; SMS taps go to the listener set in onCreate,
   * and the Facebook button uses its own login callback.
   */
  @Override public void onClick(View v) {
    if (v.getId() == R.id.btnSignUp) {
      Intent splashScreenIntent = new Intent(this, ReligionActivity.class);
      Bundle extras = new Bundle();
      // Login type 0 marks a guest registration.
      extras.putInt("com.mingle.OlympicsSocialClub.KEY_LOGIN_TYPE", 0);
      splashScreenIntent.putExtras(extras);
      startActivity(splashScreenIntent);
    } else if (v.getId() == R.id.tvTerms) {
      Intent intent = new Intent(SignUpActivity.this, TermConditionsActivity.class);
      startActivity(intent);
    }
  }

}
