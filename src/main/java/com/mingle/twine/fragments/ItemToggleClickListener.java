/*
 * Keeps the fragment's checkedItems array and the ListView check state in step with taps. In
 * multiple choice, the last item is exclusive: choosing it clears all others, and choosing any
 * other item clears it. In single choice, each tap clears the array before toggling.
 */
package com.mingle.twine.fragments;

import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

class ItemToggleClickListener implements AdapterView.OnItemClickListener {

    final ItemsSelectionFragment fragment;

    ItemToggleClickListener(ItemsSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.singleChoice || (!fragment.singleChoice && position == fragment.checkedItems.length - 1 && !fragment.checkedItems[position])) {
            if (!fragment.singleChoice) {
                for (int i = 0; i < fragment.checkedItems.length; ++i) {
                    if (fragment.checkedItems[i]) {
                        fragment.listView.setItemChecked(i, false);
                    }
                }
            }

            Arrays.fill(fragment.checkedItems, false);
        } else if (!fragment.singleChoice && position != fragment.checkedItems.length - 1 && !fragment.checkedItems[position]) {
            fragment.checkedItems[fragment.checkedItems.length - 1] = false;
            fragment.listView.setItemChecked(fragment.checkedItems.length - 1, false);
        }
        // Example: multiple choice with length 4 and [true,false,false,false]; tapping 3 clears
        // everything, and then index 3 becomes true.
        fragment.checkedItems[position] = !fragment.checkedItems[position];

        fragment.adapter.notifyDataSetChanged();
    }
}
