/*
 * Shows a registration summary with name and age inputs and rows for the user's gender, religion
 * and partner preferences. When ReligionActivity hosts it, values the activity already holds are
 * pre-filled and their rows hidden, and each missing value reveals the "your info" header.
 * refreshSummary copies the activity's selections into the row labels. Tapping a row asks the
 * activity for that selection step, and the activity reads the inputs back through getName and
 * getAge.
 */
package com.mingle.twine.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.activities.ReligionActivity;
import com.mingle.twine.models.TwineConstants;

public class ReligionFragment extends Fragment implements View.OnClickListener {

    /**
     * Rows for the name and age inputs are hidden when the activity already supplies those values.
     */
    private View itemGenderView;
    private View itemAgeView;
    private View itemNameView;
    private View itemReligionView;
    private View itemLookingForGenderView;
    private View itemLookingForReligionView;

    private TextView genderText;
    private TextView religionText;
    private TextView lookingForGenderText;
    private TextView lookingForReligionText;
    private EditText nameInput;
    private EditText ageInput;
    /**
     * yourInfoText is shown whenever any of the name, gender or age values has to be entered by
     * hand.
     */
    private TextView yourInfoText;
    private TextView lookingForText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_religion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemGenderView = view.findViewById(R.id.itemGender);
        itemAgeView = view.findViewById(R.id.itemAge);
        itemNameView = view.findViewById(R.id.itemName);
        itemReligionView = view.findViewById(R.id.itemReligion);
        itemLookingForGenderView = view.findViewById(R.id.itemLookingForGender);
        itemLookingForReligionView = view.findViewById(R.id.itemLookingForReligion);

        genderText = (TextView) view.findViewById(R.id.tvGender);
        religionText = (TextView) view.findViewById(R.id.tvReligion);
        lookingForGenderText = (TextView) view.findViewById(R.id.tvLookingForGender);
        lookingForReligionText = (TextView) view.findViewById(R.id.tvLookingForReligion);
        nameInput = (EditText) view.findViewById(R.id.etName);
        ageInput = (EditText) view.findViewById(R.id.etAge);
        yourInfoText = (TextView) view.findViewById(R.id.tvYourInfo);
        lookingForText = (TextView) view.findViewById(R.id.tvLookingFor);

        itemGenderView.setOnClickListener(this);
        itemReligionView.setOnClickListener(this);
        itemLookingForGenderView.setOnClickListener(this);
        itemLookingForReligionView.setOnClickListener(this);

        yourInfoText.setVisibility(View.GONE);
        lookingForText.setVisibility(View.GONE);

        // Only the partner-gender row is offered under the "looking for" header; both religion
        // rows are hidden, though refreshSummary still fills their labels.
        itemReligionView.setVisibility(View.GONE);
        itemLookingForReligionView.setVisibility(View.GONE);
        itemLookingForGenderView.setVisibility(View.VISIBLE);
        lookingForText.setVisibility(View.VISIBLE);

        if (getActivity() instanceof ReligionActivity) {
            ReligionActivity activity = ((ReligionActivity) getActivity());
            // A non-empty saveRegistrationId result becomes the name and its row is hidden, so the
            // value is still returned by getName but cannot be edited.
            if (!TextUtils.isEmpty(activity.saveRegistrationId())) {
                nameInput.setText(activity.saveRegistrationId());
                itemNameView.setVisibility(View.GONE);
            } else {
                yourInfoText.setVisibility(View.VISIBLE);
            }
            // Same pattern for gender: a non-empty registerInBackground value fills the label and
            // hides the row.
            if (!TextUtils.isEmpty(activity.registerInBackground())) {
                genderText.setText(activity.registerInBackground());
                itemGenderView.setVisibility(View.GONE);
            } else {
                yourInfoText.setVisibility(View.VISIBLE);
            }
            // -1 from checkPlayServices means no value; any other, say 25, is written as "25" into
            // the age input and the row is hidden.
            if (activity.checkPlayServices() != -1) {
                ageInput.setText(String.valueOf(activity.checkPlayServices()));
                itemAgeView.setVisibility(View.GONE);
            } else {
                yourInfoText.setVisibility(View.VISIBLE);
            }
        }
        refreshSummary();

    }

    /**
     * Valid only after onViewCreated has assigned nameInput.
     */
    public String getName() {
        return nameInput.getText().toString();
    }

    /**
     * Returns the raw text, so callers must parse and check it.
     */
    public String getAge() {
        return ageInput.getText().toString();
    }

    /**
     * Does nothing unless the host is ReligionActivity. Otherwise it fills all four labels and
     * shows the activity's next menu item; submission also requires login type 2 and both headers
     * hidden.
     */
    private void refreshSummary() {
        if (getActivity() instanceof ReligionActivity) {
            showSelectedGender();
            showSelectedReligion();
            showSelectedLookingForGender();
            showSelectedLookingForReligion();
            ((ReligionActivity) getActivity()).setNextMenuVisible(true);
            if (((ReligionActivity) getActivity()).getLoginType() == 2 &&
                    yourInfoText.getVisibility() == View.GONE &&
                    lookingForText.getVisibility() == View.GONE) {
                ((ReligionActivity) getActivity()).submitRegistration();
            }
        }
    }

    /**
     * Takes the first true entry of the updatePushToken2 array as an index into
     * TwineConstants.MY_GENDER; with no true entry the label keeps its text.
     */
    private void showSelectedGender() {
        boolean[] selection = ((ReligionActivity) getActivity()).updatePushToken2();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                genderText.setText(TwineConstants.MY_GENDER[i]);
                break;
            }
        }
    }

    /**
     * The tw_religion array must be at least as long as the selection array; only the first
     * selected religion is shown.
     */
    private void showSelectedReligion() {
        String[] religionArray = getResources().getStringArray(R.array.tw_religion);
        boolean[] selection = ((ReligionActivity) getActivity()).getReligionSelection();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                religionText.setText(religionArray[i]);
                break;
            }
        }
    }

    /**
     * Uses TwineConstants.GENDER rather than MY_GENDER, with the same first-match rule.
     */
    private void showSelectedLookingForGender() {
        boolean[] selection = ((ReligionActivity) getActivity()).getPartnerGenderSelection();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                lookingForGenderText.setText(TwineConstants.GENDER[i]);
                break;
            }
        }
    }

    /**
     * Several partner religions may be chosen, so all are joined: selections at 0 and 2 give
     * religionArray[0] + "," + religionArray[2]; none selected leaves the label empty.
     */
    private void showSelectedLookingForReligion() {
        String[] religionArray = getResources().getStringArray(R.array.tw_religion);
        boolean[] selection = ((ReligionActivity) getActivity()).getPartnerReligionSelection();
        String selectedReligions = "";
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                if (!"".equalsIgnoreCase(selectedReligions)) {
                    selectedReligions += "," + religionArray[i];
                } else {
                    selectedReligions += religionArray[i];
                }
            }
        }
        lookingForReligionText.setText(selectedReligions);
    }

    /**
     * Each row opens its selection step in ReligionActivity; under any other host, taps do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == itemGenderView) {
            if (getActivity() instanceof ReligionActivity) {
                ((ReligionActivity) getActivity()).showGenderStep();
            }
        } else if (v == itemReligionView) {
            if (getActivity() instanceof ReligionActivity) {
                ((ReligionActivity) getActivity()).showReligionStep();
            }
        } else if (v == itemLookingForGenderView) {
            if (getActivity() instanceof ReligionActivity) {
                ((ReligionActivity) getActivity()).showPartnerGenderStep();
            }
        } else if (v == itemLookingForReligionView) {
            if (getActivity() instanceof ReligionActivity) {
                ((ReligionActivity) getActivity()).showPartnerReligionStep();
            }
        }
    }
}
