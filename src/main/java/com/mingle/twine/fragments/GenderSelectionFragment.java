package com.mingle.twine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.activities.ItemsSelectionActivity;
import com.mingle.twine.activities.ReligionActivity;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.models.User;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Single choice selection of the gender the user is looking for.
 */
public class GenderSelectionFragment extends ItemsSelectionFragment {

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GenderSelectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This time we specify we only want one option
        setSingleChoice(true);

        // Here we set the selection prompt we want to have
        setHeaderText(getString(R.string.tw_selection_looking_gender));

        // The registration's partner gender selection checks the fixed gender constants.
        if (getActivity() instanceof ReligionActivity) {
            setCheckedItems(((ReligionActivity) getActivity()).getPartnerGenderSelection());
            ArrayList<String> genderData = new ArrayList<>(Arrays.asList(TwineConstants.GENDER));
            setItems(genderData);
        } else if (getActivity() instanceof ItemsSelectionActivity) {

            // We get the user data from the hosting activity
            User user = ((ItemsSelectionActivity) getActivity()).getSelectionUser();

            // When the user has no looking-for genders, no items are set and checked items are
            // left as they were.
            ArrayList<String> selectedLookingForGenders = user.getChannelSetting().getAvailableLookingFor();

            // Genders that match the resource array
            ArrayList<String> items = new ArrayList<>();

            if (selectedLookingForGenders != null) {
                // These are the data we will be displaying in our list
                String[] genderStringArray = getResources().getStringArray(R.array.tw_gender_array);

                for (int i = 0; i < selectedLookingForGenders.size(); i++) {
                    //Add the value only if looking value matches data in resource
                    for (String genderString : genderStringArray) {
                        // Stored values are matched without case, but the resource spelling is
                        // what gets shown; values with no match are dropped.
                        if (genderString.equalsIgnoreCase(selectedLookingForGenders.get(i))) {
                            items.add(genderString);
                            break;
                        }
                    }
                }

                // We now set the items list to the data from the user
                setItems(items);

                // Checked items must be initialized, before the parent fragment is created
                checkedItems = new boolean[selectedLookingForGenders.size()];
                // Fill the array with false booleans
                Arrays.fill(checkedItems, false);
                // According to the data we received, mark the list accordingly
                for (int i = 0; i < selectedLookingForGenders.size(); i++) {
                    // Only the first entry matching the user's current looking-for value is
                    // checked, which keeps the single choice rule. The index counts stored
                    // genders, so it lines up with the shown items only when every stored gender
                    // matched.
                    if (selectedLookingForGenders.get(i).equalsIgnoreCase(user.getLookingFor())) {
                        checkedItems[i] = true;
                        break;
                    }
                }
            }
        }

        // Call the "onCreateView" of ItemSelectionFragment to result in this fragment being initialized
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
