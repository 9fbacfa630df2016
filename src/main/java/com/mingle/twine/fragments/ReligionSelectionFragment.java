package com.mingle.twine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.activities.ItemsSelectionActivity;
import com.mingle.twine.activities.ReligionActivity;
import com.mingle.twine.models.User;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Multiple choice selection of the religions the user is looking for.
 */
public class ReligionSelectionFragment extends ItemsSelectionFragment {

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReligionSelectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last entry of this resource array stands for "no preference": the match loop never
        // reaches it, and it is checked when the user has no religions.
        String[] religionDatas = getResources().getStringArray(R.array.tw_religion);

        setSingleChoice(false);

        setHeaderText(getString(R.string.tw_selection_looking_religion));

        ArrayList<String> religionData = new ArrayList<>(Arrays.asList(religionDatas));
        setItems(religionData);

        if (getActivity() instanceof ReligionActivity) {
            // For a ReligionActivity the partner selection checks the full religion list set just
            // above.
            setCheckedItems(((ReligionActivity) getActivity()).getPartnerReligionSelection());
        } else if (getActivity() instanceof ItemsSelectionActivity) {

            // We get the user data from the hosting activity
            User user = ((ItemsSelectionActivity) getActivity()).getSelectionUser();

            // Checked items must be initialized, before the parent fragment is created
            checkedItems = new boolean[religionDatas.length];
            // Fill the array with false booleans
            Arrays.fill(checkedItems, false);
            // According to the data we received, mark the list accordingly
            if (user.getLookingForReligions() != null && user.getLookingForReligions().size() != 0) {
                for (String religion : user.getLookingForReligions()) {
                    // The bound stops before the last entry, so a stored religion can never check
                    // the "no preference" row.
                    for (int i = 0; i < religionDatas.length - 1; i++) {
                        if (religionDatas[i].equalsIgnoreCase(religion)) {
                            checkedItems[i] = true;
                            break;
                        }
                    }
                }
            } else {
                // An empty or null religion list checks only the last row.
                checkedItems[checkedItems.length - 1] = true;
            }
        }
        // Call the "onCreateView" of ItemSelectionFragment to result in this fragment being initialized
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
