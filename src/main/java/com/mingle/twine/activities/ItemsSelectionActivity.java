package com.mingle.twine.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.fragments.GenderSelectionFragment;
import com.mingle.twine.fragments.GenderSelectionFragment2;
import com.mingle.twine.fragments.ItemsSelectionFragment;
import com.mingle.twine.fragments.ReligionSelectionFragment;
import com.mingle.twine.fragments.ReligionSelectionFragment2;
import com.mingle.twine.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the gender, religion, looking-for gender or looking-for religions (TYPE_RELIGION with
 * MULTI_SELECTION_KEY) of the edit user; "next" writes the choice into it and returns RESULT_OK.
 */
public class ItemsSelectionActivity extends BaseActivity {
    public static final String TYPE_KEY = "TYPE_KEY";
    public static final String MULTI_SELECTION_KEY = "MULTI_SELECTION_KEY";
    public static final int TYPE_GENDER = 0;
    public static final int TYPE_RELIGION = 1;
    public static final int TYPE_LOOKING_FOR_GENDER = 2;

    private int type;
    private boolean multiSelection;
    private ItemsSelectionFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_selection);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        type = getIntent().getIntExtra(TYPE_KEY, TYPE_GENDER);
        multiSelection = getIntent().getBooleanExtra(MULTI_SELECTION_KEY, false);
        if (type == TYPE_GENDER) {
            fragment = new GenderSelectionFragment2();
        } else if (type == TYPE_LOOKING_FOR_GENDER) {
            fragment = new GenderSelectionFragment();
        } else if (multiSelection) {
            fragment = new ReligionSelectionFragment();
        } else {
            fragment = new ReligionSelectionFragment2();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, fragment).commit();
    }

    /** The user being edited: the settings working copy. */
    public User getSelectionUser() {
        return ((TwineApplication) getApplication()).getEditUser();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tw_menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            applySelection();
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Copies the checked items into the edit user; nothing checked keeps its value. */
    void applySelection() {
        boolean[] checked = fragment.getCheckedItems();
        User user = getSelectionUser();
        if (checked == null || user == null) {
            return;
        }
        String[] religions = getResources().getStringArray(R.array.tw_religion);
        ArrayList<String> lookingForReligions = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (!checked[i]) {
                continue;
            }
            if (type == TYPE_GENDER) {
                user.setGender(user.getChannelSetting().getAvailableGender().get(i));
            } else if (type == TYPE_LOOKING_FOR_GENDER) {
                user.setLookingFor(user.getChannelSetting().getAvailableLookingFor().get(i));
            } else if (multiSelection) {
                // The last religion entry stands for "no preference" and leaves the list empty.
                if (i < religions.length - 1) {
                    lookingForReligions.add(religions[i]);
                }
            } else {
                user.setReligion(i < religions.length - 1 ? religions[i] : "");
            }
        }
        if (type == TYPE_RELIGION && multiSelection) {
            user.setLookingForReligions(lookingForReligions);
        }
    }
}
