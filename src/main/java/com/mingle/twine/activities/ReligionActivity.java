package com.mingle.twine.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.fragments.GenderSelectionFragment;
import com.mingle.twine.fragments.GenderSelectionFragment2;
import com.mingle.twine.fragments.ItemsSelectionFragment;
import com.mingle.twine.fragments.ReligionFragment;
import com.mingle.twine.fragments.ReligionSelectionFragment;
import com.mingle.twine.fragments.ReligionSelectionFragment2;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.storage.SaveUserTask;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.DialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration of a new user (login type 0 guest, 1 SMS, 2 Facebook): the summary (ReligionFragment)
 * opens the gender and religion steps; Next registers (POST /v2/users), sends the GCM push token and
 * restarts the app, whose splash screen then starts the session.
 */
public class ReligionActivity extends BaseActivity {

    private int loginType;
    private String fbName;
    private String fbGender;
    private int fbAge = -1;
    private String fbId;
    private String fbToken;
    private String smsPhoneNumber;

    private boolean[] genderSelection = new boolean[TwineConstants.MY_GENDER.length];
    private boolean[] religionSelection = new boolean[TwineConstants.RELIGION.length];
    private boolean[] partnerGenderSelection = new boolean[TwineConstants.GENDER.length];
    private boolean[] partnerReligionSelection = new boolean[TwineConstants.RELIGION.length];

    private boolean nextMenuVisible;
    private ReligionFragment summaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_religion);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        loginType = extras.getInt("com.mingle.OlympicsSocialClub.KEY_LOGIN_TYPE", 0);
        fbName = extras.getString("com.mingle.OlympicsSocialClub.KEY_FB_USER_NAME");
        fbAge = extras.getInt("com.mingle.OlympicsSocialClub.KEY_FB_USER_AGE", -1);
        fbId = extras.getString("com.mingle.OlympicsSocialClub.KEY_FB_ID");
        fbToken = extras.getString("com.mingle.OlympicsSocialClub.KEY_FB_TOKEN");
        smsPhoneNumber = extras.getString("com.mingle.OlympicsSocialClub.KEY_SMS_PHONE_NUMBER");
        // A Facebook gender counts as known only when it is one of the choices.
        String gender = extras.getString("com.mingle.OlympicsSocialClub.KEY_FB_GENDER");
        for (int i = 0; i < TwineConstants.MY_GENDER.length; i++) {
            if (TwineConstants.MY_GENDER[i].equalsIgnoreCase(gender)) {
                genderSelection[i] = true;
                fbGender = TwineConstants.MY_GENDER[i];
            }
        }
        // The last religion entry means "any / not stated".
        religionSelection[religionSelection.length - 1] = true;
        partnerReligionSelection[partnerReligionSelection.length - 1] = true;

        summaryFragment = new ReligionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, summaryFragment).commit();
    }

    /** The name known from Facebook, or null. */
    public String saveRegistrationId() {
        return fbName;
    }

    /** The gender known from Facebook, or null. */
    public String registerInBackground() {
        return fbGender;
    }

    /** The age known from Facebook, -1 if none. */
    public int checkPlayServices() {
        return fbAge;
    }

    /** The own gender selection, by the index of TwineConstants.MY_GENDER. */
    public boolean[] updatePushToken2() {
        return genderSelection;
    }

    public boolean[] getReligionSelection() {
        return religionSelection;
    }

    public boolean[] getPartnerGenderSelection() {
        return partnerGenderSelection;
    }

    public boolean[] getPartnerReligionSelection() {
        return partnerReligionSelection;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setNextMenuVisible(boolean visible) {
        nextMenuVisible = visible;
        supportInvalidateOptionsMenu();
    }

    public void showGenderStep() {
        showStep(new GenderSelectionFragment2());
    }

    public void showReligionStep() {
        showStep(new ReligionSelectionFragment2());
    }

    public void showPartnerGenderStep() {
        showStep(new GenderSelectionFragment());
    }

    public void showPartnerReligionStep() {
        showStep(new ReligionSelectionFragment());
    }

    private void showStep(Fragment step) {
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, step).addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tw_menu_next, menu);
        menu.findItem(R.id.action_next).setVisible(nextMenuVisible);
        return true;
    }

    /** Next keeps a step's choice and goes back to the summary; on the summary it registers. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.layoutContent);
            if (current instanceof ItemsSelectionFragment) {
                boolean[] checked = ((ItemsSelectionFragment) current).getCheckedItems();
                if (current instanceof GenderSelectionFragment2) {
                    genderSelection = checked;
                } else if (current instanceof GenderSelectionFragment) {
                    partnerGenderSelection = checked;
                } else if (current instanceof ReligionSelectionFragment2) {
                    religionSelection = checked;
                } else {
                    partnerReligionSelection = checked;
                }
                getSupportFragmentManager().popBackStack();
            } else {
                submitRegistration();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static int firstChecked(boolean[] selection) {
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                return i;
            }
        }
        return -1;
    }

    /** Checks the name, the age (onboarding age range) and the genders, then registers. */
    public void submitRegistration() {
        String name = summaryFragment.getName().trim();
        int age;
        try {
            age = Integer.parseInt(summaryFragment.getAge().trim());
        } catch (NumberFormatException e) {
            age = -1;
        }
        int minAge = AppPreferences.getMinAge(getApplicationContext());
        int maxAge = AppPreferences.getMaxAge(getApplicationContext());
        int gender = firstChecked(genderSelection);
        int lookingFor = firstChecked(partnerGenderSelection);
        if (TextUtils.isEmpty(name)) {
            DialogUtils.showDialog(this, "", "Please enter your name", null);
            return;
        }
        if (age < minAge || age > maxAge) {
            DialogUtils.showDialog(this, "", "Your age must be between " + minAge + " and " + maxAge, null);
            return;
        }
        if (gender < 0 || lookingFor < 0) {
            DialogUtils.showDialog(this, "", "Please choose your gender and who you are looking for", null);
            return;
        }

        final Register register = new Register(getApplicationContext());
        register.setName(name);
        register.setYearOfBirth(YearProvider.getCurrentYear() - age);
        register.setGender(TwineConstants.MY_GENDER[gender].toLowerCase());
        register.setLookingFor(TwineConstants.GENDER[lookingFor].toLowerCase());
        String[] religions = getResources().getStringArray(R.array.tw_religion);
        ArrayList<String> lookingForReligions = new ArrayList<>();
        for (int i = 0; i < religions.length - 1; i++) {
            if (religionSelection[i]) {
                register.setReligion(religions[i]);
            }
            if (partnerReligionSelection[i]) {
                lookingForReligions.add(religions[i]);
            }
        }
        register.setLookingForReligions(lookingForReligions);
        if (loginType == 2) {
            register.setFacebook(fbId, fbToken);
        } else if (loginType == 1) {
            register.setPhoneNumber(smsPhoneNumber);
        }
        AppPreferences.setDeviceId(getApplicationContext(), register.getDeviceId());

        final RetrofitHelper retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelper();
        showLoading();
        Call<User> call = retrofitHelper.getTwineApi().register(register);
        addRequest(call);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                removeRequest(call);
                User user = response.body();
                if (user == null) {
                    hideLoading();
                    DialogUtils.showDialog(ReligionActivity.this, "Error",
                            retrofitHelper.getErrorMessage(response.errorBody()), null);
                    return;
                }
                new SaveUserTask(((TwineApplication) getApplication()).getRealmConfiguration()).execute(user);
                AppPreferences.setLoggedIn(getApplicationContext(), true);
                AppPreferences.setAuthToken(getApplicationContext(), user.getAuthToken());
                updatePushToken(user);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                removeRequest(call);
                hideLoading();
                String errorMsg = TextUtils.isEmpty(t.getMessage()) ? "" : (t.getMessage() + "\n");
                DialogUtils.showRetryDialog(ReligionActivity.this, "Error", errorMsg + "Do you want to retry?",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitRegistration();
                            }
                        }, null);
            }
        });
    }

    /**
     * Registers with GCM (the id is kept under registration_id), sends it as the new user's push
     * token (PUT /v2/users/{id}/update_push_token), then restarts into the session.
     */
    private void updatePushToken(final User user) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String registrationId = GoogleCloudMessaging.getInstance(getApplicationContext())
                            .register("YOUR_GCM_SENDER_ID");
                    PreferenceUtils.putString(getApplicationContext(), TwineConstants.PROPERTY_REG_ID, registrationId);
                    return registrationId;
                } catch (IOException e) {
                    Log.i(TwineConstants.GCM_TAG, "Registration failed: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                if (registrationId == null) {
                    openSession();
                    return;
                }
                user.setAndroidPushToken(registrationId);
                Map<String, String> params = new Base(getApplicationContext()).toStringParams();
                params.put("push_token", registrationId);
                ((TwineApplication) getApplication()).getRetrofitHelper().getTwineApi()
                        .updatePushToken(user.getId(), params).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        openSession();
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.i(TwineConstants.GCM_TAG, "Updating token error on server: " + t.getMessage());
                        openSession();
                    }
                });
            }
        }.execute();
    }

    private void openSession() {
        hideLoading();
        AppUtils.restartApp(getApplicationContext());
    }
}
