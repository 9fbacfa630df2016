/*
 * Turns the age typed on the profile screen into a year of birth on the application's edit user
 * and marks the profile as having unsaved changes.
 */
package com.mingle.twine.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.TwineApplication;

class AgeTextWatcher implements TextWatcher {
    final EditProfileFragment fragment;

    AgeTextWatcher(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String age = fragment.ageEdit.getText().toString();
        if (!TextUtils.isEmpty(age)) {
            try {
                int ageValue = Integer.parseInt(age);
                // The year of birth is the current year minus the typed age, so an age of 30
                // stores the current year minus 30.
                int yearGap = YearProvider.getCurrentYear() - ageValue;
                ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setYearOfBirth(yearGap);
                fragment.setRefreshPending(true);
            } catch (NumberFormatException e) {
                ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setYearOfBirth(0);
                fragment.setRefreshPending(true);
                e.printStackTrace();
            }
        } else {
            ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setYearOfBirth(0);
            fragment.setRefreshPending(true);
        }
    }
}
