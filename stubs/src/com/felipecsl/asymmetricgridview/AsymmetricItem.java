// Stand-in for com.felipecsl.asymmetricgridview.AsymmetricItem (AsymmetricGridView 2.x; Maven Central has only
// 2.0.1, which lacks the RecyclerView classes): an item's column and row span.
package com.felipecsl.asymmetricgridview;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable {
    int getColumnSpan();

    int getRowSpan();
}
