// Stand-in for com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewAdapter (AsymmetricGridView 2.x; shrunk
// "h" in the app): shows the app's adapter in the grid and reports taps and long presses to the grid's listener.
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class AsymmetricRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    final AGVRecyclerViewAdapter<T> wrapped;
    private final AsymmetricRecyclerView recyclerView;

    public AsymmetricRecyclerViewAdapter(Context context, AsymmetricRecyclerView recyclerView, AGVRecyclerViewAdapter<T> wrapped) {
        this.recyclerView = recyclerView;
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }
        });
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders come straight from the app's adapter, one per item, whereas AsymmetricGridView
        // groups items into row views of its own.
        final T holder = wrapped.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (recyclerView.listener != null && position != RecyclerView.NO_POSITION)
                    recyclerView.listener.onItemClick(recyclerView, v, position, getItemId(position));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (recyclerView.listener == null || position == RecyclerView.NO_POSITION)
                    return false;
                recyclerView.listener.onItemLongClick(recyclerView, v, position, getItemId(position));
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }
}
