/*
 * Copies the about-you field into the application's edit user after each text change and marks the
 * profile as having unsaved changes. Only afterTextChanged does any work, and it reads the
 * fragment's field directly rather than the Editable it is given.
 */
package com.mingle.twine.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mingle.twine.TwineApplication;

class AboutYouTextWatcher implements TextWatcher {
    final EditProfileFragment fragment;

    AboutYouTextWatcher(EditProfileFragment fragment) {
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
        String aboutYou = fragment.aboutYouEdit.getText().toString().trim();
        // Whitespace-only input trims to empty and is stored as an empty string. Both branches
        // mark a pending save, so clearing the field counts as a change.
        if (!TextUtils.isEmpty(aboutYou)) {
            ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setAboutYou(aboutYou);
            fragment.setRefreshPending(true);
        } else {
            ((TwineApplication) fragment.getActivity().getApplication()).getEditUser().setAboutYou("");
            fragment.setRefreshPending(true);
        }
    }
}
