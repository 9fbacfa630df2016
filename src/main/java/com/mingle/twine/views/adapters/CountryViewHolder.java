/*
 * Holds one country row's name, code and check views and turns a tap on the row into a selection
 * on the adapter.
 */
package com.mingle.twine.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

public class CountryViewHolder extends RecyclerView.ViewHolder {
    final CountryAdapter adapter;
    public final View root;
    public final TextView nameText;
    public final TextView codeText;
    public final RelativeLayout checkView;

    public CountryViewHolder(final CountryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.root = itemView;
        nameText = (TextView) itemView.findViewById(R.id.tv_country_name);
        codeText = (TextView) itemView.findViewById(R.id.tv_country_code);
        checkView = (RelativeLayout) itemView.findViewById(R.id.img_check);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.listener != null) {
                    // A tap on a row that is being removed has NO_POSITION and is ignored, since
                    // -1 cannot index the filtered lists.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The selection is written to the adapter before the listener runs, so the
                    // listener and the next binding both see the new pair. Nothing is stored when
                    // no listener is set.
                    adapter.selectedName = adapter.filteredNames.get(pos);
                    adapter.selectedCode = adapter.filteredCodes.get(pos);
                    adapter.listener.onCountrySelected(v, adapter.selectedName, adapter.selectedCode);
                    // A full refresh is used because the previously checked row, at an unknown
                    // position, must also be redrawn without its check.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


}
