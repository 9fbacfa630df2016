/*
 * Callback for a chosen country, given the tapped view and that row's name and code.
 */
package com.mingle.twine.views.adapters;

import android.view.View;

public interface CountrySelectListener {
    void onCountrySelected(View v, String countryName, String countryCode);
}
