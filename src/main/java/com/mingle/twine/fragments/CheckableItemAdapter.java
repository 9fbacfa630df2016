/*
 * Renders each row of ItemsSelectionFragment's list. A row's checked look is read from the
 * fragment's ListView check state, not from this adapter's data. ItemToggleClickListener therefore
 * updates the ListView and then calls notifyDataSetChanged so rows redraw.
 */
package com.mingle.twine.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

import java.util.List;

class CheckableItemAdapter extends ArrayAdapter<String> {

    final ItemsSelectionFragment fragment;

    CheckableItemAdapter(ItemsSelectionFragment fragment, Context context, int resource, List objects) {
        super(context, resource, objects);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so each row re-reads its
        // check state when drawn.
        View rowView = inflater.inflate(R.layout.tw_checkable_language_white_bg_item, null);

        View checkView = rowView.findViewById(R.id.imgCheck);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.tvContent);

        txtTitle.setText(getItem(position));

        // A checked row shows the mark at full title opacity. An unchecked row hides the mark with
        // INVISIBLE, which keeps its layout space, and dims the title to half opacity.
        if (fragment.listView.isItemChecked(position)) {
            checkView.setVisibility(View.VISIBLE);
            txtTitle.setAlpha(1.0f);
        } else {
            checkView.setVisibility(View.INVISIBLE);
            txtTitle.setAlpha(0.5f);
        }
        return rowView;
    }
}
