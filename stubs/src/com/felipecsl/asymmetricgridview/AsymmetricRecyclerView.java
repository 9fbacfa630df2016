// Stand-in for com.felipecsl.asymmetricgridview.AsymmetricRecyclerView (AsymmetricGridView 2.x): a grid of the
// requested column count where an item takes its column span (row spans are not laid out).
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AsymmetricRecyclerView extends RecyclerView {
    private final GridLayoutManager layout;
    private int horizontalSpacing;
    AsymmetricRecyclerViewListener listener;

    public AsymmetricRecyclerView(Context context) {
        this(context, null);
    }

    public AsymmetricRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new GridLayoutManager(context, 2);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Adapter adapter = getAdapter();
                AsymmetricItem item = adapter instanceof AsymmetricRecyclerViewAdapter
                        ? ((AsymmetricRecyclerViewAdapter) adapter).wrapped.getItem(position) : null;
                return item == null ? 1 : Math.max(1, Math.min(item.getColumnSpan(), layout.getSpanCount()));
            }
        });
        setLayoutManager(layout);
    }

    public void setRequestedColumnCount(int count) {
        layout.setSpanCount(Math.max(1, count));
    }

    public int getRequestedColumnCount() {
        return layout.getSpanCount();
    }

    /**
     * Only stored here and never applied between items, unlike AsymmetricGridView, which spaces
     * its columns by it.
     */
    public void setRequestedHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
    }

    public int getRequestedHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setAsymmetricRecyclerViewListener(AsymmetricRecyclerViewListener listener) {
        this.listener = listener;
    }
}
