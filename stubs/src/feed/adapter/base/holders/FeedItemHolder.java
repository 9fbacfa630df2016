// Stand-in for the video-list library's item holder (feed.adapter.base.holders.FeedItemHolder, not served here).
package feed.adapter.base.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class FeedItemHolder extends RecyclerView.ViewHolder {
    public FeedItemHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item);

    /** Called by the adapter right after bind(). */
    public void onViewHolderBound() {
    }
}
