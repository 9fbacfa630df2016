/*
 * RecyclerView adapter that shows chat background choices, each given as a drawable resource name,
 * and puts a check mark on the one selected row. The row images are looked up by name through
 * AppUtils.getResourceId when each row is bound. selectedPosition starts at -1, so no row is
 * checked until a caller sets one.
 */
package com.mingle.twine.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.utils.AppUtils;
import com.mingle.twine.views.holders.ImageHolder;

import java.util.List;

public class ChatBackgroundAdapter extends RecyclerView.Adapter<ImageHolder> {
    private int selectedPosition = -1;
    private List<String> items;

    public ChatBackgroundAdapter(List<String> items) {
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every row is rebound so the previously selected row loses its check mark as well as the
        // new one gaining it.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_background, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder viewHolder, int position) {
        // A name with no matching drawable resolves to 0.
        int id = AppUtils.getResourceId(viewHolder.image.getContext(), getBackgroundName(position), "drawable");
        viewHolder.image.setImageResource(id);

        if (position == selectedPosition) {
            viewHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkMark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getBackgroundName(int pos) {
        return items.get(pos);
    }
}
