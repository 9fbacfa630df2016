/*
 * Shows the terms of service, read from a raw resource, in a text view, with the app URL string
 * and the installed version name beneath it. The toolbar shows its up button and hides its title.
 */
package com.mingle.twine.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.utils.AppUtils;

/**
 * This activity displays the terms content, read from a raw resource file, in a Text View.
 */
public class TermConditionsActivity extends BaseActivity {

    private TextView termsContent;
    private String termsText;

    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_conditions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns a usable bar here because the toolbar was just set as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        termsContent = (TextView) findViewById(R.id.tv_term_condition_dialog_content);
        versionText = (TextView)findViewById(R.id.tv_term_condition_dialog_version);
        loadTerms();
    }

    private void loadTerms() {
        termsText = AppUtils.readRawResource(this, R.raw.term_of_service) ;
        termsContent.setText(termsText);

        // The lookup uses this app's own package name; if it fails, the exception is printed and
        // the version view keeps whatever the layout gave it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String appURL = getString(R.string.tw_app_url);
            versionText.setText(appURL + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
