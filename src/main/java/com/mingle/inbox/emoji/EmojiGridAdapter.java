/*
 * Supplies the cells of one emoji page. A cell's position maps to the global index pageIndex * 28
 * + position in EmojiRegistry.emojiNames, and that name is looked up as a drawable at runtime.
 * Recycled cells reuse their EmojiViewHolder.
 */
package com.mingle.inbox.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mingle.inbox.InboxLayouts;
import com.mingle.inbox.InboxViewIds;
import com.mingle.inbox.utils.EmojiRegistry;

public class EmojiGridAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private int pageIndex;

    public EmojiGridAdapter(Context context, int pageIndex) {
        this.context = context;
        this.pageIndex = pageIndex;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fixed at 28, which is four rows of the pager's seven columns; emojiNames must hold at
        // least (pageIndex + 1) * 28 entries.
        return 28;
    }

    @Override
    public Object getItem(int position) {
        return pageIndex;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new EmojiViewHolder(this);
            convertView = inflater.inflate(InboxLayouts.inbox_input_bar_emoji_item, null);
            viewHolder.emojiImage = (ImageView) convertView.findViewById(InboxViewIds.emoji_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmojiViewHolder) convertView.getTag();
        }

        int imageIndex = pageIndex * 28 + position;
        String imageName = EmojiRegistry.emojiNames.get(imageIndex);
        // getIdentifier returns 0 when no drawable has that name, which leaves the cell without an
        // image.
        viewHolder.emojiImage.setImageResource(context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
        return convertView;
    }
}
