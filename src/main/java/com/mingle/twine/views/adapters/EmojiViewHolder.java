/*
 * Caches a grid cell's ImageView so recycled cells skip findViewById.
 */
package com.mingle.twine.views.adapters;

import android.widget.ImageView;

final class EmojiViewHolder {
    ImageView icon;

    final EmojiGridAdapter adapter;

    EmojiViewHolder(EmojiGridAdapter adapter) {
        this.adapter = adapter;
    }
}
