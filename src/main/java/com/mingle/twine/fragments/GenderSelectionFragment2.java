/*
 * Turns the generic item selection screen into a single-choice gender picker, choosing items and
 * checked state by the hosting activity before delegating view creation to the base fragment.
 * Under ReligionActivity the fixed MY_GENDER constants are listed and the checks come from the
 * activity; under ItemsSelectionActivity the channel's available genders are listed with display
 * labels and the user's gender is pre-checked.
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

public class GenderSelectionFragment2 extends ItemsSelectionFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setSingleChoice(true);
    setHeaderText(getString(R.string.tw_selection_your_gender));

    // The registration's own gender selection checks the fixed gender constants.
    if (getActivity() instanceof ReligionActivity) {
      setCheckedItems(((ReligionActivity) getActivity()).updatePushToken2());
      setItems(new ArrayList<String>(Arrays.asList(TwineConstants.MY_GENDER)));
    } else if (getActivity() instanceof ItemsSelectionActivity) {
      User user = ((ItemsSelectionActivity)getActivity()).getSelectionUser();
      ArrayList<String> values = user.getChannelSetting().getAvailableGender();
      ArrayList<String> array = new ArrayList<>();
      if(values != null) {
        String[] genderStringArray = getResources().getStringArray(R.array.tw_gender_array);
        for (int i = 0; i < values.size(); i++) {
	      // Each channel gender is shown with the string array's label that matches it without
	      // case, in the channel's order; one with no label there is shown as stored.
	      String label = values.get(i);
	      for (String genderString : genderStringArray) {
		    if (genderString.equalsIgnoreCase(values.get(i))) {
		      label = genderString;
		      break;
		    }
	      }
	      array.add(label);
        }
        setItems(array);
        // One flag per channel value, matching the items list index for index because each value
        // added exactly one label.
        checkedItems = new boolean[values.size()];
        Arrays.fill(checkedItems, false);

        // Checks only the first value equal to the user's gender ignoring case, e.g. values
        // ["male", "female"] with gender "FEMALE" give flags [false, true]; no match leaves all
        // unchecked.
        for (int i = 0; i < values.size(); i++) {
	      if (values.get(i).equalsIgnoreCase(user.getGender())) {
		    checkedItems[i] = true;
		    break;
	      }
        }
      }
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }
}
