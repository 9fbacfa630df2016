/*
 * Sets up the shared selection screen as a single-choice religion list, then pre-checks the
 * current choice: either ReligionActivity's stored selection, or the user's religion text matched
 * against the tw_religion array under ItemsSelectionActivity.
 */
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

public class ReligionSelectionFragment2 extends ItemsSelectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] religions = getResources().getStringArray(R.array.tw_religion);
        setSingleChoice(true);
        setHeaderText(getString(R.string.tw_selection_religion));
        setItems(new ArrayList<>(Arrays.asList(TwineConstants.RELIGION)));
        if(getActivity() instanceof ReligionActivity) {
            setCheckedItems(((ReligionActivity)getActivity()).getReligionSelection());
        } else if(getActivity() instanceof ItemsSelectionActivity) {
            User user = ((ItemsSelectionActivity)getActivity()).getSelectionUser();
            // Sized from tw_religion while the items come from TwineConstants.RELIGION, so both
            // lists must line up index for index.
            checkedItems = new boolean[religions.length];
            Arrays.fill(checkedItems, false);
            if(user.getReligion() != null && !"".equalsIgnoreCase(user.getReligion())) {
                // The last entry is left out of matching; a null or empty religion checks only
                // that entry, and text matching no earlier entry leaves nothing checked.
                for(int i = 0; i < religions.length - 1; i++) {
                    if(religions[i].equalsIgnoreCase(user.getReligion())) {
                        checkedItems[i] = true;
                        break;
                    }
                }
            } else {
                checkedItems[checkedItems.length - 1] = true;
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
