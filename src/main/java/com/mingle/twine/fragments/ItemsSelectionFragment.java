/*
 * Shows a header and a checkable list of strings, configured by setters that must run before
 * onCreateView: the choice mode and checkedItems are read there. The ListView's checked positions
 * start from checkedItems. After that, ItemToggleClickListener updates both, and
 * CheckableItemAdapter draws from the ListView. Callers read the result through getCheckedItems.
 */
package com.mingle.twine.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

import java.util.ArrayList;

public class ItemsSelectionFragment extends Fragment {
    protected ListView listView;
    protected ArrayAdapter<String> adapter;
    protected TextView headerView;
    protected String headerText = "";
    protected ArrayList<String> items;
    protected boolean[] checkedItems;
    /**
     * Package-private so ItemToggleClickListener can choose between single and multiple toggle
     * rules.
     */
    boolean singleChoice;

    protected void setItems(ArrayList<String> items) {
        this.items = items;
    }

    protected void setCheckedItems(boolean[] checked) {
        // Copies the array so toggles do not change the caller's array. A null argument throws on
        // its length.
        checkedItems = new boolean[checked.length];
        System.arraycopy(checked, 0, checkedItems, 0, checked.length);
    }

    public boolean[] getCheckedItems() {
        // Returns the live array, not a copy, so it reflects every toggle made so far.
        return checkedItems;
    }

    protected void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    protected void setHeaderText(String text) {
        headerText = text;
    }

    private void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listView);
        headerView = (TextView) rootView.findViewById(R.id.tvHeader);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_items_selection, container, false);
        bindViews(view);

        listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        adapter = new CheckableItemAdapter(this, getActivity(),
                R.layout.tw_checkable_language_white_bg_item, items);
        listView.setAdapter(adapter);

        // initialize check status of item
        for (int i = 0; i < checkedItems.length; ++i) {
            if (checkedItems[i]) {
                listView.setItemChecked(i, true);
            }
        }

        listView.setOnItemClickListener(new ItemToggleClickListener(this));
        headerView.setText(headerText);
        return view;
    }

}
