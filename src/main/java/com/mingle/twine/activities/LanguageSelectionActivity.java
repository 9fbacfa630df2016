package com.mingle.twine.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Lists LocaleUtils' languages by their native names; a tap stores the code and restarts the app,
 * whose start applies it to the app's locale.
 */
public class LanguageSelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<String> names = new ArrayList<>();
        for (String code : LocaleUtils.getLanguageCodes()) {
            names.add(LocaleUtils.getLanguageName(code));
        }
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        String current = PreferenceUtils.getString(this, TwineConstants.PREFERENCE_LANGUAGE_CODE);
        if (TextUtils.isEmpty(current)) {
            current = Locale.getDefault().getLanguage();
        }
        int position = Arrays.asList(LocaleUtils.getLanguageCodes()).indexOf(current);
        if (position >= 0) {
            listView.setItemChecked(position, true);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PreferenceUtils.putString(this, TwineConstants.PREFERENCE_LANGUAGE_CODE, LocaleUtils.getLanguageCode(position));
        AppUtils.restartApp(getApplicationContext());
        finish();
    }
}
