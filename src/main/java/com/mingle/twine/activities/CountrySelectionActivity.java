/*
 * Lets the user pick a country from a list and hands the chosen name and numeric calling code back
 * to the caller as an activity result. The launch extras "country_numeric_code" and "country_name"
 * seed the current choice, and the adapter is built with that choice. Taps on rows reach
 * selectionListener, which overwrites both fields. The select button returns the fields under the
 * same two extra keys with RESULT_OK and closes the screen.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.views.adapters.CountryAdapter;
import com.mingle.twine.views.adapters.CountrySelectListener;

public class CountrySelectionActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatButton btnSelect;

    private RecyclerView rvCountries;

    private CountryAdapter countryAdapter;

    /**
     * Default pair, kept in step with countryName, used when the activity is started without
     * extras.
     */
    String countryCode = "1";

    String countryName = "United States";

    /**
     * CountryAdapter calls this when a row is picked; it only records the choice, so nothing
     * reaches the caller until the select button is pressed.
     */
    private CountrySelectListener selectionListener = new CountrySelectListener() {
        @Override
        public void onCountrySelected(View view, String name, String code) {
            countryName = name;
            countryCode = code;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selection);
        if(getIntent().getExtras()!=null){
            // The defaults also cover a bundle that exists but lacks one of the keys.
            countryCode = getIntent().getExtras().getString("country_numeric_code", "1");
            countryName = getIntent().getExtras().getString("country_name", "United States");
        }
        // Views must be looked up first: the listener setup and the adapter setup both dereference
        // them.
        findViews();
        setEventListeners();
        setupRecyclerView();
    }

    private void findViews() {
        rvCountries = (RecyclerView) findViewById(R.id.rv_country);
        btnSelect = (AppCompatButton) findViewById(R.id.btn_select);
    }

    private void setEventListeners() {
        btnSelect.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        // Built after the extras are read so the adapter starts from the country passed in, not
        // the hard-coded default.
        countryAdapter = new CountryAdapter(getApplicationContext(),countryName, countryCode, selectionListener);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvCountries.setLayoutManager(layoutManager);
        rvCountries.setItemAnimator(new DefaultItemAnimator());
        rvCountries.setAdapter(countryAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSelect) {
            Intent intent = new Intent();
            // Same keys as the incoming extras, so a caller can pass this result straight back in
            // on the next launch.
            intent.putExtra("country_name", countryName);
            intent.putExtra("country_numeric_code", countryCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
