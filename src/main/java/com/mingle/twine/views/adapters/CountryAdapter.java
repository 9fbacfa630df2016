/*
 * Shows a checkable list of countries with calling codes, taken from two parallel string-array
 * resources in which index i of the names matches index i of the codes. Filtered copies of both
 * lists back the rows. CountryViewHolder reads them by position on a tap, stores the chosen pair
 * in selectedName and selectedCode, and refreshes. Binding then checks the row whose name and code
 * both match.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.OlympicsSocialClub.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {

    CountrySelectListener listener;
    private List<String> countryNames;
    private List<String> countryCodes;
    List<String> filteredNames;
    List<String> filteredCodes;
    private Context context;
    String selectedName;
    String selectedCode;

    public CountryAdapter(Context context, String selectedName, String selectedCode, CountrySelectListener listener) {
        this.context = context;
        this.selectedCode = selectedCode;
        this.selectedName = selectedName;
        this.listener = listener;

        countryNames = Arrays.asList(context.getResources().getStringArray(R.array.tw_country_names));
        countryCodes = Arrays.asList(context.getResources().getStringArray(R.array.tw_country_numeric_codes));
        // The filtered lists start as mutable copies of every country. They must stay the same
        // length and in step, because the count uses the names while binding reads both lists at
        // one index.
        filteredNames = new ArrayList<>();
        filteredNames.addAll(countryNames);

        filteredCodes = new ArrayList<>();
        filteredCodes.addAll(countryCodes);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.tw_checkable_country_item, parent, false);
        return new CountryViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        String name = filteredNames.get(position);
        String code = filteredCodes.get(position);
        holder.nameText.setText(name);
        // Codes are stored without the plus sign, so a stored 44 is shown as +44.
        holder.codeText.setText("+" + code);

        // set check
        if (name.equalsIgnoreCase(selectedName) && code.equalsIgnoreCase(selectedCode)) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check's space, so rows keep the same layout whether checked or
            // not.
            holder.checkView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return filteredNames != null && filteredCodes != null ? filteredNames.size() : 0;
    }
}
