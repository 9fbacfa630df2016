// Stand-in for the video-list library's adapter (lib.adapter.binding.base.ItemBindingAdapter, not served here).
package lib.adapter.binding.base;

import android.support.v7.widget.RecyclerView;

import feed.adapter.base.holders.FeedItemHolder;

public abstract class ItemBindingAdapter extends RecyclerView.Adapter<FeedItemHolder> {
    protected abstract Object getItem(int position);

    @Override
    public void onBindViewHolder(FeedItemHolder holder, int position) {
        holder.bind(getItem(position));
        holder.onViewHolderBound();
    }
}
