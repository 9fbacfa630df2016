/*
 * Holder built on BaseRoomHolder that only keeps the row's root view as a field.
 */
package com.mingle.twine.views.holders;

import android.view.View;

public class PlainViewHolder extends BaseRoomHolder {

    public final View rootView;

    public PlainViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;

    }

}
