/*
 * Caches a grid cell's ImageView so a recycled cell skips findViewById.
 */
package com.mingle.inbox.emoji;

import android.widget.ImageView;

final class EmojiViewHolder {

    final EmojiGridAdapter adapter;
    ImageView emojiImage;

    EmojiViewHolder(EmojiGridAdapter adapter) {
        this.adapter = adapter;
    }
}
